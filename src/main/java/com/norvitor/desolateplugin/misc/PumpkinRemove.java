/*
 * Reverses PumpkinHat. Middle-clicking a combined jack-o-lantern in the player's own inventory
 * with an empty cursor turns the clicked stack back into the helmet recorded in its NBT and puts a
 * fresh cursed pumpkin on the cursor. The helmet kind comes from the helmettype tag, and for
 * leather the dye comes from leatherColor.
 */
package com.norvitor.desolateplugin.misc;

import java.util.ArrayList;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemStack;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;

public class PumpkinRemove implements Listener {
    @EventHandler(priority = EventPriority.HIGHEST)
    public void playerRemovePumpkin(InventoryClickEvent event) {
        if (event.getCurrentItem() == null || event.getCurrentItem().getType() == Material.AIR) { return; }
        // The cursor must be empty because the returned pumpkin is put there.
        if (event.getCursor().getType() != Material.AIR) { return; }
        if (event.getSlotType() == InventoryType.SlotType.ARMOR) { return; }

        Inventory inventory = event.getInventory();
        if (!inventory.getName().equalsIgnoreCase("container.crafting")) { return; } // Player Inventory
        if (event.getClick() != ClickType.MIDDLE) { return; } // Middle Click

        ItemStack slot = event.getCurrentItem();
        if (slot.getType() == Material.JACK_O_LANTERN) {
            if (!slot.hasItemMeta()) return;

            int type = 0;
            net.minecraft.server.v1_8_R3.ItemStack nmsItem = CraftItemStack.asNMSCopy(slot);

            // Without a helmettype tag, type stays 0 and the click is left alone, so pumpkins that
            // were never combined pass through.
            if (nmsItem.getTag().hasKey("helmettype")) {
                type = nmsItem.getTag().getInt("helmettype");
            }

            // Not a combined pumpkin hat
            if (type == 0) return;

            // Only the material of the clicked stack is changed here, using PumpkinHat's
            // numbering: 1 leather, 2 chainmail, 3 iron.
            if (type == 1) {
                slot.setType(Material.LEATHER_HELMET);
                if (nmsItem.getTag().hasKey("leatherColor")) {
                    ItemMeta meta = slot.getItemMeta();
                    // The packed RGB int is unpacked with Color.fromRGB and written through a
                    // leather meta read after the type change.
                    int color = nmsItem.getTag().getInt("leatherColor");
                    LeatherArmorMeta leather = (LeatherArmorMeta) meta;
                    leather.setColor(Color.fromRGB(color));
                    slot.setItemMeta(meta);
                }
            } else if (type == 2) {
                slot.setType(Material.CHAINMAIL_HELMET);
            } else if (type == 3) {
                slot.setType(Material.IRON_HELMET);
            }

            // Cancelling keeps the game's own middle-click handling from acting on the slot.
            event.setCancelled(true);

            // One pumpkin is made per item in the stack, so the pumpkin count matches the helmets
            // restored.
            ItemStack pumpkin = new ItemStack(Material.JACK_O_LANTERN, slot.getAmount());
            ItemMeta pumpkinMeta = pumpkin.getItemMeta();
            // The name matches exactly what PumpkinHat looks for, so the returned pumpkin can be
            // applied again.
            pumpkinMeta.setDisplayName(ChatColor.GOLD + "" + ChatColor.BOLD + "Cursed Pumpkin Hat");
            ArrayList<String> lore = new ArrayList<>();
            lore.add(ChatColor.GRAY + "A spooky pumpkin that can combine with any hat.");
            lore.add("");
            lore.add(ChatColor.GRAY + "Use it on any hat to apply.");
            lore.add(ChatColor.GRAY + "Can be reversed by middle clicking the item.");
            lore.add("");
            lore.add(ChatColor.RED + "2017 Halloween Event");
            pumpkinMeta.setLore(lore);
            pumpkin.setItemMeta(pumpkinMeta);

            // The cursor is known to be empty (checked above), so setting it loses nothing. The
            // pumpkin stack matches the number of helmets restored.
            event.setCursor(pumpkin);
        }
    }
}
