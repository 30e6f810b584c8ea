// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.inventory;

/** The slots an entity wears or holds items in. */
public enum EquipmentSlot {
	HAND, OFF_HAND, FEET, LEGS, CHEST, HEAD
}
