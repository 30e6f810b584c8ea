/*
 * Tells listeners that a player has moved from one world to another, holding the player and both
 * worlds as given. There are no setters and no cancel flag, so listeners can only observe the
 * move.
 */
package me.Ralvimex.events;

import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class PlayerExitWorldEvent extends Event {

    private static final HandlerList handlers = new HandlerList();

    private final Player mPlayer;
    /**
     * Neither world is checked, so equal or null values are kept as given.
     */
    private World mOldWorld;
    private World mNewWorld;

    public PlayerExitWorldEvent(Player player, World oldWorld, World newWorld) {
        this.mPlayer = player;
        this.mOldWorld = oldWorld;
        this.mNewWorld = newWorld;
    }

    public Player getPlayer() {
        return this.mPlayer;
    }

    public World getOldWorld() {
        return this.mOldWorld;
    }

    public World getNewWorld() {
        return this.mNewWorld;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

}
