// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/** A task the scheduler holds. */
public interface BukkitTask {
	int getTaskId();

	Plugin getOwner();

	boolean isSync();

	boolean isCancelled();

	void cancel();
}
