/*
 * Combines a cursed pumpkin with a helmet. When a player holding the named jack-o-lantern on the
 * cursor clicks a leather, chainmail or iron helmet in their own inventory, one pumpkin is used up
 * and the helmet is replaced by a jack-o-lantern that keeps the helmet's tag data, name and lore.
 * The helmet kind and any leather colour are stored in NBT as helmettype and leatherColor, which
 * PumpkinRemove reads to undo the change.
 */
package com.norvitor.desolateplugin.misc;

import java.util.ArrayList;

import net.md_5.bungee.api.ChatColor;
import net.minecraft.server.v1_8_R3.NBTTagCompound;

import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemStack;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;

public class PumpkinHat implements Listener {
    @EventHandler(priority = EventPriority.HIGHEST)
    public void playerUsePumpkin(InventoryClickEvent event) {
        if (event.getCurrentItem() == null || event.getCurrentItem().getType() == Material.AIR) { return; }
        // Both the clicked slot and the cursor must hold something, and armour slots are skipped,
        // so a worn helmet cannot be converted.
        if (event.getCursor() == null || event.getCursor().getType() == Material.AIR) { return; }
        if (event.getSlotType() == InventoryType.SlotType.ARMOR) { return; }

        Inventory inventory = event.getInventory();
        if (!inventory.getName().equalsIgnoreCase("container.crafting")) { return; } // Player Inventory

        ItemStack cursor = event.getCursor();
        if (cursor.getType() != Material.JACK_O_LANTERN) { return; }

        if (!cursor.hasItemMeta()) { return; }

        String cursorName = cursor.getItemMeta().getDisplayName();
        // The name must match gold, bold "Cursed Pumpkin Hat" including its colour codes, though
        // case is ignored.
        if (!cursorName.equalsIgnoreCase(ChatColor.GOLD + "" + ChatColor.BOLD + "Cursed Pumpkin Hat")) { return; } // Only combine with Halloween Pumpkins

        ItemStack slot = event.getCurrentItem();
        String slotName = slot.getItemMeta().getDisplayName();
        if (slot.getType() == Material.LEATHER_HELMET || slot.getType() == Material.CHAINMAIL_HELMET ||
                slot.getType() == Material.IRON_HELMET) { // Only combine with helmets

            // type records the helmet kind as 1 leather, 2 chainmail, 3 iron, the same numbering
            // PumpkinRemove decodes.
            int type = 0;
            // The NMS copy carries over the helmet's existing tag, so enchantments and other tag
            // data end up on the pumpkin.
            net.minecraft.server.v1_8_R3.ItemStack nmsItem = CraftItemStack.asNMSCopy(slot);

            if (slot.getType() == Material.LEATHER_HELMET) {
                type = 1;
            } else if (slot.getType() == Material.CHAINMAIL_HELMET) {
                type = 2;
            } else if (slot.getType() == Material.IRON_HELMET) {
                type = 3;
            }

            // Cancelling stops the normal cursor and slot swap, so the handler sets both itself.
            event.setCancelled(true);

            // Exactly one pumpkin is used: a cursor stack of 3 becomes 2, and a single one becomes
            // air.
            if (cursor.getAmount() == 1) {
                event.setCursor(new ItemStack(Material.AIR));
            } else {
                ItemStack newStack = cursor.clone();
                newStack.setAmount(newStack.getAmount() - 1);
                event.setCursor(newStack);
            }

            //Keep the helmet's lore for the pumpkin
            ItemMeta slotMeta = slot.getItemMeta();
            // If the helmet has no lore this is null, and the pumpkin gets none.
            ArrayList<String> lore = (ArrayList<String>) slotMeta.getLore();

            //Add type of helmet to nbt data
            NBTTagCompound nbt = nmsItem.getTag();
            // An untagged helmet gets a fresh compound so the markers can still be written.
            if (nbt == null) {
                nbt = new NBTTagCompound();
            }
            nbt.setInt("helmettype", type);
            if (slot.getType() == Material.LEATHER_HELMET) {
                LeatherArmorMeta lmeta =(LeatherArmorMeta) slot.getItemMeta();
                // The dye colour is kept as a packed RGB int so PumpkinRemove can restore it with
                // Color.fromRGB.
                int RGB = lmeta.getColor().asRGB();
                nbt.setInt("leatherColor", RGB);
            }
            nmsItem.setTag(nbt);
            //Create Pumpkin ItemStack
            ItemStack newItem = CraftItemStack.asBukkitCopy(nmsItem);
            // The meta is read from the copy while it is still a helmet, then reapplied after the
            // type change with the helmet's name and lore.
            ItemMeta meta = newItem.getItemMeta();
            meta.setDisplayName(slotName);
            meta.setLore(lore);
            newItem.setType(Material.JACK_O_LANTERN);
            newItem.setItemMeta(meta);

            //Clear the clicked slot
            event.getCurrentItem().setType(Material.AIR);
            event.setCurrentItem(new ItemStack(Material.AIR));

            //Give player item
            event.getWhoClicked().getInventory().addItem(newItem);
        }
    }
}
