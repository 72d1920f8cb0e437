/*
 * Collects icon items by slot number and later turns them into a titled Bukkit inventory. The
 * addItem overloads fill in defaults and all end in addItem(ItemStack, int), which stages the item
 * in the icons map. loadInventory then creates a fresh inventory, copies the icons into it and
 * opens it for a player. The last inventory it built is kept so that clear can empty it.
 */
package com.norvitor.desolateplugin.ui;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class InventoryBuilder {

    /**
     * Title of the built inventory; StaticGUI.matches compares clicked titles against it.
     */
    private String name;
    /**
     * Inventory size, grown in steps of 9 (one row) when items go past it.
     */
    private int slots;
    /**
     * Staged items keyed by slot; adding to an occupied slot is refused rather than overwriting
     * it.
     */
    private Map<Integer,ItemStack> icons;
    /**
     * Last inventory built by loadInventory; null before the first call.
     */
    private Inventory inventory;

    public InventoryBuilder(String name, int slots) {
        icons = new HashMap<Integer,ItemStack>();
        this.name = name;
        this.slots = slots;
    }

    public InventoryBuilder(String name, int slots, List<ItemStack> items) {
        this(name, slots);
        // Fills slots from 0 in list order and stops at the size, so extra items are dropped: size
        // 9 with 12 items keeps the first 9.
        int slot = 0;
        for (ItemStack i : items) {
            icons.put(slot, i);
            slot += 1;
            if (slot >= slots)
                break;
        }
    }

    public String getName() {
        return name;
    }

    public boolean addItem(ItemStack item) {
        // Uses the item count as the next slot, which is only free when items sit contiguously
        // from 0. With items at slots 0 and 2, the count is 2, slot 2 is taken, and the add
        // returns false.
        return addItem(item, icons.size());
    }

    public boolean addItem(ItemStack item, String singleLine) {
        List<String> lore = new LinkedList<String>();
        lore.add(singleLine);
        return addItem(item, lore);
    }

    public boolean addItem(ItemStack item, List<String> lore) {
        // Sets the lore on the given stack's meta in place, so the caller's ItemStack is changed.
        ItemMeta meta = item.getItemMeta();
        meta.setLore(lore);
        item.setItemMeta(meta);
        return addItem(item, icons.size());
    }

    public boolean addItem(ItemStack item, int slot) {
        if (!icons.containsKey(slot)) {
            icons.put(slot, item);
            // Grows by one row per add: size 9 with slot 12 becomes 18.
            if (slot >= slots)
                slots += 9;
            return true;
        }
        return false;
    }

    public boolean addItem(Material mat, String name, String singleLine) {
        return addItem(mat, name, singleLine, icons.size());
    }

    public boolean addItem(Material mat, String name, String singleLine, int slot) {
        // Defaults to amount 1 and durability 0.
        return addItem(mat, name, singleLine, slot, 1, (short)0);
    }

    public boolean addItem(Material mat, String name, String singleLine, int amount, short durability) {
        return addItem(mat, name, singleLine, icons.size(), amount, durability);
    }

    public boolean addItem(Material mat, String name, String singleLine, int slot, int amount, short durability) {
        List<String> description = new LinkedList<String>();
        description.add(singleLine);
        return addItem(mat, name, description, slot, amount, durability);
    }

    public boolean addItem(Material mat, String name, List<String> description) {
        return addItem(mat, name, description, icons.size(), 1);
    }

    public boolean addItem(Material mat, String name, List<String> description, int slot) {
        return addItem(mat, name, description, slot, 1);
    }

    public boolean addItem(Material mat, String name, List<String> description, int slot, int amount) {
        return addItem(mat, name, description, slot, amount, (short)0);
    }

    public boolean addItem(Material mat, String name, List<String> description, int amount, short durability) {
        return addItem(mat, name, description, icons.size(), amount, durability);
    }

    public boolean addItem(Material mat, String name, List<String> description, int slot, int amount, short durability) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        item.setAmount(amount);
        item.setDurability(durability);
        meta.setDisplayName(name);
        meta.setLore(description);
        item.setItemMeta(meta);
        return addItem(item, slot);
    }

    public void clear() {
        // Also empties the last built inventory, which a player may still have open.
        if (inventory != null)
            inventory.clear();
        icons.clear();
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSlots(int slots) {
        // loadInventory may still enlarge a size set here.
        this.slots = slots;
    }

    public void loadInventory(Player player) {
        // Raises the size in rows of 9 until it holds the item count: 20 icons with size 9 grows
        // 9→18→27. The check counts items, not the highest slot number.
        while (icons.size() > slots)
            slots += 9;
        // Creates a new inventory on each call, with the player as holder; Bukkit expects chest
        // sizes in multiples of 9.
        inventory = Bukkit.getServer().createInventory(player, slots, name);
        for (int slot : icons.keySet()) {
            inventory.setItem(slot, icons.get(slot));
        }
        player.openInventory(inventory);
    }

    public boolean isEmpty() {
        return icons.isEmpty();
    }

    public int getSize() {
        // Counts staged items, not slots.
        return icons.size();
    }

    public int getMaxSize() {
        return slots;
    }
}
