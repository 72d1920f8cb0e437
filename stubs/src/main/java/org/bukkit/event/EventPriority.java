// Stand-in for the 1.8 server API: handler order, LOWEST runs first, MONITOR last.
package org.bukkit.event;

public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
