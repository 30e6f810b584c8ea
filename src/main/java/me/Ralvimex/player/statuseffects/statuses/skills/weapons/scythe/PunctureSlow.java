/*
 * Debuff that cuts an entity's flat movement speed extra stat by 80 while active and restores it
 * on expiry; it draws no particles.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.weapons.scythe;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.Stat;
import me.Ralvimex.player.statuseffects.StatusType;
import me.Ralvimex.player.statuseffects.TemporaryStatus;

public class PunctureSlow extends TemporaryStatus {
	public PunctureSlow(Core plugin) {
		super(plugin, "Punctured");

		mType = StatusType.DEBUFF;
	}

	@Override
	public void onApply() {
		// Data is looked up in the player manager by UUID, so an entity with no player data there
		// gets no slow and nothing is removed later.
		EntityData data = Core.getInstance().mPlayerManager.getPlayerData(mEntity.getUniqueId());

		if (data != null) {
			data.addExtraStat(Stat.MOVEMENT_SPEED, -80);
		}
	}

	@Override
	public void onTick(int tick) {}

	@Override
	public void onExpire() {
		EntityData data = Core.getInstance().mPlayerManager.getPlayerData(mEntity.getUniqueId());

		if (data != null) {
			data.removeExtraStat(Stat.MOVEMENT_SPEED, -80);
		}
	}
}
