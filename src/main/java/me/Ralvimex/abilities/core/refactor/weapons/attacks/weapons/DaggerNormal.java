/*
 * Builds the dagger's five-step normal attack string and its enhanced attack. All of them share
 * one hit mechanic, which this constructor adds and every attack reads back as
 * mCastMechanics.get(0). Each BasicAttack in mAttacks plays sounds, draws a particle arc or stab,
 * and then calls that mechanic with its combo index and damage. The mechanic returns whether it
 * hit anything, and the attack plays impact sounds only then. The third attack and the enhanced
 * attack schedule Bukkit tasks that read mEntity and mParameters again when they run. getOverride
 * replaces the whole string with DaggerThrow for ranger players.
 */
package me.Ralvimex.abilities.core.refactor.weapons.attacks.weapons;

import java.util.ArrayList;
import java.util.Arrays;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.AttackType;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.refactor.weapons.attacks.core.AttackString;
import me.Ralvimex.abilities.core.refactor.weapons.attacks.core.BasicAttack;
import me.Ralvimex.abilities.core.refactor.weapons.attacks.core.BasicAttackMechanic;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class DaggerNormal extends AttackString {

    /**
     * Everything is built at construction, but the lambdas and attacks read mEntity, mParameters
     * and mData only when they run. Those fields must be set before any attack fires.
     */
    public DaggerNormal(Core plugin) {
        super(plugin);

        mId = "dagger_normal";
        mWeaponType = WeaponType.DAGGER;

        // attackIndex picks both the cone width and the entry of FIVE_HIT_COMBO_MULTIPLIERS, so it
        // must stay within that array's bounds. The attacks here pass 0 to 4. The result is true
        // when the primary target or any secondary target took damage.
        mCastMechanics.add((BasicAttackMechanic) (attackIndex, damage) -> {
            // angle is a cosine threshold for the secondary-target cone, and a larger value means
            // a narrower cone. 0.6 allows about 53 degrees off the aim direction, 0.75 about 41
            // degrees, and the 0.5 default (60 degrees) applies only to indices outside 0 to 4.
            double angle = 0.5;
            switch (attackIndex) {
                case 0:
                case 4:
                    angle = 0.6;
                    break;

                case 1:
                case 2:
                case 3:
                    angle = 0.75;
                    break;
            }

            Location loc = mEntity.getLocation().add(0, 1.1, 0);
            World world = loc.getWorld();
            Vector dir = loc.getDirection().normalize();
            double range = mParameters.getAttackRange();
            boolean hit = false;
            Entity target = null;
            // The 0.5 ray size widens the test around each entity, and the filter lets the ray
            // pick only entities Utils.canBeDamaged accepts. The result is the nearest such entity
            // within attack range.
            RayTraceResult result = world.rayTraceEntities(loc, dir, range, 0.5, (entity -> Utils.canBeDamaged(mEntity, entity)));
            if (result != null) {
                target = result.getHitEntity();
                if (target != null) {
                    LivingEntity le = (LivingEntity) target;
                    // The primary target takes full combo-scaled damage. For example, damage 10 at
                    // index 3 becomes 10 × FIVE_HIT_COMBO_MULTIPLIERS[3].
                    mData.skillDamage(new DamageParameters(le)
                            .attackParameters(mParameters)
                            .damageMultiplier(damage * Constants.FIVE_HIT_COMBO_MULTIPLIERS[attackIndex])
                            .attackType(AttackType.MELEE));

                    // The particles are centred at half the target's height rather than at its
                    // feet.
                    Location eloc = target.getLocation().add(0, target.getHeight()/2, 0);
                    ParticleEffect.CRIT_MAGIC.display(le, 0, 0, 0, 0.8f, 30, eloc, 40);

                    hit = true;
                }
            }

            // Secondary targets in front of the attacker take reduced damage
            for (Entity e : loc.getWorld().getNearbyEntities(mEntity.getLocation(), range, 5, range)) {
                // The search box is centred on the attacker's feet and spans range horizontally
                // and 5 vertically. The primary target is skipped by UUID so it is never damaged
                // twice in one call.
                if ((target != null && target.getUniqueId().equals(e.getUniqueId())) || !Utils.canBeDamaged(mEntity, e)) {
                    continue;
                }

                // The vector runs from the chest-height origin to the entity's feet, so its dot
                // product with dir is the cosine of the angle between them. With the attacker
                // looking level, an entity 2 blocks ahead gives 2/√(4+1.21) ≈ 0.876 and is hit. At
                // 1 block it gives ≈ 0.673, which the 0.6 cone of indices 0 and 4 accepts but the
                // 0.75 cone of indices 1 to 3 rejects.
                Vector toMobVector = (e.getLocation().toVector().subtract(loc.toVector())).normalize();
                if (toMobVector.dot(dir) > angle) {
                    LivingEntity le = (LivingEntity) e;
                    // Splash damage always uses the index-0 multiplier times 0.2, whatever
                    // attackIndex is. Damage 10 gives 2 × FIVE_HIT_COMBO_MULTIPLIERS[0], and the
                    // -40 knockback bonus weakens the push on these targets.
                    mData.skillDamage(new DamageParameters(le)
                            .attackParameters(mParameters)
                            .damageMultiplier(damage * Constants.FIVE_HIT_COMBO_MULTIPLIERS[0] * 0.2)
                            .attackType(AttackType.MELEE)
                            .knockbackBonus(-40));

                    Location eloc = e.getLocation().add(0, e.getHeight()/2, 0);
                    ParticleEffect.CRIT_MAGIC.display(le, 0, 0, 0, 0.8f, 30, eloc, 40);

                    hit = true;
                }
            }

            return hit;
        });

        // Each attack passes its own list position as attackIndex. The third attack passes 2 for
        // both of its strikes.
        mAttacks = new ArrayList<>(Arrays.asList(new BasicAttack() {
            @Override
            public void attack(Core plugin, LivingEntity entity, double damage, Color color) {
                Location loc = mEntity.getLocation().add(0, 1.1, 0);
                World world = loc.getWorld();
                world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 1.2f);
                world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 1.4f);

                double range = mParameters.getAttackRange();
                // The arc radius is range minus 0.75. With 3 rings passed in, rings/3d reaches 1
                // at ring 3, where the colour finishes its transition and the dust size reaches
                // 0.825; sparks appear from that ring on.
                Utils.drawHalfArc(mPlugin, loc, range - 0.75, 220, 0, 135, isOffhand(), 3, 0, 0, 0.25, (l, rings) -> {
                    ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(
                            Utils.getTransition(color, rings/3d), (float) (0.725f + 0.1f*(rings/3d))), 0, 0, 0, 1, 1, l, 40);
                    if (rings >= 3) {
                        ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 3, l, 40);
                    }
                });

                // Index 0 gives the first combo multiplier and the wide 0.6 secondary cone.
                if (mCastMechanics.get(0).execute(0, damage)) {
                    world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 1.7f);
                    world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.25f, 2);
                }
            }
        }, new BasicAttack() {
            @Override
            public void attack(Core plugin, LivingEntity entity, double damage, Color color) {
                Location loc = mEntity.getLocation().add(0, 1.1, 0);
                World world = loc.getWorld();
                world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 1.4f);
                world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 1.5f);

                double range = mParameters.getAttackRange();
                Utils.drawHalfArc(mPlugin, loc, range - 0.75, 70, 0, 160, isOffhand(), 3, 0, 0, 0.25, (l, rings) -> {
                    ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(
                            Utils.getTransition(color, rings/3d), (float) (0.725f + 0.1f*(rings/3d))), 0, 0, 0, 1, 1, l, 40);
                    if (rings >= 3) {
                        ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 3, l, 40);
                    }
                });

                // Index 1 narrows the secondary cone to 0.75.
                if (mCastMechanics.get(0).execute(1, damage)) {
                    world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 1.7f);
                    world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.25f, 2);
                }
            }
        }, new BasicAttack() { //Two hits at half damage each
            @Override
            public void attack(Core plugin, LivingEntity entity, double damage, Color color) {
                // Both strikes of this attack use the halved value. Damage 10 gives 5 per strike,
                // so the pair totals 10 × FIVE_HIT_COMBO_MULTIPLIERS[2] on a target hit twice.
                damage *= 0.5;
                Location loc = mEntity.getLocation().add(0, 1.1, 0);
                World world = loc.getWorld();
                world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 1.75f);
                world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 1.6f);

                double range = mParameters.getAttackRange();
                Utils.drawHalfArc(mPlugin, loc, range - 1, -210, 15, 150, isOffhand(), 4, 0, 0, 0.25, (l, rings) -> {
                    ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(
                            Utils.getTransition(color, rings/3d), (float) (0.725f + 0.1f*(rings/3d))), 0, 0, 0, 1, 1, l, 40);
                    if (rings >= 3) {
                        ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 3, l, 40);
                    }
                });

                if (mCastMechanics.get(0).execute(2, damage)) {
                    world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 1.7f);
                    world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.25f, 2);
                }

                // damage is reassigned above, so the inner runnable needs this effectively final
                // copy to capture it.
                double finalDamage = damage;
                // The second strike runs after half of RPGWeapon.getAttackSpeedTime for the
                // current attack speed.
                new BukkitRunnable() { //Hack again
                    @Override
                    public void run() {
                        // The location is recomputed when the task runs, so the second arc follows
                        // the attacker if they moved during the delay. The mechanic still measures
                        // from its own 1.1 offset.
                        Location loc = mEntity.getLocation().add(0, 1.35, 0);
                        World world = loc.getWorld();
                        world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 1.75f);
                        world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 1.6f);

                        double range = mParameters.getAttackRange();
                        Utils.drawHalfArc(mPlugin, loc, range - 1, -80, 15, 150, isOffhand(), 4, 0, 30, 0.25, (l, rings) -> {
                            ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(
                                    Utils.getTransition(color, rings/3d), (float) (0.725f + 0.1f*(rings/3d))), 0, 0, 0, 1, 1, l, 40);
                            if (rings >= 3) {
                                ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 3, l, 40);
                            }
                        });

                        // Reusing index 2 gives both strikes the same multiplier and cone.
                        if (mCastMechanics.get(0).execute(2, finalDamage)) {
                            world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 1.7f);
                            world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.25f, 2);
                        }
                    }
                }.runTaskLater(plugin, RPGWeapon.getAttackSpeedTime(mParameters.getAttackSpeed())/2);
            }
        }, new BasicAttack() { //Thrusting stab
            @Override
            public void attack(Core plugin, LivingEntity entity, double damage, Color color) {
                Location loc = mEntity.getLocation().add(0, 1.1, 0);
                World world = loc.getWorld();
                world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 1.9f);
                world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 1.9f);

                double range = mParameters.getAttackRange();
                // This stab uses 4 rings, so the colour runs on ring/4d and the dust size grows
                // from 1 to 1.2. Sparks start at ring 3.
                Utils.drawCurvedStab(mPlugin, loc, 0.5, range - 0.25, 175, -20, 100, isOffhand(), 4, 0, 10, 0.25, (l, ring) -> {
                    ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(
                            Utils.getTransition(color, ring/4d), 1 + (0.05f * ring)), 0, 0, 0, 1, 1, l, 40);

                    if (ring >= 3) {
                        ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 1, l, 40);
                    }
                });

                // Index 3 keeps the narrow 0.75 cone for this thrust.
                if (mCastMechanics.get(0).execute(3, damage)) {
                    world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 1.7f);
                    world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.25f, 2);
                }
            }
        }, new BasicAttack() {
            @Override
            public void attack(Core plugin, LivingEntity entity, double damage, Color color) {
                Location loc = mEntity.getLocation().add(0, 1.1, 0);
                World world = loc.getWorld();
                world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 1.1f);
                world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 1.2f);
                world.playSound(mEntity.getLocation(), Sound.ENTITY_ZOMBIE_INFECT, 1.25f, 1.8f);

                double range = mParameters.getAttackRange();
                // The finisher's arc uses 4 rings, and sparks and ash start earlier, from ring 2.
                Utils.drawHalfArc(mPlugin, loc, range - 1, 15, 60, 165, isOffhand(), 4, 0, 0, 0.25, (l, rings) -> {
                    ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(
                            Utils.getTransition(color, rings/4d), (float) (0.8f + 0.1f*(rings/4d))), 0, 0, 0, 1, 1, l, 40);
                    if (rings >= 2) {
                        ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 3, l, 40);
                        ParticleEffect.WHITE_ASH.display(mEntity, 0.1f, 0.1f, 0.1f, 0, 2, l, 40);
                    }
                });

                if (mCastMechanics.get(0).execute(4, damage)) { //Knockback is handled in the mechanic if applicable
                    world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 1.4f);
                    world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.25f, 1.3f);
                    // Only the finisher adds the strong-attack sound on a hit.
                    world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_STRONG, 1.25f, 1f);
                }
            }
        }));

        mEnhancedAttack = new BasicAttack() { //Three quick slashes, the last one ends in a burst
            @Override
            public void attack(Core plugin, LivingEntity entity, double damage, Color color) {
                // The damage is split across three slashes. 0.3333 is just under a third, so
                // damage 30 gives 9.999 per slash and 29.997 in total before the multiplier.
                damage *= 0.3333;
                Location loc = mEntity.getLocation().add(0, 1.1, 0);
                World world = loc.getWorld();
                double finalDamage = damage;
                // The timer starts immediately and repeats every 2 ticks, so the slashes land at
                // ticks 0, 2 and 4.
                new BukkitRunnable() {
                    int t = 0;
                    final int[] angles = new int[] {220, 315, 160};
                    final double range = mParameters.getAttackRange();

                    @Override
                    public void run() {
                        // t is read before it is incremented, so angles indexes 0 to 2 while t
                        // takes 1 to 3 afterwards in the pitch formulas. Cancelling at t = 3 stops
                        // a fourth run before angles[3] could be read.
                        int angle = angles[t];
                        t++;

                        world.playSound(mEntity.getLocation(), Sound.ENTITY_IRON_GOLEM_ATTACK, 1.25f, 1f);
                        world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 1.4f + 0.2f * t);
                        world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 1.1f + 0.2f * t);
                        world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 1.75f + 0.1f * t);

                        // cancel() only stops later runs. The rest of this third run still draws
                        // its arc and applies its hit.
                        if (t >= 3) {
                            world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_RIPTIDE_2, 1.25f, 1.65f);
                            world.playSound(mEntity.getLocation(), Sound.ENTITY_ZOMBIE_INFECT, 1.25f, 1.8f);
                            Location l = mEntity.getLocation().add(0, 0.1, 0);
                            // Zeroing pitch and yaw draws the burst circle in a fixed orientation
                            // rather than along the attacker's facing.
                            l.setPitch(0);
                            l.setYaw(0);
                            Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.5, 0, 0, 0.1, 0, 0, 70, 2, false, ParticleEffect.CRIT_MAGIC);
                            ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.15f, 12, mEntity.getLocation(), 40);
                            this.cancel();
                        }

                        // loc was captured when the attack was cast, so all three arcs are drawn
                        // there even if the attacker moves. The hit check uses the attacker's
                        // current location.
                        Utils.drawHalfArc(mPlugin, loc, range, angle, 20, 150, isOffhand(), 3, 0, 0, 0.25, (l, rings) -> {
                            ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(
                                    Utils.getTransition(color, rings/4d), (float) (0.8f + 0.1f*(rings/4d))), 0, 0, 0, 1, 1, l, 40);
                            if (rings >= 2) {
                                ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 3, l, 40);
                                ParticleEffect.WHITE_ASH.display(mEntity, 0.1f, 0.1f, 0.1f, 0, 2, l, 40);
                            }
                        });

                        // Every slash uses index 4, which gives multiplier [4] and the 0.6 cone.
                        if (mCastMechanics.get(0).execute(4, finalDamage)) { //Knockback is handled in the mechanic if applicable
                            world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25f, 1.4f);
                            world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.25f, 1.3f);
                            // The crit sound marks the third and final slash, and the strong sound
                            // marks the first two.
                            world.playSound(loc, t >= 3 ? Sound.ENTITY_PLAYER_ATTACK_CRIT : Sound.ENTITY_PLAYER_ATTACK_STRONG, 1.25f, 1f);
                        }
                    }
                }.runTaskTimer(plugin, 0, 2);
            }
        };
    }

    @Override
    public AttackString getOverride(LivingEntity entity) {
        // The pattern-matching instanceof is false for null data or data that is not PlayerData,
        // so those cases fall through to the superclass. Ranger players receive a new DaggerThrow
        // on every call.
        EntityData data = mPlugin.mEntityManager.getEntityData(entity);
        if (data instanceof PlayerData pData &&
                pData.getClassType() == ClassType.RANGER) {
            return new DaggerThrow(mPlugin);
        }

        return super.getOverride(entity);
    }
}
