/*
 * Performs a catalyst skill that, at the end of its channel, damages and knocks back living
 * entities in a flat cone ahead of the caster and then draws a widening arc of particles. The
 * constructor sets the cost and timing fields and registers one damage multiplier and one cast
 * mechanic. During the channel, onBeginCast and onTickCast only play sounds and particles.
 * onSuccessfulCast runs mechanic 0 once and then starts a per-tick runnable that widens the arc
 * until it passes the hit range.
 */
package me.Ralvimex.abilities.core.refactor.weapons.catalysts;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.AttackType;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.DamageType;
import me.Ralvimex.abilities.core.refactor.Skill;
import me.Ralvimex.abilities.core.refactor.SkillMechanicCast;
import me.Ralvimex.abilities.core.refactor.SkillMultiplier;
import me.Ralvimex.abilities.core.refactor.SkillRole;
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

public class Repulsion extends Skill {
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
        mDescription = "Expel a wave of mana in front of you, dealing %d%% Magic Damage to all enemies in a cone and knocking them back.";

        // The cast mechanic fetches this multiplier by index 0, so it must stay first in
        // mSkillMultipliers.
        mSkillMultipliers.add(new SkillMultiplier("Repulsion Damage", 0.7, 2, true).setDamageAttackTypes(DamageType.MAGICAL, AttackType.SKILL));
        mCastMechanics.add((SkillMechanicCast) () -> {
            Location loc = mEntity.getLocation();
            // Y is zeroed before normalizing so that looking up or down does not change which
            // targets fall inside the cone.
            Vector playerDir = mEntity.getEyeLocation().getDirection().setY(0).normalize();

            // Half the attack range is used as the half-extent of the search box, so attack range
            // 8 searches a cube reaching 4 blocks in each direction from the caster.
            double range = mParameters.getAttackRange() / 2;
            for (Entity ent : loc.getWorld().getNearbyEntities(loc, range, range, range, e -> e instanceof LivingEntity)) {
                LivingEntity entity = (LivingEntity) ent;

                if (Utils.canBeDamaged(mEntity, entity)) {
                    Vector toMobVector = entity.getLocation().toVector().subtract(mEntity.getLocation().toVector()).setY(0).normalize();

                    // The dot product of two unit vectors is the cosine of the angle between them,
                    // so more than 0.33 keeps targets within about 70.7 degrees of the caster's
                    // facing, a cone of roughly 141 degrees.
                    if (playerDir.dot(toMobVector) > 0.33) {
                        mData.skillDamage(new DamageParameters(entity).attackParameters(mParameters).damageType(DamageType.MAGICAL).skill(this).damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(0))));
                        // Each damaged target is passed to Utils.KnockAway with the caster's
                        // location loc as the origin.
                        Utils.KnockAway(loc, entity, 0.00f);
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
        // The mechanic runs before any effect, so damage lands on the same tick the channel
        // completes.
        mCastMechanics.get(0).execute();

        World world = mEntity.getWorld();
        Location loc = mEntity.getLocation();

        world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1.0f, 1.6f);
        world.playSound(loc, Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1.0f, 1.15f);
        world.playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1.0f, 0.85f);

        ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0.0f, 0.0f, 0.0f, 0.175f, 35, loc, 40.0);

        // This uses the same half range as the mechanic, so the arc stops near the edge of the hit
        // area.
        double range = mParameters.getAttackRange() / 2;

        new BukkitRunnable() {
            Location loc = mEntity.getLocation();
            double radius = 0;

            @Override
            public void run() {
                // On the first run the stored direction is flattened, which gives a pitch of 0, so
                // the arc is drawn level even if the caster looks up or down.
                if (radius == 0) {
                    loc.setDirection(mEntity.getLocation().getDirection().setY(0).normalize());
                }
                // The radius grows by 0.75 twice per tick, so the arc spreads 1.5 blocks each
                // tick, and each step draws a full ring.
                for (int i = 0; i < 2; i++) {
                    radius += 0.75;

                    // Degrees 30 to 150 in steps of 8 give 16 points spanning 120 degrees, which
                    // are then turned by the stored pitch and yaw.
                    for (double degree = 30; degree <= 150; degree += 8) {
                        double radian1 = Math.toRadians(degree);

                        Vector vec = new Vector(Math.cos(radian1) * radius, 0.1, Math.sin(radian1) * radius);
                        vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
                        vec = VectorUtils.rotateYAxis(vec, loc.getYaw());

                        Location l = loc.clone().add(0, 0.1, 0).add(vec);

                        ParticleEffect.CRIT_MAGIC.display(mEntity, 0.15f, 0.1f, 0.15f, 0.45f, 3, l, 40.0);
                        ParticleEffect.EXPLOSION_NORMAL.display(mEntity, 0f, 0f, 0f, 0.03f, 1, l, 40.0);
                        ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Color.fromRGB(106, 203, 255), 1.1f), 0.175f, 0.175f, 0.175f, 1.0f, 12, l, 40.0);
                        ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Color.fromRGB(168, 226, 255), 1.1f), 0.175f, 0.175f, 0.175f, 1.0f, 12, l, 40.0);
                    }
                }

                // The check runs after drawing, so with range 4 the radius goes 1.5, 3, 4.5, 6 and
                // the task cancels after its fourth run, when 6 reaches 5.
                if (radius >= range + 1) {
                    this.cancel();
                }
            }
        }.runTaskTimer(mPlugin, 0, 1);
    }
}
