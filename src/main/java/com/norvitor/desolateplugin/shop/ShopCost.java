/*
 * Reads a purchase price from one config section and checks, shows and deducts it for a player.
 * The price can combine rewards points, clan honor, a minimum clan level, counts of named shop
 * items and an optional lock. hasCost and takeCost take a multiplier for buying several units at
 * once; the clan level is a threshold and is never multiplied. Item names are resolved through the
 * plugin into ShopItem templates on every call. The lock methods delegate to a ShopLock, which is
 * itself a ShopCost with its own price.
 */
package com.norvitor.desolateplugin.shop;

import com.norvitor.desolateplugin.DesolateMain;
import com.norvitor.desolateplugin.clan.Clan;
import com.norvitor.desolateplugin.item.ItemManager;
import com.nisovin.magicspells.MagicSpells;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ShopCost {

	private Map<String, Integer> items = new HashMap<String, Integer>();
	private int rewardsPoints = 0;
	private int clanHonor = 0;
	private int clanLevel = 0;
	private ShopLock lock;

	public ShopCost(final FileConfiguration file, final String filePath) {

		// filePath is joined directly to each key, so it must end with the separator, e.g.
		// "shop.sword." gives "shop.sword.rewards-points"; a missing key reads as 0, meaning no
		// cost of that kind.
		rewardsPoints = file.getInt(filePath + "rewards-points");
		clanHonor = file.getInt(filePath + "clan-honor");
		clanLevel = file.getInt(filePath + "required-clan-level");

		if(file.isConfigurationSection(filePath + "items")) {

			for(final String key : file.getConfigurationSection(filePath + "items").getKeys(false)) {

				// Each key is a ShopItem name looked up through the plugin later, and the value is
				// the count needed per unit bought.
				items.put(key, file.getInt(filePath + "items." + key));

			}

		}

		if(file.isString(filePath + "lock")) {

			// The lock is looked up by name once, here, and kept for every lock method below.
			lock = DesolateMain.getInstance().getShopLock(file.getString(filePath + "lock"));

		}

	}

	public boolean hasCost(final Player player) {

		return hasCost(player,  1);

	}

	public boolean hasCost(final Player player,
						   final int amount) {

		final DesolateMain plugin = DesolateMain.getInstance();

		final UUID id = player.getUniqueId();

		// Check for Rewards Points

		final double rp = MagicSpells.getVariableManager().getValue("RewardsPoints", player);

		// Points scale with amount, e.g. rewardsPoints 5 and amount 3 need 15, so a balance of 14
		// fails.
		if(rp < rewardsPoints * amount) {

			return false;

		}

		// Check for items

		for (final String itemName : items.keySet()) {

			final ShopItem shopItem = plugin.getItem(itemName);

			final ItemStack item = shopItem.createItemStack();
			// setAmount replaces the template's own stack size, e.g. 2 per unit and amount 4
			// checks for a stack of 8.
			item.setAmount(items.get(itemName) * amount);

			if(!ItemManager.hasItem(player, item)) {

				return false;

			}

		}

		// Check for clan stuff
		if(plugin.isOnlineClanPlayer(id)) {

			final Clan clan = plugin.getClan(id);

			// The level is compared as is, while honor scales with amount.
			if(clan.getLevel() < clanLevel || clan.getHonor() < clanHonor * amount) {

				return false;

			}

		} else if(clanLevel > 0 || clanHonor > 0) {

			// A player not in an online clan fails any price that needs clan level or honor.
			return false;

		}

		return true;

	}

	/**
	 * Only the clan level and the attached lock decide this; point, honor and item balances are
	 * not consulted.
	 */
	public boolean isLocked(final Player player) {

		final DesolateMain plugin = DesolateMain.getInstance();

		final UUID id = player.getUniqueId();

		// Check if the clan is level enough

		if(clanLevel > 0) {

			if(!plugin.isOnlineClanPlayer(id)) {

				return true;

			}

			final Clan clan = plugin.getClan(id);

			if(clan.getLevel() < clanLevel) {

				return true;

			}

		}

		// Check if there is an unlock requirement. If there is, then check if
		// the clan has unlocks someehow.

		if(lock != null && lock.isLocked(player)) {

			return true;

		}

		return false;

	}

	/**
	 * True only when a lock exists, is still locked for this player, and the player can pay the
	 * lock's own price.
	 */
	public boolean canUnlock(final Player player) {

		if(lock != null && lock.isLocked(player)) {

			return lock.hasCost(player);

		}

		return false;

	}

	public void unlock(final Player player) {

		if(lock != null) {

			lock.unlock(player);

		}

	}

	public String getLockedName() {

		if(lock != null) {

			return lock.getName();

		}

		return null;

	}

	public List<String> createLockLore(final Player player) {

		// With no lock, this cost's own lore is shown in its place.
		return lock == null ? createCostLore(player) : lock.createCostLore(player);

	}

	/**
	 * Amounts are colored green when affordable and red when not; honor and points are compared
	 * for a single unit.
	 */
	public List<String> createCostLore(final Player player) {

		final List<String> lore = new LinkedList<String> ();

		final DesolateMain plugin = DesolateMain.getInstance();

		final UUID id = player.getUniqueId();

		final String dash = ChatColor.GRAY + "" + ChatColor.BOLD + "- ";

		if(clanHonor > 0 || clanLevel > 0) {

			if(plugin.isOnlineClanPlayer(id)) {

				final Clan clan = plugin.getClan(id);

				if(clan.getLevel() < clanLevel) {

					lore.add(ChatColor.DARK_RED + "" + ChatColor.BOLD + "Clan Level Required: " +
							ChatColor.RED + "" + ChatColor.BOLD + clanLevel);

					// Returns only the level line, without the Cost header added at the end.
					return lore;

				}

				if(clanHonor > 0) {

					if(clan.getHonor() >= clanHonor) {

						lore.add(dash + ChatColor.DARK_AQUA + "" + ChatColor.BOLD + "Clan Honor: " +
								ChatColor.GREEN + "" + ChatColor.BOLD + clanHonor);

					} else {

						lore.add(dash + ChatColor.DARK_AQUA + "" + ChatColor.BOLD + "Clan Honor: " +
								ChatColor.RED + "" + ChatColor.BOLD + clanHonor);

					}

				}

			} else {

				if(clanLevel > 0) {

					lore.add(ChatColor.DARK_RED + "" + ChatColor.BOLD + "Clan Level Required: " +
							ChatColor.RED + "" + ChatColor.BOLD + clanLevel);

					return lore;

				}

				lore.add(dash + ChatColor.DARK_AQUA + "" + ChatColor.BOLD + "Clan Honor: " +
						ChatColor.RED + "" + ChatColor.BOLD + clanHonor);

			}

		}

		if(rewardsPoints > 0) {

			final double rp = MagicSpells.getVariableManager().getValue("RewardsPoints", player);

			if(rp >= rewardsPoints) {

				lore.add(dash + ChatColor.LIGHT_PURPLE + "" + ChatColor.BOLD + "Rewards Points: " +
						ChatColor.GREEN + "" + ChatColor.BOLD + rewardsPoints);

			} else {

				lore.add(dash + ChatColor.LIGHT_PURPLE + "" + ChatColor.BOLD + "Rewards Points: " +
						ChatColor.RED + "" + ChatColor.BOLD + rewardsPoints);

			}

		}

		for (final String itemName : items.keySet()) {

			final ShopItem shopItem = plugin.getItem(itemName);

			lore.add(dash + shopItem.getLoreName() + ChatColor.GRAY + " x " + items.get(itemName));

		}

		// The header goes in last at index 0, which is the entry ShopLock replaces with its unlock
		// wording.
		lore.add(0, ChatColor.WHITE + "" + ChatColor.BOLD + "Cost: ");

		return lore;

	}

	public boolean takeCost(final Player player) {

		return takeCost(player, 1);

	}

	/**
	 * Points, honor and items are deducted in that order, and a false result stops at that step;
	 * deductions made by earlier steps stay applied.
	 */
	public boolean takeCost(final Player player,
							final int amount) {

		final DesolateMain plugin = DesolateMain.getInstance();
		final UUID id = player.getUniqueId();

		// Remove rewards points

		if(rewardsPoints > 0) {

			// e.g. rewardsPoints 5 and amount 2 modify the variable by -10.
			MagicSpells.getVariableManager().modify("RewardsPoints", player, -1 * rewardsPoints * amount);

		}

		// Remove clan resources

		if(clanHonor > 0) {

			if(!plugin.isOnlineClanPlayer(id)) {

				return false;

			}

			final Clan clan = plugin.getClan(id);

			clan.changeHonor(-1 * clanHonor * amount, false);

		}

		// Remove items

		for (final String itemName : items.keySet()) {

			final ShopItem shopItem = plugin.getItem(itemName);

			final ItemStack item = shopItem.createItemStack();

			final ItemMeta meta = item.getItemMeta();

			// Removal matches display name, material and durability; an item with no display name
			// is matched with an empty name.
			if(meta.hasDisplayName()) {

				if(!ItemManager.removeItem(player, meta.getDisplayName(),
						item.getType(), item.getDurability(),
						items.get(itemName) * amount)) {

					return false;

				}

			} else {

				if(!ItemManager.removeItem(player, "", item.getType(),
						item.getDurability(), items.get(itemName) * amount)) {

					return false;

				}

			}

		}

		return true;

	}

}
