// Stand-in for the 1.8 server API: the base of every event.
package org.bukkit.event;

public abstract class Event {
    public Event() {
    }
}
