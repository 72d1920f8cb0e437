// Stand-in for the 1.8 server API: a handle on a scheduled task.
package org.bukkit.scheduler;

public class BukkitTask {
}
