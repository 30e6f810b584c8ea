/*
 * Base for repeating background work: runThread registers the instance with the plugin's
 * ThreadManager and starts a daemon thread that calls runTask, sleeps the given number of
 * milliseconds and repeats until cancel sets the volatile flag.
 */
package me.Ralvimex.threads;

import me.Ralvimex.Core;

public abstract class ThreadRunnable {

    private Core mPlugin;
    private long mThreadRate = 60;
    private Thread mThread = null;

    public ThreadRunnable(Core plugin) {
        mPlugin = plugin;
    }

    private volatile boolean mCancelled = false;

    /**
     * Interrupting first wakes a sleeping worker, and the caught InterruptedException sends the
     * loop back to its flag check.
     */
    public void cancel() {
        mThread.interrupt();
        mCancelled = true;
        mPlugin.mThreadManager.removeThread(this);
        mThread = null;
    }

    public void runThread(long millisecondRate) {
        if (!mPlugin.mThreadManager.getThreads().contains(this)) {
            mPlugin.mThreadManager.getThreads().add(this);
            mThreadRate = millisecondRate;
            mThread = new Thread(() -> {
                while (!mCancelled) {
                    try {
                        runTask();
                        Thread.sleep(millisecondRate);
                    } catch (InterruptedException e) {

                    }
                }
            });
            mThread.setDaemon(true);
            mThread.setPriority(Thread.MAX_PRIORITY);
            mThread.start();
        }
    }

    public abstract void runTask();
}
