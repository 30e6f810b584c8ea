// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.boss;

/** Extra effects a boss bar can have on its viewers. */
public enum BarFlag {
	DARKEN_SKY, PLAY_BOSS_MUSIC, CREATE_FOG
}
