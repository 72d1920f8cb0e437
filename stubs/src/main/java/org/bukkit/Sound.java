// Stand-in for the 1.8 server API: sounds played to players.
package org.bukkit;

public enum Sound {
    CHEST_OPEN, CHEST_CLOSE, SUCCESSFUL_HIT
}
