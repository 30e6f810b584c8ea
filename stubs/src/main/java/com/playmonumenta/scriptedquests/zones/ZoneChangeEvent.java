// Stand-in for the ScriptedQuests plug-in: only what the plug-in calls.
package com.playmonumenta.scriptedquests.zones;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * A player moved from one zone of a layer to another; either may be null (outside all zones).
 */
public class ZoneChangeEvent extends Event {
	private static final HandlerList HANDLERS = new HandlerList();

	private final Player mPlayer;
	private final String mLayer;
	private final Zone mFromZone;
	private final Zone mToZone;

	public ZoneChangeEvent(Player player, String layer, Zone fromZone, Zone toZone) {
		mPlayer = player;
		mLayer = layer;
		mFromZone = fromZone;
		mToZone = toZone;
	}

	public Player getPlayer() {
		return mPlayer;
	}

	public Zone getFromZone() {
		return mFromZone;
	}

	public Zone getToZone() {
		return mToZone;
	}

	@Override
	public HandlerList getHandlers() {
		return HANDLERS;
	}

	public static HandlerList getHandlerList() {
		return HANDLERS;
	}
}
