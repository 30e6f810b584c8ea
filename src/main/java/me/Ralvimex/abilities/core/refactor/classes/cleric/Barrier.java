/*
 * Casts a barrier that gives a chosen ally, or the caster, an absorption shield sized from a
 * healing roll. prepareSkill runs the first cast mechanic, which picks mTarget and refuses the
 * cast while a BarrierPrevent status is still found on that target. When it refuses, it keeps that
 * status's remaining time for the refusal message. The begin and tick hooks play cast sounds and
 * particles. onSuccessfulCast then runs the second mechanic, which reads the same mTarget, so
 * prepareSkill must run first for each cast.
 */
package me.Ralvimex.abilities.core.refactor.classes.cleric;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.AttackType;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.DamageType;
import me.Ralvimex.abilities.core.refactor.Skill;
import me.Ralvimex.abilities.core.refactor.SkillMultiplier;
import me.Ralvimex.abilities.core.refactor.SkillRole;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.dependency.org.apache.commons.math3.util.FastMath;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.statuses.skills.classes.cleric.BarrierAbsorption;
import me.Ralvimex.player.statuseffects.statuses.skills.classes.cleric.BarrierPrevent;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.LivingEntity;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class Barrier extends Skill {
    /**
     * Set by the first cast mechanic and read by the second and by the ring animation; every
     * prepareSkill overwrites it.
     */
    private LivingEntity mTarget;
    /**
     * Remaining BarrierPrevent time in ticks, copied when a cast is refused; it only means
     * something right after the first mechanic returned false.
     */
    private int mExhaustDuration = 0;

    public Barrier(Core plugin) {
        super(plugin);
        mId = "Barrier";
        mName = "Barrier";
        mShortName = "BRIR";
        mClass = ClassType.CLERIC;
        mMana = 10;
        mCooldown = 120;
        mChannelTime = 25;
        mLevel = 6;
        mRole = SkillRole.BUFF;
        mDescription = "Select an ally and enshroud them with a barrier with an absorption strength of %d%% Healing Potency and lasts for 12 seconds. " +
                "The ally cannot be targeted again by other Barriers for 30 seconds once applied. Not targeting a player will instead target yourself.";

        // Only the second mechanic reads this multiplier, and it reads it by index 0, so inserting
        // another multiplier ahead of it would change the barrier strength.
        mSkillMultipliers.add(new SkillMultiplier("Barrier Potency", 0.5d, 1d, true)
                .setDamageAttackTypes(DamageType.HEALING, AttackType.NONE));

        //Evaluates cast ability
        mCastMechanics.add(() -> {
            // Cleared first so the target from an earlier cast never carries over.
            mTarget = null;

            // A player's explicit target takes priority and skips the ray trace.
            if (mData instanceof PlayerData) {
                mTarget = ((PlayerData) mData).getTarget();
            }

            if (mTarget == null) {
                Location loc = mEntity.getEyeLocation();
                Vector dir = loc.getDirection();
                double range = 20;

                // Traces up to 20 blocks from the eyes with a 0.5 ray size; the filter skips the
                // caster and any non-ally, so the first living ally in line is chosen.
                RayTraceResult result = mEntity.getWorld().rayTraceEntities(loc, dir, range, 0.5, (entity) -> entity instanceof LivingEntity
                        && !entity.getUniqueId().equals(mEntity.getUniqueId())
                        && Utils.isValidAlly(mEntity, entity));
                if (result != null) {
                    mTarget = (LivingEntity) result.getHitEntity();
                } else {
                    // Missing every ally falls back to the caster, so the barrier goes on the
                    // caster instead of failing.
                    mTarget = mEntity;
                }
            }

            // A target with no entity data skips the prevent check, and the cast is allowed.
            EntityData entityData = mPlugin.mEntityManager.getEntityData(mTarget);
            if (entityData != null) {
                // The caster is passed here, the same entity the second mechanic stores as
                // mApplier on the prevent status.
                TemporaryStatus status = entityData.getStatusApplied(mEntity, BarrierPrevent.class);
                if (status != null) {
                    // Kept in ticks; prepareSkill divides by 20 to show seconds.
                    mExhaustDuration = status.mTime;
                    return false;
                }
            }
            return true;
        });

        //Applies effects once cast is completed
        mCastMechanics.add(() -> {
            // Without entity data for the target nothing is applied, yet the mechanic still
            // returns true.
            EntityData entityData = mPlugin.mEntityManager.getEntityData(mTarget);
            if (entityData != null) {
                DamageParameters info = new DamageParameters(mTarget).skill(this).attackParameters(mParameters)
                        .damageType(DamageType.HEALING).attackType(AttackType.NONE).damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(0)));
                // generateDamage fills info.mDamageResult, and that healing figure becomes the
                // shield size instead of being healed.
                mData.generateDamage(info);
                double absorption = info.mDamageResult;

                TemporaryStatus status = entityData.addTemporaryStatus(new BarrierAbsorption(mPlugin));
                status.mAbsorption = absorption;
                // 240 ticks, which is 12 seconds at the 20 ticks per second that prepareSkill
                // divides by.
                status.mTime = 240;
                status.mEntity = mTarget;
                status.run();

                // Records the caster as mApplier so the first mechanic's lookup can find it; 500
                // ticks is 25 seconds by the same division.
                status = entityData.addTemporaryStatus(new BarrierPrevent(mPlugin));
                status.mTime = 500;
                status.mEntity = mTarget;
                status.mApplier = mEntity;
                status.run();
            }
            return true;
        });
    }

    @Override
    public String prepareSkill() {
        // null lets the cast go ahead; a non-null string is the refusal reason.
        if (mCastMechanics.get(0).execute()) return null;

        // Integer division truncates, so 139 ticks left shows as 6 seconds.
        return "You cannot apply another Barrier to that target for the next " + mExhaustDuration / 20 + " seconds.";
    }

    @Override
    protected void onBeginCast() {
        World world = mEntity.getWorld();
        world.playSound(mEntity.getLocation(), Sound.ENTITY_EVOKER_PREPARE_SUMMON, 1.0f, 2.0f);
        world.playSound(mEntity.getLocation(), Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1.0f, 1.5f);
    }

    @Override
    protected void onTickCast(int ticks) {
        ParticleEffect.SPELL_INSTANT.display(mEntity, 0.4f, 0.4f, 0.4f, 1f,
                2, mEntity.getLocation().add(0, 1, 0), 40);
    }

    @Override
    protected void onSuccessfulCast() {
        mCastMechanics.get(1).execute();

        World world = mEntity.getWorld();
        Location loc = mEntity.getLocation();
        world.playSound(loc, Sound.ENTITY_EVOKER_PREPARE_SUMMON, 1.0f, 2.0f);
        world.playSound(loc, Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1.0f, 1.5f);
        world.playSound(loc, Sound.BLOCK_BEACON_POWER_SELECT, 1.25f, 1.5f);
        ParticleEffect.SPELL.display(mEntity, 0.4f, 0.4f, 0.4f, 1f,
                25, loc, 40);
        ParticleEffect.SPELL_INSTANT.display(mEntity, 0.4f, 0.4f, 0.4f, 1f,
                35, loc, 40);
        ParticleEffect.REDSTONE.display(mEntity, new Particle.DustOptions(Color.fromRGB(255, 254, 181), 1.0f),
                0.4f, 0.4f, 0.4f, 1f, 40, loc, 40);

        new BukkitRunnable() {
            // Captured once so the animation keeps following this target even if a later cast
            // reassigns mTarget.
            final LivingEntity target = mTarget;
            int t = 0;
            double rotation = 0;
            double y = 0;

            @Override
            public void run() {
                t++;

                // Each tick turns the ring 8 degrees and raises it about 0.183 blocks, so y
                // reaches 2.75 after about 15 ticks and the task cancels.
                rotation += 8;
                // Re-read every tick so the rings follow a moving target, starting half a block
                // below its feet.
                Location loc = target.getLocation().subtract(0, 0.5, 0);
                y += 0.18333333333333332;
                if (y <= 0) {
                    y = 2.75;
                }
                // Five points 72 degrees apart on a 1.25 block circle; the same Location is
                // shifted out and then back, so the base point stays fixed between points.
                for (double i = 0; i < 360; i += 72) {
                    double radian1 = FastMath.toRadians(rotation + i);
                    loc.add(FastMath.cos(radian1) * 1.25, y, FastMath.sin(radian1) * 1.25);
                    ParticleEffect.SPELL_INSTANT.display(mEntity, 0.05f, 0.05f, 0.05f, 0f,
                            1, loc, 40);
                    ParticleEffect.SPELL.display(mEntity, 0.05f, 0.05f, 0.05f, 0f,
                            2, loc, 40);
                    ParticleEffect.REDSTONE.display(mEntity, new Particle.DustOptions(Color.fromRGB(255, 254, 181), 1.0f),
                            0.1f, 0.1f, 0.1f, 1f, 2, loc, 40);
                    loc.subtract(FastMath.cos(radian1) * 1.25, y, FastMath.sin(radian1) * 1.25);
                }

                if (y >= 2.75) this.cancel();
            }
        }.runTaskTimer(mPlugin, 0, 1);
    }
}
