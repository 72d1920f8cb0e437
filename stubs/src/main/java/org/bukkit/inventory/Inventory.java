// Stand-in for the 1.8 server API: an inventory (chest, menu, player, ...) holding item stacks in slots.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;

public class Inventory {
    private static final int MAX_STACK = 64;

    private final InventoryHolder holder;
    private final InventoryType type;
    private final String title;
    private final ItemStack[] contents;

    /**
     * Unlike the server, this does not check that a chest size is a multiple of 9.
     */
    public Inventory(InventoryHolder holder, int size, String title) {
        this(holder, InventoryType.CHEST, size, title == null ? "Chest" : title);
    }

    public Inventory(InventoryHolder holder, InventoryType type, String title) {
        this(holder, type, defaultSize(type), title == null ? defaultTitle(type) : title);
    }

    private Inventory(InventoryHolder holder, InventoryType type, int size, String title) {
        this.holder = holder;
        this.type = type;
        this.title = title;
        this.contents = new ItemStack[size];
    }

    public int getSize() {
        return contents.length;
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    public String getName() {
        return title;
    }

    public String getTitle() {
        return title;
    }

    public InventoryType getType() {
        return type;
    }

    /** The stack in the slot (the live stack: changing it changes the inventory), or null when empty. */
    public ItemStack getItem(int index) {
        return contents[index];
    }

    /** Puts a copy of the stack in the slot; null or air empties it. */
    public void setItem(int index, ItemStack item) {
        contents[index] = isEmpty(item) ? null : item.clone();
    }

    /**
     * Null entries are skipped here, where the server throws IllegalArgumentException for them.
     */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        int size = getSize();
        for (int i = 0; i < items.length; i++) {
            ItemStack item = items[i];
            if (isEmpty(item)) {
                continue;
            }
            int remaining = item.getAmount();
            int max = Math.min(item.getMaxStackSize(), MAX_STACK);
            for (int slot = 0; slot < size && remaining > 0; slot++) {
                ItemStack s = getItem(slot);
                if (s != null && s.getAmount() < max && s.isSimilar(item)) {
                    int take = Math.min(max - s.getAmount(), remaining);
                    s.setAmount(s.getAmount() + take);
                    remaining -= take;
                }
            }
            for (int slot = 0; slot < size && remaining > 0; slot++) {
                if (getItem(slot) == null) {
                    ItemStack put = item.clone();
                    put.setAmount(Math.min(max, remaining));
                    setItem(slot, put);
                    remaining -= put.getAmount();
                }
            }
            if (remaining > 0) {
                ItemStack left = item.clone();
                left.setAmount(remaining);
                leftover.put(i, left);
            }
        }
        return leftover;
    }

    /** The slots' stacks in order (live stacks, null for empty slots) in a new array. */
    public ItemStack[] getContents() {
        ItemStack[] out = new ItemStack[getSize()];
        for (int i = 0; i < out.length; i++) {
            out[i] = getItem(i);
        }
        return out;
    }

    /** True when some slot holds an equal stack (same amount too). */
    public boolean contains(ItemStack item) {
        return first(item) >= 0;
    }

    public int first(Material material) {
        for (int i = 0; i < getSize(); i++) {
            ItemStack s = getItem(i);
            if (s != null && s.getType() == material) {
                return i;
            }
        }
        return -1;
    }

    public int first(ItemStack item) {
        if (item == null) {
            return -1;
        }
        for (int i = 0; i < getSize(); i++) {
            if (item.equals(getItem(i))) {
                return i;
            }
        }
        return -1;
    }

    public int firstEmpty() {
        for (int i = 0; i < getSize(); i++) {
            if (getItem(i) == null) {
                return i;
            }
        }
        return -1;
    }

    public void clear() {
        for (int i = 0; i < getSize(); i++) {
            setItem(i, null);
        }
    }

    @Override
    public String toString() {
        return "Inventory{" + type + ", \"" + title + "\", size=" + getSize() + "}";
    }

    static boolean isEmpty(ItemStack item) {
        return item == null || item.getType() == Material.AIR;
    }

    private static int defaultSize(InventoryType type) {
        switch (type.name()) {
            case "CHEST":
            case "ENDER_CHEST":
                return 27;
            case "PLAYER":
                return 36;
            case "WORKBENCH":
                return 10;
            case "CRAFTING":
            case "HOPPER":
                return 5;
            case "BREWING":
                return 4;
            case "FURNACE":
            case "ANVIL":
            case "MERCHANT":
                return 3;
            case "ENCHANTING":
                return 2;
            case "BEACON":
                return 1;
            default:
                return 9;
        }
    }

    private static String defaultTitle(InventoryType type) {
        switch (type.name()) {
            case "CRAFTING":
                return "container.crafting";
            case "PLAYER":
                return "container.inventory";
            default:
                // Titles other than these two come from the enum name, so some differ from the
                // server's defaults: there a hopper is titled Item Hopper.
                String n = type.name().replace('_', ' ').toLowerCase();
                return Character.toUpperCase(n.charAt(0)) + n.substring(1);
        }
    }
}
