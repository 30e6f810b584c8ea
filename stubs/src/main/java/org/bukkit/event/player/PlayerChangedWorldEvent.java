// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.event.player;

import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

/**
 * A player has moved to another world.
 */
public class PlayerChangedWorldEvent extends PlayerEvent {

    private static final HandlerList HANDLERS = new HandlerList();

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    private final World mFrom;

    public PlayerChangedWorldEvent(Player player, World from) {
        super(player);
        // Never read here; Paper has getFrom.
        mFrom = from;
    }
}
