/*
 * Skill buff that gives its carrier 20 movement speed while active, added in onApply and taken
 * back in onExpire, with no per-tick effect; it shares its display name with ShadowsShroudDebuff.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.classes.rogue;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.entities.AttackParameters;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.Stat;
import me.Ralvimex.player.statuseffects.statuses.SkillStatus;

public class ShadowsShroudBuff extends SkillStatus
{
	public ShadowsShroudBuff(Core plugin, EntityData data, AttackParameters parameters, double multiplier, Skill skill)
	{
		super(plugin, data, parameters, multiplier, skill);
		mStatusName = "Shadow's Shroud";
	}
	
	@Override
	public void onApply()
	{
		EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
		// The entity's data is looked up fresh rather than taken from mData; this 20.0 must equal
		// the amount removed in onExpire.
		data.addExtraStat(Stat.MOVEMENT_SPEED, 20.0);
	}

	@Override
	public void onTick(int tick)
	{
		
	}
	
	@Override
	public void onExpire() 
	{
		EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
		data.removeExtraStat(Stat.MOVEMENT_SPEED, 20.0);
	}
}
