package me.Ralvimex.events;

import java.util.HashMap;
import java.util.Map;

import me.Ralvimex.items.Stat;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Called while a player's stats are recalculated; the stats listeners put in the map are added to
 * the player's totals.
 */
public class CalculateStatsEvent extends Event {

    private static final HandlerList handlers = new HandlerList();

    private final Player mPlayer;
    /**
     * A new empty map per event; with no listeners nothing is added.
     */
    private final Map<Stat, Double> mStats = new HashMap<>();

    public CalculateStatsEvent(Player player) {
        mPlayer = player;
    }

    public Player getPlayer() {
        return mPlayer;
    }

    /**
     * The stats to add. put replaces what an earlier listener gave the same stat, so listeners
     * that add up should read the value first.
     */
    public Map<Stat, Double> getStats() {
        // Example: to add 5 to a stat another listener set to 3, store 8, as
        // getStats().merge(stat, 5.0, Double::sum) does.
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
