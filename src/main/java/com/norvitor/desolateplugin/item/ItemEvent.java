/*
 * Keeps items that ItemManager marks untradeable with their owner. Dropping one is cancelled, and
 * so is clicking one in a chest or hopper inventory, unless that inventory is a bank, a vault or
 * the ZetonRing screen. Both handlers run at HIGHEST priority, so they decide after lower-priority
 * listeners.
 */
package com.norvitor.desolateplugin.item;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.inventory.ItemStack;

public class ItemEvent implements Listener {
	/**
	 * Cancelling the drop leaves the item in the player's inventory.
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onDrop(PlayerDropItemEvent event) {
		ItemStack item = event.getItemDrop().getItemStack();
		if (ItemManager.isUntradeable(item)) {
			event.getPlayer().sendMessage(ChatColor.RED + "You cannot drop this item.");
			event.setCancelled(true);
		}
	}

	@EventHandler(priority = EventPriority.HIGHEST)
	public void onTradeClick(InventoryClickEvent event) {
		ItemStack slot = event.getCurrentItem();
		// A number-key press swaps the clicked slot with a hotbar slot (key 3 gives button 2), so
		// an untradeable hotbar item becomes the item checked.
		if (event.getClick() == ClickType.NUMBER_KEY && event.getHotbarButton() >= 0) {
			ItemStack hotbar = event.getWhoClicked().getInventory().getItem(event.getHotbarButton());
			if (hotbar != null && hotbar.getType() != Material.AIR && ItemManager.isUntradeable(hotbar)) slot = hotbar;
		}
		if(slot == null) return;
		if(slot.getType() == Material.AIR) return;
		// Armour slots are skipped, so untradeable gear can still be equipped or removed.
		if(event.getSlotType() == InventoryType.SlotType.ARMOR) return;
		if (!ItemManager.isUntradeable(slot)) return;
		// Bank levels 1 to 6 are exempt only on an exact title match, colour codes included.
		if (event.getInventory().getName().equals(ChatColor.YELLOW + "" + ChatColor.BOLD + "Bank " + ChatColor.DARK_GRAY + "- " + ChatColor.DARK_GREEN + "Level 1")) return;
		if (event.getInventory().getName().equals(ChatColor.YELLOW + "" + ChatColor.BOLD + "Bank " + ChatColor.DARK_GRAY + "- " + ChatColor.DARK_GREEN + "Level 2")) return;
		if (event.getInventory().getName().equals(ChatColor.YELLOW + "" + ChatColor.BOLD + "Bank " + ChatColor.DARK_GRAY + "- " + ChatColor.DARK_GREEN + "Level 3")) return;
		if (event.getInventory().getName().equals(ChatColor.YELLOW + "" + ChatColor.BOLD + "Bank " + ChatColor.DARK_GRAY + "- " + ChatColor.DARK_GREEN + "Level 4")) return;
		if (event.getInventory().getName().equals(ChatColor.YELLOW + "" + ChatColor.BOLD + "Bank " + ChatColor.DARK_GRAY + "- " + ChatColor.DARK_GREEN + "Level 5")) return;
		if (event.getInventory().getName().equals(ChatColor.YELLOW + "" + ChatColor.BOLD + "Bank " + ChatColor.DARK_GRAY + "- " + ChatColor.DARK_GREEN + "Level 6")) return;
		// Vault titles are matched by substring, so every vault number is covered.
		if(event.getInventory().getName().contains(ChatColor.DARK_RED + "Vault #")) return;
		if(ChatColor.stripColor(event.getInventory().getName()).equals("ZetonRing")) return;
		// Only chest and hopper inventories are blocked; other inventory types let the click
		// through.
		if (event.getInventory().getType().equals(InventoryType.CHEST) || event.getInventory().getType().equals(InventoryType.HOPPER)) {
			event.setCancelled(true);
		}
	}
}
