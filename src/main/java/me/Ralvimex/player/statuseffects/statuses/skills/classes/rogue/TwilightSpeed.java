/*
 * Buff that adds 25 attack speed and an attack power bonus equal to 20% of the carrier's skill
 * power at the moment of application, with smoke and reverse-portal particles above the carrier
 * every tick. The granted attack power is stored so expiry takes back exactly what was given.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.classes.rogue;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.Stat;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;

public class TwilightSpeed extends TemporaryStatus
{
	/**
	 * Holds the attack power granted in onApply so onExpire removes that exact amount even if
	 * skill power has changed since; it stays 0 when no data was found.
	 */
	int abilityPower = 0;
	
	public TwilightSpeed(Core plugin)
	{
		super(plugin, "Twilight Speed");
		mLinkedStatus = TemporaryStatuses.TWILIGHT_SPEED;
	}

	@Override
	public void onApply()
	{
		EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
		if (data != null)
		{
			data.addExtraStat(Stat.ATTACK_SPEED, 25.0);
			// The int cast truncates: skill power 37 gives 7.4, stored and added as 7.
			abilityPower = (int) (data.getStat(Stat.SKILL_POWER) * 0.2);
			data.addExtraStat(Stat.ATTACK_POWER, abilityPower);
		}
	}

	@Override
	public void onTick(int tick)
	{	
		ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4F, 0.4F, 0.4F, 0.05F, 3, mEntity.getLocation().add(0, 1, 0), 40D);
		ParticleEffect.REVERSE_PORTAL.display(mEntity, 0.4F, 0.4F, 0.4F, 0.05F, 2, mEntity.getLocation().add(0, 1, 0), 40D);
	}
	
	@Override
	public void onExpire() 
	{
		EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
		if (data != null)
		{
			data.removeExtraStat(Stat.ATTACK_SPEED, 25.0);
			// Removes the stored amount, not a freshly computed 20% of current skill power.
			data.removeExtraStat(Stat.ATTACK_POWER, abilityPower);
		}	
	}
}
