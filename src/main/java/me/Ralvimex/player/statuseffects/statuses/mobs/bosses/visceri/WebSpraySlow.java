/*
 * Debuff that slows its carrier. onApply adds a -30 movement-speed extra stat, onExpire removes
 * the same -30, and onTick shows cobweb particles. The two amounts must stay equal so the stat
 * returns to its earlier total.
 */
package me.Ralvimex.player.statuseffects.statuses.mobs.bosses.visceri;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.Stat;
import me.Ralvimex.player.statuseffects.StatusType;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.Material;

public class WebSpraySlow extends TemporaryStatus {
	public WebSpraySlow(Core plugin) {
		super(plugin, "Webbed");
		mLinkedStatus = TemporaryStatuses.WEB_SPRAY_SLOW;

		mType = StatusType.DEBUFF;
	}

	@Override
	public void onApply() {
		mEntity.getWorld();

		// An entity with no managed data gets no slow, but the particles still run for it.
		EntityData entityData = mPlugin.mEntityManager.getEntityData(mEntity);
		if (entityData != null) {
			entityData.addExtraStat(Stat.MOVEMENT_SPEED, -30);
		}
	}

	@Override
	public void onTick(int tick) {
		ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.COBWEB, (byte) 0), 0.4f, 0.4f, 0.4f,
				0.1f, 3, mEntity.getLocation().add(0, 1, 0), 40);
	}

	@Override
	public void onExpire(){
		EntityData entityData = mPlugin.mEntityManager.getEntityData(mEntity);
		if (entityData != null) {
			// Passes the same -30 given in onApply; a different number would leave part of the
			// slow in place after expiry.
			entityData.removeExtraStat(Stat.MOVEMENT_SPEED, -30);
		}
	}
}
