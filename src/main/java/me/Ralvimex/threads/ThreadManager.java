/*
 * Keeps the plugin's list of registered ThreadRunnable workers; removeThread does not remove at
 * once but schedules the removal as a task on the main server thread.
 */
package me.Ralvimex.threads;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Core;

import org.bukkit.Bukkit;

public class ThreadManager {

    private Core mPlugin;

    private List<ThreadRunnable> mThreads = new ArrayList<>();

    public ThreadManager(Core plugin) {
        mPlugin = plugin;
    }

    public List<ThreadRunnable> getThreads() {
        return mThreads;
    }

    public void removeThread(ThreadRunnable thread) {
        Bukkit.getScheduler().runTask(mPlugin, () -> mThreads.remove(thread));
    }

}
