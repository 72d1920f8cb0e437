/*
 * Replaces right-clicking an anvil block with a 9-slot menu that offers to repair the held item or
 * to open the salvage menu. onPlayerClickBlock builds the menu and labels the repair button using
 * hasRepairableItem and getRepairableCost. onPlayerClickItem handles clicks in any inventory
 * titled "Anvil". It checks the held item again at click time, then either charges gold nuggets
 * and runs a console command, or closes the menu and opens the salvage menu one tick later. Menus
 * are matched by title and buttons by color-stripped display name, so those strings must match the
 * names set here.
 */
package com.norvitor.desolateplugin.anvils;

import com.norvitor.desolateplugin.DesolateMain;
import com.norvitor.desolateplugin.item.ItemManager;

import java.util.LinkedList;
import java.util.List;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class Repairing implements Listener {
	
	@EventHandler
	public void onPlayerClickBlock(PlayerInteractEvent e) {
		if(e.hasBlock() == false) return;
		if(!e.getClickedBlock().getType().equals(Material.ANVIL)) return;
		if(e.getAction() == Action.LEFT_CLICK_BLOCK) return;
		Player player = e.getPlayer();
		if(player.hasMetadata("NPC")) return;
		
		// Cancelling the interaction stops the normal anvil screen from opening, so only this
		// custom menu appears.
		e.setCancelled(true);
		
		//Open repair inventory
		Inventory inventory = Bukkit.getServer().createInventory(player, 9, "Anvil");
		
		ItemStack repairItem = new ItemStack(Material.ANVIL);
		ItemMeta meta = repairItem.getItemMeta();
		List<String> lore = new LinkedList<String>();
		// The button's label is only a preview, because the same test runs again on click. A red
		// label with no cost means the held item was not repairable when the menu opened.
		if(hasRepairableItem(player)) {
			meta.setDisplayName(ChatColor.WHITE + "Repair Held Item");
			if("Old Knife".equals(ChatColor.stripColor(player.getItemInHand().getItemMeta().getDisplayName()))) {
				lore.add(ChatColor.GRAY + "Cost: " + ChatColor.YELLOW + "0 gold nuggets");
			} else {
				lore.add(ChatColor.GRAY + "Cost: " + ChatColor.YELLOW + getRepairableCost(player) + " gold nuggets");
			}
		}
		else {
			meta.setDisplayName(ChatColor.RED + "Repair Held Item");
			lore.add(ChatColor.GRAY + "Held item is not repairable.");
		}
		meta.setLore(lore);
		repairItem.setItemMeta(meta);
		// Slot 0 holds the repair button and slot 1 the salvage button. Clicks are told apart by
		// display name, not by slot.
		inventory.setItem(0, repairItem);
		
		ItemStack salvageItem = new ItemStack(Material.BLAZE_POWDER);
		meta = salvageItem.getItemMeta();
		lore = new LinkedList<String>();
		meta.setDisplayName(ChatColor.WHITE + "Salvage Equipment");
		lore.add(ChatColor.GRAY + "Salvage equipment for gold nuggets.");
		meta.setLore(lore);
		salvageItem.setItemMeta(meta);
		inventory.setItem(1, salvageItem);
		player.openInventory(inventory);
	}
	
	@EventHandler
	public void onPlayerClickItem(InventoryClickEvent e) {
		// Any inventory titled "Anvil" is handled here. Moving items across and dropping from a
		// slot or from the cursor are cancelled outright.
		if(!e.getInventory().getName().equals("Anvil")) return;
		InventoryAction ac = e.getAction();
		if(ac.equals(InventoryAction.MOVE_TO_OTHER_INVENTORY) || ac.equals(InventoryAction.DROP_ALL_SLOT) || ac.equals(InventoryAction.DROP_ONE_SLOT)) {
			e.setCancelled(true);
			return;
		}
		if(ac.equals(InventoryAction.MOVE_TO_OTHER_INVENTORY) || ac.equals(InventoryAction.DROP_ALL_CURSOR) || ac.equals(InventoryAction.DROP_ONE_CURSOR)) {
			e.setCancelled(true);
			return;
		}
		// Empty slots and items without a display name are ignored. Every path through this method
		// ends with the click cancelled, so no button can be taken out of the menu.
		if(e.getCurrentItem() == null || e.getCurrentItem().getType() == Material.AIR) {
			e.setCancelled(true);
			return;
		}
		Player player = (Player) e.getWhoClicked();
		ItemStack clickedItem = e.getCurrentItem();
		if(!clickedItem.hasItemMeta() || !clickedItem.getItemMeta().hasDisplayName()) {
			e.setCancelled(true);
			return;
		}
		if(ChatColor.stripColor(clickedItem.getItemMeta().getDisplayName()).equals(ChatColor.stripColor("Repair Held Item"))) {
			// If the held item is no longer repairable, this branch is skipped and the click is
			// just cancelled at the end, with no message.
			if(hasRepairableItem(player)) {
				//Check gold nuggets
				int cost = getRepairableCost(player);
				// This nugget, with its amount set to the cost, serves both as the template for
				// the ItemManager.hasItem check and as the pattern that stacks must match to be
				// taken.
				ItemStack goldNugget = new ItemStack(Material.GOLD_NUGGET);
				goldNugget.setAmount(cost);
				ItemMeta meta = goldNugget.getItemMeta();
				meta.setDisplayName(ChatColor.YELLOW + "Gold Nugget");
				List<String> lore = new LinkedList<String>();
				lore.add(ChatColor.GRAY + "" + ChatColor.ITALIC + "A small amount of gold.");
				meta.setLore(lore);
				goldNugget.setItemMeta(meta);
				
				//Fail if not enough gold nuggets
				if(ItemManager.hasItem(player, goldNugget) == false) {
					player.sendMessage(ChatColor.RED + "You need " + cost + " gold to repair this item.");
					e.setCancelled(true);
					player.closeInventory();
					return;
				}
				
				//Take the cost from matching items
				ItemStack foundItem = goldNugget;
				int amount = foundItem.getAmount();
				int slotNumber = 0;
				Inventory inv = player.getInventory();
				// slotNumber counts every slot, including null ones, so setItem clears the right
				// index. A stack matches when type, durability and stripped name agree, or when
				// both stacks have no name. Example: cost 50 with stacks of 30 then 40 clears the
				// first stack (20 still owed) and cuts the second to 20.
				for(ItemStack item:inv.getContents()) {
					if(item != null) {
						//Check if enough items found
						if(amount < 1) {
							// This is only reached on a non-null slot. With a cost of 0 the loop
							// stops at the first item and takes nothing.
							break;
						}
						
						//Check type and dura
						if(item.getType().equals(foundItem.getType()) && item.getDurability() == foundItem.getDurability()) {
							//Check name
							boolean same = false;
							if(item.getItemMeta().hasDisplayName() && foundItem.getItemMeta().hasDisplayName()) {
								if(ChatColor.stripColor(item.getItemMeta().getDisplayName()).equals(ChatColor.stripColor(foundItem.getItemMeta().getDisplayName()))) {
									same = true;
								}
							}
							else if(!item.getItemMeta().hasDisplayName() && !foundItem.getItemMeta().hasDisplayName()) {
								same = true;
							}
							
							if(same) {
								if(item.getAmount() > amount) {
									item.setAmount(item.getAmount() - amount);
									amount = 0;
								}
								else if(item.getAmount() <= amount) {
									inv.setItem(slotNumber, null);
									amount -= item.getAmount();
								}
							}
						}
					}
					slotNumber++;
				}
				
				// The repair is done by running this command as the console after the gold is
				// taken. The command text is the same for every item type.
				String str = "cast forcecast " + player.getName() + " repair_oldknife";
				player.getServer().dispatchCommand(player.getServer().getConsoleSender(), str);
				
				e.setCancelled(true);
				player.closeInventory();
				return;
			}
		}
		else if(ChatColor.stripColor(clickedItem.getItemMeta().getDisplayName()).equals(ChatColor.stripColor("Salvage Equipment"))) {
			e.setCancelled(true);
			player.closeInventory();
			// Opening the salvage menu is put off by one tick (1L), so it runs after this click
			// event and the closeInventory above are done.
			DesolateMain.getInstance().getServer().getScheduler().scheduleSyncDelayedTask(DesolateMain.getInstance(), new Runnable() {
				@Override
				public void run() {
					openSalvagingMenu(player);
				}
			}, 1L);
			return;
		}
		
		e.setCancelled(true);
	}

	/**
	 * Item types "None", "Accessory" and "T1Arm" to "T3Arm" are refused. Any other held item with
	 * no display name is repairable. A named item is refused when its stripped name contains one
	 * of the four "Champion" names.
	 */
	private boolean hasRepairableItem(Player player)
	{
		ItemStack i = player.getItemInHand();
		String type = ItemManager.checkItemType(i);
		if(type == "None" || type == "Accessory") return false;
		else if(type == "T1Arm" || type == "T2Arm" || type == "T3Arm") return false;
		
		ItemMeta meta = i.getItemMeta();
		if(!meta.hasDisplayName()) return true;
		if(ChatColor.stripColor(meta.getDisplayName()).contains(ChatColor.stripColor("Champion Bow"))) return false;
		else if(ChatColor.stripColor(meta.getDisplayName()).contains(ChatColor.stripColor("Champion Crossbow"))) return false;
		else if(ChatColor.stripColor(meta.getDisplayName()).contains(ChatColor.stripColor("Champion Axe"))) return false;
		else if(ChatColor.stripColor(meta.getDisplayName()).contains(ChatColor.stripColor("Champion Staff"))) return false;
		
		return true;
	}
	
	/**
	 * Weapons and rods cost 10, 50 or 200 gold for tiers 1 to 3, and any other type costs 0. An
	 * item whose stripped name is exactly "Old Knife" costs 0 whatever its type.
	 */
	private int getRepairableCost(Player player)
	{
		int cost = 0;
		ItemStack i = player.getItemInHand();
		String type = ItemManager.checkItemType(i);
		
		switch(type)
		{
			case "T1Wep":
				cost = 10;
				break;
			case "T2Wep":
				cost = 50;
				break;
			case "T3Wep":
				cost = 200;
				break;
			case "T1Rod":
				cost = 10;
				break;
			case "T2Rod":
				cost = 50;
				break;
			case "T3Rod":
				cost = 200;
				break;
			default:
				break;
		}
		
		if("Old Knife".equals(ChatColor.stripColor(i.getItemMeta().getDisplayName()))) cost = 0;
		return cost;
	}
	
	/**
	 * Slot 8 holds blaze powder whose lore line "- 0 gold nuggets" is the running total that
	 * SalvageMenu reads and rewrites. Every total line must keep the form "- <number> <label>".
	 */
	protected static void openSalvagingMenu(Player player) {
		Inventory inventory = Bukkit.getServer().createInventory(player, 27, "Salvage Equipment");
		
		ItemStack salvageItem = new ItemStack(Material.BLAZE_POWDER);
		ItemMeta meta = salvageItem.getItemMeta();
		List<String> lore = new LinkedList<String>();
		meta.setDisplayName(ChatColor.RED + "Click to Salvage All");
		lore.add(ChatColor.WHITE + "Current Worth: ");
		lore.add(ChatColor.GRAY + "- " + ChatColor.YELLOW + 0 + " gold nuggets");
		meta.setLore(lore);
		salvageItem.setItemMeta(meta);
		inventory.setItem(8, salvageItem);
		player.openInventory(inventory);
	}
}
