/*
 * Gives listeners a player and a new, empty, mutable stat map created for each event. Every
 * getStats call returns that same map, so entries put in by one listener are visible to anyone who
 * reads it later.
 */
package me.Ralvimex.events;

import java.util.HashMap;
import java.util.Map;

import me.Ralvimex.items.Stat;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class StatsCalculatedEvent extends Event {

    private static final HandlerList handlers = new HandlerList();

    private final Player mPlayer;
    private Map<Stat, Double> mStats;

    public StatsCalculatedEvent(Player player) {
        this.mPlayer = player;
        this.mStats = new HashMap<>();
    }

    public Player getPlayer() {
        return this.mPlayer;
    }

    public Map<Stat, Double> getStats() {
        return mStats;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

}
