package com.norvitor.desolateplugin.clan.islands;

import com.norvitor.desolateplugin.DesolateMain;
import com.norvitor.desolateplugin.clan.Clan;
import com.norvitor.desolateplugin.shop.ShopCost;
import com.norvitor.desolateplugin.ui.InventoryBuilder;
import com.norvitor.desolateplugin.util.MiscUtil;
import com.sk89q.worldedit.Vector;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipException;

import org.apache.commons.io.FileUtils;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.WorldType;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * A class containing data and methods regarding Clans and their island worlds.
 */
public class ClanIsland {

	// Vertical build limits; the top limit is raised by the island size
	private static double BUILD_HEIGHT = 100;
	private static double BUILD_MIN    = 45;

	// The side length of the island's buildable area
	private int size;
	private Access access;
	private Map<String, Boolean> settings = new HashMap<String, Boolean>();
	private String currentWorld;
	private volatile boolean saving;
	private volatile boolean upgrading;

	public static enum Access {
		PRIVATE,
		ALLY,
		PUBLIC
	}

	/**
	 * Create a new Clan Island.
	 *
	 * @param worldName
	 *		The name of the island world.
	 */
	public ClanIsland(String worldName) {
		this.size            = 20;
		this.currentWorld    = worldName;
		this.access          = Access.PRIVATE;
		this.settings.put("Movement Abilities", true);
		this.settings.put("Border Display", true);
		this.settings.put("PvP", false);
	}

	/**
	 * Create a clan island from file data.
	 *
	 * @param file
	 *		The configuration file being read from.
	 * @param filePath
	 *		A base filepath for the island configuration section.
	 */
	public ClanIsland(FileConfiguration file, String filePath) {
		// A missing size throws NumberFormatException, and an access name that matches no Access
		// constant throws IllegalArgumentException. Settings start empty here, so only keys
		// present in the file exist. currentWorld stays null so that loadWorldFile can run.
		this.size         = Integer.parseInt(file.getString(filePath + "size"));
		if (file.getString(filePath + "access") != null) {
			this.access       = Access.valueOf(file.getString(filePath + "access"));
		} else {
			this.access       = Access.PRIVATE;
		}

		// Clan island settings
		if (file.isConfigurationSection(filePath + "settings")) {
			for (String key : file.getConfigurationSection(filePath + "settings").getKeys(false)) {
				this.settings.put(key, file.getBoolean(filePath + "settings." + key));
			}
		}
	}

	/**
	 * Save the clan island data to file.
	 *
	 * @param file
	 *		The configuration file being used.
	 * @param filePath
	 *		The basefile path for where data will be stored.
	 */
	public void save(FileConfiguration file, String filePath) {
		file.set(filePath + "size", size);
		file.set(filePath + "access", access.toString());
		// Only writes current keys; a key already in the file but no longer in the map is left
		// there.
		for (String setting : settings.keySet()) {
			file.set(filePath + "settings." + setting, settings.get(setting));
		}
	}

	public void setCurrentWorld(String currentWorld) {
		this.currentWorld = currentWorld;
	}

	public String getCurrentWorld() {
		return currentWorld;
	}

	public boolean isWithinIsland(Location loc) {
		// Only x and z are tested, inclusive of both corners; height is checked separately in
		// canBuild.
		if ((loc != null && loc.getWorld().getName().equals(currentWorld))) {
			World world = Bukkit.getWorld(currentWorld);
			Location loc1 = getCorner1(world);
			Location loc2 = getCorner2(world);

			if (Math.max(loc1.getBlockX(), loc2.getBlockX()) >= loc.getBlockX()
					&& Math.min(loc1.getBlockX(), loc2.getBlockX()) <= loc.getBlockX()
					&& Math.max(loc1.getBlockZ(), loc2.getBlockZ()) >= loc.getBlockZ()
					&& Math.min(loc1.getBlockZ(), loc2.getBlockZ()) <= loc.getBlockZ()) {
				return true;
			}
		} else {
			return false;
		}
		return false;
	}

	public boolean isInWorld(Location loc) {
		return loc.getWorld().getName().equals(currentWorld);
	}

	/**
	 * Returns whether or not this location is free for building.
	 *
	 * @param loc
	 *		The location we want to check.
	 */
	@SuppressWarnings("deprecation")
	public boolean canBuild(Location loc) {
		if (!isWithinIsland(loc)) {
			return false;
		}

		// Must be at least the minimum and no higher than the height max
		if (loc.getBlockY() > maxBuildHeight() || loc.getBlockY() < BUILD_MIN) {
			return false;
		}

		return true;
	}

	public int getSize() {
		return size;
	}

	/**
	 * Save the island to file.
	 *
	 * @param clan
	 *		The clan in question.
	 */
	public void saveWorldFile(final Clan clan) {
		// The flag is set before the world save so overlapping calls defer. It is volatile because
		// the async copy clears it on another thread. Both the success and the failure path reset
		// it.
		if (!saving && !upgrading) {
			final String name             = clan.getInternalName();
			final String path             = Bukkit.getServer().getWorldContainer().getAbsolutePath() + "/" + currentWorld;
			final String dataPath         = DesolateMain.getInstance().getDataFolder().getAbsolutePath() + "/islands/clan/" + name;

			if (Bukkit.getWorld(currentWorld) == null) {
				return;
			}

			// Mark as saving so overlapping saves are deferred
			saving = true;
			Bukkit.getWorld(currentWorld).save();

			// Async
			Bukkit.getScheduler().runTaskAsynchronously(DesolateMain.getInstance(), new Runnable() {
				@Override
				public void run() {
					try {
						FileUtils.copyDirectory(new File(path), new File(dataPath));
						saving = false;
					} catch (IOException exception) {
						exception.printStackTrace();
						saving = false;
					}
				}
			});
		} else {
			// If already saving or upgrading, try again in 2 ticks
			Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(DesolateMain.getInstance(), new Runnable() {
				public void run() {
					// Confirm details
					if (clan != null && DesolateMain.getInstance().isOnlineClan(clan.getInternalName())) {
						saveWorldFile(clan);
					}
				}
			}, 2L);
		}
	}

	/**
	 * Save the island to file synchronously.
	 *
	 * @param clan
	 *		The clan in question.
	 */
	public void saveWorldFileSync(Clan clan) {
		// Returns if an async save or an upgrade is running or the world is not loaded; this copy
		// does not set the flag.
		if (saving || upgrading || Bukkit.getWorld(currentWorld) == null) {
			return;
		}

		final String name             = clan.getInternalName();
		final String path             = Bukkit.getServer().getWorldContainer().getAbsolutePath() + "/" + currentWorld;
		final String dataPath         = DesolateMain.getInstance().getDataFolder().getAbsolutePath() + "/islands/clan/" + name;

		Bukkit.getWorld(currentWorld).save();
		try {
			FileUtils.copyDirectory(new File(path), new File(dataPath));
		} catch (IOException exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Load the world file from the island folder.
	 */
	public void loadWorldFile(final String worldName, final String clanName) {
		// Runs only while no world name is set. The name is set at once, before the copy finishes,
		// so a second call returns early. From then on isWorldLoaded already reports true.
		if (currentWorld != null) {
			return;
		}

		// Set the world variable
		setCurrentWorld(worldName);

		// File data
		final String savedPath        = DesolateMain.getInstance().getDataFolder().getAbsolutePath() + "/islands/clan/" + clanName;
		final String path             = Bukkit.getServer().getWorldContainer().getAbsolutePath() + "/" + worldName;

		// Copy the data asynchronously
		Bukkit.getScheduler().runTaskAsynchronously(DesolateMain.getInstance(), new Runnable() {
			public void run() {
				// Copy the saved island files into the world folder
				try {
					// A failed copy is printed and the load is abandoned, leaving no world name
					// set.
					FileUtils.copyDirectory(new File(savedPath), new File(path));
				} catch (ZipException e) {
					e.printStackTrace();
					cancelLoad();
					return;
				} catch (IOException e) {
					e.printStackTrace();
					cancelLoad();
					return;
				}

				// Delete uid.dat if it exists
				File toDelete = new File(path + "/uid.dat");
				if (toDelete.exists()) {
					toDelete.delete();
				}

				// Load the world
				Bukkit.getScheduler().runTask(DesolateMain.getInstance(), new Runnable() {
					public void run() {
						// Same flat, structure-free generator as loadDefaultWorldFile, so chunks
						// created outside the copied files match.
						Bukkit.getServer().createWorld(new WorldCreator(worldName).type(WorldType.FLAT).generatorSettings("3;minecraft:air;2").generateStructures(false));
					}
				});
			}
		});
	}

	private void cancelLoad() {
		Bukkit.getScheduler().runTask(DesolateMain.getInstance(), new Runnable() {
			public void run() {
				setCurrentWorld(null);
			}
		});
	}

	/**
	 * Load the default world file for the island.
	 */
	public void loadDefaultWorldFile(String worldName) {
		// Paths to work with
		String defaultPath      = DesolateMain.getInstance().getDataFolder().getAbsolutePath() + "/islands/default/island" + size;
		String path             = Bukkit.getServer().getWorldContainer().getAbsolutePath() + "/" + worldName;

		try {
			FileUtils.copyDirectory(new File(defaultPath), new File(path));
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Create the world
		Bukkit.getServer().createWorld(new WorldCreator(worldName).type(WorldType.FLAT).generatorSettings("3;minecraft:air;2").generateStructures(false));
	}

	/**
	 * Delete the island world.
	 *
	 * @param clanName
	 * 		The name of the clan this island is being deleted for.
	 */
	public void deleteWorldFile(final String clanName) {
		// Deferred in 2-tick steps until no save or upgrade is in progress.
		if (saving || upgrading) {
			Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(DesolateMain.getInstance(), new Runnable() {
				public void run() {
					if (this != null) {
						deleteWorldFile(clanName);
					}
				}
			}, 2L);
			return;
		}

		// Only the saved copy in the plugin data folder is deleted, after players are moved out
		// and the world is unloaded.
		String savedPath        = DesolateMain.getInstance().getDataFolder().getAbsolutePath() + "/islands/clan/" + clanName;

		// Ensure everyone is out first
		for (Player player : Bukkit.getServer().getOnlinePlayers()) {
			if (isInWorld(player.getLocation())) {
				teleportOut(player);
			}
		}

		// Unload
		if (isWorldLoaded()) {
			unloadWorld();
		}

		// Now delete
		File islandFile = new File(savedPath);
		if (islandFile.exists()) {
			try {
				FileUtils.deleteDirectory(islandFile);
			} catch (IOException e) {
				e.printStackTrace();
				Bukkit.getLogger().severe("Failed to delete directory for clan island " + clanName);
			}
		}
	}

	/**
	 * True once a world name is set, whether or not the server has the world loaded.
	 */
	public boolean isWorldLoaded() {
		return currentWorld != null;
	}

	/**
	 * Attempt an upgrade on the island, given the player met the requirement.
	 *
	 * @param player
	 * 		The player performing the upgrade.
	 * @param clan
	 *		The clan this player is a part of.
	 */
	public void attemptUpgrade(Player player, Clan clan) {
		// The cost is looked up for the next size. A null cost means the island is at its maximum
		// and the call does nothing, not even closing the inventory.
		ShopCost cost = DesolateMain.getInstance().getIslandUpgradeCost(size + 10);
		if (cost != null) {
			player.closeInventory();
			// Checked before any cost is taken, so a blocked upgrade charges nothing.
			if (saving || upgrading) {
				player.sendMessage(ChatColor.RED + "You cannot do this right now due to island saving or upgrading. Try again in a moment.");
				return;
			}

			if (!cost.hasCost(player)) {
				player.sendMessage(ChatColor.RED + "You do not meet the requirements for this upgrade.");
				return;
			} else {
				if (cost.takeCost(player)) {
					upgrade(clan);
					clan.sendMessage(ChatColor.GOLD + player.getName() + " has upgraded the Clan Island!");
				} else {
					player.sendMessage(ChatColor.RED + "There has been an error. Contact an admin if issues persist.");
				}
			}
		}
	}

	/**
	 * Upgrade the island size by 10 and reload.
	 */
	public void upgrade(final Clan clan) {
		// Order matters: the flag blocks saves, teleports and deletes; the schematic is taken from
		// the current bounds before size changes; then players leave and the world is unloaded.
		// The rebuild runs 5 ticks later.
		upgrading = true;

		// Save the current schematic
		saveCurrentSchematic();

		// Teleport anyone in the world out for the time being
		for (Player player : Bukkit.getServer().getOnlinePlayers()) {
			if (player != null && player.getWorld().getName().equals(currentWorld)) {
				teleportOut(player);
				player.sendMessage(ChatColor.RED + "You have been sent out of the island due to an island upgrade.");
			}
		}

		// Unload for true cleanse
		unloadWorld();

		// Rebuild after a short delay
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(DesolateMain.getInstance(), new Runnable() {
			public void run() {
				// Create the new island data, and paste in the schematic
				size += 10;
				loadDefaultWorldFile(currentWorld);
				// The corner uses the old size (size - 10), so the saved builds land on their
				// previous coordinates. Going from 20 to 30, the paste origin is (-9, 45, -10)
				// inside the larger area.
				MiscUtil.pasteSchematic(getSchematicCorner(Bukkit.getWorld(currentWorld), size - 10), "schematics/islands/" + currentWorld + ".schematic");

				// Paste complete
				upgrading = false;
				// Save the update
				saveWorldFile(clan);
				clan.saveExternalData();
			}
		}, 5L);
	}

	/**
	 * Add the island specific GUI options to the menu.
	 *
	 * @param player
	 *		The player in question.
	 * @param clan
	 *		The clan that player is associated to.
	 * @param gui
	 *		The built GUI, which can be added to.
	 */
	public void addGuiOptions(Player player, Clan clan, InventoryBuilder gui) {
		clan.getMember(player.getName());

		if (isInWorld(player.getLocation())) {
			// In-world options
			gui.addItem(Material.BARRIER, ChatColor.RED + "Leave your Clan Island", ChatColor.GRAY + "" + ChatColor.ITALIC + "Travel back to the Kingsview Docks");
		} else if (player.getWorld().getName().contains("island")) {
			gui.addItem(Material.BARRIER, ChatColor.RED + "Leave the Clan Island", ChatColor.GRAY + "" + ChatColor.ITALIC + "Travel back to the Kingsview Docks");
		} else {
			if (clan.hasPermission(player.getUniqueId(), "island.enter")) {
				gui.addItem(Material.GRASS, ChatColor.GREEN + "Travel to your Clan Island", ChatColor.GRAY + "" + ChatColor.ITALIC + "Enjoy your home away from the world");
			} else {
				gui.addItem(Material.GRASS, ChatColor.RED + "Travel to your Clan Island", ChatColor.GRAY + "" + ChatColor.ITALIC + "Requires appropriate permission");
			}
		}

		// Island Settings (if perms allow)
		if (clan.hasPermission(player.getUniqueId(), "island.settings")) {
			gui.addItem(Material.SIGN, ChatColor.YELLOW + "Update Clan Island settings", ChatColor.GRAY + "" + ChatColor.ITALIC + "Determine who can enter, change island options, and more");
		}
	}

	/**
	 * Generate the GUI menu for changing island settings.
	 *
	 * @param player
	 *		The player trying to edit settings.
	 * @param clan
	 *		The clan we are basing this on.
	 */
	public void settingsMenu(Player player, Clan clan) {
		if (player == null || clan == null || !clan.hasPermission(player.getUniqueId(), "island.settings")) {
			return;
		}

		InventoryBuilder gui = new InventoryBuilder("Clan Islands | Settings", 9);
		boolean inWorld = player.getWorld().getName().equals(currentWorld);

		// Back option
		gui.addItem(Material.LADDER, ChatColor.GOLD + "<<-- Previous Page", ChatColor.GRAY + "" + ChatColor.ITALIC + "    Clan Islands");

		// Access settings
		if (access == Access.PRIVATE) {
			gui.addItem(Material.STAINED_GLASS_PANE, ChatColor.BLUE + "Access: " + ChatColor.AQUA + "Members Only", ChatColor.GRAY + "" + ChatColor.ITALIC + "Click to change who can enter your island", 1, (short) 11);
		} else if (access == Access.ALLY) {
			gui.addItem(Material.STAINED_GLASS_PANE, ChatColor.BLUE + "Access: " + ChatColor.GREEN + "Allies Only", ChatColor.GRAY + "" + ChatColor.ITALIC + "Click to change who can enter your island", 1, (short) 5);
		} else if (access == Access.PUBLIC) {
			gui.addItem(Material.STAINED_GLASS_PANE, ChatColor.BLUE + "Access: " + ChatColor.WHITE + "Everyone", ChatColor.GRAY + "" + ChatColor.ITALIC + "Click to change who can enter your island", 1, (short) 0);
		}

		// Setting list
		for (String setting : settings.keySet()) {
			// Hidden outside the island, since toggling it places blocks in the island world.
			if (setting.equals("Border Display") && !inWorld) {
				continue;
			}
			if (settings.get(setting)) {
				gui.addItem(Material.STAINED_GLASS_PANE, ChatColor.BLUE + setting + ": " + ChatColor.GREEN + "Enabled", ChatColor.GRAY + "" + ChatColor.ITALIC + "Click to disable this setting", 1, (short) 5);
			} else {
				gui.addItem(Material.STAINED_GLASS_PANE, ChatColor.BLUE + setting + ": " + ChatColor.RED + "Disabled", ChatColor.GRAY + "" + ChatColor.ITALIC + "Click to enable this setting", 1, (short) 14);
			}
		}

		// Upgrades
		if (inWorld) {
			ShopCost upgradeCost = DesolateMain.getInstance().getIslandUpgradeCost(size + 10);
			List<String> lore = new LinkedList<String>();
			lore.add(ChatColor.GRAY + "" + ChatColor.ITALIC + "Increases the size of buildable land");
			lore.add("");
			lore.add(ChatColor.GOLD + "Current Size: " + ChatColor.YELLOW + size + "x" + size);
			if (upgradeCost == null) {
				lore.add("");
				lore.add(ChatColor.GREEN + "Your island is the current maximum size");
			} else {
				lore.add(ChatColor.GOLD + "Upgrade Size: " + ChatColor.YELLOW + (size + 10) + "x" + (size + 10));
				lore.add("");
				lore.addAll(upgradeCost.createCostLore(player));
			}
			gui.addItem(Material.ANVIL, ChatColor.GOLD + "" + ChatColor.BOLD + "Upgrade Island", lore, 1, (short) 0);
		}
		// Open the GUI
		MiscUtil.delayedInventoryOpening(player, gui, 1);
	}

	/**
	 * Scroll access through the types.
	 */
	public void updateAccess() {
		// Cycles PRIVATE, then ALLY, then PUBLIC, then back to PRIVATE.
		if (access == Access.PRIVATE) {
			access = Access.ALLY;
		} else if (access == Access.ALLY) {
			access = Access.PUBLIC;
		} else {
			access = Access.PRIVATE;
		}
	}

	/**
	 * Update a settings option based on the toggles.
	 *
	 * @param setting
	 *		The setting being updated.
	 *
	 * @return
	 *		If the setting actually exists.
	 */
	public boolean updateSetting(String setting) {
		if (settings.containsKey(setting)) {
			settings.put(setting, !settings.get(setting));

			// Must handle border change
			if (setting.equals("Border Display")) {
				// The border blocks are changed at the moment the setting flips.
				changeBorder(settings.get("Border Display"));
			}

			return true;
		}
		return false;
	}

	/**
	 * Grab the value of a settings entry.
	 *
	 * @param setting
	 *		The name of the setting we want.
	 *
	 * @return
	 *		The value of that setting.
	 */
	public boolean getSetting(String setting) {
		// Unknown settings read as false.
		return settings.containsKey(setting) ? settings.get(setting) : false;
	}

	/**
	 * Can this clan enter this island instance?
	 *
	 * @param playerClan
	 * 		The clan of the player trying to enter.
	 *
	 * @param hostClan
	 * 		The clan associated with this island.
	 *
	 * @return
	 * 		True if the player's clan may enter.
	 */
	public boolean canEnter(Clan playerClan, Clan hostClan) {
		if (access == Access.PUBLIC) {
			return true;
		}

		// Cannot enter
		if (playerClan == null) {
			return false;
		}

		// Same clan, yes
		if (playerClan.getInternalName().equals(hostClan.getInternalName())) {
			return true;
		}

		// Ally conditional
		if (hostClan.isAlly(playerClan.getInternalName()) && access == Access.ALLY) {
			return true;
		}

		return false;
	}

	private void unloadWorld() {
		// The world name must be "island" followed only by digits, otherwise parseInt throws and
		// nothing is unloaded.
		int islandNumber = Integer.parseInt(currentWorld.replaceAll("island", ""));
		MiscUtil.removeNpc(islandNumber);

		// Unload all chunks for next load
		World world = Bukkit.getServer().getWorld(currentWorld);
		if (world != null) {
			for (Chunk c : world.getLoadedChunks()) {
				// Chunks are unloaded without saving. The world itself is unloaded with save set to
				// true afterwards.
				c.unload(false, true);
			}
		}

		Bukkit.getServer().unloadWorld(currentWorld, true);
	}

	private void saveCurrentSchematic() {
		if (!isWorldLoaded()) {
			return;
		}

		World world = Bukkit.getWorld(currentWorld);
		Location loc1 = getCorner1(world);
		Location loc2 = getCorner2(world);

		// Save the schematic
		Vector pos1 = new Vector(loc1.getX(), maxBuildHeight(), loc1.getZ());
		Vector pos2 = new Vector(loc2.getX(), BUILD_MIN, loc2.getZ());
		File file = new File(DesolateMain.getInstance().getDataFolder().getAbsolutePath() + "/schematics/islands/" + currentWorld + ".schematic");
		MiscUtil.saveSchematic(currentWorld, pos1, pos2, file);
	}

	/**
	 * Both corner helpers use integer halves, so the area spans exactly size blocks only when size
	 * is even. For size 20, multiple is 10 and this corner is (10, 60, -10); an odd size such as
	 * 25 gives only 24 blocks.
	 */
	private Location getCorner1(World world, int size) {
		int multiple = (int) (size / 2);
		return new Location(world, multiple, 60, -1 * multiple);
	}

	/**
	 * Opposite corner, shifted one block inward on x and z so the span is inclusive. For size 20
	 * this is (-9, 60, 9), giving x -9..10 and z -10..9, 20 blocks each way.
	 */
	private Location getCorner2(World world, int size) {
		int multiple = (int) (size / 2);
		return new Location(world, -1 * multiple + 1, 60, multiple - 1);
	}

	private Location getCorner1(World world) {
		return getCorner1(world, size);
	}

	private Location getCorner2(World world) {
		return getCorner2(world, size);
	}

	/**
	 * Minimum x/z corner of an island of the given size at BUILD_MIN. For size 20 this is (-9, 45,
	 * -10), the lowest corner of the region saveCurrentSchematic copies.
	 */
	private Location getSchematicCorner(World world, int size) {
		int multiple = (int) (size / 2);
		return new Location(world, -1 * multiple + 1, BUILD_MIN, -1 * multiple);
	}

	/**
	 * @return The maximum build height allowed.
	 */
	private double maxBuildHeight() {
		return BUILD_HEIGHT + size;
	}

	@SuppressWarnings("deprecation")
	private void changeBorder(boolean borderDisplay) {
		Material type     = (borderDisplay ? Material.WOOL : Material.GRASS);
		int data          = (borderDisplay ? 13 : 0);

		// Define a few helpful variables
		Location loc = getCorner1(Bukkit.getWorld(currentWorld), size + 2);
		// The walk goes -x, then +z, then +x, then -z, size + 1 blocks per side. That sets 4 *
		// (size + 1) blocks, each once, and ends back at the start. For size 20 that is 84 blocks.
		int xDirection = -1;
		int zDirection = 0;

		// Cancel if already identical
		if (loc.getBlock() != null && loc.getBlock().getType() == type) {
			return;
		}

		// Set y-level to be 1 below
		loc.setY(loc.getBlockY() - 1);

		// Make the loop for adding the border
		for (int i = 0; i < 4; i ++) {
			// Cycle size of the island
			for (int j = 0; j < size + 1; j ++) {
				// Get the current block
				Block block = loc.getBlock();
				// Update to material and change location
				block.setType(type);
				block.setData((byte) data);
				loc = new Location(Bukkit.getWorld(currentWorld), loc.getBlockX() + xDirection, loc.getBlockY(), loc.getBlockZ() + zDirection);
			}
			// Change the direction
			if (i == 0) {
				xDirection = 0;
				zDirection = 1;
			} else if (i == 1) {
				xDirection = 1;
				zDirection = 0;
			} else {
				xDirection = 0;
				zDirection = -1;
			}
		}
	}

	/**
	 * Send the player out of this world.
	 *
	 * @param player
	 * 		The player being sent out of this world.
	 */
	public void teleportOut(Player player) {
		// Destination in the main world
		Location location = new Location(Bukkit.getWorld("world"), -790, 37, 197, (float) -15.1, 9);

		// Blindness lasts one tick, amplifier 1.
		player.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 1, 1));
		player.teleport(location);
	}

	/**
	 * Send the player into the world (if loaded).
	 *
	 * @param player
	 *		The player to teleport into the world.
	 *
	 * @return
	 *		True if the player was sent, false otherwise.
	 */
	public boolean teleportIn(Player player) {
		if (!isWorldLoaded() || saving || upgrading || Bukkit.getWorld(currentWorld) == null) {
			return false;
		}

		Location location = new Location(Bukkit.getWorld(currentWorld), 4, 59, -55, 1, (float) -1.6);
		player.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 1, 1));
		player.teleport(location);

		return true;
	}

	/**
	 * Is this world loaded and night.
	 *
	 * @return
	 *		True if night, false otherwise.
	 */
	public boolean isNight() {
		if (isWorldLoaded()) {
			World world = Bukkit.getWorld(currentWorld);
			if (world == null) {
				return false;
			}
			long time = world.getTime();
			// Night is a world time strictly between 14000 and 22000.
			return (time > 14000 && time < 22000);
		}
		return false;
	}
}
