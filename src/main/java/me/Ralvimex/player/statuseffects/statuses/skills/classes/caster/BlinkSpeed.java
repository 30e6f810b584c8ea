/*
 * Short movement buff: onApply adds +15 movement speed, onTick shows portal particles, and
 * onExpire removes the same +15. Both stat calls are skipped when the entity has no managed data.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.classes.caster;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.Stat;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;

public class BlinkSpeed extends TemporaryStatus {
	public BlinkSpeed(Core plugin) {
		super(plugin, "Blink Residue");
		mLinkedStatus = TemporaryStatuses.BLINK_SPEED;
	}

	@Override
	public void onApply() {
		EntityData entityData = mPlugin.mEntityManager.getEntityData(mEntity);
		if (entityData != null) {
			entityData.addExtraStat(Stat.MOVEMENT_SPEED, 15);
		}
	}

	@Override
	public void onTick(int tick) {
		// Particles are centred 0.75 blocks up, lower than the 1-block offset the other statuses
		// use, and spread 0.4 on each axis.
		ParticleEffect.PORTAL.display(mEntity, 0.4f, 0.4f, 0.4f,
				0.1f, 4, mEntity.getLocation().add(0, 0.75, 0), 40);
	}

	@Override
	public void onExpire() {
		EntityData entityData = mPlugin.mEntityManager.getEntityData(mEntity);
		if (entityData != null) {
			entityData.removeExtraStat(Stat.MOVEMENT_SPEED, 15);
		}
	}

}
