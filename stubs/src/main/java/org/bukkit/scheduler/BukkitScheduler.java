// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.scheduler;

import java.util.List;
import org.bukkit.plugin.Plugin;

/** Runs code on later server ticks. Delays and periods are in ticks. */
public interface BukkitScheduler {
	int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period);

	void cancelTask(int taskId);

	void cancelTasks(Plugin plugin);

	List<BukkitWorker> getActiveWorkers();

	List<BukkitTask> getPendingTasks();

	BukkitTask runTask(Plugin plugin, Runnable task);

	BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task);

	BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay);

	BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period);
}
