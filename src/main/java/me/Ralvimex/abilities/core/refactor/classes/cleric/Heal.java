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

public class Heal extends Skill {
    /**
     * Shared by both mechanics and by onSuccessfulCast; every prepareSkill resets it.
     */
    private LivingEntity mTarget;

    public Heal(Core plugin) {
        super(plugin);
        mId = "Heal";
        mName = "Heal";
        mShortName = "HEAL";
        mCooldown = 20;
        mClass = ClassType.CLERIC;
        mMana = 7;
        mLevel = 2;
        mChannelTime = 30;
        mRole = SkillRole.SUPPORT;
        mDescription = "Heals the targeted ally for %d%% Healing Potency. Not targeting an ally will instead target yourself.";
        mNote = "This has a static range of 20 blocks.";

        // Read back by index 0 in the second mechanic.
        mSkillMultipliers.add(new SkillMultiplier("Heal Potency", 0.5d, 1d, true)
                .setDamageAttackTypes(DamageType.HEALING, AttackType.NONE));

        //Evaluates ability cast
        mCastMechanics.add(() -> {
            mTarget = null;

            if (mData instanceof PlayerData) {
                mTarget = ((PlayerData) mData).getTarget();
                // A player's chosen target wins outright and skips both the ray trace and the ally
                // filter.
                if (mTarget != null) return true;
            }

            Location loc = mEntity.getEyeLocation();
            Vector dir = loc.getDirection();
            double range = 20;

            // Only living entities other than the caster that pass Utils.isValidAlly can be hit,
            // within 20 blocks and a 0.5 ray size.
            RayTraceResult result = mEntity.getWorld().rayTraceEntities(loc, dir, range, 0.5, (entity) -> entity instanceof LivingEntity
                    && !entity.getUniqueId().equals(mEntity.getUniqueId())
                    && Utils.isValidAlly(mEntity, entity));
            if (result != null) {
                mTarget = (LivingEntity) result.getHitEntity();
            } else {
                // With no ally in line, the caster heals themselves.
                mTarget = mEntity;
            }

            return mTarget != null;
        });

        //Applies effects once cast is completed
        mCastMechanics.add(() -> {
            DamageParameters info = new DamageParameters(mTarget).skill(this).attackParameters(mParameters)
                    .damageType(DamageType.HEALING).attackType(AttackType.NONE).damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(0)));
            // generateDamage fills info.mDamageResult, which is then used as the heal amount
            // instead of being dealt as damage.
            mData.generateDamage(info);
            // The caster is passed along with the target, so the heal is attributed to the caster.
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
        world.playSound(mEntity.getLocation(), Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1.0f, 1.5f);
        world.playSound(mEntity.getLocation(), Sound.ENTITY_EVOKER_CAST_SPELL, 1.0f, 1.5f);
        ParticleEffect.SPELL_INSTANT.display(mEntity, 0.4f, 0.4f, 0.4f, 1f,
                45, mEntity.getLocation().add(0, 1, 0), 40);
        // Target sounds use the caster's world, so on a self heal they play at the same spot as
        // the caster sounds.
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
