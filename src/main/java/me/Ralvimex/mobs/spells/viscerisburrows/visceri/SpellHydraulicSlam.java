/*
 * Runs a leap-and-slam attack for a boss. It picks the first entity within 25 blocks, warns it,
 * and roots the boss with slowness while a 60-tick charge bar fills. When the bar completes, the
 * boss is launched upward. A second per-tick task waits until the boss starts falling, turns off
 * its gravity and drives it toward the target. On landing, that task restores gravity and hits
 * everything within 6 blocks, then a third task draws expanding particle rings.
 */
package me.Ralvimex.mobs.spells.viscerisburrows.visceri;

import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.dependency.org.apache.commons.math3.util.FastMath;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.mobs.core.ChargeUpManager;
import me.Ralvimex.mobs.spells.Spell;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.MetadataUtils;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.entity.LivingEntity;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class SpellHydraulicSlam extends Spell {
    private Core mPlugin;
    private LivingEntity mBoss;
    private EntityData mData;
    private ChargeUpManager mChargeUp;

    public SpellHydraulicSlam(Core plugin, LivingEntity entity, EntityData mData) {
        mPlugin = plugin;
        mBoss = entity;
        this.mData = mData;
        // One bar serves every cast; the charge task's cancel() resets it.
        mChargeUp = new ChargeUpManager(mBoss, 60, ChatColor.GREEN + "Charging " + ChatColor.GRAY + "Hydraulic Slam...", BarColor.WHITE, BarStyle.SEGMENTED_10, 50);
    }

    @Override
    public void run() {
        List<LivingEntity> targets = Utils.targetsInRange(mBoss, mBoss.getLocation(), 25);
        // Takes the first entity the range query returns; canRun() runs the same 25-block query,
        // so run() expects the list to be non-empty.
        LivingEntity target = targets.get(0);

        Utils.runPlayer(target, player -> {
            player.sendTitle(ChatColor.translateAlternateColorCodes('&', "&4[&c!&4]"), ChatColor.translateAlternateColorCodes('&', "&4[&cHydraulic Slam Incoming!&4]"), 10, 40, 10);
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&4[&c!&4] &cVisceri has targeted you for &7&lHydraulic Slam! &cGet away from the group!"));
        });

        // Amplifier 100 keeps the boss in place during the charge; the charge task's cancel()
        // removes it, so the duration never decides when it ends.
        mBoss.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, 199980, 100));

        BukkitRunnable runnable = new BukkitRunnable() {
            @Override
            public void cancel() {
                super.cancel();
                mChargeUp.reset();
                mBoss.removePotionEffect(PotionEffectType.SLOW);
            }

            World world = mBoss.getWorld();

            int t = 0;
            float pitch = 0.5F;

            @Override
            public void run() {
                if (t % 2 == 0) {
                    world.playSound(mBoss.getLocation(), Sound.ENTITY_SPIDER_AMBIENT, 3, pitch);
                    world.playSound(mBoss.getLocation(), Sound.BLOCK_GRAVEL_STEP, 3, pitch);
                }

                t++;
                // Pitch rises about 0.0167 per tick, reaching roughly 1.5 after the 60 charging
                // ticks.
                pitch += 0.03F / 1.8F;
                Location loc = mBoss.getLocation();

                ParticleEffect.ITEM_CRACK.display(mBoss, new ParticleEffect.BlockData(Material.COBWEB, (byte)0), 1, 0.4f, 1, 0.175F, 15, loc, 40);

                if (mChargeUp.nextTick()) {
                    cancel();

                    // loc was read earlier in this tick, so the burst appears where the leap
                    // starts.
                    ParticleEffect.ITEM_CRACK.display(mBoss, new ParticleEffect.BlockData(Material.COBWEB, (byte)0), 1, 0.4f, 1, 0.175F, 100, loc, 40);
                    ParticleEffect.EXPLOSION_NORMAL.display(mBoss, 1F, 0.25f, 1F, 0.15F, 20, loc, 40);

                    world.playSound(loc, Sound.ENTITY_ZOMBIE_BREAK_WOODEN_DOOR, 3, 1.1F);
                    world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 3, 0.75F);
                    world.playSound(loc, Sound.ENTITY_WITHER_SHOOT, 3, 1.5F);

                    // Launch straight up; the follow-up task watches vertical velocity to tell
                    // when the rise is over.
                    mBoss.setVelocity(new Vector(0, 1.75, 0));

                    BukkitRunnable runnable = new BukkitRunnable() {
                        int t = 0;
                        Location og = mBoss.getLocation();
                        boolean slam = false;

                        @Override
                        public void cancel() {
                            super.cancel();
                            mBoss.setGravity(true);
                        }

                        @Override
                        public void run() {
                            t++;

                            Location loc = mBoss.getLocation();
                            ParticleEffect.CLOUD.display(mBoss, 1f, 1f, 1f, 0.07F, 8, loc, 40);

                            // Waiting three ticks lets the launch take effect before the falling
                            // and grounded checks run; if the boss is still on the ground at tick
                            // 3, the slam resolves at once.
                            if (t >= 3) {

                                // slam makes the dive happen only once; after the first tick with
                                // downward velocity, later ticks just wait for the landing.
                                if (mBoss.getVelocity().getY() < 0 && !slam) {

                                    Location targetLoc = target.getLocation();

                                    Vector dir = Utils.getDirectionTo(targetLoc, mBoss.getLocation()).multiply(2);

                                    // With gravity off, the boss moves along the set direction
                                    // toward where the target stood at this moment instead of
                                    // dropping; cancel() turns gravity back on.
                                    mBoss.setGravity(false);
                                    mBoss.setVelocity(dir);

                                    slam = true;
                                    ParticleEffect.ITEM_CRACK.display(mBoss, new ParticleEffect.BlockData(Material.COBWEB, (byte)0), 1, 0.4f, 1, 0.175F, 100, loc, 40);
                                    ParticleEffect.EXPLOSION_NORMAL.display(mBoss, 1F, 0.25f, 1F, 0.15F, 20, loc, 40);

                                    world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 3, 0.75F);
                                    world.playSound(loc, Sound.ENTITY_WITHER_SHOOT, 3, 1.5F);
                                }

                                // Ending the task first restores gravity before the impact is
                                // applied.
                                if (mBoss.isOnGround()) {
                                    cancel();
                                    // Every entity within 6 blocks of the landing point takes
                                    // three times skill damage, web slow, and a 0.6 knockback away
                                    // from the boss.
                                    List<LivingEntity> entities = Utils.targetsInRange(mBoss, mBoss.getLocation(), 6);
                                    for (LivingEntity entity : entities) {
                                        MetadataUtils.checkOnceThisTick(mPlugin, entity, "MobAbilityMetakey");
                                        mData.skillDamage(new DamageParameters().target(entity).damageMultiplier(3));


                                        TemporaryStatus status = mPlugin.mStatusManager.getStatus(entity, TemporaryStatuses.WEB_SPRAY_SLOW);

                                        // A new web slow lasts 120 ticks with the boss as applier;
                                        // an existing one is extended instead, so 50 ticks left
                                        // becomes 170.
                                        if (status == null) {
                                            EntityData data = mPlugin.mEntityManager.getEntityData(entity);

                                            status = data.addTemporaryStatus(TemporaryStatuses.WEB_SPRAY_SLOW);
                                            status.mTime = 120;
                                            status.mEntity = entity;
                                            status.mApplier = mBoss;


                                            status.run();
                                        } else {
                                            status.mTime += 120;
                                        }

                                        Utils.KnockAway(mBoss.getLocation(), entity, 0.6F);
                                    }

                                    ParticleEffect.EXPLOSION_LARGE.display(mBoss, 3f, 3f, 3f, 0.15F, 20, loc, 40);
                                    ParticleEffect.ITEM_CRACK.display(mBoss, new ParticleEffect.BlockData(Material.COBWEB, (byte)0), 1, 0.4f, 1, 0.175F, 100, loc, 40);
                                    ParticleEffect.EXPLOSION_NORMAL.display(mBoss, 1F, 0.25f, 1F, 0.15F, 20, loc, 40);

                                    world.playSound(loc, Sound.ENTITY_ZOMBIE_BREAK_WOODEN_DOOR, 3, 1.1F);
                                    world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 3, 0.75F);
                                    world.playSound(loc, Sound.ENTITY_WITHER_SHOOT, 3, 1.5F);

                                    // The ring animation runs on its own one-tick timer and is not
                                    // added to mActiveRunnables.
                                    new BukkitRunnable() {
                                        double r = 0;
                                        double max = 10;

                                        @Override
                                        public void run() {
                                            // Each tick draws six rings of 30 points, widening the
                                            // radius by 0.5 per ring, so the outer radius grows 3,
                                            // 6, 9, then 12.
                                            for (int j = 0; j < 6; ++j) {
                                                r += 0.5;

                                                for (double i = 0; i < 360; i += 12) {
                                                    double radian1 = Math.toRadians(i);

                                                    // The point is offset from loc and removed again by
                                                    // the matching subtract, so each ring is centered on
                                                    // the landing spot.
                                                    loc.add(FastMath.cos(radian1) * r, 0.1, FastMath.sin(radian1) * r);

                                                    ParticleEffect.CRIT.display(mBoss, 0.1F, 0.1f, 0.1f, 0.1F, 1, loc, 40);
                                                    ParticleEffect.SMOKE_NORMAL.display(mBoss, 0.1F, 0.1F, 0.1F, 0.1F, 2, loc, 40);
                                                    ParticleEffect.ITEM_CRACK.display(mBoss, new ParticleEffect.ItemData(Material.DIRT, (byte) 0), 0.0f, 0.0f, 0F, 0.1F, 1, loc, 40);

                                                    loc.subtract(FastMath.cos(radian1) * r, 0.1, FastMath.sin(radian1) * r);
                                                }

                                                // cancel() stops later ticks but not this loop; on
                                                // the fourth tick r reaches 10 at the second ring,
                                                // yet the remaining rings still draw, ending at
                                                // radius 12.
                                                if (r >= max) {
                                                    cancel();
                                                }
                                            }
                                        }
                                    }.runTaskTimer(mPlugin, 0,1);
                                }
                            }
                        }
                    };
                    runnable.runTaskTimer(mPlugin, 0, 1);
                    mActiveRunnables.add(runnable);
                }
            }
        };
        runnable.runTaskTimer(mPlugin, 0, 1);
        mActiveRunnables.add(runnable);
    }

    @Override
    public int cooldownTicks() {
        return 140;
    }

    @Override
    public boolean canRun() {
        // Only needs some entity within 25 blocks; run() then aims at the first one returned.
        List<LivingEntity> list = Utils.targetsInRange(mBoss, mBoss.getLocation(), 25);
        return list.size() > 0;
    }
}
