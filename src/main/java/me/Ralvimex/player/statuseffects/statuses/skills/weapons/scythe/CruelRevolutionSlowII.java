/*
 * Applies a -25 multiplicative movement speed extra stat to an entity when the status starts and
 * takes it back on expiry, drawing portal particles one block above the entity each tick;
 * mLinkedStatus ties it to the CRUEL_REVOLUTION_SLOW_II entry.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.weapons.scythe;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.Stat;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;

public class CruelRevolutionSlowII extends TemporaryStatus {
	public CruelRevolutionSlowII(Core plugin) {
		super(plugin, "Cruel Revolution II");

		mLinkedStatus = TemporaryStatuses.CRUEL_REVOLUTION_SLOW_II;
	}

	@Override
	public void onApply() {
		EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);

		data.addExtraStat(Stat.MOVEMENT_SPEED_MULTIPLICATIVE, -25);
	}

	@Override
	public void onTick(int tick) {
		ParticleEffect.PORTAL.display(0.4f, 0.4f, 0.4f, .05f, 3, mEntity.getLocation().add(0, 1, 0), 40);
	}

	@Override
	public void onExpire() {
		EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);

		// Mirrors the add in onApply exactly, so the entity's speed stat returns to its prior
		// value.
		data.removeExtraStat(Stat.MOVEMENT_SPEED_MULTIPLICATIVE, -25);
	}
}
