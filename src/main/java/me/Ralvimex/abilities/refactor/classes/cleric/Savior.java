/*
 * Implements a passive cleric skill that reacts to heals. When a healed entity is below a quarter
 * of its maximum health and a charge remains, it gains a SaviorAbsorption shield sized from
 * healing potency. Each shield spends one charge and puts the skill on cooldown.
 */
package me.Ralvimex.abilities.refactor.classes.cleric;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.AttackType;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.DamageType;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.abilities.refactor.SkillMultiplier;
import me.Ralvimex.abilities.refactor.SkillRole;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.events.EntityHealEvent;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.statuses.skills.classes.cleric.SaviorAbsorption;

import org.bukkit.attribute.Attribute;
import org.bukkit.entity.LivingEntity;

public class Savior extends Skill
{
	
	public Savior(Core plugin)
	{
		super(plugin);
		mId = "Savior";
		mName = "Savior";
		mShortName = "SVOR";
		mClass = ClassType.CLERIC;
		mPassive = true;
		mLevel = 5;
		mCooldown = 30 * 20;
		mRole = SkillRole.BUFF;
		mDescription = "Healing an ally that is below 25%% max health grants them a shield that blocks up to %d%% Healing Potency for 5 seconds.";
		
		// The single multiplier sets the shield size and is read as element 0 in onHeal.
		mSkillMultipliers.add(new SkillMultiplier("Rescue Shield Potency", 2.0, 1.0, 1, false, true).setDamageAttackTypes(DamageType.HEALING, AttackType.NONE));
	}
	
	@Override
	public void onHeal(EntityHealEvent event)
	{
		// With no charges left, the heal is ignored.
		if(getCharges() > 0)
		{
			LivingEntity target = event.getEntity();
			// Health as a fraction of the max-health attribute: 4 of 20 gives 0.2 and qualifies,
			// while 5 of 20 gives exactly 0.25 and does not.
			double percent = target.getHealth() / target.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue();
			if(percent < 0.25D)
			{
				EntityData entityData = mPlugin.mEntityManager.getEntityData(target);
				// Without entity data no shield is added and no charge is spent.
				if(entityData != null)
				{
					DamageParameters info = new DamageParameters(target).skill(this).attackParameters(mParameters).damageType(DamageType.HEALING).attackType(AttackType.NONE).damageMultiplier(getSkillMultiplier(mSkillMultipliers.get(0)));
					mData.generateDamage(info);
					// The shield size is the healing value computed from the multiplier, not the
					// amount of the heal in the event.
					double absorption = info.mDamageResult;
					TemporaryStatus status = entityData.addTemporaryStatus(new SaviorAbsorption(mPlugin));
					status.mAbsorption = absorption;
					// 5 * 20 = 100, matching the 5 seconds in the description on the same
					// twenty-per-second scale that Barrier's message uses.
					status.mTime = 5 * 20;
					status.mEntity = target;
					status.run();
					// The charge is spent and the cooldown started only after a shield has
					// actually been applied.
					--mCharges;
					putOnCooldown();
				}
			}
		}
	}
	
}
