/*
 * Routes inventory clicks, at HIGHEST priority, to the ItemGUI whose name matches the clicked
 * inventory's title. Once a screen matches, every click in it is cancelled, so players can't move,
 * drop or take its items. Only clicks on a real item with metadata in the top inventory are also
 * passed to the screen's handleClick.
 */
package com.norvitor.desolateplugin.ui;

import com.norvitor.desolateplugin.DesolateMain;
import com.norvitor.desolateplugin.ui.guis.ItemGUI;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;

public class GUIListener implements Listener {

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInventoryClickEvent(InventoryClickEvent event) {
        DesolateMain plugin = DesolateMain.getInstance();
        GUIHandler guiHandler = plugin.getGUIHandler();
        // A null result means the inventory is not a registered screen, and the event is left
        // untouched.
        ItemGUI gui = guiHandler.getGUI(event.getInventory().getName());
        if (gui != null) {
            InventoryAction ac = event.getAction();
            // prevent drop inventory
            if (ac.equals(InventoryAction.MOVE_TO_OTHER_INVENTORY) ||
                    ac.equals(InventoryAction.DROP_ALL_SLOT) ||
                    ac.equals(InventoryAction.DROP_ONE_SLOT)) {
                // Shift-clicks and slot drops are cancelled outright and never reach the screen.
                event.setCancelled(true);
            } else if (ac.equals(InventoryAction.DROP_ALL_CURSOR) ||
                    ac.equals(InventoryAction.DROP_ONE_CURSOR)) {
                event.setCancelled(true);
                // prevent cursor drop
            } else if (event.getCurrentItem() != null &&
                    event.getRawSlot() < event.getInventory().getSize() &&
                    event.getCurrentItem().getType() != Material.AIR &&
                    event.getCurrentItem().getItemMeta() != null) {
                Player player = (Player) event.getWhoClicked();
                event.setCancelled(true);
                // The raw-slot check counts the top inventory first, so with a 27-slot screen raw
                // slot 30 is in the player's own inventory and is not passed on. getSlot, passed
                // here, is the slot within the clicked inventory.
                gui.handleClick(player, event.getSlot(), event.getCurrentItem());
            } else {
                // Empty slots, air and clicks in the lower inventory are still cancelled.
                event.setCancelled(true);
            }
        }
    }
}
