// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.event;

public interface Cancellable {

    boolean isCancelled();

    void setCancelled(boolean cancel);
}
