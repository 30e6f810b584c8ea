/*
 * Defines the light sword combo: a five-swing string in mAttacks plus an enhanced double slash.
 * Every swing deals damage through one shared sweep mechanic stored first in mCastMechanics. Each
 * swing plays its sounds, draws a particle arc or stab around a point 1.1 blocks above the
 * wielder, then runs the sweep with its own combo index. Impact sounds play only when the sweep
 * reports a hit. The sweep damages the first entity on a ray cast along the view with full
 * combo-scaled damage, then strikes other damageable entities inside a facing cone for a fifth of
 * that amount with reduced knockback.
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
import me.Ralvimex.items.WeaponType;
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

public class SwordLight extends AttackString {
    /**
     * Sets the id and weapon type and fills the inherited mechanic list, combo list and enhanced
     * attack; every swing fetches the sweep by position 0 when it fires, so the sweep must stay
     * first in mCastMechanics.
     */
    public SwordLight(Core plugin) {
        super(plugin);
        mId = "sword_light";
        mWeaponType = WeaponType.SWORD;

        // The sweep receives the combo index and a base damage and returns whether anything was
        // hit. The index selects both the cone width and the entry of FIVE_HIT_COMBO_MULTIPLIERS.
        mCastMechanics.add((BasicAttackMechanic) (attackIndex, damage) -> {
            // Minimum dot product between facing and target direction for the sweep to hit
            double angle;
            // A higher threshold gives a narrower cone: 0.75 is about 41 degrees either side of
            // the view, 0.66 about 49 and 0.33 about 71. So index 4, used by the last combo swing
            // and by both enhanced swings, sweeps wider than indexes 0 to 3.
            switch (attackIndex) {
                case 4:
                    angle = 0.66;
                    break;
                case 5:
                    angle = 0.33;
                    break;
                default:
                    angle = 0.75;
                    break;
            }
            // Raised 1.1 blocks so the ray and the cone test start near chest height rather than
            // at the feet.
            Location loc = mEntity.getLocation().add(0, 1.1, 0);
            World world = loc.getWorld();
            Vector dir = loc.getDirection().normalize();
            double range = mParameters.getAttackRange();
            boolean hit = false;
            Entity target = null;

            // Ray of length range with a 0.5 margin around each bounding box; the filter skips
            // anything canBeDamaged rejects, so such entities do not block the ray. A null result
            // means nothing was in line.
            RayTraceResult result = world.rayTraceEntities(loc, dir, range, 0.5, (entity) -> Utils.canBeDamaged(mEntity, entity));
            if (result != null) {
                target = result.getHitEntity();
                if (target != null) {
                    LivingEntity le = (LivingEntity) target;
                    // Primary hit is damage times the combo multiplier for this index, e.g. damage
                    // 10 with an entry of 1.2 gives 12, at default knockback.
                    mData.skillDamage(new DamageParameters(le).attackParameters(mParameters).damageMultiplier(damage * Constants.FIVE_HIT_COMBO_MULTIPLIERS[attackIndex]).attackType(AttackType.MELEE));
                    Location eloc = target.getLocation().add(0, target.getHeight() / 2D, 0);
                    ParticleEffect.CRIT_MAGIC.display(le, 0, 0, 0, 0.8F, 30, eloc, 40D);
                    hit = true;
                }
            }
            // Box search centred on the wielder's feet, range wide horizontally and 5 up and down,
            // so the cone can reach entities the ray missed, including ones above or below the
            // line of sight.
            for(Entity e : loc.getWorld().getNearbyEntities(mEntity.getLocation(), range, 5, range)) {
                // Skips the ray target so it is not damaged a second time by the weaker sweep.
                if (target != null && target.getUniqueId().equals(e.getUniqueId())) {
                    continue;
                }
                if (Utils.canBeDamaged(mEntity, e)) {
                    // Direction from the raised cast point to the entity's feet; for a close
                    // entity the 1.1 vertical drop lowers the dot product, so nearby targets can
                    // fall outside the cone.
                    Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
                    // Both vectors are unit length, so the dot product is the cosine of the angle
                    // between the view and the target.
                    if (toMobVector.dot(dir) > angle) {
                        LivingEntity le = (LivingEntity) e;
                        // Splash hit is 0.2 of the primary amount, so 12 becomes 2.4, with
                        // knockback lowered through knockbackBonus(-40).
                        mData.skillDamage(new DamageParameters(le).attackParameters(mParameters).
                                damageMultiplier(damage * Constants.FIVE_HIT_COMBO_MULTIPLIERS[attackIndex] * 0.2)
                                .attackType(AttackType.MELEE).knockbackBonus(-40));
                        Location eloc = e.getLocation().add(0, e.getHeight() / 2D, 0);
                        ParticleEffect.CRIT_MAGIC.display(le, 0, 0, 0, 0.8F, 30, eloc, 40D);
                        hit = true;
                    }
                }
            }

            // True if either the ray target or any cone target was damaged.
            return hit;
        });

        // Five swings in combo order; swing n passes n to the sweep, so list position, multiplier
        // entry and cone width stay aligned.
        mAttacks = new ArrayList<>(
                Arrays.asList(new BasicAttack() {
                    @Override
                    public void attack(Core plugin, LivingEntity entity, double damage, Color color) {
                        Location loc = mEntity.getLocation().add(0, 1.1, 0);
                        World world = loc.getWorld();
                        world.playSound(mEntity.getLocation(), Sound.ENTITY_IRON_GOLEM_ATTACK, 1.25F, 1.2F);
                        world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25F, 1.1F);
                        world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25F, 1.15F);

                        double range = mParameters.getAttackRange();
                        // The arc is drawn at range - 1 from the raised point, with the remaining
                        // arguments setting its shape and orientation, mirrored by isOffhand().
                        // Damage comes only from the sweep call below.
                        Utils.drawHalfArc(mPlugin, loc, range - 1, 230, -35, 160, isOffhand(), 6, 0, 0, 0.25,
                                (l, rings) -> {
                            // Per-point particle colour comes from Utils.getTransition at rings /
                            // 6, and size is 0.9 + 0.1 * rings / 6, e.g. 0.95 at rings 3; sparks
                            // are added only from rings 3 on.
                            ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(color, rings / 6.0), (float) (0.9F + 0.1F * (rings / 6.0))), 0F, 0F, 0F, 1, 1, l, 40D);
                            if (rings >= 3) {
                                ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.125F, 3, l, 40D);
                            }
                        });
                        // Index 0 picks the first multiplier and the 0.75 cone; the impact sounds
                        // play only when the sweep reports a hit.
                        if (((BasicAttackMechanic) mCastMechanics.get(0)).execute(0, damage)) {
                            world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25F, 1.15F);
                            world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_STRONG, 1.25F, 0.8F);
                        }
                    }
                }, new BasicAttack() {
                    @Override
                    public void attack(Core plugin, LivingEntity entity, double damage, Color color) {
                        Location loc = mEntity.getLocation().add(0, 1.1, 0);
                        World world = loc.getWorld();
                        world.playSound(mEntity.getLocation(), Sound.ENTITY_IRON_GOLEM_ATTACK, 1.25F, 1.0F);
                        world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25F, 0.9F);
                        world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25F, 1.0F);

                        double range = mParameters.getAttackRange();
                        // Same arc style as the first swing, with different orientation arguments
                        // and lower sound pitches.
                        Utils.drawHalfArc(mPlugin, loc, range - 1, -15, 15, 165, isOffhand(), 6, 0, 0, 0.25,
                                (l, rings) -> {
                                    ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(color, rings / 6.0), (float) (0.9F + 0.1F * (rings / 6.0))), 0F, 0F, 0F, 1, 1, l, 40D);
                                    if (rings >= 3) {
                                        ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.125F, 3, l, 40D);
                                    }
                        });
                        // Index 1, still the 0.75 cone.
                        if (((BasicAttackMechanic) mCastMechanics.get(0)).execute(1, damage)) {
                            world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25F, 1.15F);
                            world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_STRONG, 1.25F, 0.8F);
                        }
                    }
                }, new BasicAttack() {
                    @Override
                    public void attack(Core plugin, LivingEntity entity, double damage, Color color) {
                        Location loc = mEntity.getLocation().add(0, 1.1, 0);
                        World world = loc.getWorld();
                        world.playSound(mEntity.getLocation(), Sound.ENTITY_IRON_GOLEM_ATTACK, 1.25F, 1.3F);
                        world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25F, 1.15F);
                        world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25F, 1.2F);

                        double range = mParameters.getAttackRange();
                        Utils.drawHalfArc(mPlugin, loc, range - 1, 120, 15, 165, isOffhand(), 6, 0, 0, 0.25,
                                (l, rings) -> {
                                    ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(color, rings / 6.0), (float) (0.9F + 0.1F * (rings / 6.0))), 0F, 0F, 0F, 1, 1, l, 40D);
                                    if (rings >= 3) {
                                        ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.125F, 3, l, 40D);
                                    }
                        });
                        // Index 2, same cone as the first two swings.
                        if (((BasicAttackMechanic) mCastMechanics.get(0)).execute(2, damage)) {
                            world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25F, 1.15F);
                            world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_STRONG, 1.25F, 0.8F);
                        }
                    }
                }, new BasicAttack() {
                    @Override
                    public void attack(Core plugin, LivingEntity entity, double damage, Color color) {
                        Location loc = mEntity.getLocation().add(0, 1.1, 0);
                        World world = loc.getWorld();
                        world.playSound(mEntity.getLocation(), Sound.ENTITY_IRON_GOLEM_ATTACK, 1.25F, 1.5F);
                        world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25F, 1.25F);
                        world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25F, 1.5F);

                        // The extra 0.5 reaches only the stab visuals; the sweep reads
                        // getAttackRange() itself and is not lengthened.
                        double range = mParameters.getAttackRange() + 0.5;

                        world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1, 1.65F);

                        double baseSize = 0.9;

                        // Two mirrored curved stabs run from the raised point out to range with 3
                        // rings each, so the transition fraction ring / 3 reaches 1 at ring 3 and
                        // sparks appear from ring 1.
                        Utils.drawCurvedStab(mPlugin, loc, 0, range, 45, -15, 100,
                                isOffhand(), 3, 0, 0, 0.25, (l, ring) -> {
                            // Size grows 0.05 per ring from baseSize 0.9, e.g. 1.05 at ring 3.
                            ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity,
                                    new Particle.DustOptions(Utils.getTransition(color, ring / 3.0),
                                            (float) (baseSize + 0.05F * ring)), 0F, 0F, 0F, 1, 1, l, 40D);
                                    if (ring >= 1) {
                                        ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15F, 1, l, 40D);
                                    }
                                }
                        );

                        Utils.drawCurvedStab(mPlugin, loc, 0, range, -135, -15, 100,
                                isOffhand(), 3, 0, 0, 0.25, (l, ring) -> {
                            ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity,
                                    new Particle.DustOptions(Utils.getTransition(color, ring / 3.0),
                                            (float) (baseSize + 0.05F * ring)), 0F, 0F, 0F, 1, 1, l, 40D);
                                    if (ring >= 1) {
                                        ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.15F, 1, l, 40D);
                                    }
                        });
                        // Index 3 keeps the 0.75 cone despite the longer stab visuals.
                        if (((BasicAttackMechanic) mCastMechanics.get(0)).execute(3, damage)) {
                            world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25F, 1.15F);
                            world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_STRONG, 1.25F, 0.8F);
                        }
                    }
                }, new BasicAttack() {

                    @Override
                    public void attack(Core plugin, LivingEntity entity, double damage, Color color) {
                        Location loc = mEntity.getLocation().add(0, 1.1, 0);
                        World world = loc.getWorld();
                        loc.getDirection().normalize();
                        world.playSound(mEntity.getLocation(), Sound.ENTITY_IRON_GOLEM_ATTACK, 1.25F, 1.0F);
                        world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25F, 0.9F);
                        world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25F, 0.9F);
                        world.playSound(mEntity.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1.25F, 0);

                        double range = mParameters.getAttackRange();

                        // Final combo arc: particles start at size 1.0 instead of 0.9, and CRIT
                        // particles join the sparks from rings 3 on.
                        Utils.drawHalfArc(mPlugin, loc, range - 1, 345, -30, 210, isOffhand(), 6, 0, 0, 0.25,
                                (l, rings) -> {
                                    ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(color, rings / 6.0), (float) (1.0 + 0.1F * (rings / 6.0))), 0F, 0F, 0F, 1, 1, l, 40D);
                                    if (rings >= 3) {
                                        ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.125F, 3, l, 40D);
                                        ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.3F, 1, l, 40D);
                                    }
                        });
                        // Index 4 uses the wider 0.66 cone.
                        if (((BasicAttackMechanic) mCastMechanics.get(0)).execute(4, damage)) {
                            world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25F, 1.15F);
                            world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_STRONG, 1.25F, 0.8F);
                        }
                    }
                }));

        mEnhancedAttack = new BasicAttack() {
            @Override
            public void attack(Core plugin, LivingEntity entity, double damage, Color color) {
                // Each of the two swings deals half the passed damage, so a target struck by both
                // takes the total of one index-4 hit.
                damage *= 0.5;
                Location loc = mEntity.getLocation().add(0, 1.1, 0);
                World world = loc.getWorld();
                // Copied into an effectively final local because the runnable captures it and
                // damage was reassigned above.
                double finalDamage = damage;
                // Runs immediately and then every 2 ticks; t counts runs and indexes angles, so
                // the first run swings at 340 and the second at 195.
                new BukkitRunnable() {
                    int t = 0;
                    final int[] angles = new int[]{340, 195};
                    // Read once when the runnable is created, so both swings share the same range.
                    final double range = mParameters.getAttackRange();
                    @Override
                    public void run() {
                        // t is read before it is incremented: run one uses angles[0] and ends with
                        // t = 1, run two uses angles[1] with t = 2, so the throw pitch is 1.05 and
                        // then 1.25.
                        int angle = angles[t];
                        t++;
                        world.playSound(mEntity.getLocation(), Sound.ENTITY_IRON_GOLEM_ATTACK, 1.25F, 1.0F);
                        world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_THROW, 1.25F, 0.85F + 0.2F * t);
                        // Only the second run reaches this branch: it plays the finisher sounds
                        // and particle bursts and cancels the timer. cancel only stops later runs,
                        // so this run still draws its arc and deals damage below, and angles is
                        // never read at index 2.
                        if (t >= 2) {
                            world.playSound(mEntity.getLocation(), Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.25F, 0.9F);
                            world.playSound(mEntity.getLocation(), Sound.ITEM_TRIDENT_RIPTIDE_2, 1.25F, 1.25F);
                            // Placed just above the feet with pitch and yaw zeroed, so the bursts
                            // get a level, fixed orientation instead of the wielder's view.
                            Location l = mEntity.getLocation().add(0, 0.15, 0);
                            l.setPitch(0);
                            l.setYaw(0);
                            Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.5, 0.0, 0, 0, 0, 0, 65, 1.5F, false,
                                    ParticleEffect.CRIT_MAGIC);
                            Utils.drawParticleCircleExplosion(mEntity, l, 0, 0.5, 0.0, 0, 0, 0, 0, 50, 0.4F, false,
                                    ParticleEffect.SMOKE_NORMAL);
                            ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.15F, 15, mEntity.getLocation(), 40D);
                            this.cancel();
                        }
                        // The arc is drawn from loc captured at cast time, while the sweep reads
                        // the wielder's current position, so moving between the two runs shifts
                        // the hit area but not the drawn arc.
                        Utils.drawHalfArc(mPlugin, loc, range - 1.25, angle, 15, 165, isOffhand(), 6, 0, 0, 0.25,
                                (l, rings) -> {
                                    ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Utils.getTransition(color, rings / 6.0), (float) (1.0 + 0.1F * (rings / 6.0))), 0F, 0F, 0F, 1, 1, l, 40D);
                                    if (rings >= 3) {
                                        ParticleEffect.ELECTRIC_SPARK.display(mEntity, 0, 0, 0, 0.125F, 3, l, 40D);
                                        ParticleEffect.CRIT.display(mEntity, 0, 0, 0, 0.3F, 1, l, 40D);
                                    }
                        });
                        // Both swings use index 4, with the 0.66 cone and that multiplier, at
                        // finalDamage.
                        if (((BasicAttackMechanic) mCastMechanics.get(0)).execute(4, finalDamage)) {
                            world.playSound(loc, Sound.ITEM_TRIDENT_HIT, 1.25F, 1.0F);
                            // The finishing second swing plays the crit sound instead of the
                            // strong-attack one.
                            world.playSound(loc, t >= 2 ? Sound.ENTITY_PLAYER_ATTACK_CRIT : Sound.ENTITY_PLAYER_ATTACK_STRONG, 1.25F, 0.75F);
                        }
                    }
                }.runTaskTimer(plugin, 0, 2);
            }
        };
    }
}
