// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.event;

import java.util.ArrayList;
import java.util.List;

/**
 * The shared list an event class keeps. The stand-in's SimplePluginManager does the dispatch, so
 * this only records every list created, one per event class.
 */
public class HandlerList {

    private static final List<HandlerList> ALL = new ArrayList<>();

    public HandlerList() {
        synchronized (ALL) {
            ALL.add(this);
        }
    }

    public static List<HandlerList> getHandlerLists() {
        synchronized (ALL) {
            return new ArrayList<>(ALL);
        }
    }
}
