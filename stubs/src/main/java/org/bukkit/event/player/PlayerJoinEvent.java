// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

/**
 * A player has joined the server. A join message left non-null is broadcast afterwards.
 */
public class PlayerJoinEvent extends PlayerEvent {

    private static final HandlerList HANDLERS = new HandlerList();

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    private String mJoinMessage;

    public PlayerJoinEvent(Player playerJoined, String joinMessage) {
        super(playerJoined);
        mJoinMessage = joinMessage;
    }

    public String getJoinMessage() {
        return mJoinMessage;
    }

    public void setJoinMessage(String joinMessage) {
        mJoinMessage = joinMessage;
    }
}
