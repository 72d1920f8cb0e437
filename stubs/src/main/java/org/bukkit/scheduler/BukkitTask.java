// Stand-in for the 1.8 server API: a handle on a scheduled task.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public class BukkitTask {
    private final BukkitScheduler scheduler;
    private final int taskId;
    private final Plugin owner;
    private final boolean sync;

    // stand-in
    public BukkitTask(BukkitScheduler scheduler, int taskId, Plugin owner, boolean sync) {
        this.scheduler = scheduler;
        this.taskId = taskId;
        this.owner = owner;
        this.sync = sync;
    }

    public int getTaskId() {
        return taskId;
    }

    public Plugin getOwner() {
        return owner;
    }

    public boolean isSync() {
        return sync;
    }

    public void cancel() {
        scheduler.cancelTask(taskId);
    }
}
