/*
 * Boss spell that, once the current target is at least 8 blocks away, roots the boss, fills a
 * charge bar, then launches it at that target and damages and poisons whatever it passes through.
 * canRun gates the cast, and run starts a timer that advances the charge once per tick. When the
 * charge completes, that timer cancels itself and starts a second timer that follows the flight
 * until the boss lands or stops being valid. Slowness added at the start of run is taken off only
 * by the landing step of the second timer.
 */
package me.Ralvimex.mobs.spells.viscerisburrows.veleno;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.mobs.bosses.viscerisburrows.VelenoBoss;
import me.Ralvimex.mobs.core.ChargeUpManager;
import me.Ralvimex.mobs.spells.Spell;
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
import org.bukkit.entity.Creature;
import org.bukkit.entity.LivingEntity;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class SpellPoisonLeap extends Spell {
    private Core mPlugin;
    private LivingEntity mBoss;
    private EntityData mData;
    private ChargeUpManager mChargeUp;

    public SpellPoisonLeap(Core plugin, LivingEntity boss, EntityData data) {
        mPlugin = plugin;
        mBoss = boss;
        mData = data;
        // Built once per spell instance and reset after each completed charge, so the same bar is
        // reused by every cast.
        mChargeUp = new ChargeUpManager(mBoss, 20, ChatColor.GREEN + "Charging " + ChatColor.DARK_GREEN + "Poison Lunge...", BarColor.GREEN, BarStyle.SEGMENTED_10, 50);
    }

    @Override
    public void run() {
        // The cast assumes the boss is a Creature. The target is read once here and reused after
        // the charge, which relies on canRun having just found it non-null.
        Creature c = (Creature) mBoss;
        LivingEntity target = c.getTarget();

        World world = mBoss.getWorld();
        // A very high slowness amplifier with a long duration keeps the boss rooted while
        // charging. The landing branch of the flight task removes it.
        mBoss.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, 19980, 100));
        world.playSound(mBoss.getLocation(), Sound.ENTITY_SPIDER_AMBIENT, 3, 0.75f);
        world.playSound(mBoss.getLocation(), Sound.BLOCK_SLIME_BLOCK_PLACE, 3, 0.75f);
        new BukkitRunnable() {
            @Override
            public void run() {
                // Until nextTick reports the charge complete, this timer does nothing else each
                // tick.
                if (mChargeUp.nextTick()) {
                    cancel();
                    mChargeUp.reset();
                    // Adds 0.3 of lift to the direction and doubles it. For a direction of (1,0,0)
                    // this gives (2,0.6,0). A direction with Y 0.3 gives (0.3+0.3)*2 = 1.2, which
                    // the next check caps to 1.
                    Vector dir = Utils.getDirectionTo(target.getLocation(), mBoss.getLocation()).add(new Vector(0.0, 0.3, 0.0)).multiply(2);
                    if (dir.getY() > 1.0) {
                        dir.setY(1);
                    }
                    mBoss.setVelocity(dir);
                    ParticleEffect.EXPLOSION_NORMAL.display(mBoss, 0, 0, 0, 0.135f, 15, mBoss.getLocation(), 40);
                    ParticleEffect.SMOKE_NORMAL.display(mBoss, 0, 0, 0, 0.15f, 40, mBoss.getLocation(), 40);
                    ParticleEffect.ITEM_CRACK.display(mBoss, new ParticleEffect.ItemData(Material.SLIME_BALL, (byte) 0), 0.1f, 0.1f, 0.1f, 0.10f, 10, mBoss.getLocation(), 40);
                    world.playSound(mBoss.getLocation(), Sound.ENTITY_BLAZE_SHOOT, 2, 1.75f);
                    world.playSound(mBoss.getLocation(), Sound.ENTITY_SPIDER_AMBIENT, 2, 0.85f);
                    world.playSound(mBoss.getLocation(), Sound.BLOCK_SLIME_BLOCK_PLACE, 3, 0.75f);
                    new BukkitRunnable() {
                        int t = 0;
                        // Holds the UUIDs already struck during this leap. The range is scanned
                        // every tick, but each entity is damaged and poisoned at most once per
                        // leap.
                        Set<UUID> hits = new HashSet<>();

                        @Override
                        public void run() {
                            t++;
                            if (!mBoss.isDead() && mBoss.isValid()) {
                                Location loc = mBoss.getLocation();
                                ParticleEffect.ITEM_CRACK.display(mBoss, new ParticleEffect.ItemData(Material.SLIME_BALL, (byte) 0), 0.1f, 0.1f, 0.1f, 0.1f, 10, loc, 40);
                                ParticleEffect.EXPLOSION_NORMAL.display(mBoss, 0.1f, 0.1f, 0.1f, 0.2f, 2, loc, 40);
                                // Scans a radius of 2 around the boss's position on this tick, so
                                // hits follow the flight path.
                                for (LivingEntity entity : Utils.targetsInRange(mBoss, loc, 2)) {
                                    if (hits.add(entity.getUniqueId())) {
                                        MetadataUtils.checkOnceThisTick(mPlugin, entity, "MobAbilityMetakey");
                                        // Damage is 1.5 times the boss's skill damage, followed by
                                        // Veleno's poison.
                                        mData.skillDamage(new DamageParameters().target(entity).damageMultiplier(1.5));
                                        VelenoBoss.applyPoison(mPlugin, entity, mBoss);
                                    }
                                }
                                // The flight task starts on the same tick as setVelocity, while
                                // the boss may still be standing on the ground. Without the
                                // three-tick minimum, the leap could end before the boss has left
                                // the ground.
                                if (t >= 3 && mBoss.isOnGround()) {
                                    mBoss.removePotionEffect(PotionEffectType.SLOW);
                                    cancel();
                                    ParticleEffect.EXPLOSION_NORMAL.display(mBoss, 0, 0, 0, 0.135f, 15, mBoss.getLocation(), 40);
                                    ParticleEffect.SMOKE_NORMAL.display(mBoss, 0, 0, 0, 0.15f, 40, mBoss.getLocation(), 40);
                                    ParticleEffect.ITEM_CRACK.display(mBoss, new ParticleEffect.ItemData(Material.SLIME_BALL, (byte) 0), 0.1f, 0.1f, 0.1f, 0.10f, 10, mBoss.getLocation(), 40);
                                    world.playSound(mBoss.getLocation(), Sound.ENTITY_BLAZE_SHOOT, 2, 1.75f);
                                    world.playSound(mBoss.getLocation(), Sound.ENTITY_SPIDER_AMBIENT, 2, 0.85f);
                                    world.playSound(mBoss.getLocation(), Sound.BLOCK_SLIME_BLOCK_PLACE, 3, 0.75f);
                                }
                            }
                            else {
                                // Stops the flight task once the boss is dead or invalid.
                                cancel();
                            }
                        }
                    }.runTaskTimer(mPlugin, 0, 1);
                }
            }
        }.runTaskTimer(mPlugin, 0, 1);
    }

    @Override
    public int cooldownTicks() {
        // Cooldown of 35 ticks between casts.
        return 35;
    }

    @Override
    public boolean priority() {return true;}

    @Override
    public boolean canRun() {
        Creature c = (Creature) mBoss;
        LivingEntity target = c.getTarget();
        if (target != null) {
            // Allows the cast only when there is a target at least 8 blocks away. Returning false
            // without a target is what lets run use the target unchecked.
            return target.getLocation().distance(mBoss.getLocation()) >= 8;
        }
        else return false;
    }
}
