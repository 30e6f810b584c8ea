/*
 * Short empowerment that adds 20 physical damage and 5 crit chance to its carrier while active,
 * with a light smoke puff each tick; VanishInvisibility starts it with mTime 40 when an
 * invisibility above level 1 ends.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.classes.rogue;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.Stat;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;

public class VanishDamage extends TemporaryStatus
{
	public VanishDamage(Core plugin)
	{
		super(plugin, "Vanish Empowerment");
		mLinkedStatus = TemporaryStatuses.VANISH_DAMAGE;
	}
	
	@Override
	public void onApply()
	{
		EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
		if (data != null)
		{
			// The same two amounts are removed in onExpire, so both places must change together.
			data.addExtraStat(Stat.PHYSICAL_DAMAGE, 20.0);
			data.addExtraStat(Stat.CRIT_CHANCE, 5.0);
		}
	}
	
	@Override
	public void onTick(int tick)
	{
		ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4F, 0.4F, 0.4F, 0.075F, 1, mEntity.getLocation().add(0, 1, 0), 40D);
	}
	
	@Override
	public void onExpire()
	{
		EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
		if (data != null)
		{
			data.removeExtraStat(Stat.PHYSICAL_DAMAGE, 20.0);
			data.removeExtraStat(Stat.CRIT_CHANCE, 5.0);
		}
	}
}
