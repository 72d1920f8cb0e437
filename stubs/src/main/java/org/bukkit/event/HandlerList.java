// Stand-in for the 1.8 server API: the handler list each event class holds in one static field
// (here the plugin manager finds handlers itself, so the list holds nothing).
package org.bukkit.event;

public class HandlerList {
}
