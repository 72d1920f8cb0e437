/*
 * Wraps one fixed InventoryBuilder as a screen whose clicks run GUITask actions. The same layout
 * is built once and shown to every player. A click first looks for a task bound to its slot and,
 * only if none exists, for a task bound to the clicked item's display name.
 */
package com.norvitor.desolateplugin.ui.guis;

import com.norvitor.desolateplugin.ui.InventoryBuilder;
import com.norvitor.desolateplugin.ui.tasks.GUITask;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class StaticGUI implements ItemGUI {

    /**
     * Callers fill the layout through getInventoryBuilder before the screen is opened.
     */
    protected InventoryBuilder gui;
    protected Map<Integer,GUITask> slotTasks;
    protected Map<String,GUITask> itemTasks;

    public StaticGUI(String name, int slotCount) {
        gui = new InventoryBuilder(name, slotCount);
        slotTasks = new HashMap<Integer,GUITask>();
        itemTasks = new HashMap<String,GUITask>();
    }

    @Override
    public boolean matches(String name) {
        return gui.getName().equals(name);
    }

    public InventoryBuilder getInventoryBuilder() {
        return gui;
    }

    @Override
    public void loadInventory(Player player) {
        gui.loadInventory(player);
    }

    public void addSlotTask(int slot, GUITask task) {
        slotTasks.put(slot, task);
    }

    /**
     * The key must equal the item's display name exactly, including any colour codes.
     */
    public void addItemTask(String itemName, GUITask task) {
        itemTasks.put(itemName, task);
    }

    @Override
    public void handleClick(Player player, int slot, ItemStack clickedItem) {
        // Clicks at or beyond the builder's size run nothing.
        if (slot >= gui.getMaxSize())
            return;
        // A slot task takes precedence, so an item task for the same item is then not run.
        if (slotTasks.containsKey(slot))
            slotTasks.get(slot).click(player);
        else {
            ItemMeta meta = clickedItem.getItemMeta();
            // Items without meta or a display name run nothing.
            if (meta != null && meta.hasDisplayName()) {
                String item = meta.getDisplayName();
                if (itemTasks.containsKey(item))
                    itemTasks.get(item).click(player);
            }
        }
    }

}
