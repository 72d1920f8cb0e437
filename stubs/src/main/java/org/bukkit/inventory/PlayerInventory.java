// Stand-in for the 1.8 server API: a player's own inventory: 36 slots (0-8 the hotbar), the armour and the held slot.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

public class PlayerInventory extends Inventory {
    /** Boots, leggings, chestplate, helmet: getItem/setItem slots 36-39. */
    private final ItemStack[] armor = new ItemStack[4];
    private int heldSlot;

    public PlayerInventory(HumanEntity owner) {
        super(owner, InventoryType.PLAYER, "container.inventory");
    }

    @Override
    public ItemStack getItem(int index) {
        return index >= 36 ? armor[index - 36] : super.getItem(index);
    }

    @Override
    public void setItem(int index, ItemStack item) {
        if (index >= 36) {
            armor[index - 36] = isEmpty(item) ? null : item.clone();
        } else {
            super.setItem(index, item);
        }
    }

    /** Empty armour slots come back as AIR stacks, never null, as the server's mirrors do. */
    public ItemStack[] getArmorContents() {
        ItemStack[] out = armor.clone();
        for (int i = 0; i < out.length; i++) {
            if (out[i] == null) {
                out[i] = new ItemStack(Material.AIR);
            }
        }
        return out;
    }

    public void setArmorContents(ItemStack[] items) {
        for (int i = 0; i < 4; i++) {
            setItem(36 + i, items != null && i < items.length ? items[i] : null);
        }
    }

    public ItemStack getHelmet() {
        return armor[3];
    }

    public ItemStack getChestplate() {
        return armor[2];
    }

    public ItemStack getLeggings() {
        return armor[1];
    }

    public ItemStack getBoots() {
        return armor[0];
    }

    public void setHelmet(ItemStack item) {
        setItem(39, item);
    }

    public void setChestplate(ItemStack item) {
        setItem(38, item);
    }

    public void setLeggings(ItemStack item) {
        setItem(37, item);
    }

    public void setBoots(ItemStack item) {
        setItem(36, item);
    }

    /** The held stack (live), or a new air stack when the hand is empty (never null). */
    public ItemStack getItemInHand() {
        ItemStack s = getItem(heldSlot);
        return s == null ? new ItemStack(Material.AIR) : s;
    }

    public void setItemInHand(ItemStack item) {
        setItem(heldSlot, item);
    }

    public int getHeldItemSlot() {
        return heldSlot;
    }

    public void setHeldItemSlot(int slot) {
        if (slot < 0 || slot > 8) {
            throw new IllegalArgumentException("Slot is not between 0 and 8 inclusive");
        }
        heldSlot = slot;
    }
}
