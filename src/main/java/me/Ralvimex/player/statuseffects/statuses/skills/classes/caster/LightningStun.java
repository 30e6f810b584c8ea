/*
 * Crowd-control stun that changes no stats itself: onApply and onExpire both ask the carrier's
 * entity data to recompute its stats, and onTick shows yellow dust.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.classes.caster;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.player.statuseffects.StatusType;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.Color;
import org.bukkit.Particle;

public class LightningStun extends TemporaryStatus {
	public LightningStun(Core plugin) {
		super(plugin, "Lightning Shock");
		mLinkedStatus = TemporaryStatuses.LIGHTNING_STUN;

		mType = StatusType.CC;
	}

	@Override
	public void onApply() {
		EntityData entityData = mPlugin.mEntityManager.getEntityData(mEntity);

		if (entityData != null) {
			// Recomputes stats when the stun starts, and onExpire does it again when it ends, so
			// any stat rule that depends on active statuses is refreshed at both edges.
			entityData.calculateStats();
		}
	}

	@Override
	public void onTick(int tick) {
		ParticleEffect.REDSTONE.display(mEntity, new Particle.DustOptions(Color.fromRGB(240, 200, 55), 1.4f), 0.4f, 0.4f, 0.4f,
				1, 1, mEntity.getLocation().add(0, 1, 0), 40);
	}

	@Override
	public void onExpire() {
		EntityData entityData = mPlugin.mEntityManager.getEntityData(mEntity);

		if (entityData != null) {
			// Without this second recompute, stats derived while stunned would stay as they were
			// after the stun ends.
			entityData.calculateStats();
		}
	}
}
