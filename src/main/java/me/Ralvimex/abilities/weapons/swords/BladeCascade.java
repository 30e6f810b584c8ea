/*
 * Implements a sword ability that thrusts along the caster's line of sight, hits the first
 * damageable entity it finds, and then follows up with a timed flurry on that same entity. cast
 * drives everything. It ray-traces, applies the opening hit, schedules a five-tick repeating task
 * for the follow-up slashes, draws four curved stab trails whether or not anything was hit, and
 * puts the ability on cooldown. Every hit goes through checkIfDead, which adds the Echoing Cascade
 * area burst when that hit killed the target. The repeating task applies the Armor Rend status on
 * its last tick. Penetrating Slashes only changes the penetration value passed with each
 * single-target hit.
 */
package me.Ralvimex.abilities.weapons.swords;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.AbilityUpgrade;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class BladeCascade extends Ability {

    public BladeCascade(Core plugin, Player player) {
        super(plugin, player);
        mId = "Blade Cascade";
        mName = "Blade Cascade";
        mShortName = "BlCa";
        mCooldown = 180;
        mWeaponType = WeaponType.SWORD;
        mCastable = true;
        mManaCost = 9;

        // isUpgradeActive is later queried with these exact name strings, so a name here and its
        // check must be kept in step.
        mUpgrades.addUpgrade(new AbilityUpgrade("Echoing Cascade", "When an enemy is killed by Blade Cascade, cutting winds are echoed in a radius, dealing 50% Physical Damage to enemies within 4 blocks of the enemy.", 1));
        mUpgrades.addUpgrade(new AbilityUpgrade("Penetrating Slashes", "Blade Cascade now has 15% Armor Penetration.", 1));
        mUpgrades.addUpgrade(new AbilityUpgrade("Armor Rend", "If the target hit is below 50% health after the final slash, their Armor is reduced by 15% for 5 seconds.", 1));

        mDescription = "Thrust your sword forward marking the first enemy hit as your target, dealing 150% Physical Damage. Then, after 0.5 seconds, rapidly slashes the target 3 times, dealing 250% Physical Damage per slash.";
    }

    /**
     * Runs after every hit this ability lands, both the thrust and each follow-up slash, and does
     * nothing unless le is dead and Echoing Cascade is active. getNearbyEntities takes
     * half-extents, so the burst covers an 8 by 8 by 8 box centred at le's mid-height. Each entity
     * passing canBeDamaged takes 0.5 times damage carrying this ability and the weapon.
     */
    private void checkIfDead(RPGWeapon weapon, LivingEntity le) {
        if (le.isDead() && isUpgradeActive("Echoing Cascade")) {
            World world = le.getWorld();
            Location loc = le.getLocation().add(0, le.getHeight() / 2, 0);
            PlayerData data = mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId());

            for (Entity e : loc.getNearbyEntities(4, 4, 4)) {
                if (Utils.canBeDamaged(mPlayer, e)) {
                    LivingEntity entity = (LivingEntity) e;

                    data.skillDamage(new DamageParameters(entity).ability(this).weapon(weapon)
                            .damageMultiplier(0.5));
                }
            }

            world.playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_3, 1.25f, 1.15f);
            world.playSound(loc, Sound.ITEM_TRIDENT_RETURN, 1.25f, 1.15f);
            world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1.25f, 1.25f);
            world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1.25f, 1f);

            Utils.drawParticleCircleExplosion(le, loc, 30, 0.5, 0, 0, 0, 0.5, 0.5, 40, 0.25f, false, ParticleEffect.END_ROD);
            Utils.drawParticleCircleExplosion(le, loc, -30, 0.5, 0, 0, 0, 0.5, 0.5, 40, 0.25f, false, ParticleEffect.END_ROD);
            Utils.drawParticleCircleExplosion(le, loc, -30, 0.5, 0, 0, 0, 0.5, 0.5, 30, 1.75f, false, ParticleEffect.CRIT);
            Utils.drawParticleCircleExplosion(le, loc, 30, 0.5, 0, 0, 0, 0.5, 0.5, 30, 1.75f, false, ParticleEffect.CRIT);

            // Expanding ring: offset grows by 0.5 before each draw, so the spread goes 0.5, 1.0,
            // 1.5, 2.0, and the task cancels itself on the fourth tick.
            new BukkitRunnable() {
                float offset = 0;

                @Override
                public void run() {
                    offset += 0.5f;

                    ParticleEffect.SWEEP_ATTACK.display(le, offset, 0.4f, offset, 0, 10, loc, 40);
                    ParticleEffect.CRIT.display(le, offset, 0.4f, offset, 0.5f, 40, loc, 40);

                    if (offset >= 2) {
                        cancel();
                    }
                }
            }.runTaskTimer(mPlugin, 0, 1);
        }
    }

    @Override
    public String cast(RPGWeapon weapon) {
        World world = mPlayer.getWorld();
        // This location is captured once and reused for sounds and for the yaw of the later slash
        // effects, so those do not follow the player after the cast.
        Location loc = mPlayer.getLocation().add(0, 1.15, 0);
        Vector dir = loc.getDirection();

        // Reach is the weapon's attack range plus 0.5. For example, a range of 3 gives a 3.5-block
        // trace, and the same value sets the length of the stab trails below.
        double range = weapon.mAttackRange + 0.5;
        PlayerData data = mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId());
        double armorPen = isUpgradeActive("Penetrating Slashes") ? 0.15 : 0;
        // Only entities passing canBeDamaged are considered, with a 0.5 ray size, so the first
        // such entity along the line becomes the target.
        RayTraceResult result = world.rayTraceEntities(loc, dir, range, 0.5, entity -> Utils.canBeDamaged(mPlayer, entity));

        world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 1.1f);
        world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1.25f, 1.5f);
        world.playSound(loc, Sound.ENTITY_IRON_GOLEM_ATTACK, 1.25f, 1f);
        world.playSound(loc, Sound.ENTITY_ARROW_SHOOT, 1.25f, 1f);

        // The trace returns null when nothing is found, and the hit entity is checked separately
        // as well.
        if (result != null) {
            Entity target = result.getHitEntity();

            if (target != null) {
                LivingEntity le = (LivingEntity) target;

                data.skillDamage(new DamageParameters().weapon(weapon)
                        .damageMultiplier(1.5).target(le).penetration(armorPen));
                checkIfDead(weapon, le);

                Location eloc = target.getLocation().add(0, target.getHeight() / 2, 0);

                ParticleEffect.CRIT_MAGIC.display(le, 0, 0, 0, 0.8f, 50, eloc, 40);
                ParticleEffect.EXPLOSION_NORMAL.display(le, 0, 0, 0, 0.2f, 8, eloc, 40);
                ParticleEffect.END_ROD.display(mPlayer, 0, 0, 0, 0.15f, 8, eloc, 40);

                world.playSound(loc, Sound.ITEM_TRIDENT_RETURN, 1.25f, 1);
                world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 1);
                world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_STRONG, 1.25f, 1f);

                double distance = mPlayer.getLocation().distance(le.getLocation());

                if (distance > range) {
                    distance = range;
                }

                // Follow-up flurry: it starts 10 ticks after the cast and then runs every tick for
                // five ticks, t = 0 to 4. The three slashes land on even ticks (0, 2, 4), and odd
                // ticks only draw effects. Each tick takes its own circle angle, yaw and pitch
                // from the five-entry arrays.
                new BukkitRunnable() {
                    int[] yaws = {30, -40, 0, 80, -60};
                    int[] pitches = {50, -25, 5, 60, 20};
                    int[] angles = {-70, 30, -50, 10, -160};
                    float soundPitch = 0;
                    int t = 0;
                    float speed = 1.5f;

                    @Override
                    public void run() {
                        // The position is re-read every tick so the effects follow the target.
                        // Pitch is flattened and yaw is copied from the cast origin so the rings
                        // face the way the caster was looking when casting.
                        Location eloc = le.getLocation().add(0, le.getHeight() / 2, 0);

                        eloc.setPitch(0);
                        eloc.setYaw(loc.getYaw());

                        if (t == 0) {
                            world.playSound(loc, Sound.ITEM_TRIDENT_RIPTIDE_1, 1.25f, 0.9f);
                        }

                        // soundPitch grows by 0.125 per slash, so the throw sound's pitch rises
                        // 1.0, 1.25, 1.5 across the three slashes.
                        if (t % 2 == 0) {
                            world.playSound(eloc, Sound.ITEM_TRIDENT_THROW, 1.25f, 1f + soundPitch * 2);
                            world.playSound(eloc, Sound.ITEM_TRIDENT_RETURN, 1.25f, 1.2f + soundPitch);
                            soundPitch += 0.125f;

                            // The target may have died to an earlier hit or become invalid during
                            // the delay. In that case the damage is skipped, but the sounds and
                            // particles still play at its location.
                            if (le.isValid() && !le.isDead()) {
                                world.playSound(eloc, Sound.ITEM_TRIDENT_HIT, 1.25f, 0.8f);
                                data.skillDamage(new DamageParameters().weapon(weapon)
                                        .damageMultiplier(2.5).target(le).penetration(armorPen));
                                checkIfDead(weapon, le);
                            }
                        }

                        Utils.drawParticleCircleExplosion(mPlayer, eloc, angles[t], 0.5, yaws[t], pitches[t], 0, -0.18, 0.5, 30, speed, false, ParticleEffect.CRIT);
                        Utils.drawParticleCircleExplosion(mPlayer, eloc, angles[t], 0.5, yaws[t], pitches[t], 0, -0.18, 0.5, 40, speed + 0.15f, false, ParticleEffect.ELECTRIC_SPARK);
                        ParticleEffect.END_ROD.display(mPlayer, 0, 0, 0, 0.15f, 6, eloc, 40);

                        // speed starts at 1.5 and grows by 0.1 per tick, so the closing ring drawn
                        // after the fifth tick uses 2.0.
                        speed += 0.1f;
                        t++;

                        // t was just incremented, so the finale indexes the arrays with t - 1 = 4.
                        // Stopping at 5 keeps every index inside the five entries.
                        if (t >= 5) {
                            ParticleEffect.EXPLOSION_NORMAL.display(mPlayer, 0, 0, 0, 0.3f, 20, eloc, 40);
                            Utils.drawParticleCircleExplosion(mPlayer, eloc, angles[t - 1], 0.75, yaws[t - 1], pitches[t - 1], 0, -0.18, 0.5, 50, speed, false, ParticleEffect.CRIT);

                            cancel();

                            // Armor Rend only applies if the target survived at or below half its
                            // max health. For example, 40 of 100 gives 0.4 and qualifies, while 51
                            // of 100 does not.
                            if (!le.isDead() && le.getHealth() / le.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue() <= 0.5) {
                                if (isUpgradeActive("Armor Rend")) {
                                    TemporaryStatus status = mPlugin.mStatusManager.getStatus(le, TemporaryStatuses.BLADE_CASCADE_ARMOR_REND);

                                    // An existing rend is refreshed to 100 rather than stacked. A
                                    // new one needs entity data and is started with run() only
                                    // after its fields are set.
                                    if (status == null) {
                                        EntityData data1 = mPlugin.mEntityManager.getEntityData(le);

                                        if (data1 != null) {
                                            status = data1.addTemporaryStatus(TemporaryStatuses.BLADE_CASCADE_ARMOR_REND);
                                            status.mEntity = le;
                                            status.mApplier = mPlayer;
                                            status.mTime = 100;
                                            status.run();
                                        }
                                    } else {
                                        status.mTime = 100;
                                    }
                                }
                            }
                        }
                    }
                }.runTaskTimer(mPlugin, 10, 1);
            }
        }

        double baseSize = 0.8;

        // Four curved stab trails are drawn, at 45, -45, 135 and -135. In each callback the dust
        // colour blends from the weapon skill colour toward white by ring / 5, and the size grows
        // by 0.05 per ring from 0.8. For example, ring 2 gives size 0.9 at a 0.4 blend. Rings from
        // 1 upward also add a spark.
        Utils.drawCurvedStab(mPlugin, loc, 0, range, 45, -15, 120, false, 3, 0, 0, 0.25, (l, ring) -> {
            ParticleEffect.REDSTONE.display(mPlayer, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, Color.fromRGB(255, 255, 255), ring / 5d), (float) (baseSize + 0.05f * ring)), 0, 0, 0, 1, 1, l, 40);

            if (ring >= 1) {
                ParticleEffect.ELECTRIC_SPARK.display(mPlayer, 0, 0, 0, 0.15f, 1, l, 40);
            }
        });

        Utils.drawCurvedStab(mPlugin, loc, 0, range, -45, -15, 120, false, 3, 0, 0, 0.25, (l, ring) -> {
            ParticleEffect.REDSTONE.display(mPlayer, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, Color.fromRGB(255, 255, 255), ring / 5d), (float) (baseSize + 0.05f * ring)), 0, 0, 0, 1, 1, l, 40);

            if (ring >= 1) {
                ParticleEffect.ELECTRIC_SPARK.display(mPlayer, 0, 0, 0, 0.15f, 1, l, 40);
            }
        });

        Utils.drawCurvedStab(mPlugin, loc, 0, range, 135, -15, 120, false, 3, 0, 0, 0.25, (l, ring) -> {
            ParticleEffect.REDSTONE.display(mPlayer, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, Color.fromRGB(255, 255, 255), ring / 5d), (float) (baseSize + 0.05f * ring)), 0, 0, 0, 1, 1, l, 40);

            if (ring >= 1) {
                ParticleEffect.ELECTRIC_SPARK.display(mPlayer, 0, 0, 0, 0.15f, 1, l, 40);
            }
        });

        Utils.drawCurvedStab(mPlugin, loc, 0, range, -135, -15, 120, false, 3, 0, 0, 0.25, (l, ring) -> {
            ParticleEffect.REDSTONE.display(mPlayer, new Particle.DustOptions(Utils.getTransition(Constants.WEAPON_SKILL_COLOR, Color.fromRGB(255, 255, 255), ring / 5d), (float) (baseSize + 0.05f * ring)), 0, 0, 0, 1, 1, l, 40);

            if (ring >= 1) {
                ParticleEffect.ELECTRIC_SPARK.display(mPlayer, 0, 0, 0, 0.15f, 1, l, 40);
            }
        });

        // Cooldown and the null return happen on every cast, hit or miss.
        putOnCooldown();
        return null;
    }
}
