/*
 * Stacking buff with no state of its own: each stack added grants 3 movement speed and 2 damage
 * potency, and each stack removed takes back the same, so three stacks give 9 and 6. It overrides
 * only the stack hooks inherited from SkillStatus.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.classes.rogue;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.entities.AttackParameters;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.Stat;
import me.Ralvimex.player.statuseffects.statuses.SkillStatus;

public class PersistencyBuff extends SkillStatus
{
	public PersistencyBuff(Core plugin, EntityData data, AttackParameters parameters, double multiplier, Skill skill)
	{
		super(plugin, data, parameters, multiplier, skill);
		mStatusName = "Persistency";
	}

	@Override
	protected void onStackIncrease()
	{
		// Amounts are per stack and must match onStackDecrease, so that adding and then removing a
		// stack leaves the stats unchanged.
		EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
		data.addExtraStat(Stat.MOVEMENT_SPEED, 3.0);
		data.addExtraStat(Stat.DAMAGE_POTENCY, 2.0);
	}
	
	@Override
	protected void onStackDecrease()
	{
		EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
		data.removeExtraStat(Stat.MOVEMENT_SPEED, 3.0);
		data.removeExtraStat(Stat.DAMAGE_POTENCY, 2.0);
	}
}
