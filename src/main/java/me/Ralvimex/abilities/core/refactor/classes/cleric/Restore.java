package me.Ralvimex.abilities.core.refactor.classes.cleric;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.AttackType;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.DamageType;
import me.Ralvimex.abilities.core.refactor.Skill;
import me.Ralvimex.abilities.core.refactor.SkillMultiplier;
import me.Ralvimex.abilities.core.refactor.SkillRole;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.events.HealType;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.LivingEntity;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class Restore extends Skill {
    /**
     * Written by the first mechanic and read by the second mechanic and by onSuccessfulCast.
     */
    private LivingEntity mTarget;

    public Restore(Core plugin) {
        super(plugin);
        mId = "Restore";
        mName = "Restore";
        mShortName = "RSTE";
        mCooldown = 200;
        mClass = ClassType.CLERIC;
        mMana = 20;
        mLevel = 8;
        mRole = SkillRole.SUPPORT;
        mDescription = "Instantly heals the targeted ally for %d%% Healing Potency. Not targeting an ally will instead target yourself.";
        mNote = "This has a static range of 20 blocks.";

        // Passes 0.4 where Heal passes 0.5 and leaves out the trailing boolean Heal supplies; the
        // second mechanic reads it by index 0.
        mSkillMultipliers.add(new SkillMultiplier("Restore Potency", 0.4d, 1d)
                .setDamageAttackTypes(DamageType.HEALING, AttackType.NONE));

        //Evaluates if ability can be cast
        mCastMechanics.add(() -> {
            mTarget = null;

            if (mData instanceof PlayerData) {
                mTarget = ((PlayerData) mData).getTarget();
                // An explicit player target ends the search before the ray trace and without the
                // ally check.
                if (mTarget != null) return true;
            }

            Location loc = mEntity.getEyeLocation();
            Vector dir = loc.getDirection();
            double range = 20;

            // The filter excludes the caster, so the trace cannot land on the caster; only
            // entities that pass Utils.isValidAlly count.
            RayTraceResult result = mEntity.getWorld().rayTraceEntities(loc, dir, range, 0.5, (entity) -> entity instanceof LivingEntity
                    && !entity.getUniqueId().equals(mEntity.getUniqueId())
                    && Utils.isValidAlly(mEntity, entity));
            if (result != null) {
                mTarget = (LivingEntity) result.getHitEntity();
            } else {
                // A miss still casts, as a self heal.
                mTarget = mEntity;
            }

            return mTarget != null;
        });

        //Applies effects once cast is completed
        mCastMechanics.add(() -> {
            DamageParameters info = new DamageParameters(mTarget).skill(this).attackParameters(mParameters)
                    .damageType(DamageType.HEALING).attackType(AttackType.NONE).damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(0)));
            // Fills info.mDamageResult, which the next line uses as the heal amount.
            mData.generateDamage(info);
            Utils.healEntity(mTarget, mEntity, info.mDamageResult, HealType.SPELL, true);
            return true;
        });
    }

    @Override
    public String prepareSkill() {
        // null lets the cast go ahead; the string is the refusal reason.
        if (mCastMechanics.get(0).execute()) return null;

        return "No target found...";
    }

    @Override
    protected void onSuccessfulCast() {
        // Healing runs before the effects, on the target chosen in prepareSkill.
        mCastMechanics.get(1).execute();

        World world = mEntity.getWorld();
        world.playSound(mEntity.getLocation(), Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1.0f, 1.5f);
        world.playSound(mEntity.getLocation(), Sound.ENTITY_EVOKER_CAST_SPELL, 1.0f, 1.5f);
        ParticleEffect.SPELL_INSTANT.display(mEntity, 0.4f, 0.4f, 0.4f, 1f,
                45, mEntity.getLocation().add(0, 1, 0), 40);
        world.playSound(mTarget.getLocation(), Sound.ENTITY_EVOKER_CAST_SPELL, 1.0f, 1.5f);
        world.playSound(mTarget.getLocation(), Sound.ENTITY_ZOMBIE_VILLAGER_CONVERTED, 0.75f, 2.0f);
        Location loc = mTarget.getLocation().add(0, 1, 0);
        ParticleEffect.END_ROD.display(mEntity, 0.4f, 0.4f, 0.4f, 0.05f,
                25, loc, 40);
        ParticleEffect.FIREWORKS_SPARK.display(mEntity, 0.4f, 0.4f, 0.4f, 0.05f,
                10, loc, 40);
        ParticleEffect.SPELL_INSTANT.display(mEntity, 0.4f, 0.4f, 0.4f, 1f,
                40, loc, 40);
    }
}
