/*
 * Debuff that works on any entity with an EntityData record, not only players. It adds -15 ARMOR
 * when applied and removes that entry when it expires, and shows a crit particle at the middle of
 * the body each tick.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.weapons.swords;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.Stat;
import me.Ralvimex.player.statuseffects.StatusType;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;

public class BladeCascadeArmorRend extends TemporaryStatus {

	public BladeCascadeArmorRend(Core plugin) {
		super(plugin, "Blade Cascade: Armor Rend");
		mLinkedStatus = TemporaryStatuses.BLADE_CASCADE_ARMOR_REND;
		mType = StatusType.DEBUFF;
	}

	@Override
	public void onApply() {
		EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
		// Entities without a record are skipped in both onApply and onExpire, so they never
		// receive the armor change.
		if (data != null) {
			data.addExtraStat(Stat.ARMOR, -15.0);
		}
	}

	@Override
	public void onTick(int tick) {
		// The particle sits half the entity's height above its feet, e.g. 1.0 for a 2-block-tall
		// mob.
		ParticleEffect.CRIT.display(mEntity, 0.4f, 0.4f, 0.4f, 0, 1, mEntity.getLocation().add(0, mEntity.getHeight() / 2.0, 0), 40);
	}

	@Override
	public void onExpire() {
		EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
		if (data != null) {
			data.removeExtraStat(Stat.ARMOR, -15.0);
		}
	}

}
