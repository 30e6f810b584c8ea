// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.event;

/**
 * Base of every event. Each concrete event keeps its own static HandlerList and returns it.
 */
public abstract class Event {

    /**
     * Not exposed here; Bukkit has isAsynchronous().
     */
    private final boolean mAsync;

    public Event() {
        this(false);
    }

    public Event(boolean isAsync) {
        mAsync = isAsync;
    }

    public String getEventName() {
        return getClass().getSimpleName();
    }

    public abstract HandlerList getHandlers();

    /**
     * Whether an action the event stands for goes ahead.
     */
    public enum Result {
        DENY,
        DEFAULT,
        ALLOW
    }
}
