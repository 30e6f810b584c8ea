/*
 * Spawns escalating waves of spider mobs around a boss. Each run() call lowers the countdown t by
 * 5, and when t reaches zero, wave() raises the wave number, queues swarmlings and nestguards
 * (plus devourers and trapweavers in later waves), and resets t to mWaveTime. spawnWaveMobs picks
 * a random spot near the boss every 3 ticks and hands it to spawn. spawn plays a 20-tick web
 * telegraph, then spawns the mob and registers it as a minion in the boss's EntityData. destroy()
 * removes the mobs held in mMobs with a puff of particles.
 */
package me.Ralvimex.mobs.spells.viscerisburrows.large_egg;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.mobs.rpg.RPGMob;
import me.Ralvimex.mobs.spells.Spell;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.LivingEntity;
import org.bukkit.scheduler.BukkitRunnable;

public class SpellSpiderWaves extends Spell {
    private static final ThreadLocalRandom RANDOM = ThreadLocalRandom.current();
    /**
     * The x and z offsets are each drawn from [-18, 18), so spawn spots fill a square around the
     * boss, not a circle.
     */
    private static final double RADIUS = 18;
    /**
     * Starting at 20, the first wave comes on the fifth run() call, as t goes 20, 15, 10, 5, 0.
     */
    private int t = 20;
    private int mWave = 0;

    /**
     * At 5 per call, 700 means 140 run() calls between waves.
     */
    public int mWaveTime = 700;

    private final Core mPlugin;
    private final EntityData mData;
    private final LivingEntity mBoss;
    private final RPGMob mSwarmer;
    private final RPGMob mGuard;
    private final RPGMob mDevourer;
    private final RPGMob mTrapweaver;
    private final List<LivingEntity> mMobs = new ArrayList<>();

    public SpellSpiderWaves(Core plugin, EntityData data) {
        mPlugin = plugin;
        mData = data;
        mBoss = data.getEntity();
        mSwarmer = plugin.mMobManager.getMob("burrow_swarmling");
        mGuard = plugin.mMobManager.getMob("burrow_nestguard");
        mDevourer = plugin.mMobManager.getMob("burrow_devourer");
        mTrapweaver = plugin.mMobManager.getMob("visceri_trapweaver");
    }

    public void spawn(Location loc, RPGMob mob) {
        World world = loc.getWorld();
        new BukkitRunnable() {

            int t = 0;

            @Override
            public void run() {
                // The step sound plays on every other tick, 10 times over the telegraph.
                if (t % 2 == 0) {
                    world.playSound(loc, Sound.ENTITY_SPIDER_STEP, 1.0f, 0.85f);
                }
                t++;

                ParticleEffect.ITEM_CRACK.display(mBoss, new ParticleEffect.ItemData(Material.COBWEB, (byte) 0), 0.4f, 0.2f, 0.4f, 0.125f, 10, loc, 40.0);
                ParticleEffect.ITEM_CRACK.display(mBoss, new ParticleEffect.ItemData(Material.WHITE_WOOL, (byte) 0), 0.4f, 0.2f, 0.4f, 0.125f, 10, loc, 40.0);
                // t reaches 20 after 20 ticks, about one second; the task cancels first so the mob
                // spawns only once.
                if (t >= 20) {
                    this.cancel();

                    LivingEntity entity = mob.spawnMob(loc);
                    mData.addMinion(entity);
                    world.playSound(loc, Sound.ENTITY_SPIDER_AMBIENT, 1.5f, 0.85f);
                    world.playSound(loc, Sound.BLOCK_GRAVEL_BREAK, 1.5f, 0.85f);
                    world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.5f, 1.5f);
                    ParticleEffect.ITEM_CRACK.display(mBoss, new ParticleEffect.ItemData(Material.COBWEB, (byte) 0), 0.4f, 0.2f, 0.4f, 0.175f, 30, loc, 40.0);
                    ParticleEffect.ITEM_CRACK.display(mBoss, new ParticleEffect.ItemData(Material.WHITE_WOOL, (byte) 0), 0.4f, 0.2f, 0.4f, 0.175f, 40, loc, 40.0);
                }
            }

        }.runTaskTimer(mPlugin, 0, 1);
    }

    public void spawnWaveMobs(RPGMob mob, int amount) {
        // The boss location is captured when the batch starts, so every spot in the batch is
        // centred where the boss stood at that moment.
        final Location loc = mBoss.getLocation();
        new BukkitRunnable() {
            int t = 0;

            @Override
            public void run() {
                t++;
                // Pick a random spot, retrying up to 10 times while it lands in a solid block
                Location l = loc.clone().add(RANDOM.nextDouble(-RADIUS, RADIUS), 0, RANDOM.nextDouble(-RADIUS, RADIUS));
                int i = 0;
                // If all 10 retries still land in solid blocks, the last spot is used anyway;
                // spots always sit at the boss's own height.
                while (i < 10 && l.getBlock().getType().isSolid()) {
                    l = loc.clone().add(RANDOM.nextDouble(-RADIUS, RADIUS), 0, RANDOM.nextDouble(-RADIUS, RADIUS));
                    i++;
                }

                spawn(l, mob);

                // The check comes after each spawn, so the batch makes exactly amount spawns 3
                // ticks apart; for example, 7 swarmlings start over ticks 0 to 18.
                if (t >= amount) {
                    this.cancel();
                }
            }
        }.runTaskTimer(mPlugin, 0, 3);
    }

    @Override
    public void run() {
        if (t <= 0) {
            wave();
        } else {
            t -= 5;
        }
    }

    public void wave() {
        mWave++;
        // Wave 1 gives 7 swarmlings and 1 nestguard; wave 4 gives 13 swarmlings and 4 nestguards.
        int swarmlings = 5 + (mWave * 2);
        int nestguards = mWave;

        // Each call starts its own timer, so all the batches of a wave spawn side by side, not one
        // after another.
        spawnWaveMobs(mSwarmer, swarmlings);
        spawnWaveMobs(mGuard, nestguards);
        if (mWave > 3) {
            // Integer division makes wave 4 give 1 devourer, waves 5 and 6 give 2, and wave 7
            // gives 3.
            int devourers = 1 + ((mWave - 3) / 2);
            spawnWaveMobs(mDevourer, devourers);
            if (mWave > 5) {
                // Wave 6 gives 1 trapweaver, waves 8 to 10 give 2, and wave 11 gives 3.
                int weavers = 1 + ((mWave - 5) / 3);
                spawnWaveMobs(mTrapweaver, weavers);
            }
        }

        t = mWaveTime;
    }

    public void destroy() {
        for (LivingEntity mob : mMobs) {
            mob.remove();
            Location loc = mob.getLocation();
            ParticleEffect.EXPLOSION_NORMAL.display(mob, 0, 0, 0, 0.2f, 15, loc, 40.0);
        }
        mMobs.clear();
    }

    @Override
    public int cooldownTicks() {
        // The cooldown is zero; wave pacing comes entirely from the t countdown in run().
        return 0;
    }
}
