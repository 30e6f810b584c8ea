/*
 * Debuff that slows its carrier by 10 movement speed, shows bone particles above it each tick, and
 * raises the skill damage it takes from the entity that applied it. The bonus is 20% when built
 * with boss set and 5% otherwise; hits from anyone else are left as they are.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.classes.rogue;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.refactor.Skill;
import me.Ralvimex.entities.AttackParameters;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.events.SkillDamageEvent;
import me.Ralvimex.items.Stat;
import me.Ralvimex.player.statuseffects.StatusType;
import me.Ralvimex.player.statuseffects.statuses.SkillStatus;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.Material;

public class SpinalRipDebuff extends SkillStatus
{
	/**
	 * Fixed at construction; selects the larger damage bonus.
	 */
	private boolean mBoss;
	
	public SpinalRipDebuff(Core plugin, EntityData data, AttackParameters parameters, double multiplier, Skill skill, boolean boss)
	{
		super(plugin, data, parameters, multiplier, skill);
		mStatusName = "Spine Ripped";
		mType = StatusType.DEBUFF;
		mBoss = boss;
	}
	
	@Override
	public void onSkillDamaged(SkillDamageEvent event) 
	{
		// Matches by UUID so that only hits from the applier are amplified.
		if (event.getDamager().getUniqueId().equals(mApplier.getUniqueId()))
		{
			// Scales the event's current final damage: 100 becomes 120 with mBoss true and 105
			// with it false.
			event.setFinalDamage(event.getFinalDamage() * (1.0 + (mBoss ? 0.2 : 0.05)));
		}
	}

	@Override
	public void onApply()
	{
		EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
		// onExpire removes the same -10.0.
		data.addExtraStat(Stat.MOVEMENT_SPEED, -10.0);
	}
	
	@Override
	public void onTick(int tick)
	{
		ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.BONE, (byte)0), 0.4F, 0.4F, 0.4F, 0, 1, mEntity.getLocation().add(0, 1, 0), 40D);
	}
	
	@Override
	public void onExpire()
	{
		EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
		data.removeExtraStat(Stat.MOVEMENT_SPEED, -10.0);
	}
}
