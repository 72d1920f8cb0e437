/*
 * Loads three priced item lists from configuration and uses them both to draw a paged shop menu
 * and to settle purchases. The constructor reads each list once into an ordered map keyed by item
 * key. createMenu renders one page of the chosen map and tags every stack with its key.
 * processPurchase finds a key in the maps and either unlocks that entry or charges for it and
 * gives the item. Appearance comes from the plugin's item registry, and price and lock state come
 * from ShopCost.
 */
package com.norvitor.desolateplugin.clan.islands;

import com.norvitor.desolateplugin.DesolateMain;
import com.norvitor.desolateplugin.clan.Clan;
import com.norvitor.desolateplugin.clan.ClanUtil;
import com.norvitor.desolateplugin.item.ItemManager;
import com.norvitor.desolateplugin.shop.ShopCost;
import com.norvitor.desolateplugin.shop.ShopItem;
import com.norvitor.desolateplugin.ui.InventoryBuilder;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.api.ChatColor;
import net.minecraft.server.v1_8_R3.NBTTagCompound;

import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemStack;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class IslandShopHandler {

	/**
	 * Insertion-ordered, so menu slots and page boundaries follow the order of keys in the
	 * configuration.
	 */
	private Map<String, ShopCost> blockItems;
	private Map<String, ShopCost> plantItems;
	private Map<String, ShopCost> specialItems;
	
	public IslandShopHandler(FileConfiguration file, String filePath) {
		blockItems = new LinkedHashMap<String, ShopCost>();
		plantItems = new LinkedHashMap<String, ShopCost>();
		specialItems = new LinkedHashMap<String, ShopCost>();
		addItems(file, filePath, "blocks", blockItems);
		addItems(file, filePath, "plants", plantItems);
		addItems(file, filePath, "special-items", specialItems);
	}
	
	/**
	 * Each path is built by plain concatenation, so filePath must already end with the separator:
	 * with "islands.shop." and type "blocks" the section is "islands.shop.blocks", and item
	 * "stone" reads its cost from "islands.shop.blocks.stone.". A missing section leaves the map
	 * empty.
	 */
	private void addItems(FileConfiguration file, String filePath, String type, Map<String, ShopCost> data) {
		if (file.isConfigurationSection(filePath + type)) {
			for (String item : file.getConfigurationSection(filePath + type).getKeys(false)) {
				data.put(item, new ShopCost(file, filePath + type + "." + item + "."));
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	public void createMenu(InventoryBuilder gui, Player player, String type, int page) {
		DesolateMain plugin = DesolateMain.getInstance();
		int counter = 0;
		Map<String, ShopCost> toAdd;
		// Any type other than "Blocks" or "Plants" falls through to the special items.
		if (type.equals("Blocks")) {
			toAdd = blockItems;
		} else if (type.equals("Plants")) {
			toAdd = plantItems;
		} else {
			toAdd = specialItems;
		}
		for (String item : toAdd.keySet()) {
			counter ++;
			// Skips the keys of earlier pages, so page 3 passes over the first 90 keys; counter
			// still counts them, and the next-page check below depends on that.
			if (counter <= (page-1) * 45) {
				continue;
			}	
			ShopItem shopItem = plugin.getItem(item);
			ShopCost cost = toAdd.get(item);
			ItemStack shopItemStack = shopItem.createItemStack();
			ItemMeta meta = shopItemStack.getItemMeta();
			List<String> lore = new LinkedList<String>();
			if (meta.hasLore()) {
				lore.addAll(meta.getLore());
				lore.add("");
			}
			// A locked entry shows as a glass pane with durability 4 if the player can unlock it
			// now and 14 otherwise; the meta is read again after the type change, before the name
			// is suffixed.
			if (cost.isLocked(player)) {
				shopItemStack.setType(Material.STAINED_GLASS_PANE);
				if (cost.canUnlock(player)) {
					shopItemStack.setDurability((short) 4);
				} else {
					shopItemStack.setDurability((short) 14);
				}
				meta = shopItemStack.getItemMeta();
				// The locked name falls back from the stack's own display name, to the cost's
				// configured locked name, to the item manager's name for a fresh stack.
				if (meta.hasDisplayName()) {
					meta.setDisplayName(meta.getDisplayName() + ChatColor.DARK_RED + "" + ChatColor.BOLD + " [LOCKED]");
				} else if (cost.getLockedName() != null) {
					meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', cost.getLockedName()) + ChatColor.DARK_RED + "" + ChatColor.BOLD + " [LOCKED]");
				} else {
					meta.setDisplayName(ItemManager.getItemName(shopItem.createItemStack()) + ChatColor.DARK_RED + "" + ChatColor.BOLD + " [LOCKED]");
				}
				lore.addAll(cost.createLockLore(player));
			} else {
				lore.addAll(cost.createCostLore(player));
				lore.add(ChatColor.DARK_GRAY + "Right-click to purchase 10x");
			}
			meta.setLore(lore);
			shopItemStack.setItemMeta(meta);
			// The key is written as an NBT string on a copy of the stack, and that copy, converted
			// back, is what goes into the menu.
			net.minecraft.server.v1_8_R3.ItemStack nmsItem = CraftItemStack.asNMSCopy(shopItemStack);
			NBTTagCompound nbt = nmsItem.getTag();
			nbt.setString("shopitem", item);
			nmsItem.setTag(nbt);
			gui.addItem(CraftItemStack.asBukkitCopy(nmsItem));
			// Stops once the builder holds 45 or more items, which leaves counter at the last key
			// shown.
			if (gui.getSize() >= 45) {
				break;
			}
		}
		int totalPages = (int) Math.ceil(((double) toAdd.size())/45);
		if (page == 1) {
			gui.addItem(Material.LADDER, ChatColor.GOLD + "<<-- Previous Menu", ChatColor.GRAY + "" + ChatColor.ITALIC + "   Clan Islands Shop", 45, 1, (short) 0);
		} else {
			gui.addItem(Material.ARROW, ChatColor.GOLD + "<-- Previous Page " + ChatColor.GRAY + "(" + (page-1) + "/" + totalPages + ")", ChatColor.GRAY + "" + ChatColor.ITALIC + "   " + type + " Shop", 45, 1, (short) 0);
		}
		// counter is below the map size only if the loop broke before the last key, so a next-page
		// button appears only when keys remain; 100 keys give ceil(100 / 45) = 3 pages.
		if (counter < toAdd.size()) {
			gui.addItem(Material.ARROW, ChatColor.GOLD + "Next Page --> " + ChatColor.GRAY + "(" + (page+1) + "/" + totalPages + ")", ChatColor.GRAY + "" + ChatColor.ITALIC + "  " + type + " Shop", 53, 1, (short) 0);
		}
	}
	
	/**
	 * amount multiplies the configured stack size, so a stack of 4 bought with amount 10 gives 40;
	 * the same amount goes to the cost checks.
	 */
	public void processPurchase(Player player, String itemName, int amount) {
		DesolateMain plugin = DesolateMain.getInstance();
		ShopCost cost = null;
		ShopItem shopItem = plugin.getItem(itemName);
		String type = "";
		UUID id = player.getUniqueId();
		Clan clan = null;
		if (plugin.isOnlineClanPlayer(id)) {
			clan = plugin.getClan(id);
		}
		// Blocks are searched before plants, and plants before special items, so a key found in
		// more than one list resolves to the first; type names the list to reopen after an unlock.
		if (blockItems.containsKey(itemName)) {
			cost = blockItems.get(itemName);
			type = "Blocks";
		} else if (plantItems.containsKey(itemName)) {
			cost = plantItems.get(itemName);
			type = "Plants";
		} else if (specialItems.containsKey(itemName)) {
			cost = specialItems.get(itemName);
			type = "Special Materials";
		}
		if (cost != null && shopItem != null) {
			ItemStack item = shopItem.createItemStack();
			item.setAmount(item.getAmount() * amount);
			if (cost.isLocked(player)) {
				if (cost.canUnlock(player)) {
					cost.unlock(player);
					player.sendMessage(ChatColor.GREEN + "Successfully unlocked " + ChatColor.translateAlternateColorCodes('&', cost.getLockedName()));
					if (clan != null) {
						clan.sendMessage(ChatColor.YELLOW + player.getName() + " unlocked " + ChatColor.translateAlternateColorCodes('&', cost.getLockedName()));
					}
					ClanUtil.openIslandsShop(player, type, 1);
				} else {
					player.sendMessage(ChatColor.RED + "You do not have the requirements to unlock this item.");
				}
			} else {
				if (cost.hasCost(player, amount)) {
					// The item is handed over only when takeCost reports success.
					if (cost.takeCost(player, amount)) {
						// A banner bought by a clan member gets the clan's flag meta, keeping the
						// bought banner's display name and lore.
						if (clan != null && item.getType() == Material.BANNER) {
							ItemMeta meta = item.getItemMeta();
							ItemMeta flagMeta = clan.createFlagItem(meta.getDisplayName()).getItemMeta();
							flagMeta.setLore(meta.getLore());
							item.setItemMeta(flagMeta);
						}
						ItemManager.addItem(player, item);
						player.sendMessage(ChatColor.GREEN + "Successfully purchased a " + ItemManager.getItemName(item));
					}
				} else {
					player.sendMessage(ChatColor.RED + "You do not have the requirements to purchase this item.");
				}
			}
		}
	}
}
