package me.Ralvimex.abilities.core.refactor.classes.cleric;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.AttackType;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.DamageType;
import me.Ralvimex.abilities.core.refactor.Skill;
import me.Ralvimex.abilities.core.refactor.SkillMultiplier;
import me.Ralvimex.abilities.core.refactor.SkillRole;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.events.EntityHealEvent;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.statuses.skills.classes.cleric.SaviorAbsorption;

import org.bukkit.attribute.Attribute;
import org.bukkit.entity.LivingEntity;

public class Savior extends Skill {
    public Savior(Core plugin) {
        super(plugin);
        mId = "Savior";
        mName = "Savior";
        mShortName = "SVOR";
        mClass = ClassType.CLERIC;
        mPassive = true;
        mLevel = 5;
        mCooldown = 600;
        mRole = SkillRole.BUFF;
        mDescription = "Healing an ally that is below 25%% max health grants them a shield that blocks up to %d%% Healing Potency for 5 seconds.";

        // Read by index 0 in onHeal to size the shield.
        mSkillMultipliers.add(new SkillMultiplier("Rescue Shield Potency", 2d, 1d, 1, false, true)
                .setDamageAttackTypes(DamageType.HEALING, AttackType.NONE));
    }

    @Override
    public void onHeal(EntityHealEvent event) {
        // With no charges left, heals pass through without a shield.
        if (getCharges() <= 0) return;

        LivingEntity target = event.getEntity();
        // For example, 4 health out of 20 gives 0.2, which is under 0.25, so a shield is granted;
        // 5 out of 20 gives exactly 0.25, so none is.
        double percent = target.getHealth() / target.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue();
        if (percent < 0.25) {
            EntityData entityData = mPlugin.mEntityManager.getEntityData(target);
            // With no entity data there is no shield, and neither a charge nor the cooldown is
            // spent.
            if (entityData != null) {
                DamageParameters info = new DamageParameters(target).skill(this).attackParameters(mParameters)
                        .damageType(DamageType.HEALING).attackType(AttackType.NONE).damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(0)));
                // The healing roll is aimed at the healed entity, and its result becomes the
                // shield size.
                mData.generateDamage(info);
                double absorption = info.mDamageResult;

                TemporaryStatus status = entityData.addTemporaryStatus(new SaviorAbsorption(mPlugin));
                status.mAbsorption = absorption;
                // 100 ticks, the 5 seconds given in the description.
                status.mTime = 100;
                status.mEntity = target;
                status.run();

                // The charge and cooldown are spent only after the shield is applied.
                mCharges--;
                putOnCooldown();
            }
        }
    }
}
