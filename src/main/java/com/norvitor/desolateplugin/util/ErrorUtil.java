package com.norvitor.desolateplugin.util;

import org.bukkit.Bukkit;

public class ErrorUtil {
    /**
     * Logs the message to the server console at SEVERE level.
     */
    public static void error(String message) {
        Bukkit.getLogger().severe("[DesolatePlugin] " + message);
    }
}
