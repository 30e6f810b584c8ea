/*
 * Weakens an entity's protection while active: onApply adds -20 to both its armor and defense
 * extra stats, onExpire removes the same two values, and each tick draws iron-ingot crack
 * particles at half the entity's height.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.weapons.scythe;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.Stat;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.LivingEntity;

public class PuncturePenetration extends TemporaryStatus {
	public PuncturePenetration(Core plugin) {
		super(plugin, "Armor Puncturing");

		mLinkedStatus = TemporaryStatuses.PUNCTURE_PENETRATION;
	}

	@Override
	public void onApply() {
		EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);

		data.addExtraStat(Stat.ARMOR, -20);
		data.addExtraStat(Stat.DEFENSE, -20);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onTick(int tick) {
		LivingEntity entity = mEntity;
		// Half the entity's height puts the particles around the middle of its body whatever its
		// size.
		Location loc = entity.getLocation().add(0, entity.getHeight() / 2, 0);

		ParticleEffect.ITEM_CRACK.display(mEntity, new ParticleEffect.ItemData(Material.IRON_INGOT, (byte) 0), 0.4f, 0.4f, 0.4f, 0, 1, loc, 40);
	}

	@Override
	public void onExpire() {
		EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);

		// Both removals must keep the stats and -20 amounts used in onApply.
		data.removeExtraStat(Stat.ARMOR, -20);
		data.removeExtraStat(Stat.DEFENSE, -20);
	}
}
