/*
 * Casts an upward spear swing that damages and lifts every damageable entity inside a forward
 * cone, then plays a four-frame arc animation. If the swing hits anything, it sets mEnhancedDamage
 * for up to 40 ticks. While that flag is set, onAbilityDamage multiplies each ability damage event
 * by 1.2 and schedules one task to clear the flag a tick later. The flag and the pending task in
 * mRunnable are shared between cast, the event handler and the timers they schedule.
 */
package me.Ralvimex.abilities.weapons.spears;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.events.AbilityDamageEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.VectorUtils;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Vector;

public class SoaringStrike extends Ability {

    /**
     * Set to true only when a cast hits something. It is cleared either by the 40-tick timer or
     * one tick after the first boosted event.
     */
    private boolean mEnhancedDamage = false;
    /**
     * Non-null while a clearing task is pending, so several events in the same tick schedule only
     * one task.
     */
    private BukkitTask mRunnable = null;

    public SoaringStrike(Core plugin, Player player) {
        super(plugin, player);

        mId = "Soaring Strike";
        mName = "Soaring Strike";
        mShortName = "SOAR";

        mCooldown = 160;
        mWeaponType = WeaponType.SPEAR;

        mCastable = true;
        mManaCost = 8;

        mDescription = "Swing your spear upward dealing 280% Physical Damage to all enemies in a line and knocking them up." +
                " Your next Normal Attack within 2 seconds will deal 20% bonus Physical Damage to airborne enemies.";
    }

    @Override
    public boolean onAbilityDamage(AbilityDamageEvent event) {
        if (mEnhancedDamage) {
            // This applies to any ability damage event while the flag is set: 100 becomes 120.
            event.setDamage(event.getDamage() * 1.2);

            if (mRunnable == null) {
                // Clearing waits one tick so that every event in the current tick, such as several
                // targets of one attack, still gets the bonus.
                mRunnable = Bukkit.getScheduler().runTaskLater(mPlugin, () -> {
                    mEnhancedDamage = false;
                    mRunnable = null;
                }, 1);
            }
        }

        return true;
    }

    @Override
    public String cast(RPGWeapon weapon) {
        Player player = mPlayer;
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

        Location loc = player.getLocation().add(0, 1.15, 0);
        World world = loc.getWorld();

        ParticleEffect.EXPLOSION_NORMAL.display(player, 0.0F, 0.0F, 0.0F, 0.15F, 18, player.getLocation(), 40.0d);
        ParticleEffect.CRIT.display(player, 0.0F, 0.0F, 0.0F, 0.75F, 70, player.getLocation(), 40.0d);

        world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 0.65f);
        world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1, 0.85f);
        world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1, 1.25f);

        Vector dir = player.getEyeLocation().getDirection().normalize();

        boolean hit = false;
        double range = weapon.mAttackRange + 0.5;
        // Passed as the last argument to KnockAway. PlungingStrike passes a negative value in that
        // position.
        float magnitude = 0.8f;
        for (Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), range, 4, range)) {
            if (Utils.canBeDamaged(player, e)) {
                Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
                if (dir.dot(toMobVector) > 0.2) {
                    LivingEntity le = (LivingEntity) e;

                    // Every target takes a flat 2.8x here, with no check on whether it is on the
                    // ground.
                    data.skillDamage(new DamageParameters(le).weapon(weapon).damageMultiplier(2.8).ability(this));

                    hit = true;
                    Location l = e.getLocation().add(0, e.getHeight() / 2.0, 0);
                    ParticleEffect.EXPLOSION_NORMAL.display(player, 0.0F, 0.0F, 0.0F, 0.125F, 12, l, 40.0d);
                    ParticleEffect.CRIT.display(player, 0.0F, 0.0F, 0.0F, 0.7F, 20, l, 40.0d);

                    Utils.KnockAway(loc, le, -0.5f, magnitude);
                }
            }
        }

        if (hit) {
            world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, 1.25f, 0.85f);
            world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.25f, 1.45f);
            world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1.25f, 1.25f);
            world.playSound(loc, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 0.75f, 1.4f);
            world.playSound(loc, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 0.75f, 0.8f);

            // Set only on a hit, so a missed swing gives no bonus.
            mEnhancedDamage = true;

            // This fallback ends the bonus after 40 ticks if no ability damage event has cleared
            // it first. It leaves mRunnable alone.
            new BukkitRunnable() {
                @Override
                public void run() {
                    mEnhancedDamage = false;
                }
            }.runTaskLater(mPlugin, 40);
        }

        // d goes 30, 60, 90, 120 and then reaches 150 and cancels. Each frame draws 60 degrees, so
        // the slices 30–90, 60–120, 90–150 and 120–180 overlap by 30 degrees.
        new BukkitRunnable() {
            double d = 30;

            @Override
            public void run() {
                for (double r = 1; r < range; r += 0.5) {
                    for (double degree = d; degree < d + 60; degree += 5) {

                        double radian1 = Math.toRadians(degree);

                        Vector vec = new Vector(Math.cos(radian1) * r, 0, Math.sin(radian1) * r);

                        // The Z tilt is 65 degrees, which leans the arc the other way from
                        // PlungingStrike's -70. The yaw is offset by 15 degrees.
                        vec = VectorUtils.rotateZAxis(vec, 65);
                        vec = VectorUtils.rotateXAxis(vec, -loc.getPitch() + 25f);
                        vec = VectorUtils.rotateYAxis(vec, loc.getYaw() + 15f);

                        Location l = loc.clone().add(vec);

                        ParticleEffect.CRIT.display(player, 0.0F, 0.0F, 0.0F, 0.1F, 1, l, 40.0d);
                        ParticleEffect.SMOKE_NORMAL.display(player, 0.0F, 0.0F, 0.0F, 0.1F, 1, l, 40.0d);

                        if (r >= (range - 1)) {
                            ParticleEffect.SWEEP_ATTACK.display(player, 0.0F, 0.0F, 0.0F, 0.0F, 1, l, 40.0d);
                        }

                    }
                }

                d += 30;

                if (d >= 150) {
                    this.cancel();
                }
            }
        }.runTaskTimer(mPlugin, 0, 1);

        // The cooldown applies whether or not the swing hit anything.
        putOnCooldown();

        return null;
    }

}
