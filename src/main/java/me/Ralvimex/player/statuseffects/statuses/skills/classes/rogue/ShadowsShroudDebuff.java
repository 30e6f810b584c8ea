/*
 * Debuff that marks its carrier with the PARALYZE crowd-control kind and lowers its movement speed
 * by 25 for the duration. The class itself only sets mStatusCC and applies and undoes the speed
 * change; it does nothing per tick.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.classes.rogue;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.entities.AttackParameters;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.Stat;
import me.Ralvimex.player.statuseffects.StatusCC;
import me.Ralvimex.player.statuseffects.StatusType;
import me.Ralvimex.player.statuseffects.statuses.SkillStatus;

public class ShadowsShroudDebuff extends SkillStatus
{
	public ShadowsShroudDebuff(Core plugin, EntityData data, AttackParameters parameters, double multiplier, Skill skill)
	{
		super(plugin, data, parameters, multiplier, skill);
		mStatusName = "Shadow's Shroud";
		mType = StatusType.DEBUFF;
		mStatusCC = StatusCC.PARALYZE;
	}

	@Override
	public void onApply()
	{
		EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
		// Adds -25 rather than subtracting 25; onExpire removes exactly -25, so the two values
		// must match.
		data.addExtraStat(Stat.MOVEMENT_SPEED, -25.0);
	}

	@Override
	public void onTick(int tick) {}

	@Override
	public void onExpire()
	{
		EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
		data.removeExtraStat(Stat.MOVEMENT_SPEED, -25.0);
	}
}
