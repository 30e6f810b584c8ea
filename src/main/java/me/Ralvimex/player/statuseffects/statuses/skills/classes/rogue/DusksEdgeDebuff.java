/*
 * Skill debuff that lowers the target's movement speed by 15 and attack speed by 20 while it
 * lasts, through extra stats on the target's EntityData, and does nothing per tick.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.classes.rogue;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.entities.AttackParameters;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.Stat;
import me.Ralvimex.player.statuseffects.StatusType;
import me.Ralvimex.player.statuseffects.statuses.SkillStatus;

public class DusksEdgeDebuff extends SkillStatus
{
	public DusksEdgeDebuff(Core plugin, EntityData data, AttackParameters parameters, double multiplier, Skill skill)
	{
		super(plugin, data, parameters, multiplier, skill);
		mStatusName = "Dusk's Edge";
		mType = StatusType.DEBUFF;
	}

	@Override
	public void onApply()
	{
		EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
		// Negative amounts are added here, and onExpire removes the identical negative amounts, so
		// each pair of numbers must stay equal or the target keeps a leftover change after expiry.
		data.addExtraStat(Stat.MOVEMENT_SPEED, -15.0);
		data.addExtraStat(Stat.ATTACK_SPEED, -20.0);
	}
	
	@Override
	public void onTick(int tick)
	{
	}
	
	@Override
	public void onExpire()
	{
		EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
		data.removeExtraStat(Stat.MOVEMENT_SPEED, -15.0);
		data.removeExtraStat(Stat.ATTACK_SPEED, -20.0);
	}
}
