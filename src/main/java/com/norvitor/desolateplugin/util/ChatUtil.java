/*
 * Converts '&'-prefixed colour codes into Bukkit's own colour code form.
 */
package com.norvitor.desolateplugin.util;

import org.bukkit.ChatColor;

public class ChatUtil {
    public static String readColor(String input) {
        return ChatColor.translateAlternateColorCodes('&', input);
    }
}
