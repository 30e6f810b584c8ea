/*
 * Status that lowers its carrier's threat generation by 100 while it lasts. onApply adds the
 * amount as an extra stat, onExpire removes the same -100, and the status shows no particles.
 */
package me.Ralvimex.player.statuseffects.statuses.mobs.misc;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.Stat;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;

public class NoThreat extends TemporaryStatus {

	public NoThreat(Core plugin) {
		super(plugin, "No Threat");
		mLinkedStatus = TemporaryStatuses.NO_THREAT;
	}

	@Override
	public void onApply() {
		EntityData entityData = mPlugin.mEntityManager.getEntityData(mEntity);
		if (entityData != null) {
			// When the entity has no data, nothing is added here, and onExpire likewise does
			// nothing.
			entityData.addExtraStat(Stat.THREAT_GENERATION, -100);
		}
	}

	@Override
	public void onExpire() {
		EntityData entityData = mPlugin.mEntityManager.getEntityData(mEntity);
		if (entityData != null) {
			entityData.removeExtraStat(Stat.THREAT_GENERATION, -100);
		}
	}
}
