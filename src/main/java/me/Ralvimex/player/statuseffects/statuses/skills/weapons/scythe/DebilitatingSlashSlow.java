/*
 * Marks an entity as debuffed and lowers its flat movement speed extra stat by 25 while active,
 * drawing ash particles each tick; unlike the multiplicative slows, it uses Stat.MOVEMENT_SPEED
 * and looks up entity data through the Core singleton.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.weapons.scythe;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.Stat;
import me.Ralvimex.player.statuseffects.StatusType;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.utils.ParticleEffect;

public class DebilitatingSlashSlow extends TemporaryStatus {
	public DebilitatingSlashSlow(Core plugin) {
		super(plugin, "Debilitated");

		mType = StatusType.DEBUFF;
	}

	@Override
	public void onApply() {
		EntityData data = Core.getInstance().mEntityManager.getEntityData(mEntity);

		// Entities with no tracked data are skipped, and onExpire makes the same check, so nothing
		// is added or removed for them.
		if (data != null) {
			data.addExtraStat(Stat.MOVEMENT_SPEED, -25);
		}
	}

	@Override
	public void onTick(int tick) {
		ParticleEffect.ASH.display(0.4f, 0.4f, 0.4f, 0.05f, 2, mEntity.getLocation().add(0, 1, 0), 40);
	}

	@Override
	public void onExpire() {
		EntityData data = Core.getInstance().mEntityManager.getEntityData(mEntity);

		if (data != null) {
			data.removeExtraStat(Stat.MOVEMENT_SPEED, -25);
		}
	}
}
