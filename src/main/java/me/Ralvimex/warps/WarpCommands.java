/*
 * Registers five operator-only commands through CommandAPI: addwarp, warp, delwarp, warps and
 * back. Warp-name arguments go through squashName before lookup, and WarpManager.getWarp compares
 * names ignoring case. addwarp copies the player's position into a new RPGWarp and saves all
 * warps, warp and back teleport with the same effects, and delwarp removes both the list entry and
 * its file. Senders that are not players get no response, except for back, which executesPlayer
 * limits to players.
 */
package me.Ralvimex.warps;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.CommandPermission;
import dev.jorel.commandapi.arguments.Argument;
import dev.jorel.commandapi.arguments.ArgumentSuggestions;
import dev.jorel.commandapi.arguments.StringArgument;

import me.Ralvimex.Core;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Player;

public class WarpCommands {
    public static void register(Core plugin) {
        (new CommandAPICommand("addwarp")).withArguments(new Argument[]{new StringArgument("name")}).withPermission(CommandPermission.OP).executes((s, args) -> {
            if (s instanceof Player) {
                Player player = (Player)s;
                // The name is squashed before the duplicate check, so "Spawn" and "spawn!" both
                // collide with an existing "spawn".
                String name = squashName((String)args[0]);
                if (plugin.mWarpManager.getWarp(name) != null) {
                    player.sendMessage(ChatColor.RED + "This warp already exists!");
                } else {
                    // Only the coordinates, rotation and world name are copied into the warp.
                    Location loc = player.getLocation();
                    RPGWarp warp = new RPGWarp(name);
                    warp.mX = loc.getX();
                    warp.mY = loc.getY();
                    warp.mZ = loc.getZ();
                    warp.mYaw = loc.getYaw();
                    warp.mPitch = loc.getPitch();
                    warp.mWorld = loc.getWorld().getName();
                    // Written to its file off the main thread, so /delwarp finds a file to delete.
                    plugin.mWarpManager.getWarps().add(warp);
                    plugin.mWarpManager.saveWarps();
                    player.sendMessage(ChatColor.DARK_GREEN + "Created a new warp named " + ChatColor.GREEN + warp.mName);
                }
            }

        }).register();
        (new CommandAPICommand("warp")).withArguments(new Argument[]{(new StringArgument("name")).replaceSuggestions(ArgumentSuggestions.strings((sender) -> {
            // Suggestions are rebuilt from the live warp list on each request, so new and deleted
            // warps appear without registering again.
            String[] array = new String[plugin.mWarpManager.getWarps().size()];

            for(int i = 0; i < array.length; ++i) {
                RPGWarp warp = plugin.mWarpManager.getWarps().get(i);
                array[i] = warp.mName;
            }

            return array;
        }))}).withPermission(CommandPermission.OP).executes((s, args) -> {
            if (s instanceof Player) {
                Player player = (Player)s;
                // The typed name is squashed the same way as on creation, so colour codes or
                // spaces in the argument still find the stored warp.
                String name = squashName((String)args[0]);
                RPGWarp warp = plugin.mWarpManager.getWarp(name);
                if (warp != null) {
                    // teleport also stores the player's current location, which /back later
                    // returns to.
                    warp.teleport(plugin, player);
                    player.sendMessage(ChatColor.GREEN + "Teleported to Warp " + warp.mName);
                } else {
                    player.sendMessage(ChatColor.RED + "That warp does not exist!");
                }
            }

        }).register();
        (new CommandAPICommand("delwarp")).withArguments(new Argument[]{(new StringArgument("name")).replaceSuggestions(ArgumentSuggestions.strings((sender) -> {
            String[] array = new String[plugin.mWarpManager.getWarps().size()];

            for(int i = 0; i < array.length; ++i) {
                RPGWarp warp = plugin.mWarpManager.getWarps().get(i);
                array[i] = warp.mName;
            }

            return array;
        }))}).withPermission(CommandPermission.OP).executes((s, args) -> {
            if (s instanceof Player) {
                Player player = (Player)s;
                String name = squashName((String)args[0]);
                RPGWarp warp = plugin.mWarpManager.getWarp(name);
                if (warp != null) {
                    try {
                        // deleteWarp removes the warp from the list before deleting its file, so
                        // if the delete throws, the warp is already gone from memory.
                        plugin.mWarpManager.deleteWarp(warp);
                        player.sendMessage(ChatColor.DARK_RED + "Deleted Warp " + ChatColor.RED + warp.mName);
                    } catch (Exception e) {
                        e.printStackTrace();
                        player.sendMessage(ChatColor.RED + "Something bad happened trying to delete this warp! Contact an admin!");
                    }
                } else {
                    player.sendMessage(ChatColor.RED + "That warp does not exist!");
                }
            }

        }).register();
        (new CommandAPICommand("warps")).withPermission(CommandPermission.OP).executes((s, args) -> {
            if (s instanceof Player) {
                Player player = (Player)s;
                player.sendMessage("" + ChatColor.GOLD + ChatColor.BOLD + "Available Warps:");
                String warpList = "";

                for (RPGWarp warp : plugin.mWarpManager.getWarps()) {
                    // Every name is followed by ", ", the last one included; with no warps an
                    // empty line is sent.
                    warpList = warpList + warp.mName + ", ";
                }

                player.sendMessage(ChatColor.GREEN + warpList);
            }

        }).register();
        (new CommandAPICommand("back")).withPermission(CommandPermission.OP).executesPlayer((player, args) -> {
            PlayerData data = plugin.mPlayerManager.getPlayerData(player.getUniqueId());
            // Set only by RPGWarp.teleport; /back does not update it, so using /back again returns
            // to the same spot.
            Location warp = data.mPreviousWarp;
            if (warp != null) {
                FormattedMessage.sendMessage(player, MessageFormat.NOTICE, ChatColor.GREEN + "Warping to your previous location.");
                // Effects at both ends, one block above the feet, as in RPGWarp.teleport.
                effects(player.getLocation().add(0.0D, 1.0D, 0.0D));
                player.teleport(warp, true);
                effects(warp.clone().add(0.0D, 1.0D, 0.0D));
            } else {
                FormattedMessage.sendMessage(player, MessageFormat.NOTICE, ChatColor.RED + "You do not have a previous location to go back to.");
            }
        }).register();
    }

    /**
     * Same particles and sound as RPGWarp's private effects, used here for /back.
     */
    private static void effects(Location loc) {
        ParticleEffect.EXPLOSION_NORMAL.display(0.0F, 0.4F, 0.0F, 0.15F, 15, loc, 40.0D);
        ParticleEffect.END_ROD.display(0.0F, 0.0F, 0.0F, 0.2F, 35, loc, 40.0D);
        ParticleEffect.REVERSE_PORTAL.display(0.0F, 0.0F, 0.0F, 0.5F, 200, loc, 40.0D);
        loc.getWorld().playSound(loc, Sound.ENTITY_ILLUSIONER_MIRROR_MOVE, 1.0F, 1.25F);
    }

    /**
     * Strips colour codes, then every character except ASCII letters, digits and hyphens. For
     * example, ChatColor.GREEN + "My Warp_1!" becomes "MyWarp1", and a name with none of those
     * characters becomes an empty string.
     */
    public static String squashName(String name) {
        name = ChatColor.stripColor(name);
        return name.replaceAll("[^a-zA-Z0-9-]", "");
    }
}
