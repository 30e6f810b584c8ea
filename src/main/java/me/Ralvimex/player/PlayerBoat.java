/*
 * Gives a player a boat mount. mount spawns an invulnerable boat of the chosen wood type, seats
 * the player, and plays splash sounds and particles. A task then runs every tick while the boat
 * lives. dismount cancels that task, removes the boat and repeats the effects at the player's
 * location. dismount relies on the boat and task that mount created, so mount must run first.
 */
package me.Ralvimex.player;

import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.TreeSpecies;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Boat;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

public class PlayerBoat implements PlayerMount {

    private final Player mPlayer;
    private Core mPlugin;
    private Boat mBoat;
    private TreeSpecies mType = TreeSpecies.GENERIC;
    private BukkitRunnable mRunnable = null;

    public PlayerBoat(Core plugin, Player player) {
        this.mPlugin = plugin;
        this.mPlayer = player;
    }

    public PlayerBoat(Core plugin, Player player, TreeSpecies type) {
        this.mPlugin = plugin;
        this.mPlayer = player;
        this.mType = type;
    }

    @Override
    public void mount() {
        World world = mPlayer.getWorld();
        // The wood type is set inside the spawn callback, before the boat is added to the world.
        this.mBoat = world.spawn(mPlayer.getLocation(), Boat.class, boat -> boat.setWoodType(mType));

        mBoat.addPassenger(mPlayer);
        mBoat.setInvulnerable(true);
        // Tags the boat with "RemoveOnEnableTag".
        mBoat.addScoreboardTag("RemoveOnEnableTag");

        world.playSound(mPlayer.getLocation(), Sound.ENTITY_GENERIC_SPLASH, 1f, 0.75f);
        world.playSound(mPlayer.getLocation(), Sound.ENTITY_BOAT_PADDLE_WATER, 1f, 2f);
        world.playSound(mPlayer.getLocation(), Sound.ENTITY_BOAT_PADDLE_WATER, 1f, 2f);
        ParticleEffect.EXPLOSION_NORMAL.display(mPlayer, 0.4f, 0.2f, 0.4f, 0, 15, mBoat.getLocation(), 40);
        ParticleEffect.WATER_SPLASH.display(mPlayer, 0.4f, 0.2f, 0.4f, 0, 75, mBoat.getLocation(), 40);

        // Lift the boat out of liquid above it, and break nearby lily pads, restoring them later
        mRunnable = new BukkitRunnable() {
            @Override
            public void run() {
                Location l = mBoat.getLocation().add(0, mBoat.getBoundingBox().getHeight(), 0);
                BoundingBox originalBox = mBoat.getBoundingBox();
                // A flat box sits 0.1 above the boat's top, at three quarters of its width and
                // depth. Liquid found there means the boat is under the surface.
                BoundingBox box = BoundingBox.of(l.clone().add(0, 0.1, 0), originalBox.getWidthX() * 0.75, 0, originalBox.getWidthZ() * 0.75);
                List<Block> blocks = Utils.getBlocks(world, box);
                for (Block block : blocks) {
                    if (block.isLiquid()) {
                        Vector velocity = mBoat.getVelocity();
                            mBoat.setVelocity(velocity.add(new Vector(0, 0.2, 0)));
                        // Stops after the first liquid block, so the upward push is at most 0.2
                        // per tick.
                        break;
                    }
                }

                // Checks for lily pads in the boat's box widened by 1.15 on each side
                // horizontally.
                for (Block block : Utils.getBlocks(world, originalBox.expand(new Vector(1.15, 0, 1.15)))) {
                    if (block.getType() == Material.LILY_PAD) {
                        block.setType(Material.AIR);
                        block.getWorld().playEffect(block.getLocation(), Effect.STEP_SOUND, Material.LILY_PAD);

                        // While a pad waits to regrow, its location stays in the player listener's
                        // shared mPadRestoration set.
                        mPlugin.mPlayerListener.mPadRestoration.add(block.getLocation());
                        new BukkitRunnable() {
                            @Override
                            public void run() {
                                block.setType(Material.LILY_PAD);
                                ParticleEffect.BLOCK_CRACK.display(new ParticleEffect.ItemData(Material.LILY_PAD, (byte) 0), 0, 0, 0, .15F, 65, block.getLocation().add(0.5, 0.5, 0.5), 40);
                                block.getWorld().playSound(block.getLocation(),Sound.BLOCK_LILY_PAD_PLACE,1f,1f);
                                mPlugin.mPlayerListener.mPadRestoration.remove(block.getLocation());

                            }
                        }.runTaskLater(mPlugin, 300L);
                    }
                }

                // The task ends by itself once the boat dies or becomes invalid, so it does not
                // outlive a boat removed elsewhere.
                if (mBoat.isDead() || !mBoat.isValid()) {
                    cancel();
                }
            }
        };
        mRunnable.runTaskTimer(mPlugin, 0, 1);
    }

    @Override
    public void dismount() {
        World world = mPlayer.getWorld();
        mRunnable.cancel();
        // Cleared after cancelling; a second dismount without a new mount would therefore hit a
        // null runnable.
        mRunnable = null;
        mBoat.remove();

        world.playSound(mPlayer.getLocation(), Sound.ENTITY_GENERIC_SPLASH, 1f, 0.75f);
        world.playSound(mPlayer.getLocation(), Sound.ENTITY_BOAT_PADDLE_WATER, 1f, 2f);
        world.playSound(mPlayer.getLocation(), Sound.ENTITY_BOAT_PADDLE_WATER, 1f, 2f);
        ParticleEffect.EXPLOSION_NORMAL.display(mPlayer, 0.4f, 0.2f, 0.4f, 0, 15, mPlayer.getLocation(), 40);
        ParticleEffect.WATER_SPLASH.display(mPlayer, 0.4f, 0.2f, 0.4f, 0, 75, mPlayer.getLocation(), 40);
    }
}
