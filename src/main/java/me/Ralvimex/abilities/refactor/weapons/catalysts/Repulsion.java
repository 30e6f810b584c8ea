/*
 * Implements a catalyst skill that, once its channel completes, damages and knocks back every
 * damageable living entity in a horizontal cone in front of the caster. The constructor fills in
 * the skill's stats and registers one cast mechanic that does the hit test and damage. The base
 * class drives the cast: onBeginCast plays the opening sounds, onTickCast draws particles on each
 * channel tick, and onSuccessfulCast runs the mechanic before the sounds, particles and a
 * short-lived task that draws an expanding arc of particles.
 */
package me.Ralvimex.abilities.refactor.weapons.catalysts;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.AttackType;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.DamageType;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.abilities.refactor.SkillMechanicCast;
import me.Ralvimex.abilities.refactor.SkillMultiplier;
import me.Ralvimex.abilities.refactor.SkillRole;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.VectorUtils;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class  Repulsion extends Skill {
    public Repulsion(Core plugin) {
        super(plugin);
        mId = "Repulsion";
        mName = "Repulsion";
        mShortName = "REPL";
        mCooldown = 180;
        mWeaponType = WeaponType.CATALYST;
        mMana = 9;
        mChannelTime = 20;
        mLevel = 2;
        mRole = SkillRole.MAGICAL;
        mDescription = "Expel a wave of mana in front of you, dealing %d%% Magical Damage to all enemies in a cone and knocking them back.";
        mSkillMultipliers.add(new SkillMultiplier("Repulsion Damage", 0.7, 2.0, true).setDamageAttackTypes(DamageType.MAGICAL, AttackType.SKILL));

        mCastMechanics.add((SkillMechanicCast) () -> {
            Location loc = mEntity.getLocation();
            // The Y part is zeroed before normalizing, so looking up or down does not narrow or
            // tilt the cone; only the caster's horizontal heading counts.
            Vector playerDir = mEntity.getEyeLocation().getDirection().setY(0).normalize();
            // getNearbyEntities takes half-extents, so this searches a cube reaching half the
            // attack range in each direction from the caster's feet. For example, an attack range
            // of 8 gives a 4-block reach.
            double range = mParameters.getAttackRange() / 2;
            for (Entity ent : loc.getWorld().getNearbyEntities(loc, range, range, range, e -> e instanceof LivingEntity)) {
                LivingEntity entity = (LivingEntity) ent;
                if (Utils.canBeDamaged(mEntity, entity)) {
                    // The offset to the target is also flattened, so height differences do not
                    // affect the cone test.
                    Vector toMobVector = entity.getLocation().toVector().subtract(mEntity.getLocation().toVector()).setY(0).normalize();
                    // Both vectors are unit length, so the dot product is the cosine of the
                    // horizontal angle between them. Values above 0.33 keep targets within about
                    // 70.7 degrees either side of the heading, a cone about 141 degrees wide. A
                    // target directly beside the caster (90 degrees) gives 0 and is skipped.
                    if (playerDir.dot(toMobVector) > 0.33) {
                        mData.skillDamage(
                                new DamageParameters(entity)
                                        .attackParameters(mParameters)
                                        .damageType(DamageType.MAGICAL)
                                        .skill(this)
                                        .damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(0)))
                        );
                        Utils.KnockAway(loc, entity, 0.0f);
                    }
                }
            }
            return true;
        });
    }

    @Override
    protected void onBeginCast() {
        World world = mEntity.getWorld();
        Location loc = mEntity.getEyeLocation();
        world.playSound(loc, Sound.ENTITY_ILLUSIONER_CAST_SPELL, 1.0f, 0.85f);
        world.playSound(loc, Sound.ENTITY_EVOKER_PREPARE_SUMMON, 1.0f, 1.1f);
    }

    @Override
    protected void onTickCast(int ticks) {
        Location loc = mEntity.getLocation().add(0, 1, 0);
        Utils.playColorEffect(mEntity, ParticleEffect.SPELL_MOB, 106, 203, 255, 0.8, 0.8, 0.8, loc, 3);
        Utils.playColorEffect(mEntity, ParticleEffect.SPELL_MOB, 168, 226, 255, 0.8, 0.8, 0.8, loc, 3);
    }

    @Override
    protected void onSuccessfulCast() {
        // The mechanic runs before the effects, so damage and knockback are applied as the wave
        // appears.
        mCastMechanics.get(0).execute();

        World world = mEntity.getWorld();
        Location loc = mEntity.getLocation();
        world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1.0f, 1.6f);
        world.playSound(loc, Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1.0f, 1.15f);
        world.playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1.0f, 0.85f);

        ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.175f, 35, loc, 40);
        // Uses the same halved attack range as the hit search, so the drawn wave ends just past
        // the area that was hit.
        final double range = mParameters.getAttackRange() / 2;
        new BukkitRunnable() {
            Location loc = mEntity.getLocation();
            double radius = 0.0;

            @Override
            public void run() {
                // The radius grows before it is checked, so this branch runs only on the first
                // tick. It locks the arc to the caster's current horizontal heading, which also
                // sets the stored pitch to zero.
                if (radius == 0.0) {
                    loc.setDirection(mEntity.getLocation().getDirection().setY(0).normalize());
                }

                // Draws two rings per tick, so the wave grows by 1.5 blocks each tick.
                for (int i = 0; i < 2; i++) {
                    radius += 0.75;
                    // Sweeps 30 to 150 degrees in 8-degree steps, giving 16 points on a 120-degree
                    // arc. The cone that deals damage is wider than this arc.
                    for (double degree = 30; degree <= 150; degree += 8) {
                        double radian1 = Math.toRadians(degree);
                        Vector vec = new Vector(Math.cos(radian1) * radius, 0.1, Math.sin(radian1) * radius);
                        // The arc is built around the local +Z axis, then rotated by pitch and yaw
                        // so it faces the locked heading.
                        vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
                        vec = VectorUtils.rotateYAxis(vec, loc.getYaw());
                        Location l = loc.clone().add(0, 0.1, 0).add(vec);
                        ParticleEffect.CRIT_MAGIC.display(mEntity, 0.15f, 0.1f, 0.15f, 0.45f, 3, l, 40);
                        ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0, 0, 0, 0.03f, 1, l, 40);
                        ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Color.fromRGB(106, 203, 255), 1.1f), 0.175f, 0.175f, 0.175f, 1f, 12, l, 40);
                        ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Color.fromRGB(168, 226, 255), 1.1f), 0.175f, 0.175f, 0.175f, 1f, 12, l, 40);
                    }
                }
                // For example, a range of 4 stops once the radius reaches 6, after 4 ticks (1.5,
                // 3, 4.5, 6).
                if (radius >= range + 1) {
                    cancel();
                }
            }
        }.runTaskTimer(mPlugin, 0, 1);
    }
}
