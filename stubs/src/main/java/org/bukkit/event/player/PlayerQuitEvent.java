// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

/**
 * A player leaves the server. A quit message left non-null is broadcast afterwards.
 */
public class PlayerQuitEvent extends PlayerEvent {

    private static final HandlerList HANDLERS = new HandlerList();

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    private String mQuitMessage;

    public PlayerQuitEvent(Player who, String quitMessage) {
        super(who);
        mQuitMessage = quitMessage;
    }

    public String getQuitMessage() {
        return mQuitMessage;
    }

    public void setQuitMessage(String quitMessage) {
        mQuitMessage = quitMessage;
    }
}
