/*
 * Temporary slow tied to its TemporaryStatuses entry that takes 20 movement speed from its carrier
 * while active and gives it back on expiry, with no per-tick effect.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.classes.rogue;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.Stat;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;

public class ShurikenTossSlow extends TemporaryStatus
{
	public ShurikenTossSlow(Core plugin)
	{
		super(plugin, "Shuriken Impalement");
		mLinkedStatus = TemporaryStatuses.SHURIKEN_TOSS_SLOW;
	}

	@Override
	public void onApply()
	{
		EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
		// The -20.0 must match the value removed in onExpire.
		data.addExtraStat(Stat.MOVEMENT_SPEED, -20.0);
	}

	@Override
	public void onTick(int tick) {}

	@Override
	public void onExpire()
	{
		EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
		data.removeExtraStat(Stat.MOVEMENT_SPEED, -20.0);
	}
}
