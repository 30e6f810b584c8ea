/*
 * Runs a four-step dagger combo in which each step plays sounds, draws a particle half-arc around
 * the entity and throws the weapon's item as an AbilityProjectile through throwProjectile. The
 * constructor registers one cast mechanic that applies melee-type skill damage and fills mAttacks
 * with four BasicAttack lambdas in combo order. Damage is not dealt when a step is cast but when a
 * thrown dagger hits: the projectile's onHit callback runs that mechanic with a multiplier taken
 * from Constants.FOUR_HIT_COMBO_MULTIPLIERS by attack index. The third step throws two daggers,
 * the second from a task delayed by half the attack-speed time.
 */
package me.Ralvimex.abilities.core.refactor.weapons.attacks.weapons;

import java.util.ArrayList;
import java.util.Arrays;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.AttackType;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.refactor.objects.AbilityProjectile;
import me.Ralvimex.abilities.core.refactor.weapons.attacks.core.AttackString;
import me.Ralvimex.abilities.core.refactor.weapons.attacks.core.BasicAttack;
import me.Ralvimex.abilities.core.refactor.weapons.attacks.core.BasicAttackMechanic;
import me.Ralvimex.dependency.org.apache.commons.math3.util.FastMath;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.VectorUtils;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class DaggerThrow extends AttackString {

    public DaggerThrow(Core plugin) {
        super(plugin);
        mId = "dagger_throw";
        mWeaponType = WeaponType.DAGGER;

        // The only cast mechanic, reached as mCastMechanics.get(0) from throwProjectile's hit
        // callback; it reads the target through getMechanicTarget and returns true only when that
        // target is a LivingEntity that Utils.canBeDamaged allows mEntity to damage, otherwise
        // nothing is applied.
        mCastMechanics.add((BasicAttackMechanic) (attackIndex, damage) -> {
            Entity mechanicTarget = getMechanicTarget();
            if (mechanicTarget instanceof LivingEntity && Utils.canBeDamaged(mEntity, mechanicTarget)) {
                DamageParameters info = new DamageParameters((LivingEntity) mechanicTarget)
                        .attackParameters(mParameters)
                        .attackType(AttackType.MELEE);
                // Here damage is a multiplier rather than a flat amount; from a projectile hit it
                // is a FOUR_HIT_COMBO_MULTIPLIERS entry, halved for the third step.
                info.damageMultiplier(damage);
                mData.skillDamage(info);
                return true;
            }
            return false;
        });

        // Each lambda passes its own position 0 to 3 as the attackIndex of throwProjectile, which
        // picks the damage multiplier, so reordering these entries also changes which multiplier
        // each throw uses.
        mAttacks = new ArrayList<>(Arrays.asList(new BasicAttack[]{
                // First attack
                (attackPlugin, target, damage, color) -> {
                    // Get the location and add to it.
                    Location loc = mEntity.getLocation().add(0.0, 1.1, 0.0);
                    World world = loc.getWorld();

                    // Play the sounds and draw the particle arc
                    world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 1.2f);
                    world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 1.4f);
                    double range = mParameters.getAttackRange();
                    // The arc radius is half a block short of the attack range, and the first
                    // angle argument differs per step (240, 22, 215, 255), so each swing draws its
                    // own arc.
                    Utils.drawHalfArc(mPlugin, loc, range - 0.5, 240D, 0D, 135D,
                            isOffhand(), 3, 0.0, 0.0, 0.25, (l, rings) -> {
                                // rings / 3 drives both colour and size: at rings 0 the dust is
                                // size 0.725 with no transition, at rings 3 it reaches 0.825 and
                                // the full transition, and only then are sparks added.
                                ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity,
                                        new Particle.DustOptions(Utils.getTransition(color, rings / 3D),
                                                (float) (0.725f + 0.10f * (rings / 3D))), 0, 0, 0, 1, 1, l, 40);
                                if (rings >= 3) {
                                    ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 3, l, 40);
                                }
                            });

                    // The dagger leaves 0.3 above the arc origin, not flat, with no spin, using
                    // multiplier index 0.
                    throwProjectile(loc.clone().add(0.0, 0.3, 0.0), false, 0.0, 0);
                },
                // Second attack
                (attackPlugin, target, damage, color) -> {
                    // Get the location and add to it.
                    Location loc = mEntity.getLocation().add(0.0, 1.1, 0.0);
                    World world = loc.getWorld();

                    // Play the sounds and draw the particle arc
                    world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 1.2f);
                    world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 1.4f);
                    double range = mParameters.getAttackRange();
                    Utils.drawHalfArc(mPlugin, loc, range - 0.5, 22D, 0D, 150D,
                            isOffhand(), 3, 0.0, 0.0, 0.25, (l, rings) -> {
                                ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity,
                                        new Particle.DustOptions(Utils.getTransition(color, rings / 3D),
                                                (float) (0.725f + 0.10f * (rings / 3D))), 0, 0, 0, 1, 1, l, 40);
                                if (rings >= 3) {
                                    ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 3, l, 40);
                                }
                            });

                    // Main hand gives 180 degrees, so the base offset is (-0.25, 0, ~0); offhand
                    // gives 0 degrees and (0.25, 0, 0), pushing the throw toward the side of the
                    // hand in use.
                    double angle = isOffhand() ? 0.0 : 180D;
                    double radian = Math.toRadians(angle); // Converting from degrees to radians.

                    // Sideways offset rotated to match the entity's facing
                    Vector vec = new Vector(FastMath.cos(radian) * 0.25, 0, FastMath.sin(radian) * 0.25);
                    vec = VectorUtils.rotateZAxis(vec, 0);
                    // Pitch and then yaw rotations carry the sideways offset into the entity's
                    // facing, so it stays to the side however the entity looks.
                    vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
                    vec = VectorUtils.rotateYAxis(vec, loc.getYaw());

                    // throwProjectile returns the projectile after shoot, so the sideways offset
                    // of 0.275 is applied to a projectile that is already flying.
                    throwProjectile(loc.clone().add(0.0, 0.3, 0.0), false, 0.0, 1).setVelocityOffset(vec, 0.275);
                },
                // Third attack
                (attackPlugin, target, damage, color) -> {
                    // Get the location and add to it.
                    Location loc = mEntity.getLocation().add(0.0, 1.25, 0.0);
                    World world = loc.getWorld();

                    // Play the sounds and draw the particle arc
                    world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 1.7f);
                    world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 1.5f);
                    double range = mParameters.getAttackRange();
                    Utils.drawHalfArc(mPlugin, loc, range - 0.5, 215D, 0D, 150D,
                            isOffhand(), 3, 0.0, 0.0, 0.25, (l, rings) -> {
                                ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity,
                                        new Particle.DustOptions(Utils.getTransition(color, rings / 3D),
                                                (float) (0.725f + 0.10f * (rings / 3D))), 0, 0, 0, 1, 1, l, 40);
                                if (rings >= 3) {
                                    ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 3, l, 40);
                                }
                            });

                    double angle = 0.0;
                    // radian is computed while angle is still 0, so the base vector below is
                    // (0.30, 0, 0); the ±20 assigned next is used only as the Z rotation, not as
                    // the base direction.
                    double radian = Math.toRadians(angle); // Converting from degrees to radians.

                    // The location to push the dagger before it is thrown
                    angle = isOffhand() ? -20D : 20D;

                    // Offset rotated to match the entity's facing
                    Vector vec = new Vector(FastMath.cos(radian) * 0.30, 0, FastMath.sin(radian) * 0.30);
                    vec = VectorUtils.rotateZAxis(vec, angle);
                    vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
                    vec = VectorUtils.rotateYAxis(vec, loc.getYaw());

                    // loc itself is moved after the arc has been drawn, so only the thrown dagger
                    // starts from the shifted point.
                    loc.add(vec);

                    // Index 2 is halved in onHit, so the two daggers of this step each deal half
                    // the multiplier; for example, an entry of 1.0 gives 0.5 per hit and 1.0 if
                    // both land.
                    throwProjectile(loc.clone().add(0.0, 0.3, 0.0), true, 0.0, 2);

                    // The delayed task re-reads the entity location, so the second dagger follows
                    // the entity if it has moved, while range, world and color are taken from the
                    // enclosing step.
                    BukkitRunnable run = new BukkitRunnable() {
                        public void run() {
                            // Get the location and add to it.
                            Location loc = mEntity.getLocation().add(0.0, 1.25, 0.0);

                            Utils.drawHalfArc(mPlugin, loc, range - 0.5, 10D, 0D, 150D,
                                    isOffhand(), 3, 0.0, 0.0, 0.25, (l, rings) -> {
                                        ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity,
                                                new Particle.DustOptions(Utils.getTransition(color, rings / 3D),
                                                        (float) (0.725f + 0.10f * (rings / 3D))), 0, 0, 0, 1, 1, l, 40);
                                        if (rings >= 3) {
                                            ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 3, l, 40);
                                        }
                                    });

                            world.playSound(mEntity.getLocation(),
                                    Sound.ITEM_TRIDENT_THROW, 1.25f, 1.9f);
                            world.playSound(mEntity.getLocation(),
                                    Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 1.6f);

                            double angle = 180D;
                            // Starting from 180 degrees gives a base of (-0.30, 0, ~0), mirroring
                            // the first dagger's offset to the other side.
                            double radian = Math.toRadians(angle); // Converting from degrees to radians.

                            // The location to push the dagger before it is thrown
                            angle = isOffhand() ? -20D : 20D;

                            // Offset rotated to match the entity's facing
                            Vector vec = new Vector(FastMath.cos(radian) * 0.30, 0, FastMath.sin(radian) * 0.30);
                            vec = VectorUtils.rotateZAxis(vec, angle);
                            vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
                            vec = VectorUtils.rotateYAxis(vec, loc.getYaw());

                            loc.add(vec);

                            throwProjectile(loc.clone().add(0.0, 0.3, 0.0), true, 0.0, 2);
                        }
                    };
                    // The second throw waits half of RPGWeapon.getAttackSpeedTime for the current
                    // attack speed; for example, a time of 10 ticks delays it by 5.
                    run.runTaskLater(attackPlugin, RPGWeapon.getAttackSpeedTime(mParameters.getAttackSpeed()) / 2);
                },
                // Fourth attack
                (attackPlugin, target, damage, color) -> {
                    // Get the location and add to it.
                    Location loc = mEntity.getLocation().add(0.0, 1.1, 0.0);
                    World world = loc.getWorld();

                    // Play the sounds and draw the particle arc
                    world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25f, 1.15f);
                    world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25f, 1.35f);
                    world.playSound(mEntity.getLocation(), Sound.ENTITY_ZOMBIE_INFECT, 1.25f, 1.7f);
                    world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_RIPTIDE_1, 1.25f, 1.3f);
                    double range = mParameters.getAttackRange();
                    // This step alone passes 8D to drawHalfArc, where the other steps pass 0.0.
                    Utils.drawHalfArc(mPlugin, loc, range - 0.5, 255D, 0D, 150D,
                            isOffhand(), 3, 8D, 0.0, 0.25, (l, rings) -> {
                                ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity,
                                        new Particle.DustOptions(Utils.getTransition(color, rings / 3D),
                                                (float) (0.725f + 0.10f * (rings / 3D))), 0, 0, 0, 1, 1, l, 40);
                                if (rings >= 3) {
                                    ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15f, 3, l, 40);
                                    // The outer ring of this final step also gets white ash on top
                                    // of the sparks used by the other steps.
                                    ParticleEffect.WHITE_ASH.display(mEntity, 0.1f, 0.1f, 0.1f, 0, 3, l, 40);
                                }
                            });

                    // The final dagger is the only one thrown with rotation spin (85) and uses
                    // multiplier index 3.
                    throwProjectile(loc.clone().add(0.0, 0.3, 0.0), false, 85D, 3);
                }
        }));
    }

    /**
     * Builds, configures and fires one dagger projectile from loc along loc's facing, then returns
     * it so a caller can adjust it further; attackIndex only chooses the damage multiplier when it
     * hits.
     */
    private AbilityProjectile throwProjectile(Location loc, boolean flat, double spin, int attackIndex) {
        World world = loc.getWorld();
        ItemStack item = mParameters.getWeapon().getItemStack();

        // Change the model data of the item
        item.editMeta(meta -> meta.setCustomModelData(meta.getCustomModelData() + 50000));

        // The predicate limits hit candidates to entities that mEntity is allowed to damage.
        AbilityProjectile projectile = new AbilityProjectile(item, e -> Utils.canBeDamaged(mEntity, e));
        // Travel range is fixed at 5.0 and does not follow the attack range used for the arcs.
        projectile.setRange(5.0);
        projectile.setOnLand(l -> {
            world.playSound(l, Sound.ITEM_TRIDENT_HIT_GROUND, 1, 1.5f);
            world.playSound(l, Sound.BLOCK_DEEPSLATE_BRICKS_BREAK, 1, 0.75f);
            // Crack particles use the type of the block the projectile landed on, read from
            // getHitBlock.
            ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(projectile.getHitBlock().getType(), (byte) 0), 0f, 0f, 0f, 0.175f, 10, l, 40D);
        });
        projectile.onHit((e, l) -> {
            // Index 2 is halved because the third step throws two daggers; every other index uses
            // its entry unchanged.
            double damage = attackIndex == 2 ? Constants.FOUR_HIT_COMBO_MULTIPLIERS[attackIndex] / 2D : Constants.FOUR_HIT_COMBO_MULTIPLIERS[attackIndex];
            // Routes the hit entity through the melee mechanic so damage follows the same path and
            // damage checks as every other hit.
            executeMechanicWithTarget(mCastMechanics.get(0), e, damage);
            world.playSound(l, Sound.ITEM_TRIDENT_HIT, 1, 1.5f);
            world.playSound(l, Sound.BLOCK_DEEPSLATE_BRICKS_BREAK, 1, 0.75f);
            ParticleEffect.CRIT_MAGIC.display(mEntity, 0f, 0f, 0f, 0.6f, 15, l, 40D);
        });
        projectile.setFlat(flat);
        projectile.setRotationSpin(spin);
        projectile.onTick(l -> {
            for (int i = 0; i < 3; i++) {
                // Each tick steps l back by a third of a block along the flight direction three
                // times, leaving a short spark trail behind the dagger.
                l.add(projectile.getVelocity().normalize().multiply(-0.333));
                ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0f, 0f, 0f, 0.15f, 1, l, 40D);
            }
        });

        // The initial velocity is loc's facing direction scaled by 2; loc comes from the entity's
        // location, so it keeps the entity's yaw and pitch even after offsets are added.
        projectile.shoot(loc, loc.getDirection().multiply(2));
        return projectile;
    }
}
