/*
 * A single-method callback that receives the Player who triggered it.
 */
package com.norvitor.desolateplugin.ui.tasks;

import org.bukkit.entity.Player;

public interface GUITask {
    void click(Player player);
}
