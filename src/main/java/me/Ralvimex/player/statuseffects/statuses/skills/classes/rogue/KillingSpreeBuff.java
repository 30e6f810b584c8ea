/*
 * Buff granted to the entity that applied a KillingSpreeTag when a tagged target dies: it adds 10
 * damage potency and 20 attack speed through mData and shows dark red dust above the carrier each
 * tick.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.classes.rogue;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.entities.AttackParameters;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.Stat;
import me.Ralvimex.player.statuseffects.statuses.SkillStatus;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.Color;
import org.bukkit.Particle;

public class KillingSpreeBuff extends SkillStatus
{
	public KillingSpreeBuff(Core plugin, EntityData data, AttackParameters parameters, double multiplier, Skill skill)
	{
		super(plugin, data, parameters, multiplier, skill);
		mStatusName = "Killing Spree";
	}
	
	@Override
	public void onApply()
	{
		// Uses mData, the EntityData passed to the constructor, instead of looking the entity up;
		// onExpire removes the same amounts from that same object.
		mData.addExtraStat(Stat.DAMAGE_POTENCY, 10);
		mData.addExtraStat(Stat.ATTACK_SPEED, 20);
	}

	@Override
	public void onTick(int tick)
	{
		ParticleEffect.REDSTONE.display(mEntity, new Particle.DustOptions(Color.fromRGB(110, 0, 0), 0.85F), 0.4F, 0.4F, 0.4F, 1F, 2, mEntity.getLocation().add(0, 1, 0), 40D);
	}
	
	@Override
	public void onExpire() 
	{
		mData.removeExtraStat(Stat.DAMAGE_POTENCY, 10);
		mData.removeExtraStat(Stat.ATTACK_SPEED, 20);
	}
}
