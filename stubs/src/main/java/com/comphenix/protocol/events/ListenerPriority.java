// Stand-in for the ProtocolLib API: order in which packet listeners run (LOWEST first).
package com.comphenix.protocol.events;

public enum ListenerPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
