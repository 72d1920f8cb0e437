// Stand-in for the 1.8 server API: a player takes the result out of a crafting grid.
package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;

public class CraftItemEvent extends InventoryClickEvent {
    public CraftItemEvent(InventoryView what, InventoryType.SlotType type, int slot, ClickType click, InventoryAction action) {
        super(what, type, slot, click, action);
    }
}
