// Stand-in for the 1.8 server API: the task scheduler; sync tasks run only when tick(n) is called.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import org.bukkit.plugin.Plugin;
import standin.Host;

public class BukkitScheduler {
    private static final class Task {
        final int id;
        final Plugin plugin;
        final Runnable runnable;
        final long period;
        long due;

        Task(int id, Plugin plugin, Runnable runnable, long due, long period) {
            this.id = id;
            this.plugin = plugin;
            this.runnable = runnable;
            this.due = due;
            this.period = period;
        }
    }

    private final List<Task> tasks = new ArrayList<>();
    private final List<Thread> asyncThreads = new ArrayList<>();
    private long currentTick;
    private int nextId = 1;

    public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, -1);
    }

    public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, Math.max(1, period));
    }

    public BukkitTask runTask(Plugin plugin, Runnable task) {
        schedule(plugin, task, 0, -1);
        return new BukkitTask();
    }

    /** Starts the task on its own thread at once; the next tick waits for it to finish. */
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        int id;
        synchronized (this) {
            id = nextId++;
        }
        Thread t = new Thread(() -> runSafely(plugin, task), "async-task-" + id);
        synchronized (asyncThreads) {
            asyncThreads.add(t);
        }
        t.start();
        return new BukkitTask();
    }

    public synchronized void cancelTask(int taskId) {
        tasks.removeIf(t -> t.id == taskId);
    }

    public synchronized void cancelTasks(Plugin plugin) {
        tasks.removeIf(t -> t.plugin == plugin);
    }

    private synchronized int schedule(Plugin plugin, Runnable task, long delay, long period) {
        int id = nextId++;
        tasks.add(new Task(id, plugin, task, currentTick + Math.max(1, delay), period));
        return id;
    }

    private static void runSafely(Plugin plugin, Runnable task) {
        try {
            task.run();
        } catch (Throwable t) {
            Host.error("Task of " + (plugin == null ? "?" : plugin.getName()) + " threw an exception", t);
        }
    }

    // stand-in
    /**
     * Advances n ticks. Each tick runs the tasks that are due, earliest first (then by id);
     * repeating tasks are put back one period later. Before returning, each tick waits for the
     * async tasks started so far.
     */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            List<Task> due = new ArrayList<>();
            synchronized (this) {
                currentTick++;
                for (Task t : tasks) {
                    if (t.due <= currentTick) {
                        due.add(t);
                    }
                }
                due.sort(Comparator.<Task>comparingLong(t -> t.due).thenComparingInt(t -> t.id));
            }
            for (Task t : due) {
                synchronized (this) {
                    if (!tasks.contains(t)) {
                        continue; // cancelled by an earlier task of this tick
                    }
                    if (t.period > 0) {
                        t.due = currentTick + t.period;
                    } else {
                        tasks.remove(t);
                    }
                }
                runSafely(t.plugin, t.runnable);
            }
            awaitAsync();
        }
    }

    /** Waits until every async task (including ones started by async tasks) has finished. */
    public void awaitAsync() {
        while (true) {
            Thread t;
            synchronized (asyncThreads) {
                if (asyncThreads.isEmpty()) {
                    return;
                }
                t = asyncThreads.remove(0);
            }
            try {
                t.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
