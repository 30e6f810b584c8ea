// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/** A Runnable that schedules itself once and can cancel itself. */
public abstract class BukkitRunnable implements Runnable {
	private BukkitTask task;

	/** Cancels the task; throws IllegalStateException if it was never scheduled. */
	public synchronized void cancel() throws IllegalStateException {
		Bukkit.getScheduler().cancelTask(getTaskId());
	}

	/** Whether the task was cancelled; throws IllegalStateException if it was never scheduled. */
	public synchronized boolean isCancelled() throws IllegalStateException {
		checkScheduled();
		return task.isCancelled();
	}

	public synchronized BukkitTask runTaskLater(Plugin plugin, long delay) {
		checkNotYetScheduled();
		return setupTask(Bukkit.getScheduler().runTaskLater(plugin, this, delay));
	}

	public synchronized BukkitTask runTaskTimer(Plugin plugin, long delay, long period) {
		checkNotYetScheduled();
		return setupTask(Bukkit.getScheduler().runTaskTimer(plugin, this, delay, period));
	}

	/** The scheduler's id for this task; throws IllegalStateException if it was never scheduled. */
	public synchronized int getTaskId() throws IllegalStateException {
		checkScheduled();
		return task.getTaskId();
	}

	private void checkScheduled() {
		if (task == null) {
			throw new IllegalStateException("Not scheduled yet");
		}
	}

	private void checkNotYetScheduled() {
		if (task != null) {
			throw new IllegalStateException("Already scheduled as " + task.getTaskId());
		}
	}

	private BukkitTask setupTask(BukkitTask newTask) {
		this.task = newTask;
		return newTask;
	}
}
