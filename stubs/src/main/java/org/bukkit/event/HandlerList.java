// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.event;

/**
 * The list an event class shares with the handlers of its type. The stand-in's
 * SimplePluginManager keeps the handlers and uses this object only to tell the lists apart: an
 * event reaches the handlers registered for classes whose getHandlerList() returns the same list.
 */
public class HandlerList {

    public HandlerList() {
    }
}
