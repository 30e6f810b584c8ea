// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.event.player;

import java.util.Set;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

/**
 * A player sends a chat line; the recipients get it formatted with the format string.
 */
public class AsyncPlayerChatEvent extends PlayerEvent implements Cancellable {

    private static final HandlerList HANDLERS = new HandlerList();

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    private boolean mCancelled;

    @Override
    public boolean isCancelled() {
        return mCancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        mCancelled = cancel;
    }

    private String mMessage;
    /**
     * The format stays the Bukkit default here, because there is no setFormat as Bukkit has.
     */
    private String mFormat = "<%1$s> %2$s";
    private final Set<Player> mRecipients;

    public AsyncPlayerChatEvent(boolean async, Player who, String message, Set<Player> players) {
        super(who, async);
        mMessage = message;
        mRecipients = players;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getFormat() {
        return mFormat;
    }

    public Set<Player> getRecipients() {
        return mRecipients;
    }
}
