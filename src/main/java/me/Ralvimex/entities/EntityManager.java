/*
 * Keeps EntityData for non-player living entities in a map keyed by UUID, while player data comes
 * from the player manager. removeData clears minions before dropping the map entry.
 */
package me.Ralvimex.entities;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.Ralvimex.Core;

import org.bukkit.attribute.Attribute;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public class EntityManager {

	private final Map<UUID, EntityData> mData = new HashMap<>();

	private final Core mPlugin;

	public EntityManager(Core core) {
		mPlugin = core;
	}

	public EntityData initializeEntityData(LivingEntity entity, AttackParameters attackParameters) {

		EntityData data = new EntityData(mPlugin, entity, attackParameters);

		//Reset generic attributes
		if (entity.getAttribute(Attribute.GENERIC_ATTACK_DAMAGE) != null) {
			entity.getAttribute(Attribute.GENERIC_ATTACK_DAMAGE).setBaseValue(-30);
		}
		// Armor and toughness are always set to -30, whereas attack damage is reset only when the
		// entity has that attribute.
		entity.getAttribute(Attribute.GENERIC_ARMOR).setBaseValue(-30);
		entity.getAttribute(Attribute.GENERIC_ARMOR_TOUGHNESS).setBaseValue(-30);
		entity.getAttribute(Attribute.GENERIC_KNOCKBACK_RESISTANCE).setBaseValue(1.0);

		// Replaces any earlier data for the same UUID.
		mData.put(entity.getUniqueId(), data);

		return data;
	}

	public Collection<EntityData> getAllData() {
		// A live view of the map, so it reflects later additions and removals.
		return mData.values();
	}

	public EntityData getEntityData(LivingEntity entity) {
		if (entity instanceof Player) {
			return mPlugin.mPlayerManager.getPlayerData(entity.getUniqueId());
		} else {
			if (mData.containsKey(entity.getUniqueId())) {
				return mData.get(entity.getUniqueId());
			} else {
				return null;
			}
		}
	}

	public void removeData(LivingEntity entity) {
		EntityData data = getEntityData(entity);
		if(data != null) {
			data.clearMinions();
		}
		mData.remove(entity.getUniqueId());
	}

}
