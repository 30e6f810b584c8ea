/*
 * Temporary buff that raises its carrier's skill damage stat by 15 while active and shows a smoke
 * puff above the carrier each tick; the bonus lives in the carrier's EntityData and the status is
 * tied to its TemporaryStatuses entry.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.classes.rogue;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.Stat;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;

public class AssaultDamage extends TemporaryStatus
{
	public AssaultDamage(Core plugin)
	{
		super(plugin, "Ability Assault");
		mLinkedStatus = TemporaryStatuses.ASSAULT_DAMAGE;
	}
	
	@Override
	public void onApply()
	{
		EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
		if (data != null)
		{
			// onExpire removes the same 15.0, so both values must change together.
			data.addExtraStat(Stat.SKILL_DAMAGE, 15.0);
		}
	}

	@Override
	public void onTick(int tick)
	{	
		ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4F, 0.4F, 0.4F, 0.05F, 1, mEntity.getLocation().add(0, 1, 0), 40D);
	}
	
	@Override
	public void onExpire() 
	{
		EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
		if (data != null)
		{
			data.removeExtraStat(Stat.SKILL_DAMAGE, 15.0);
		}
	}
}
