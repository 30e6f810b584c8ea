/*
 * Provides operator diagnostics under /sfdebug, plus two private helpers. The check_lists
 * subcommand reports the sizes of the boss, entity-data and player-data collections and the
 * scheduler's pending tasks and active workers, and its nested extra subcommand lists each tracked
 * entity's block position and validity. The check_worlds subcommand reports entity and
 * loaded-chunk counts for each world. The player and console executors run identical code, so a
 * change to one should be copied to the other. Bare /sfdebug from a player starts a 40-tick timer
 * that turns the player's view along a rising path.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.CommandPermission;

import io.papermc.paper.entity.LookAnchor;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MerchantRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitWorker;

public class Debug {
  /**
   * Builds a trade that offers 16 diamonds named Epic Diamond for 64 sticks plus 32 leather; the
   * meta is read, changed and written back because getItemMeta hands out a copy.
   */
  private static MerchantRecipe getDiamond() {
    ItemStack result = new ItemStack(Material.DIAMOND, 16);
    ItemMeta m = result.getItemMeta();
    m.setDisplayName("Epic Diamond");
    result.setItemMeta(m);
    // The second argument is the recipe's maximum uses, so this trade allows 100 purchases.
    MerchantRecipe recipe = new MerchantRecipe(result, 100);
    recipe.addIngredient(new ItemStack(Material.STICK, 64));
    recipe.addIngredient(new ItemStack(Material.LEATHER, 32));

    return recipe;
  }

  public static void register(Core plugin) {
    new CommandAPICommand("sfdebug")

        .withPermission(CommandPermission.OP)
        .withSubcommand(
            new CommandAPICommand("check_lists")
                .executesPlayer(
                    (player, objects) -> {
                      // Only counts are printed, so the same numbers can be read from a player or
                      // the console.
                      player.sendMessage("Bosses: " + plugin.mBossManager.getBosses().size());
                      player.sendMessage("EntityData: " + plugin.mEntityManager.getAllData().size());
                      player.sendMessage("PlayerData: " + plugin.mPlayerManager.getAllData().size());
                      player.sendMessage("PendingTasks: " + Bukkit.getScheduler().getPendingTasks().size());
                      player.sendMessage("ActiveWorkers: " + Bukkit.getScheduler().getActiveWorkers().size());
                      // For each async worker running right now, sends its task id, owning plugin
                      // and thread as three separate messages.
                      for (BukkitWorker worker : Bukkit.getScheduler().getActiveWorkers()) {
                        player.sendMessage("" + worker.getTaskId());
                        player.sendMessage("" + worker.getOwner());
                        player.sendMessage("" + worker.getThread());
                      }
                    })
                .executesConsole(
                    (player, objects) -> {
                      player.sendMessage("Bosses: " + plugin.mBossManager.getBosses().size());
                      player.sendMessage("EntityData: " + plugin.mEntityManager.getAllData().size());
                      player.sendMessage("PlayerData: " + plugin.mPlayerManager.getAllData().size());
                      player.sendMessage("PendingTasks: " + Bukkit.getScheduler().getPendingTasks().size());
                      player.sendMessage("ActiveWorkers: " + Bukkit.getScheduler().getActiveWorkers().size());
                      for (BukkitWorker worker : Bukkit.getScheduler().getActiveWorkers()) {
                        player.sendMessage("" + worker.getTaskId());
                        player.sendMessage("" + worker.getOwner());
                        player.sendMessage("" + worker.getThread());
                      }
                    })
                .withSubcommand(
                    new CommandAPICommand("extra").executesPlayer((player, objects) -> {
                      for (EntityData data : plugin.mEntityManager.getAllData()) {
                        // Each line reads world,x,y,z,valid for one tracked entity; valid is false
                        // once the entity is dead or no longer loaded.
                        Location loc = data.mEntity.getLocation();
                        player.sendMessage(
                            loc.getWorld().getName()
                                + ","
                                + loc.getBlockX()
                                + ","
                                + loc.getBlockY()
                                + ","
                                + loc.getBlockZ()
                                + ","
                                + data.mEntity.isValid());
                      }
                    })
                .executesConsole((player, objects) -> {
                  // Console variant of extra, with the same output format.
                  for (EntityData data : plugin.mEntityManager.getAllData()) {
                    Location loc = data.mEntity.getLocation();
                    player.sendMessage(
                        loc.getWorld().getName()
                            + ","
                            + loc.getBlockX()
                            + ","
                            + loc.getBlockY()
                            + ","
                            + loc.getBlockZ()
                            + ","
                            + data.mEntity.isValid());
                  }
                })))
        .withSubcommand(
            new CommandAPICommand("check_worlds")
                .executesPlayer(
                    (player, objects) -> {
                      player.sendMessage("World count: " + Bukkit.getWorlds().size());
                      // One line per world, after the total count.
                      for (World world : Bukkit.getWorlds())
                        player.sendMessage(world.getName() + ": " + world.getEntities().size() + " entities, " + world.getLoadedChunks().length + " loaded chunks");
                    })
                .executesConsole(
                    (player, objects) -> {
                      player.sendMessage("World count: " + Bukkit.getWorlds().size());
                      for (World world : Bukkit.getWorlds())
                        player.sendMessage(world.getName() + ": " + world.getEntities().size() + " entities, " + world.getLoadedChunks().length + " loaded chunks");
                    }))
        .executesPlayer(
            (Player player, Object[] args) ->
                new BukkitRunnable() {
                  // loc is a field of the runnable, so every tick moves the same point; it starts
                  // 5 blocks along +X and 10 along -Z from where the player stood.
                  Location loc = player.getLocation().add(5, 0, -10);
                  int t = 0;

                  @Override
                  public void run() {
                    t++;
                    // Each tick the target rises 0.2 and moves 0.5 along +Z, so after 40 ticks it
                    // sits at +5 X, +8 Y and +10 Z from the player's starting spot.
                    loc.add(0, 0.2, 0.5);
                    player.lookAt(loc, LookAnchor.EYES);
                    // Cancelling at tick 40 ends the sweep after about two seconds at 20 ticks per
                    // second; without it the timer would keep turning the player's head.
                    if (t >= 40) {
                      this.cancel();
                    }
                  }
                }.runTaskTimer(plugin, 0l, 1l))
        .register();
  }

  /**
   * Returns a new image tinted with color that keeps the input's transparency; the input image is
   * left unchanged.
   */
  private static BufferedImage dye(BufferedImage image, Color color) {
    int w = image.getWidth();
    int h = image.getHeight();
    // An ARGB buffer keeps the alpha channel that the SrcAtop fill depends on.
    BufferedImage dyed = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);

    Graphics2D graphics = dyed.createGraphics();

    graphics.drawImage(image, 0, 0, null);
    // SrcAtop paints only where the copied image already has alpha, so transparent pixels stay
    // clear and opaque ones take the color, blended by the color's own alpha.
    graphics.setComposite(AlphaComposite.SrcAtop);
    graphics.setColor(color);

    graphics.fillRect(0, 0, w, h);
    // Releases the graphics context once drawing is done.
    graphics.dispose();

    return dyed;
  }
}
