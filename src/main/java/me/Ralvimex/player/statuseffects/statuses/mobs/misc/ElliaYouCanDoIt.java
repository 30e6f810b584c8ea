/*
 * Speed buff: onApply adds +45 movement speed to the carrier's extra stats, onTick shows spell
 * particles, and onExpire takes the same +45 back off.
 */
package me.Ralvimex.player.statuseffects.statuses.mobs.misc;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.Stat;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;

public class ElliaYouCanDoIt extends TemporaryStatus {
	public ElliaYouCanDoIt(Core plugin) {
		super(plugin, "You Can Do It!");
		// Unlike the debuff and CC statuses, this one sets no mType, so it keeps whatever type the
		// base class starts with.
		mLinkedStatus = TemporaryStatuses.ELLIA_YOU_CAN_DO_IT;
	}

	@Override
	public void onApply() {
		EntityData entityData = mPlugin.mEntityManager.getEntityData(mEntity);
		if (entityData != null) {
			entityData.addExtraStat(Stat.MOVEMENT_SPEED, 45);
		}
	}

	@Override
	public void onTick(int tick) {
		ParticleEffect.SPELL.display(mEntity, 0.4f, 0.4f, 0.4f,
				0.05f, 4, mEntity.getLocation().add(0, 1, 0), 40);
	}

	@Override
	public void onExpire() {
		EntityData entityData = mPlugin.mEntityManager.getEntityData(mEntity);
		if (entityData != null) {
			// Must match the +45 added in onApply, or the carrier keeps the extra speed after
			// expiry.
			entityData.removeExtraStat(Stat.MOVEMENT_SPEED, 45);
		}
	}
}
