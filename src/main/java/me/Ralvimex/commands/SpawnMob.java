/*
 * Registers three overloads of /spawnrpgmob, all limited to operators and all suggesting the ids
 * of the mobs held by the plugin's MobManager. With only a mob id, a player spawns the mob at
 * their own feet with a cloud burst and a sound. With an id and a position, a command block spawns
 * it there in the block's world. With an id, a position and a radius, a command block spawns it on
 * a random nearby spot. The radius form runs as a chain of scheduled tasks: pick a spot, spawn the
 * mob, and if its bounding box overlaps blocks, search again with a shrinking radius and teleport
 * it to the last spot tried.
 */
package me.Ralvimex.commands;

import dev.jorel.commandapi.CommandAPICommand;
import dev.jorel.commandapi.CommandPermission;
import dev.jorel.commandapi.arguments.ArgumentSuggestions;
import dev.jorel.commandapi.arguments.IntegerArgument;
import dev.jorel.commandapi.arguments.LocationArgument;
import dev.jorel.commandapi.arguments.LocationType;
import dev.jorel.commandapi.arguments.StringArgument;

import java.util.Random;

import me.Ralvimex.Core;
import me.Ralvimex.mobs.rpg.MobManager;
import me.Ralvimex.mobs.rpg.RPGMob;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.command.BlockCommandSender;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

public class SpawnMob {

    /**
     * Shared by every radius spawn to pick the random x and z offsets.
     */
    private static final Random RANDOM = new Random();

    public static void register(Core plugin) {
        new CommandAPICommand("spawnrpgmob")
                .withArguments(new StringArgument("mob")
                        .replaceSuggestions(ArgumentSuggestions.strings(commandSender -> {
                            MobManager mManager = plugin.mMobManager;
                            // Suggestions are rebuilt from getMobs() on every tab completion, so
                            // they follow the manager's current list.
                            String[] suggestions = new String[mManager.getMobs().size()];
                            for (int i = 0; i < suggestions.length; i++) {
                                RPGMob mob = mManager.getMobs().get(i);
                                suggestions[i] = mob.mId;
                            }
                            return suggestions;
                        })))
                .withPermission(CommandPermission.OP)
                .executes((sender, args) -> {
                    if (sender instanceof Player player) {
                        MobManager mManager = plugin.mMobManager;
                        // When getMob gives null, the command does nothing and shows the player no
                        // message.
                        RPGMob mob = mManager.getMob((String) args[0]);
                        if (mob != null) {
                            mob.spawnMob(player.getLocation());
                            // Only this player form sends the cloud effect and the pickup sound;
                            // the command-block forms do not.
                            ParticleEffect.CLOUD.display(0f, 0f, 0f, 0.25f, 12, player.getLocation(), 40);
                            player.getWorld().playSound(player.getLocation(), Sound.ENTITY_ITEM_PICKUP, 1f, 1f);
                        }
                    }
                })
                .register();
        new CommandAPICommand("spawnrpgmob")
                .withArguments(new StringArgument("mob")
                        .replaceSuggestions(ArgumentSuggestions.strings(commandSender -> {
                            MobManager mManager = plugin.mMobManager;
                            String[] suggestions = new String[mManager.getMobs().size()];
                            for (int i = 0; i < suggestions.length; i++) {
                                RPGMob mob = mManager.getMobs().get(i);
                                suggestions[i] = mob.mId;
                            }
                            return suggestions;
                        })))
                .withPermission(CommandPermission.OP)
                .withArguments(new LocationArgument("position", LocationType.PRECISE_POSITION))
                .executes((sender, args) -> {
                    // Only command blocks run this form; a player or the console that supplies a
                    // position gets no effect.
                    if (sender instanceof BlockCommandSender) {
                        MobManager mManager = plugin.mMobManager;
                        RPGMob mob = mManager.getMob((String) args[0]);
                        if (mob != null) {
                            Block block = ((BlockCommandSender) sender).getBlock();
                            Location location = (Location) args[1];
                            // The parsed location is given the command block's own world before
                            // the spawn.
                            location.setWorld(block.getWorld());
                            mob.spawnMob(location);
                        }
                    }
                })
                .register();
        new CommandAPICommand("spawnrpgmob")
                .withArguments(new StringArgument("mob")
                        .replaceSuggestions(ArgumentSuggestions.strings(commandSender -> {
                            MobManager mManager = plugin.mMobManager;
                            String[] suggestions = new String[mManager.getMobs().size()];
                            for (int i = 0; i < suggestions.length; i++) {
                                RPGMob mob = mManager.getMobs().get(i);
                                suggestions[i] = mob.mId;
                            }
                            return suggestions;
                        })))
                .withPermission(CommandPermission.OP)
                .withArguments(new LocationArgument("position", LocationType.PRECISE_POSITION))
                .withArguments(new IntegerArgument("radius"))
                .executes((sender, args) -> {
                    if (sender instanceof BlockCommandSender) {
                        MobManager mManager = plugin.mMobManager;
                        RPGMob mob = mManager.getMob((String) args[0]);
                        if (mob != null) {
                            Location location = (Location) args[1];
                            // A radius of 0 or less skips the random offset, so the mob spawns
                            // exactly at the given position and no later search is made.
                            int radius = (Integer) args[2];
                            // The spot search and the spawn are deferred to a scheduled task
                            // instead of running inside the command callback.
                            Bukkit.getServer().getScheduler().runTask(plugin, () -> {
                                Location loc = location.clone();
                                if (radius > 0) {
                                    // nextInt(radius + radius) - radius gives a whole-number
                                    // offset from -radius to radius - 1; with radius 3 the values
                                    // run from -3 to 2.
                                    double x = RANDOM.nextInt(radius + radius) - radius;
                                    double z = RANDOM.nextInt(radius + radius) - radius;
                                    loc.add(x, 0, z);
                                    // First climbs out of solid blocks one block at a time, so the
                                    // descent below starts from a block that is not solid.
                                    while (loc.getBlock().getType().isSolid()) {
                                        loc.add(0, 1, 0);
                                    }
                                    // The descent stops at the first air block whose block below
                                    // is solid. Over a column with nothing solid under it, this
                                    // loop stops at the world's minimum height.
                                    while (!loc.getBlock().getType().isSolid() && !loc.clone().subtract(0, 1, 0).getBlock().getType().isSolid() && loc.getY() > loc.getWorld().getMinHeight()) {
                                        loc.subtract(0, 1, 0);
                                    }
                                }
                                // Spawning runs as its own task on the main thread.
                                Bukkit.getScheduler().runTask(plugin, () -> {
                                    LivingEntity entity = mob.spawnMob(loc);
                                    // The box of the newly spawned entity is what later attempts
                                    // are checked against.
                                    BoundingBox toClone = entity.getBoundingBox();
                                    // A non-empty result from Utils.getBlocks for the entity's box
                                    // triggers the search for another spot.
                                    if (Utils.getBlocks(location.getWorld(), toClone).size() > 0) {
                                        // Spawned inside blocks: search for a free spot on the main thread
                                        Bukkit.getServer().getScheduler().runTask(plugin, () -> {
                                            Location l = location.clone();
                                            BoundingBox box = toClone.clone();
                                            // With a radius of 0 or less, the overlap is left as
                                            // it is and no teleport happens.
                                            if (radius > 0) {
                                                int r = radius;
                                                int tries = 0;
                                                // The loop stops once the box hits no blocks, r
                                                // reaches 0, or 50 attempts have been made. Because
                                                // r drops by one per attempt, radius 5 allows at
                                                // most 5 attempts, with offset ranges shrinking from
                                                // -5..4 down to -1..0.
                                                while (Utils.getBlocks(l.getWorld(), box).size() > 0 && r > 0) {
                                                    // Each attempt starts again from the original
                                                    // position, not from the previous candidate.
                                                    l = location.clone();
                                                    double x = RANDOM.nextInt(r + r) - r;
                                                    double z = RANDOM.nextInt(r + r) - r;
                                                    l.add(x, 0, z);
                                                    while (l.getBlock().getType().isSolid()) {
                                                        l.add(0, 1, 0);
                                                    }
                                                    while (!l.getBlock().getType().isSolid() && !l.clone().subtract(0, 1, 0).getBlock().getType().isSolid() && l.getY() > l.getWorld().getMinHeight()) {
                                                        l.subtract(0, 1, 0);
                                                    }
                                                    // The box is moved by the vector
                                                    // Utils.getDirectionTo returns for the candidate and
                                                    // the box centre, raised by half the box height; the
                                                    // next loop test checks this moved box.
                                                    box = box.shift(Utils.getDirectionTo(l, box.getCenter().toLocation(l.getWorld())).add(new Vector(0, box.getHeight() / 2.0, 0)));
                                                    tries++;
                                                    r--;
                                                    if (tries >= 50) {
                                                        break;
                                                    }
                                                }
                                                // The entity is teleported to the last candidate
                                                // tried, whether or not that spot was clear. A copy
                                                // is taken because l is reassigned and the lambda
                                                // needs a final value.
                                                final Location readjusted = l.clone();
                                                Bukkit.getScheduler().runTask(plugin, () -> {
                                                    entity.teleport(readjusted, true);
                                                });
                                            }
                                        });
                                    }
                                });
                            });

                        }
                    }
                })
                .register();
    }
}
