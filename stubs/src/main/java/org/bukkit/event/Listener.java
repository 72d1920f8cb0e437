// Stand-in for the 1.8 server API: marks a class holding event handlers.
package org.bukkit.event;

public interface Listener {
}
