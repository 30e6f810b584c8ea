// Stand-in for CraftBukkit 1.19.2: a task of the stand-in scheduler.
package org.bukkit.craftbukkit.v1_19_R1.scheduler;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.scheduler.BukkitWorker;

/** One scheduled task: its code, owner, the tick it runs next, and its period (negative: runs once). */
class CraftTask implements BukkitTask, BukkitWorker {
	private final CraftScheduler mScheduler;
	private final int mId;
	private final Plugin mOwner;
	private final Runnable mTask;
	private final boolean mSync;
	private final long mPeriod;
	private long mNextRun;
	private boolean mCancelled;
	private boolean mDone;

	CraftTask(CraftScheduler scheduler, int id, Plugin owner, Runnable task, boolean sync, long nextRun, long period) {
		mScheduler = scheduler;
		mId = id;
		mOwner = owner;
		mTask = task;
		mSync = sync;
		mNextRun = nextRun;
		mPeriod = period;
	}

	@Override
	public int getTaskId() {
		return mId;
	}

	@Override
	public Plugin getOwner() {
		return mOwner;
	}

	@Override
	public boolean isSync() {
		return mSync;
	}

	@Override
	public boolean isCancelled() {
		return mCancelled;
	}

	@Override
	public void cancel() {
		mScheduler.cancelTask(mId);
	}

	@Override
	public Thread getThread() {
		// Gives whatever thread calls this method, not a thread that runs the task as Bukkit's
		// workers do; the tasks here run inside tick() on the caller's thread.
		return Thread.currentThread();
	}

	Runnable getTask() {
		return mTask;
	}

	long getPeriod() {
		return mPeriod;
	}

	long getNextRun() {
		return mNextRun;
	}

	void setNextRun(long nextRun) {
		mNextRun = nextRun;
	}

	void markCancelled() {
		mCancelled = true;
	}

	boolean isDone() {
		return mDone || mCancelled;
	}

	void markDone() {
		mDone = true;
	}

	@Override
	public String toString() {
		return "CraftTask{id=" + mId + ", owner=" + (mOwner == null ? null : mOwner.getName()) + ", sync=" + mSync
			+ ", period=" + mPeriod + ", nextRun=" + mNextRun + "}";
	}
}
