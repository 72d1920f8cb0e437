// Stand-in for the 1.8 server API: how a player clicked in an inventory.
package org.bukkit.event.inventory;

public enum ClickType {
    LEFT, SHIFT_LEFT, RIGHT, SHIFT_RIGHT, WINDOW_BORDER_LEFT, WINDOW_BORDER_RIGHT, MIDDLE, NUMBER_KEY,
    DOUBLE_CLICK, DROP, CONTROL_DROP, CREATIVE, UNKNOWN
}
