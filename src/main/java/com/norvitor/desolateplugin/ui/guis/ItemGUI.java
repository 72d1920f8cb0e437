/*
 * Contract for a screen that is found by name, opened for a player and told of item clicks.
 */
package com.norvitor.desolateplugin.ui.guis;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public interface ItemGUI {
    
    boolean matches(String name);
    void loadInventory(Player player);
    void handleClick(Player player, int slot, ItemStack clickedItem);
}
