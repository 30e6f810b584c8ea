/*
 * Buffs an entity while active with +15 physical damage, +15 magical damage and +15 movement speed
 * extra stats, drawing portal particles one block above its feet each tick.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.weapons.scythe;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.Stat;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.utils.ParticleEffect;

public class SoulHarvesterII extends TemporaryStatus {
	public SoulHarvesterII(Core plugin) {
		super(plugin, "Soul Harvester II");
	}

	@Override
	public void onApply() {
		EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);

		data.addExtraStat(Stat.PHYSICAL_DAMAGE, 15);
		data.addExtraStat(Stat.MAGICAL_DAMAGE, 15);
		data.addExtraStat(Stat.MOVEMENT_SPEED, 15);
	}

	@Override
	public void onTick(int tick) {
		ParticleEffect.PORTAL.display(mEntity, 0.4f, 0.4f, 0.4f, .05f, 3, mEntity.getLocation().add(0, 1, 0), 40);
	}

	@Override
	public void onExpire() {
		EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);

		// Each removal repeats the stat and 15 used in onApply, so the whole buff is undone on
		// expiry.
		data.removeExtraStat(Stat.PHYSICAL_DAMAGE, 15);
		data.removeExtraStat(Stat.MAGICAL_DAMAGE, 15);
		data.removeExtraStat(Stat.MOVEMENT_SPEED, 15);
	}
}
