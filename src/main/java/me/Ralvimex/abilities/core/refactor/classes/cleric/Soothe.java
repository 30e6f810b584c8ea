/*
 * Implements a cleric support skill that heals one ally at once and then starts a heal-over-time
 * status on them. prepareSkill runs the first cast mechanic, which picks the target and stores it
 * in mTarget. After the channel, onSuccessfulCast runs the second mechanic, which reads that same
 * mTarget to heal and to apply or refresh the status. This order must hold, because the second
 * mechanic and the success effects do not look for a target themselves. Sounds play when the cast
 * begins, particles show on each channel tick, and both appear at the target on success.
 */
package me.Ralvimex.abilities.core.refactor.classes.cleric;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.AttackType;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.DamageType;
import me.Ralvimex.abilities.core.refactor.Skill;
import me.Ralvimex.abilities.core.refactor.SkillMechanicCast;
import me.Ralvimex.abilities.core.refactor.SkillMultiplier;
import me.Ralvimex.abilities.core.refactor.SkillRole;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.events.HealType;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.statuses.skills.classes.cleric.SootheHealing;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.LivingEntity;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class Soothe extends Skill {

    /**
     * Shared by both cast mechanics and onSuccessfulCast, and reset to null at the start of each
     * target search.
     */
    private LivingEntity mTarget;

    public Soothe(Core plugin) {
        super(plugin);
        mId = "Soothe";
        mName = "Soothe";
        mShortName = "SOHE";
        mClass = ClassType.CLERIC;
        mMana = 8;
        mCooldown = 80;
        mChannelTime = 20;
        mLevel = 4;
        mRole = SkillRole.SUPPORT;
        mDescription = "Target an ally and instantly heal them for %d%% Healing Potency, and then heal them for %d%% Healing Potency every second for the next 10 seconds. Not targeting a player will instead target yourself.";

        // The mechanics below read these by index, 0 for the instant heal and 1 for the per-second
        // heal, so the order of these two adds matters.
        mSkillMultipliers.add(new SkillMultiplier("Soothe Heal Potency", 0.1, 1.0, true).setDamageAttackTypes(DamageType.HEALING, AttackType.NONE));
        mSkillMultipliers.add(new SkillMultiplier("Soothe Potency per Second", 0.5, 1.0, 10, true).setDamageAttackTypes(DamageType.HEALING, AttackType.NONE));

        // Finds the target: for a player, a stored target wins; otherwise a 20-block ray trace
        // from the eyes finds the first living ally that is not the caster, and with no hit the
        // caster is the target.
        mCastMechanics.add((SkillMechanicCast) () -> {
            mTarget = null;
            // Casters without PlayerData skip the stored target and go straight to the ray trace.
            if (mData instanceof PlayerData) {
                mTarget = ((PlayerData) mData).getTarget();

                if (mTarget != null) return true;
            }

            Location loc = mEntity.getEyeLocation();
            Vector dir = loc.getDirection();
            double range = 20.0;
            RayTraceResult result = mEntity.getWorld().rayTraceEntities(loc, dir, range, 0.5,
                    entity -> entity instanceof LivingEntity && !entity.getUniqueId().equals(mEntity.getUniqueId()) && Utils.isValidAlly(mEntity, entity)
            );

            // When nothing is hit the caster becomes the target, so a miss still yields a cast on
            // oneself.
            if (result != null) mTarget = (LivingEntity) result.getHitEntity();
            else mTarget = mEntity;

            return mTarget != null;
        });

        mCastMechanics.add((SkillMechanicCast) () -> {
            // generateDamage must run before healEntity, because it fills info.mDamageResult, and
            // that value is the amount healed.
            DamageParameters info = new DamageParameters(mTarget)
                    .skill(this)
                    .attackParameters(mParameters)
                    .damageType(DamageType.HEALING)
                    .attackType(AttackType.NONE)
                    .damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(0)));

            mData.generateDamage(info);
            Utils.healEntity(mTarget, mEntity, info.mDamageResult, HealType.SPELL, true);

            // With no entity data the instant heal above still lands, but no heal-over-time status
            // is added or refreshed.
            EntityData entityData = mPlugin.mEntityManager.getEntityData(mTarget);
            if (entityData != null) {
                // The lookup passes this caster and the status class, so a match refreshes its
                // timer instead of stacking a second copy.
                TemporaryStatus status = entityData.getStatusApplied(mEntity, SootheHealing.class);
                //if healing over time is already applied, simply extend duration instead of adding to list
                if (status != null) {
                    // The duration is reset to 10 * 20 = 200, not added to, so recasting early
                    // never lengthens it beyond that value.
                    status.mTime = 10 * 20;
                } else {
                    // Built with multiplier index 1. Its time and entity are set before run()
                    // starts it, so the status runs against the chosen target.
                    status = entityData.addTemporaryStatus(new SootheHealing(mPlugin, mData, mParameters, getSkillMultiplier(mSkillMultipliers.get(1)), this));
                    status.mTime = 10 * 20;
                    status.mEntity = mTarget;
                    status.run();
                }
            }

            return true;

        });
    }

    @Override
    public String prepareSkill() {
        // Returns null when a target was found, which lets the cast go on; otherwise it returns
        // the failure message.
        if (mCastMechanics.get(0).execute()) return null;
        return "No target found...";
    }

    @Override
    protected void onBeginCast() {
        World world = mEntity.getWorld();
        world.playSound(mEntity.getLocation(), Sound.ENTITY_EVOKER_PREPARE_SUMMON, 1.0f, 2.0f);
        world.playSound(mEntity.getLocation(), Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1.0f, 1.5f);
    }

    @Override
    protected void onTickCast(int ticks) {
        // Light particles at chest height around the caster on each channel tick.
        ParticleEffect.SPELL_INSTANT.display(mEntity, 0.4f, 0.4f, 0.4f,
                1.0f, 2,
                mEntity.getLocation().add(0.0, 1.0, 0.0), 40);
    }

    @Override
    protected void onSuccessfulCast() {
        // The world comes from mTarget, which prepareSkill set, because the effects play at the
        // target rather than at the caster.
        World world = mTarget.getWorld();
        mCastMechanics.get(1).execute();

        world.playSound(mTarget.getLocation(), Sound.ENTITY_EVOKER_CAST_SPELL, 1.0f, 1.5f);
        world.playSound(mTarget.getLocation(), Sound.ENTITY_ZOMBIE_VILLAGER_CONVERTED, 0.75f, 2.0f);
        world.playSound(mTarget.getLocation(), Sound.ENTITY_EVOKER_PREPARE_SUMMON, 0.75f, 2.0f);
        world.playSound(mTarget.getLocation(), Sound.ENTITY_BLAZE_HURT, 0.75f, 1.4f);

        Location loc = mTarget.getLocation().add(0.0, 1.0, 0.0);
        ParticleEffect.END_ROD.display(mEntity, 0.4f, 0.4f, 0.4f,
                0.05f, 15,
                loc, 40);
        ParticleEffect.SPELL_INSTANT.display(mEntity, 0.4f, 0.4f, 0.4f,
                1.0f, 40,
                loc, 40);
        ParticleEffect.VILLAGER_HAPPY.display(mEntity, 0.4f, 0.4f, 0.4f,
                1.0f, 40,
                loc, 40);
    }
}
