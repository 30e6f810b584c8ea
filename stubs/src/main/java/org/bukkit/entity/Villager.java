// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.entity;

import org.bukkit.inventory.Merchant;

/** A villager. */
public interface Villager extends Ageable, Merchant {
	void setProfession(Profession profession);

	void setVillagerType(Type type);

	/** A villager's trade. */
	enum Profession {
		NONE, ARMORER, BUTCHER, CARTOGRAPHER, CLERIC, FARMER, FISHERMAN, FLETCHER, LEATHERWORKER, LIBRARIAN, MASON,
		NITWIT, SHEPHERD, TOOLSMITH, WEAPONSMITH
	}

	/** A villager's biome look. */
	enum Type {
		DESERT, JUNGLE, PLAINS, SAVANNA, SNOW, SWAMP, TAIGA
	}
}
