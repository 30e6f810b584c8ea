// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.loot;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.HumanEntity;

/** Where and for whom loot is made. */
public final class LootContext {
	private final Location mLocation;
	private final float mLuck;
	private final Entity mLootedEntity;
	private final HumanEntity mKiller;

	private LootContext(Location location, float luck, Entity lootedEntity, HumanEntity killer) {
		mLocation = location;
		mLuck = luck;
		mLootedEntity = lootedEntity;
		mKiller = killer;
	}

	public Location getLocation() {
		return mLocation;
	}

	/** Builds a LootContext. */
	public static class Builder {
		private final Location mLocation;
		/**
		 * No luck setter here, unlike Bukkit's builder, so built contexts always carry luck 0.
		 */
		private float mLuck;
		private Entity mLootedEntity;
		private HumanEntity mKiller;

		public Builder(Location location) {
			mLocation = location;
		}

		public Builder lootedEntity(Entity entity) {
			mLootedEntity = entity;
			return this;
		}

		public Builder killer(HumanEntity killer) {
			mKiller = killer;
			return this;
		}

		public LootContext build() {
			return new LootContext(mLocation, mLuck, mLootedEntity, mKiller);
		}
	}
}
