// Stand-in for CraftBukkit 1.19.2: the scheduler of the stand-in server.
package org.bukkit.craftbukkit.v1_19_R1.scheduler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.scheduler.BukkitWorker;

/**
 * Keeps the tasks and runs the due ones on each tick(), in the order of the tick they are due and then of their
 * ids. A task scheduled during a tick runs on a later tick: a delay of 0 or 1 means the next tick. Asynchronous
 * tasks run on the server thread too, on their tick, and count as active workers while they run.
 */
public class CraftScheduler implements BukkitScheduler {
	private final Map<Integer, CraftTask> mTasks = new LinkedHashMap<>();
	private final List<CraftTask> mRunningAsync = new ArrayList<>();
	private int mNextId = 1;
	private long mCurrentTick = 0;

	/** One server tick: advances the tick count and runs every task due by then. */
	public void tick() {
		mCurrentTick++;
		List<CraftTask> due = new ArrayList<>();
		for (CraftTask task : mTasks.values()) {
			if (task.getNextRun() <= mCurrentTick) {
				due.add(task);
			}
		}
		due.sort(Comparator.comparingLong(CraftTask::getNextRun).thenComparingInt(CraftTask::getTaskId));
		for (CraftTask task : due) {
			if (task.isCancelled()) {
				continue;
			}
			if (!task.isSync()) {
				mRunningAsync.add(task);
			}
			try {
				task.getTask().run();
			} catch (Throwable ex) {
				// This is printed to standard error, whereas the server logs it through the owning
				// plug-in's logger.
				System.err.println("Task #" + task.getTaskId() + " for " + task.getOwner() + " generated an exception");
				ex.printStackTrace();
			} finally {
				mRunningAsync.remove(task);
			}
			if (task.isCancelled()) {
				continue;
			}
			if (task.getPeriod() > 0) {
				task.setNextRun(mCurrentTick + task.getPeriod());
			} else {
				task.markDone();
				mTasks.remove(task.getTaskId());
			}
		}
	}

	/** The number of ticks run so far. */
	public long getCurrentTick() {
		return mCurrentTick;
	}

	private CraftTask schedule(Plugin plugin, Runnable runnable, boolean sync, long delay, long period) {
		if (plugin == null) {
			throw new IllegalArgumentException("Plugin cannot be null");
		}
		if (runnable == null) {
			throw new IllegalArgumentException("Task cannot be null");
		}
		if (!plugin.isEnabled()) {
			throw new IllegalPluginAccessException("Plugin attempted to register task while disabled");
		}
		if (delay < 0) {
			delay = 0;
		}
		if (period == 0) {
			period = 1;
		} else if (period < 0) {
			period = -1;
		}
		CraftTask task = new CraftTask(this, mNextId++, plugin, runnable, sync, mCurrentTick + delay, period);
		mTasks.put(task.getTaskId(), task);
		return task;
	}

	@Override
	public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
		return schedule(plugin, task, true, delay, period).getTaskId();
	}

	@Override
	public void cancelTask(int taskId) {
		CraftTask task = mTasks.remove(taskId);
		if (task != null) {
			task.markCancelled();
		}
	}

	@Override
	public void cancelTasks(Plugin plugin) {
		for (CraftTask task : new ArrayList<>(mTasks.values())) {
			if (task.getOwner() == plugin) {
				cancelTask(task.getTaskId());
			}
		}
	}

	@Override
	public List<BukkitWorker> getActiveWorkers() {
		return new ArrayList<>(mRunningAsync);
	}

	@Override
	public List<BukkitTask> getPendingTasks() {
		List<BukkitTask> pending = new ArrayList<>();
		for (CraftTask task : mTasks.values()) {
			if (!task.isDone()) {
				pending.add(task);
			}
		}
		return pending;
	}

	@Override
	public BukkitTask runTask(Plugin plugin, Runnable task) {
		return schedule(plugin, task, true, 0, -1);
	}

	@Override
	public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
		return schedule(plugin, task, false, 0, -1);
	}

	@Override
	public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
		return schedule(plugin, task, true, delay, -1);
	}

	@Override
	public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
		return schedule(plugin, task, true, delay, period);
	}
}
