/*
 * Chill status: onApply lowers the carrier's multiplicative movement speed by 20 and, from level 2
 * up, its resistance by 20. onExpire removes exactly these amounts, and onTick shows pale blue
 * dust.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.classes.caster;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.Stat;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.Color;
import org.bukkit.Particle;

public class FrostWaveSlow extends TemporaryStatus {
	public FrostWaveSlow(Core plugin) {
		super(plugin, "Frost Chill");
		mLinkedStatus = TemporaryStatuses.FROST_WAVE_SLOW;
	}

	@Override
	public void onApply() {
		EntityData entityData = mPlugin.mEntityManager.getEntityData(mEntity);
		if (entityData != null) {
			entityData.addExtraStat(Stat.MOVEMENT_SPEED_MULTIPLICATIVE, -20);

			// onExpire repeats this level test. If mLevel changed while the status was active, the
			// resistance change would be left behind or removed without having been added.
			if (mLevel >= 2) {
				entityData.addExtraStat(Stat.RESISTANCE, -20);
			}
		}
	}

	@Override
	public void onTick(int tick) {
		ParticleEffect.REDSTONE.display(mEntity, new Particle.DustOptions(Color.fromRGB(173, 236, 255), 1.1f), 0.4f, 0.4f, 0.4f,
				1, 2, mEntity.getLocation().add(0, 1, 0), 40);
	}

	@Override
	public void onExpire() {
		EntityData entityData = mPlugin.mEntityManager.getEntityData(mEntity);
		if (entityData != null) {
			// Uses the multiplicative speed stat, matching onApply; removing from plain
			// MOVEMENT_SPEED would leave the slow in place.
			entityData.removeExtraStat(Stat.MOVEMENT_SPEED_MULTIPLICATIVE, -20);

			if (mLevel >= 2) {
				entityData.removeExtraStat(Stat.RESISTANCE, -20);
			}
		}
	}
}
