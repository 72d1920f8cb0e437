// Stand-in for the 1.8 server API: world generator types.
package org.bukkit;

public enum WorldType {
    NORMAL, FLAT
}
