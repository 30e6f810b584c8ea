/*
 * Casts a spear ability that hits every damageable entity in front of the player, knocks each one
 * with a downward push, and then draws a sweeping arc of particles over the next ticks. cast takes
 * a chest-height origin and a look direction. It picks targets with a box query and then a cone
 * test. Damage is 2.8x for targets on the ground and 3.2x for others. One set of impact sounds
 * plays when anything was hit, and at upgrade level 3 or above the caster also gets a timed
 * status. The animation is scheduled and the cooldown starts whether or not anything was hit.
 */
package me.Ralvimex.abilities.weapons.spears;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.VectorUtils;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class PlungingStrike extends Ability {

    public PlungingStrike(Core plugin, Player player) {
        super(plugin, player);

        mId = "Plunging Strike";
        mName = "Plunging Strike";
        mShortName = "PLUNG";

        mCooldown = 160;
        mWeaponType = WeaponType.SPEAR;

        mCastable = true;
        mManaCost = 8;

        mDescription = "Raise your spear and slam it down, dealing 280% Physical Damage to all enemies in a line and knocking them down. " +
                "Deal 40% bonus Physical Damage to airborne enemies.";
    }

    @Override
    public String cast(RPGWeapon weapon) {
        Player player = mPlayer;
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());

        // The origin sits 1.15 above the feet and drives the cone test, the sounds, the knockback
        // source and the centre of the animation. getLocation returns a copy, so later player
        // movement does not shift the arc.
        Location loc = player.getLocation().add(0, 1.15, 0);
        World world = loc.getWorld();

        ParticleEffect.EXPLOSION_NORMAL.display(player, 0.0F, 0.0F, 0.0F, 0.15F, 18, player.getLocation(), 40.0d);
        ParticleEffect.CRIT.display(player, 0.0F, 0.0F, 0.0F, 0.75F, 70, player.getLocation(), 40.0d);

        world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 0.65f);
        world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1, 0.85f);
        world.playSound(loc, Sound.BLOCK_BUBBLE_COLUMN_WHIRLPOOL_INSIDE, 1, 1.25f);

        // A unit vector, so its dot product with another unit vector is the cosine of the angle
        // between them.
        Vector dir = player.getEyeLocation().getDirection().normalize();

        boolean hit = false;
        // The extra 0.5 widens the reach, so an attack range of 3 queries 3.5 blocks each way
        // horizontally.
        double range = weapon.mAttackRange + 0.5;
        // The box is centred on the feet with a vertical half-height of 4, so its corners reach
        // farther than range horizontally.
        for (Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), range, 4, range)) {
            // The cast to LivingEntity below throws for anything that is not living, so this check
            // must admit only living entities.
            if (Utils.canBeDamaged(player, e)) {
                // The vector runs from chest height to the target's feet, so the player's pitch
                // affects which targets pass. A target exactly at the origin normalizes to NaN and
                // fails the comparison.
                Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
                // A cosine above 0.2 means an angle under about 78.5 degrees, a forward cone
                // roughly 157 degrees wide.
                if (dir.dot(toMobVector) > 0.2) {
                    LivingEntity le = (LivingEntity) e;

                    // isOnGround chooses the multiplier: 2.8 for a grounded target and 3.2 for one
                    // in the air, which is 40 points more.
                    data.skillDamage(new DamageParameters(le).weapon(weapon).ability(this)
                            .damageMultiplier(le.isOnGround() ? 2.8 : 3.2));

                    hit = true;
                    Location l = e.getLocation().add(0, e.getHeight() / 2.0, 0);
                    ParticleEffect.EXPLOSION_NORMAL.display(player, 0.0F, 0.0F, 0.0F, 0.125F, 12, l, 40.0d);
                    ParticleEffect.CRIT.display(player, 0.0F, 0.0F, 0.0F, 0.7F, 20, l, 40.0d);

                    // The push is measured from the chest-height origin. SoaringStrike calls the
                    // same helper with a positive last argument.
                    Utils.KnockAway(loc, le, 0, -0.825f);
                }
            }
        }

        // The flag makes the impact sounds and the status happen once per cast instead of once per
        // target.
        if (hit) {
            world.playSound(loc, Sound.ENTITY_ZOMBIE_ATTACK_IRON_DOOR, 1.25f, 1.1f);
            world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, 1.25f, 0.85f);
            world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.25f, 1.45f);
            world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1.25f, 1.25f);
            world.playSound(loc, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 0.75f, 1.4f);
            world.playSound(loc, Sound.BLOCK_GILDED_BLACKSTONE_BREAK, 0.75f, 0.8f);

            if (mUpgradeLevel >= 3) {
                TemporaryStatus status = data.addTemporaryStatus(TemporaryStatuses.PLUNGING_STRIKE_SPEED);

                // The entity and duration are assigned before run() so that the status starts with
                // them.
                status.mEntity = player;
                status.mTime = 60;

                status.run();
            }
        }

        // Runs every tick starting at once. d is the starting angle of the 60-degree slice drawn
        // on each run.
        new BukkitRunnable() {
            double d = 30;

            @Override
            public void run() {
                // With range 3.5 the radii are 1, 1.5, 2, 2.5 and 3, and each radius gets 12
                // points, 5 degrees apart.
                for (double r = 1; r < range; r += 0.5) {
                    for (double degree = d; degree < d + 60; degree += 5) {

                        double radian1 = Math.toRadians(degree);

                        Vector vec = new Vector(Math.cos(radian1) * r, 0, Math.sin(radian1) * r);

                        // The flat ring slice is tilted on Z, pitched to match the look angle plus
                        // 25, then turned to the yaw. Rotations do not commute, so this order sets
                        // the shape of the arc.
                        vec = VectorUtils.rotateZAxis(vec, -70);
                        vec = VectorUtils.rotateXAxis(vec, -loc.getPitch() + 25f);
                        vec = VectorUtils.rotateYAxis(vec, loc.getYaw());

                        Location l = loc.clone().add(vec);

                        ParticleEffect.CRIT.display(player, 0.0F, 0.0F, 0.0F, 0.1F, 1, l, 40.0d);
                        ParticleEffect.SMOKE_NORMAL.display(player, 0.0F, 0.0F, 0.0F, 0.1F, 1, l, 40.0d);

                        // Only the outer band gets sweep particles. With range 3.5 those are radii
                        // 2.5 and 3.
                        if (r >= (range - 1)) {
                            ParticleEffect.SWEEP_ATTACK.display(player, 0.0F, 0.0F, 0.0F, 0.0F, 1, l, 40.0d);
                        }

                    }
                }

                // d goes 30 to 90, then 90 to 150, which cancels the task. That gives two frames
                // that together cover 30 to 150 degrees.
                d += 60;

                if (d >= 150) {
                    this.cancel();
                }
            }
        }.runTaskTimer(mPlugin, 0, 1);

        // The cooldown starts after the damage and while the animation is still running, even when
        // the cast hit nothing.
        putOnCooldown();

        return null;
    }
}
