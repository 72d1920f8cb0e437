/*
 * Builds the item stacks shown in clan GUIs (honor counters, permission toggles, perk tiles,
 * banners), broadcasts join and leave notices coloured by each viewer's relation to the player,
 * and opens the clan island menus. Every helper is static and reads shared plugin state through
 * DesolateMain.getInstance(). Permission panes carry a "clanperm" NBT string holding the
 * permission name. Menus are filled into an InventoryBuilder and then handed to
 * MiscUtil.delayedInventoryOpening with a delay of 1.
 */
package com.norvitor.desolateplugin.clan;

import com.norvitor.desolateplugin.DesolateMain;
import com.norvitor.desolateplugin.DesolatePlayer;
import com.norvitor.desolateplugin.clan.islands.ClanIsland;
import com.norvitor.desolateplugin.clan.islands.IslandShopHandler;
import com.norvitor.desolateplugin.ui.InventoryBuilder;
import com.norvitor.desolateplugin.util.MiscUtil;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import net.md_5.bungee.api.ChatColor;
import net.minecraft.server.v1_8_R3.NBTTagCompound;

import org.bukkit.Bukkit;
import org.bukkit.DyeColor;
import org.bukkit.Material;
import org.bukkit.block.banner.Pattern;
import org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemStack;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BannerMeta;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Holds no state of its own; each result depends only on the arguments and on the plugin's clan
 * data.
 */
public class ClanUtil {

	/**
	 * Creates a honor item for a player (GUI)
	 * 
	 * @param clan
	 * @param id
	 * @return
	 */
	protected static ItemStack createHonorItem(Clan clan, UUID id) {
		ItemStack honorItem = new ItemStack(Material.NETHER_STAR);
		int riskableHonor = clan.getRiskableHonor(id);

		// Caps the stack size at 64 while the display name still shows the true value. For
		// example, 100 honor gives a stack of 64 named "Riskable Honor: 100". Values of 1 or less,
		// including zero and negatives, leave the default amount of 1.
		if (riskableHonor > 1) {
			if (riskableHonor > 64) {
				honorItem.setAmount(64);
			} else {
				honorItem.setAmount(riskableHonor);
			}
		}

		ItemMeta meta = honorItem.getItemMeta();

		meta.setDisplayName(ChatColor.AQUA + "Riskable Honor: " + ChatColor.WHITE + riskableHonor);
		LinkedList<String> lines = new LinkedList<>();
		lines.add(ChatColor.GRAY + "Amount of honor that can be staked in duels");
		meta.setLore(lines);

		honorItem.setItemMeta(meta);

		return honorItem;
	}

	/**
	 * Creates a honor item for a rank (GUI)
	 * 
	 * @param rank
	 * @return
	 */
	protected static ItemStack createHonorItem(ClanRank rank) {
		ItemStack honorItem = new ItemStack(Material.NETHER_STAR);
		int riskableHonor = rank.getRiskableHonor();

		// Uses the same amount clamping as the player variant, but reads the rank's honor and adds
		// a click hint to the lore.
		if (riskableHonor > 1) {
			if (riskableHonor > 64) {
				honorItem.setAmount(64);
			} else {
				honorItem.setAmount(riskableHonor);
			}
		}

		ItemMeta meta = honorItem.getItemMeta();

		meta.setDisplayName(ChatColor.AQUA + "Riskable Honor: " + ChatColor.WHITE + riskableHonor);
		LinkedList<String> lines = new LinkedList<>();
		lines.add(ChatColor.GRAY + "Amount of honor that can be staked in duels");
		// The empty string becomes a blank spacer line between the description and the click hint.
		lines.add("");
		lines.add(ChatColor.GRAY + "Left click to increase, right click to decrease");
		meta.setLore(lines);

		honorItem.setItemMeta(meta);

		return honorItem;
	}

	/**
	 * Creates a permission item for a player (GUI)
	 * 
	 * @param clan
	 * @param id
	 * @param permissionName
	 * @param display
	 * @return
	 */
	protected static ItemStack createPermissionItem(Clan clan, UUID id, String permissionName, String display) {
		ItemStack permItem = new ItemStack(Material.STAINED_GLASS_PANE);
		ItemMeta meta = permItem.getItemMeta();
		// Pane data value 5 is lime and 14 is red, so both the pane colour and the name colour
		// show whether the player holds the permission.
		if (clan.hasPermission(id, permissionName)) {
			permItem.setDurability((short) 5);
			meta.setDisplayName(ChatColor.GREEN + display);
		} else {
			permItem.setDurability((short) 14);
			meta.setDisplayName(ChatColor.RED + display);
		}
		permItem.setItemMeta(meta);

		// The Bukkit meta API cannot store custom tags, so the item is copied to the server's
		// native stack to write the tag. The display name set above gives that copy a non-null tag
		// compound, which setString needs.
		net.minecraft.server.v1_8_R3.ItemStack nmsItem = CraftItemStack.asNMSCopy(permItem);
		NBTTagCompound nbt = nmsItem.getTag();
		nbt.setString("clanperm", permissionName);
		nmsItem.setTag(nbt);

		// Returns a fresh Bukkit copy. The earlier permItem never receives the "clanperm" tag.
		return CraftItemStack.asBukkitCopy(nmsItem);
	}

	/**
	 * Creates a permission item for a rank (GUI)
	 * 
	 * @param clan
	 * @param rank
	 * @param permissionName
	 * @param display
	 * @return
	 */
	protected static ItemStack createPermissionItem(Clan clan, ClanRank rank, String permissionName, String display) {
		ItemStack permItem = new ItemStack(Material.STAINED_GLASS_PANE);
		ItemMeta meta = permItem.getItemMeta();
		// Same as the player variant, except the check is made against the rank's permissions.
		if (clan.hasPermission(rank, permissionName)) {
			permItem.setDurability((short) 5);
			meta.setDisplayName(ChatColor.GREEN + display);
		} else {
			permItem.setDurability((short) 14);
			meta.setDisplayName(ChatColor.RED + display);
		}
		permItem.setItemMeta(meta);

		net.minecraft.server.v1_8_R3.ItemStack nmsItem = CraftItemStack.asNMSCopy(permItem);
		NBTTagCompound nbt = nmsItem.getTag();
		nbt.setString("clanperm", permissionName);
		nmsItem.setTag(nbt);

		return CraftItemStack.asBukkitCopy(nmsItem);
	}

	/**
	 * Creates an order item
	 * 
	 * @return
	 */
	protected static ItemStack createOrderItem() {
		ItemStack orderItem = new ItemStack(Material.PAPER);
		ItemMeta meta = orderItem.getItemMeta();
		meta.setDisplayName(ChatColor.AQUA + "Set Order..");
		orderItem.setItemMeta(meta);
		return orderItem;
	}

	/**
	 * Sends a join message to everyone fitting the filters
	 * 
	 * @param target
	 * @param clan
	 */
	protected static void sendJoinMessage(Player target, Clan clan, boolean join) {
		// Admins trigger nothing at all: no in-game message, no Discord log and no jukebox
		// command.
		if (target.hasPermission("desolate.admin")) {
			return;
		}

		DesolateMain plugin = DesolateMain.getInstance();
		String name = target.getName();
		String msg = "";

		if (join) {
			msg = "joined";
		} else {
			msg = "left";
		}
		// The Discord log is sent for every non-admin, whether or not they are in a clan.
		MiscUtil.sendDiscordMessage("chat-log", "**" + name + " " + msg + " the game**");

		// Colour priority for each viewer: same party is light purple, then same clan is aqua,
		// then allied clan is green, then enemy clan is red, and anything else is gray. Each
		// continue stops a viewer from getting more than one message.
		if (clan != null) {
			for (Player viewer : Bukkit.getServer().getOnlinePlayers()) {

				if (plugin.sameParty(target, viewer)) {
					viewer.sendMessage(ChatColor.LIGHT_PURPLE + name + ChatColor.YELLOW + " " + msg + " the game");
					continue;
				}

				if (plugin.sameClan(target, viewer)) {
					viewer.sendMessage(ChatColor.AQUA + name + ChatColor.YELLOW + " " + msg + " the game");
					continue;
				}

				// The viewer's clan is fetched only after isOnlineClanPlayer succeeds. Relations
				// are checked by that clan's internal name.
				if (plugin.isOnlineClanPlayer(viewer.getUniqueId())) {
					Clan otherClan = plugin.getClan(viewer.getUniqueId());

					if (clan.isAlly(otherClan.getInternalName())) {
						viewer.sendMessage(ChatColor.GREEN + name + ChatColor.YELLOW + " " + msg + " the game");
						continue;
					} else if (clan.isEnemy(otherClan.getInternalName())) {
						viewer.sendMessage(ChatColor.RED + name + ChatColor.YELLOW + " " + msg + " the game");
						continue;
					}
				}

				viewer.sendMessage(ChatColor.GRAY + name + ChatColor.YELLOW + " " + msg + " the game");
			}
		} else {
			// A clanless player has no clan relations, so only party members get the distinct
			// colour.
			for (Player viewer : Bukkit.getServer().getOnlinePlayers()) {

				if (plugin.sameParty(target, viewer)) {
					viewer.sendMessage(ChatColor.LIGHT_PURPLE + name + ChatColor.YELLOW + " " + msg + " the game");
					continue;
				}

				viewer.sendMessage(ChatColor.GRAY + name + ChatColor.YELLOW + " " + msg + " the game");
			}
		}

		// Runs the "jukebox" command as the target after the broadcast, on leave as well as on
		// join.
		target.performCommand("jukebox");
	}

	/**
	 * Creates a perk item
	 * 
	 * @param clan
	 * @param perk
	 * @param permission
	 * @return
	 */
	protected static ItemStack createPerkItem(Clan clan, ClanPerk perk, boolean permission) {
		// Picks one of three layouts from the clan's level in this perk: maxed, owned but
		// upgradable, or not owned. The item starts as a glass pane that later steps may retype or
		// replace.
		ItemStack item = new ItemStack(Material.STAINED_GLASS_PANE);
		ItemMeta meta = item.getItemMeta();

		meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', perk.getDisplay()));
		List<String> lore = new LinkedList<>();
		// perkLevel describes the current level and nextPerkLevel the level after it. For example,
		// at level 2 of 3 the lore shows level 3 stats, priced against the clan's honor and level
		// and compared with level 2.
		ClanPerkLevel perkLevel = DesolateMain.getInstance().getPerkLevel(perk.getDisplay(), clan.getLevel(perk));
		ClanPerkLevel nextPerkLevel = DesolateMain.getInstance().getPerkLevel(perk.getDisplay(),
				clan.getLevel(perk) + 1);
		ItemStack displayItem = perk.getDisplayItem();
		int level = clan.getLevel();

		// Maxed perks show only the current level's stats, with no cost and no click hint.
		if (clan.getLevel(perk) >= perk.maxLevel()) {
			if (displayItem != null) {
				item.setType(displayItem.getType());
				item.setDurability(displayItem.getDurability());
			}

			// Banner display items are replaced by the clan's own flag item. The meta is fetched
			// again so the lore and flags land on that flag rather than on the discarded pane.
			if (displayItem != null && displayItem.getType().equals(Material.BANNER)) {
				item = clan.createFlagItem(ChatColor.translateAlternateColorCodes('&', perk.getDisplay()));
				meta = item.getItemMeta();
			}

			// Hides the glow enchantment added at the end. Only this branch sets the flag, and
			// only maxed perks get the enchantment.
			meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);

			if (!perk.getDescription().isEmpty()) {
				for (String desc : perk.getDescription()) {
					lore.add(ChatColor.translateAlternateColorCodes('&', desc));
				}
				lore.add("");
			}

			lore.addAll(perkLevel.getStatLore(perk.getDisplay()));
		} else if (clan.getLevel(perk) > 0) {
			if (displayItem != null) {
				item.setType(displayItem.getType());
				item.setDurability(displayItem.getDurability());
			}

			if (displayItem != null && displayItem.getType().equals(Material.BANNER)) {
				item = clan.createFlagItem(ChatColor.translateAlternateColorCodes('&', perk.getDisplay()));
				meta = item.getItemMeta();
			}

			if (!perk.getDescription().isEmpty()) {
				for (String desc : perk.getDescription()) {
					lore.add(ChatColor.translateAlternateColorCodes('&', desc));
				}
				lore.add("");
			}

			// The current perkLevel is passed along so the next level's stats can be shown
			// relative to it.
			lore.addAll(nextPerkLevel.getStatLore(perk.getDisplay(), clan.getHonor(), level, perkLevel));

			// The upgrade hint appears only when the next level is affordable and the caller
			// grants permission.
			if (nextPerkLevel.checkCost(clan.getHonor(), level) && permission) {
				lore.add(ChatColor.DARK_GRAY + "Click to upgrade");
			}
		} else {
			// Unowned perks stay as panes. Data value 4 (yellow) marks an affordable first level
			// and 1 (orange) an unaffordable one.
			if (nextPerkLevel.checkCost(clan.getHonor(), level)) {
				item.setDurability((short) 4);
			} else {
				item.setDurability((short) 1);
			}

			if (!perk.getDescription().isEmpty()) {
				for (String desc : perk.getDescription()) {
					lore.add(ChatColor.translateAlternateColorCodes('&', desc));
				}
			} else {
				// Without a description, the "Not Owned" label takes its place. The spacer line
				// below is added in both cases.
				lore.add(ChatColor.GRAY + "" + ChatColor.ITALIC + "Not Owned");
			}

			lore.add("");
			lore.addAll(nextPerkLevel.getStatLore(perk.getDisplay(), clan.getHonor(), level));

			if (nextPerkLevel.checkCost(clan.getHonor(), level) && permission) {
				lore.add(ChatColor.DARK_GRAY + "Click to purchase");
			}
		}

		// These flags apply in every branch, to whichever item and meta are current at this point.
		meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
		meta.addItemFlags(ItemFlag.HIDE_POTION_EFFECTS);
		meta.setLore(lore);
		item.setItemMeta(meta);
		// The enchantment is added after setItemMeta because the meta object above does not hold
		// it, and setting that meta afterwards would replace it.
		if (clan.getLevel(perk) >= perk.maxLevel()) {
			item.addUnsafeEnchantment(Enchantment.DURABILITY, 0);
		}

		return item;
	}

	/**
	 * Creates a banner
	 * 
	 * @param color
	 * @return
	 */
	protected static ItemStack createBanner(DyeColor color) {
		ItemStack result = new ItemStack(Material.BANNER);
		BannerMeta bannerMeta = (BannerMeta) result.getItemMeta();
		bannerMeta.setBaseColor(color);
		bannerMeta.addItemFlags(ItemFlag.HIDE_POTION_EFFECTS);
		result.setItemMeta(bannerMeta);
		return result;
	}

	/**
	 * Creates a banner
	 * 
	 * @param color
	 * @return
	 */
	protected static ItemStack createBanner(DyeColor color, Pattern pattern) {
		ItemStack result = new ItemStack(Material.BANNER);
		BannerMeta bannerMeta = (BannerMeta) result.getItemMeta();
		bannerMeta.setBaseColor(color);
		// Adds a single pattern layer on top of the base colour.
		bannerMeta.addPattern(pattern);
		bannerMeta.addItemFlags(ItemFlag.HIDE_POTION_EFFECTS);
		result.setItemMeta(bannerMeta);
		return result;
	}

	/**
	 * Opens the island menu
	 * 
	 * @param player
	 * @param desolatePlayer
	 */
	public static void openIslandsMenu(Player player, DesolatePlayer desolatePlayer) {
		// Initiate
		DesolateMain plugin = DesolateMain.getInstance();
		// A single row of 9 slots.
		InventoryBuilder islandsMenu = new InventoryBuilder("Clan Islands", 9);

		// Menu Items
		if (desolatePlayer.getClan() != null) {
			// The null check uses desolatePlayer, but the clan itself is looked up through the
			// plugin by UUID.
			Clan clan = plugin.getClan(player.getUniqueId());
			ClanIsland island = clan.getIsland();

			if (island != null) {
				// An existing island adds its own menu options.
				island.addGuiOptions(player, clan, islandsMenu);
			} else {
				// A world whose name contains "island" counts as being on an island, so a leave
				// option is offered instead of creation.
				if (player.getWorld().getName().contains("island")) {
					islandsMenu
							.addItem(
									Material.BARRIER, ChatColor.RED + "Leave the Clan Island", ChatColor.GRAY + ""
											+ ChatColor.ITALIC + "Travel back to the Kingsview Docks");
				} else {
					islandsMenu.addItem(Material.GRASS, ChatColor.GREEN + "Create Island",
							ChatColor.GRAY + "" + ChatColor.ITALIC + "Requires Clan Level 2");
				}
			}
		} else {
			if (player.getWorld().getName().contains("island")) {
				islandsMenu.addItem(Material.BARRIER, ChatColor.RED + "Leave the Clan Island",
						ChatColor.GRAY + "" + ChatColor.ITALIC + "Travel back to the Kingsview Docks");
			}
		}
		
		// The option to visit another clan's island is added last, whatever branch ran above.
		islandsMenu.addItem(Material.EMPTY_MAP, ChatColor.AQUA + "Travel to another clan's island", ChatColor.GRAY + ""
				+ ChatColor.ITALIC + "Islands can be visited that allow strangers or allies");

		// Item Filling and Opening
		MiscUtil.delayedInventoryOpening(player, islandsMenu, 1);
	}

	/**
	 * Opens the island shop
	 * 
	 * @param player
	 */
	public static void openIslandsShop(Player player) {
		// Initiate
		InventoryBuilder menu = new InventoryBuilder("Clan Islands | Shop", 9);

		// Menu Items
		menu.addItem(Material.WOOD, ChatColor.GOLD + "" + ChatColor.BOLD + "Blocks",
				ChatColor.GRAY + "" + ChatColor.ITALIC + "Purchase placeable blocks");
		// Each category item is added in order, so the slot order is blocks, plants, special
		// materials.
		menu.addItem(Material.YELLOW_FLOWER, ChatColor.GREEN + "" + ChatColor.BOLD + "Plants",
				ChatColor.GRAY + "" + ChatColor.ITALIC + "Purchase placeable plants");
		menu.addItem(Material.REDSTONE, ChatColor.RED + "" + ChatColor.BOLD + "Special Materials",
				ChatColor.GRAY + "" + ChatColor.ITALIC + "Purchase special materials like redstone");

		// Item Filling and Opening
		MiscUtil.delayedInventoryOpening(player, menu, 1);
	}

	/**
	 * Opens the island shop
	 * 
	 * @param player
	 */
	public static void openIslandsShop(Player player, String type, int page) {
		// Initiate
		InventoryBuilder menu = new InventoryBuilder("Clan Islands | " + type, 54);
		// The shop handler fills the 54-slot menu with entries for the given category and page.
		IslandShopHandler handler = DesolateMain.getInstance().getShopHandler();

		// Fill the menu
		handler.createMenu(menu, player, type, page);

		// Item Filling and Opening
		MiscUtil.delayedInventoryOpening(player, menu, 1);
	}

	/**
	 * Gets the level of the player's clan
	 * 
	 * @param player
	 * @return
	 */
	public static int getClanLevel(Player player) {
		// Players who are not online clan members get level 0, so callers need no null check.
		DesolateMain plugin = DesolateMain.getInstance();
		UUID id = player.getUniqueId();
		if (plugin.isOnlineClanPlayer(id)) {
			return plugin.getClan(id).getLevel();
		} else {
			return 0;
		}
	}

}
