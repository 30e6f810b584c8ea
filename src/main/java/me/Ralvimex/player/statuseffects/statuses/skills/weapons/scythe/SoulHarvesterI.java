/*
 * Buffs an entity while active with +10 physical damage, +10 magical damage and +15 movement speed
 * extra stats, drawing portal particles one block above its feet each tick.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.weapons.scythe;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.Stat;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;

public class SoulHarvesterI extends TemporaryStatus {
	public SoulHarvesterI(Core plugin) {
		super(plugin, "Soul Harvester I");

		mLinkedStatus = TemporaryStatuses.SOUL_HARVESTER_I;
	}

	@Override
	public void onApply() {
		// onApply and onExpire each fetch the entity data afresh rather than keeping it in a
		// field.
		EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);

		data.addExtraStat(Stat.PHYSICAL_DAMAGE, 10);
		data.addExtraStat(Stat.MAGICAL_DAMAGE, 10);
		data.addExtraStat(Stat.MOVEMENT_SPEED, 15);
	}

	@Override
	public void onTick(int tick) {
		ParticleEffect.PORTAL.display(mEntity, 0.4f, 0.4f, 0.4f, .05f, 3, mEntity.getLocation().add(0, 1, 0), 40);
	}

	@Override
	public void onExpire() {
		EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);

		// The three removals mirror onApply's stats and amounts; changing one side alone would
		// leave a lasting bonus or penalty.
		data.removeExtraStat(Stat.PHYSICAL_DAMAGE, 10);
		data.removeExtraStat(Stat.MAGICAL_DAMAGE, 10);
		data.removeExtraStat(Stat.MOVEMENT_SPEED, 15);
	}
}
