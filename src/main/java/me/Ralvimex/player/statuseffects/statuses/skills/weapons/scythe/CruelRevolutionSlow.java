/*
 * Slows an entity for the status's lifetime by adding -45 to its multiplicative movement speed
 * extra stat on apply and removing it on expiry, with portal particles drawn one block above its
 * feet each tick.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.weapons.scythe;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.Stat;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;

public class CruelRevolutionSlow extends TemporaryStatus {
	public CruelRevolutionSlow(Core plugin) {
		super(plugin, "Cruel Revolution");

		mLinkedStatus = TemporaryStatuses.CRUEL_REVOLUTION_SLOW;
	}

	@Override
	public void onApply() {
		EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);

		data.addExtraStat(Stat.MOVEMENT_SPEED_MULTIPLICATIVE, -45);
	}

	@Override
	public void onTick(int tick) {
		ParticleEffect.PORTAL.display(0.4f, 0.4f, 0.4f, .05f, 3, mEntity.getLocation().add(0, 1, 0), 40);
	}

	@Override
	public void onExpire() {
		EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);

		// Uses the same stat and -45 as onApply; a different value here would leave a lasting
		// modifier on the entity.
		data.removeExtraStat(Stat.MOVEMENT_SPEED_MULTIPLICATIVE, -45);
	}
}
