/*
 * Handles the "Salvage Equipment" menu. Clicking an item in the player's own inventory lists it in
 * the 27-slot grid and adds its worth to the lore totals on the blaze powder in slot 8. Clicking a
 * listed item subtracts its worth and clears its slot. Clicking the blaze powder reads the totals,
 * removes the matching stacks from the player and pays out gold nuggets and mastery fragments.
 * Listed items stay in the player's inventory until payout, and the worth tables in the add and
 * remove branches must stay identical so the totals balance.
 */
package com.norvitor.desolateplugin.anvils;

import com.norvitor.desolateplugin.DesolateMain;
import com.norvitor.desolateplugin.item.ItemManager;
import com.norvitor.desolateplugin.shop.ShopItem;

import java.util.LinkedList;
import java.util.List;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class SalvageMenu implements Listener {
	
	@EventHandler
	public void onItemClick(InventoryClickEvent event) {
		if(event.getInventory().getName() != "Salvage Equipment") return;
		InventoryAction ac = event.getAction();
		if(ac.equals(InventoryAction.MOVE_TO_OTHER_INVENTORY) || ac.equals(InventoryAction.DROP_ALL_SLOT) || ac.equals(InventoryAction.DROP_ONE_SLOT)) {
			event.setCancelled(true);
			return;
		}
		if(ac.equals(InventoryAction.MOVE_TO_OTHER_INVENTORY) || ac.equals(InventoryAction.DROP_ALL_CURSOR) || ac.equals(InventoryAction.DROP_ONE_CURSOR)) {
			event.setCancelled(true);
			return;
		}
		if(event.getCurrentItem() == null || event.getCurrentItem().getType() == Material.AIR) {
			event.setCancelled(true);
			return;
		}
		if(!(event.getWhoClicked() instanceof Player)) return;
		Player player = (Player) event.getWhoClicked();
		if(player.hasMetadata("NPC")) return;
		
		int slot = event.getRawSlot();
		ItemStack clickedItem = event.getCurrentItem();
		
		//If player inventory clicked
		if(slot >= 27) {
			event.setCancelled(true);
			
			// Base gold for tiers 1 to 3 is 1, 5 or 20 for armor and 2, 10 or 40 for weapons. Any
			// other item counts as a fragment book, and its stack size adds to that tier. Items
			// with a book tier below 1 are ignored.
			String id = ItemManager.checkItemType(clickedItem);
			int gold = 0;
			int[] amounts = new int[3];
			
			if(id == "T1Arm") {
				gold = 1;
			}
			else if(id == "T2Arm") {
				gold = 5;
			}
			else if(id == "T3Arm") {
				gold = 20;
			}
			else if(id == "T1Wep") {
				gold = 2;
			}
			else if(id == "T2Wep") {
				gold = 10;
			}
			else if(id == "T3Wep") {
				gold = 40;
			}
			else {
				int tier = ItemManager.checkBookTier(clickedItem);
				if(tier < 1) return;
				amounts[tier - 1] = clickedItem.getAmount();
			}
			
			//Ignore old knife
			if(ChatColor.stripColor(clickedItem.getItemMeta().getDisplayName()).equals("Old Knife")) {
				return;
			}
			
			//Get gold multiplier
			int rarity = ItemManager.checkItemRarity(clickedItem);
			if(rarity == 2) {
				gold = (int) Math.round((gold * 1.5));
			}
			else if(rarity == 3) {
				gold = (gold * 2);
			}
			else if(rarity == 4) {
				gold = (gold * 3);
			}
			else if(rarity == 5) {
				gold = (gold * 5);
			}
			else if(rarity == 6) {
				gold = (gold * 10);
			}
				
			//Check if item is already in the menu
			Inventory inventory = event.getInventory();
			// An item equal to one already in the grid is refused, so the same stack cannot be
			// counted twice.
			for(int f = 0; f < 27; f++) {
				ItemStack item = inventory.getItem(f);
				if(clickedItem.equals(item)) return;
			}
			
			//Check for a free slot, then transfer
			int freeSlot = inventory.firstEmpty();
			// firstEmpty returns -1 when the grid is full. Slot 8 is always taken by the blaze
			// powder.
			if(freeSlot < 0 || freeSlot >= 27) return;
			inventory.setItem(freeSlot, clickedItem);
			
			//Update worth
			ItemStack inventoryItem = event.getInventory().getItem(8);
			ItemMeta meta = inventoryItem.getItemMeta();
			List<String> lore = meta.getLore();
			List<String> newLore = new LinkedList<String>();
			// The number is the text between "- " and the next space. Existing lines are raised in
			// place, and each book amount is zeroed once used, so the loop below only adds lines
			// for tiers not yet shown. Example: "- 12 gold nuggets" plus 8 becomes "- 20 gold
			// nuggets".
			for(String s:lore) {
				String line = ChatColor.stripColor(s);
				if(line.startsWith("- ")) {
					int worth = Integer.parseInt(line.replaceFirst("- ", "").split(" ")[0]);
					if(gold > 0 && line.contains("gold nuggets")) {
						worth += gold;
						newLore.add(ChatColor.GRAY + "- " + ChatColor.YELLOW + worth + " gold nuggets");
					}
					else if(amounts[0] > 0 && line.contains("T1 Book Fragments")) {
						worth += amounts[0];
						newLore.add(ChatColor.GRAY + "- " + ChatColor.WHITE + worth + " T1 Book Fragments");
						amounts[0] = 0;
					}
					else if(amounts[1] > 0 && line.contains("T2 Book Fragments")) {
						worth += amounts[1];
						newLore.add(ChatColor.GRAY + "- " + ChatColor.GREEN + worth + " T2 Book Fragments");
						amounts[1] = 0;
					}
					else if(amounts[2] > 0 && line.contains("T3 Book Fragments")) {
						worth += amounts[2];
						newLore.add(ChatColor.GRAY + "- " + ChatColor.AQUA + worth + " T3 Book Fragments");
						amounts[2] = 0;
					}
					else {
						newLore.add(s);
					}
				}
				else {
					newLore.add(s);
				}
			}
			for(int f = 0; f < amounts.length; f++) {
				if(amounts[f] > 0) {
					String str = "" + ChatColor.WHITE;
					if(f == 1) {
						str = "" + ChatColor.GREEN;
					}
					else if(f == 2) {
						str = "" + ChatColor.AQUA;
					}
					newLore.add(ChatColor.GRAY + "- " + str + amounts[f] + " T" + (f + 1) + " Book Fragments");
				}
			}
			meta.setLore(newLore);
			inventoryItem.setItemMeta(meta);
			
			return;
		}
		
		//Collect rewards
		if(clickedItem.getType().equals(Material.BLAZE_POWDER)) {
			event.setCancelled(true);
			ItemMeta meta = clickedItem.getItemMeta();
			List<String> lore = meta.getLore();
			int gold = 0;
			int[] amounts = new int[3];
			for(String s:lore) {
				String line = ChatColor.stripColor(s);
				if(line.startsWith("- ")) {
					int worth = Integer.parseInt(line.replaceFirst("- ", "").split(" ")[0]);
					if(line.contains("gold nuggets")) {
						gold = worth;
					}
					else if(line.contains("T1 Book Fragments")) {
						amounts[0] = worth;
					}
					else if(line.contains("T2 Book Fragments")) {
						amounts[1] = worth;
					}
					else if(line.contains("T3 Book Fragments")) {
						amounts[2] = worth;
					}
				}
			}
			
			//Check if there are items at all
			boolean shards = false;
			for(int i:amounts) {
				if(i > 0) shards = true;
			}
			// Nothing is paid, and the menu stays open, when every total is zero.
			if(shards == false && gold <= 0) return;
			
			//Take items
			Inventory inventory = event.getInventory();
			List<ItemStack> items = new LinkedList<ItemStack>();
			// Each listed item needs its own equal stack in the player's inventory. The slots list
			// stops two listed items from claiming the same slot. If any listed item is missing,
			// the menu closes with nothing taken or paid.
			for(int f = 0; f < 27; f++) {
				ItemStack item = inventory.getItem(f);
				if(item == null || item.getType().equals(Material.BLAZE_POWDER)) continue;
				items.add(item);
			}
			ItemStack[] contents = player.getInventory().getContents();
			List<Integer> slots = new LinkedList<Integer>();
			for(ItemStack i:items) {
				int found = -1;
				for(int k = 0; k < contents.length; k++) {
					if(contents[k] != null && contents[k].equals(i) && !slots.contains(k)) {
						found = k;
						break;
					}
				}
				if(found < 0) {
					player.closeInventory();
					return;
				}
				slots.add(found);
			}
			// Stacks are only cleared after every match is found, so the payout is all or nothing.
			for(int k:slots) {
				player.getInventory().setItem(k, null);
			}
			player.closeInventory();
			
			//Give gold
			if(gold > 0) {
				// The nuggets are named and given lore like the ones Repairing charges, so they
				// match its cost check.
				ItemStack goldNugget = new ItemStack(Material.GOLD_NUGGET);
				goldNugget.setAmount(gold);
				meta = goldNugget.getItemMeta();
				meta.setDisplayName(ChatColor.YELLOW + "Gold Nugget");
				List<String> newLore = new LinkedList<String>();
				newLore.add(ChatColor.GRAY + "" + ChatColor.ITALIC + "A small amount of gold.");
				meta.setLore(newLore);
				goldNugget.setItemMeta(meta);
				ItemManager.addItem(player, goldNugget);
			}
			
			//Give book fragments
			for(int f = 0; f < amounts.length; f++) {
				if(amounts[f] <= 0) continue;
				// Fragments come from DesolateMain's item "MasteryFragmentT1", "T2" or "T3", with
				// the tier's total as the amount.
				ShopItem currencyItem = DesolateMain.getInstance().getItem("MasteryFragmentT" + (f + 1));
				ItemStack iStack = currencyItem.createItemStack();
				iStack.setAmount(amounts[f]);
				ItemManager.addItem(player, iStack);
			}
			
			player.sendMessage(ChatColor.GREEN + "Items salvaged successfully.");
			return;
		}
		
		//Item in the menu clicked: remove it and subtract its worth
		event.setCancelled(true);
		String id = ItemManager.checkItemType(clickedItem);
		int gold = 0;
		int[] amounts = new int[3];
		
		if(id == "T1Arm") {
			gold = 1;
		}
		else if(id == "T2Arm") {
			gold = 5;
		}
		else if(id == "T3Arm") {
			gold = 20;
		}
		else if(id == "T1Wep") {
			gold = 2;
		}
		else if(id == "T2Wep") {
			gold = 10;
		}
		else if(id == "T3Wep") {
			gold = 40;
		}
		else {
			int tier = ItemManager.checkBookTier(clickedItem);
			if(tier < 1) return;
			amounts[tier - 1] = clickedItem.getAmount();
		}
		
		//Get gold multiplier
		int rarity = ItemManager.checkItemRarity(clickedItem);
		if(rarity == 2) {
			gold = (int) Math.round((gold * 1.5));
		}
		else if(rarity == 3) {
			gold = (gold * 2);
		}
		else if(rarity == 4) {
			gold = (gold * 3);
		}
		else if(rarity == 5) {
			gold = (gold * 5);
		}
		else if(rarity == 6) {
			gold = (gold * 10);
		}
			
		
		//Update worth
		ItemStack inventoryItem = event.getInventory().getItem(8);
		ItemMeta meta = inventoryItem.getItemMeta();
		List<String> lore = meta.getLore();
		List<String> newLore = new LinkedList<String>();
		// The gold line is kept even at 0. A book line is dropped once its total falls to 0 or
		// below, so removing a 5-stack from "- 5 T1 Book Fragments" deletes that line. Lines
		// starting with "- " that match no label are not copied over.
		for(String s:lore) {
			String line = ChatColor.stripColor(s);
			if(line.startsWith("- ")) {
				int worth = Integer.parseInt(line.replaceFirst("- ", "").split(" ")[0]);
				if(line.contains("gold nuggets")) {
					worth -= gold;
					newLore.add(ChatColor.GRAY + "- " + ChatColor.YELLOW + worth + " gold nuggets");
				}
				else if(line.contains("T1 Book Fragments")) {
					worth -= amounts[0];
					if(worth > 0) newLore.add(ChatColor.GRAY + "- " + ChatColor.WHITE + worth + " T1 Book Fragments");
				}
				else if(line.contains("T2 Book Fragments")) {
					worth -= amounts[1];
					if(worth > 0) newLore.add(ChatColor.GRAY + "- " + ChatColor.GREEN + worth + " T2 Book Fragments");
				}
				else if(line.contains("T3 Book Fragments")) {
					worth -= amounts[2];
					if(worth > 0) newLore.add(ChatColor.GRAY + "- " + ChatColor.AQUA + worth + " T3 Book Fragments");
				}
			}
			else {
				newLore.add(s);
			}
		}
		meta.setLore(newLore);
		inventoryItem.setItemMeta(meta);

		Inventory inventory = event.getInventory();
		// Here slot is a raw slot below 27, so it is also the grid index. Clearing it does not
		// touch the player's own stack.
		inventory.setItem(slot, null);
		return;
	}
}
