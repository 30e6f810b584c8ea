// Stand-in for the LibsDisguises plug-in: only what the plug-in calls.
package me.libraryaddict.disguise.disguisetypes;

/**
 * What an entity is shown as.
 */
public enum DisguiseType {
	PLAYER,
	VILLAGER
}
