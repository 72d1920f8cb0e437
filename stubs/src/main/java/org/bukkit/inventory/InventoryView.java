// Stand-in for the 1.8 server API: an open window: the top inventory above the player's own, with raw slot numbers across both.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

public class InventoryView {
    private final Inventory top;
    private final Inventory bottom;
    private final HumanEntity player;
    private ItemStack cursor;

    public InventoryView(Inventory top, Inventory bottom, HumanEntity player) {
        this.top = top;
        this.bottom = bottom;
        this.player = player;
    }

    public Inventory getTopInventory() {
        return top;
    }

    public Inventory getBottomInventory() {
        return bottom;
    }

    public HumanEntity getPlayer() {
        return player;
    }

    public InventoryType getType() {
        return top.getType();
    }

    public String getTitle() {
        return top.getTitle();
    }

    /**
     * The slot inside its own inventory. Past the top: the main slots 9-35 come first, then the
     * hotbar 0-8; in the player's own (crafting) view raw 5-8 are helmet to boots (slots 39-36).
     */
    public int convertSlot(int rawSlot) {
        int topSize = top.getSize();
        if (rawSlot < topSize) {
            return rawSlot;
        }
        if (isOwnView()) {
            if (rawSlot < 9) {
                return 39 - (rawSlot - 5);
            }
            return rawSlot < 36 ? rawSlot : rawSlot - 36;
        }
        int s = rawSlot - topSize;
        return s < 27 ? s + 9 : s - 27;
    }

    /** The item in the raw slot; an empty slot is air, never null, as on the server. */
    public ItemStack getItem(int rawSlot) {
        if (rawSlot < 0) {
            return null;
        }
        ItemStack item = rawSlot < top.getSize() ? top.getItem(rawSlot) : bottom.getItem(convertSlot(rawSlot));
        return item == null ? new ItemStack(Material.AIR) : item;
    }

    public void setItem(int rawSlot, ItemStack item) {
        if (rawSlot < 0) {
            return;
        }
        if (rawSlot < top.getSize()) {
            top.setItem(rawSlot, item);
        } else {
            bottom.setItem(convertSlot(rawSlot), item);
        }
    }

    /** The cursor; an empty one is air, never null, as on the server. */
    public ItemStack getCursor() {
        return cursor == null ? new ItemStack(Material.AIR) : cursor;
    }

    public void setCursor(ItemStack item) {
        cursor = Inventory.isEmpty(item) ? null : item;
    }

    private boolean isOwnView() {
        return top.getType() == InventoryType.CRAFTING;
    }
}
