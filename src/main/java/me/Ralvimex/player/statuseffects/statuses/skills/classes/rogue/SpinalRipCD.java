/*
 * Status with only a display name, "Spine Fatigue", and the inherited SkillStatus behaviour; it
 * overrides no hooks of its own.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.classes.rogue;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.entities.AttackParameters;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.player.statuseffects.statuses.SkillStatus;

public class SpinalRipCD extends SkillStatus
{
	public SpinalRipCD(Core plugin, EntityData data, AttackParameters parameters, double multiplier, Skill skill)
	{
		super(plugin, data, parameters, multiplier, skill);
		mStatusName = "Spine Fatigue";
	}
}
