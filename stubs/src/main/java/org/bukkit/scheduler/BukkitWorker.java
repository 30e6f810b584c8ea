// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/** An asynchronous task that is running now, and the thread it runs on. */
public interface BukkitWorker {
	int getTaskId();

	Plugin getOwner();

	Thread getThread();
}
