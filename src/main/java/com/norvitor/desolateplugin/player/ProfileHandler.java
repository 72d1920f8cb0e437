package com.norvitor.desolateplugin.player;

import com.norvitor.desolateplugin.DesolateMain;
import com.norvitor.desolateplugin.DesolatePlayer;
import com.norvitor.desolateplugin.item.ItemManager;
import com.norvitor.desolateplugin.ui.InventoryBuilder;
import com.norvitor.desolateplugin.ui.guis.ProfileGUI;
import com.norvitor.desolateplugin.ui.guis.StaticGUI;
import com.norvitor.desolateplugin.util.MiscUtil;
import com.norvitor.desolateplugin.util.SpellUtil;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.InventoryView;

/**
 * Owns the loaded class list and registers the profile and class selection GUIs.
 */
public class ProfileHandler {
    /**
     * An instance of the DesolateMain
     */
    private DesolateMain plugin;
    
    
    /**
     * The max amount of profile files a player can have
     */
    private static int MAX_PROFILES = 20;
    
    
    /**
     * The list of all available classes
     */
    private List<PlayerClass> classes = new ArrayList<>();

    
    /**
     * Creates an instance of this handler
     * @param plugin
     *     An instance of the DesolateMain class
     */
    public ProfileHandler(DesolateMain plugin) {
        this.plugin = plugin;
        loadProfileGUI();
        loadClassGUI();
    }
    
    
    /**
     * Registers the profile selection GUI
     */
    private void loadProfileGUI() {
        ProfileGUI gui = new ProfileGUI(ChatColor.BLUE + "" + ChatColor.BOLD + "     Choose your Class", this, plugin.getGUIHandler());
        plugin.getGUIHandler().addGUI("NetworksMenu", gui);
    }
    
    
    /**
     * Generates GUI items for all available classes
     */
    private void loadClassGUI() {
        ConfigurationSection classConfig = plugin.getConfigHandler().loadConfigSection("class-config", "classes");
        for (String key : classConfig.getKeys(false)) {
            classes.add(new PlayerClass(key, classConfig.getConfigurationSection(key)));
        }
        
        StaticGUI gui = new StaticGUI(ChatColor.DARK_GREEN + "Choose a Base Class", 9);
        InventoryBuilder builder = gui.getInventoryBuilder();
        int slot = 0;
        // Only base classes get a GUI entry. slot counts only base classes, so each slot task
        // lines up with the item the builder added.
        for (PlayerClass pClass : classes) {
            if (pClass.isBaseClass()) {
                builder.addItem(pClass.createDisplayItem());
                gui.addSlotTask(slot++, (p) -> classSelect(p, pClass));
            }
            // Runs after the loop above has loaded every class, so each name in inherited-classes
            // can be found in the full list.
            pClass.updateInheritedSpells(classes);
        }
        plugin.getGUIHandler().addGUI("ClassSelection", gui);
    }
    
    
    /**
     * Creates a new profile with the chosen class
     * @param player
     *      The player selecting the class
     * @param pClass
     *      The selected class
     */
    private void classSelect(Player player, PlayerClass pClass) {
        if (!createProfile(player, pClass)) {
            player.sendMessage(ChatColor.RED + "Error: You do not have enough profile slots.");
        }
        player.closeInventory();
    }
    
    
    /**
     * Fetch a list of all profiles belonging to a player
     * @param player
     *      The player to fetch profiles of
     * @return
     *     A list of Profile instances
     */
    public List<Profile> getProfiles(Player player) {
        DesolatePlayer dp = getDesolatePlayer(player);
        return dp.getProfiles();
    }
    
    
    /**
     * Loads a profile given information
     * @param player
     *     The player to load data for
     * @param profile
     *     The number of the profile to load
     * @return
     *     True if the profile was loaded
     */
    public boolean loadProfile(Player player, int profile) {
        DesolatePlayer dp = getDesolatePlayer(player);
        return dp.loadProfile(profile);
    }
    
    
    /**
     * Fetches the number of available profile slots that this player has
     * @param player
     *     The player to fetch profile slots of
     * @return
     *     The number of available slots
     */
    public int getOpenSlots(Player player) {
        List<Profile> profiles = getProfiles(player);
        int openSlots = 0;
        // Example: a total level of 320 gives 4 + 320 / 150 = 4 + 2 = 6 slots. With 2 profiles, 4
        // are open. At MAX_PROFILES profiles or more the result is 0. It can be negative when
        // profiles outnumber the level-based total, and createProfile treats anything at or below
        // 0 as full.
        int maxTotalSlots = 4 + getTotalLevel(player) / 150;
        if (profiles.size() < MAX_PROFILES) {
            openSlots = maxTotalSlots - profiles.size();
        }
        return openSlots;
    }
    
    
    /**
     * Gets the total level of all profiles that a player holds
     * @param player
     *      The player to get total stats from
     * @return
     *      The player's total level
     */
    public int getTotalLevel(Player player) {
        List<Profile> profiles = getProfiles(player);
        int level = 0;
        for (Profile profile : profiles) {
            level += profile.getLevel();
        }
        return level;
    }
    
    
    /**
     * Creates a new profile
     * @param player
     *     The player to create a profile for
     * @param playerClass
     *     The class to associate the profile with
     * @return
     *     True if a profile was created
     */
    public boolean createProfile(Player player, PlayerClass playerClass) {
        if (getOpenSlots(player) <= 0) {
            return false;
        }
        DesolatePlayer dp = getDesolatePlayer(player);

        // The current profile is saved before the new one replaces it. Afterwards come the first
        // spell, the start location and the starter items. getFirstSpell requires the class to
        // have at least one spell.
        dp.saveProfile();
        dp.createProfile(playerClass);
        SpellUtil.teachSpell(player, playerClass.getFirstSpell());
        player.teleport(new Location(Bukkit.getWorld("questworld"), -754, 21.5, 863.6));
        playerClass.giveStarterItems(player);

        return true;
    }
    
    
	/**
     * Fetch a player class with the given name
     * 
     * @param className
     *             The name of the class to look for
     * @return The found class, or null if no such class could be found
     */
    public PlayerClass getClass(String className) {
        // Linear search by internal ID. Returns null when nothing matches, and callers must allow
        // for that.
        for (PlayerClass playerClass : classes) {
            if (playerClass.matches(className)) {
            	return playerClass;
            }
        }
        return null;
    }
    
    
    /**
     * Generate all GUIs for profile selection and start a task to manage those GUIs for a given player
     * @param player
     *      The player to execute profile select managers for
     */
    public void profileSelect(Player player) {
        player.teleport(new Location(Bukkit.getWorld("world"), -807, 18.5, 357.9));
        getDesolatePlayer(player).unloadProfile();
        ItemManager.clearInventory(player);

        // Opens the GUI one tick later, and only if the player is still online by name.
        Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(plugin, () -> {
            if (Bukkit.getPlayer(player.getName()) == null) {
                return;
            }
            
            plugin.getGUIHandler().openGUI(player, "NetworksMenu");
            runProfileSelection(player);
        }, 1);
    }
    
    
    /**
     * Recursively runs a delay-task to make sure the player does
     * not load until they select a profile
     */
    private void runProfileSelection(Player player) {
        // Checks again every 30 ticks (1.5 s at 20 ticks per second) until a profile is loaded or
        // the player leaves. It keeps the player inside profileregion and reopens the menu
        // whenever no registered GUI is on top. Each run schedules a single next run.
        Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(plugin, () -> {
            if (Bukkit.getPlayer(player.getName()) == null) {
                return;
            }
            
            DesolatePlayer dp = getDesolatePlayer(player);
            if (dp == null || dp.isProfileLoaded()) {
                return;
            }
            
            if (!MiscUtil.isInRegion("profileregion", player.getLocation())) {
                player.teleport(new Location(Bukkit.getWorld("world"), -807, 18.5, 357.9));
            }

            InventoryView inv = player.getOpenInventory();
            if (inv == null || inv.getTopInventory() == null
                    || plugin.getGUIHandler().getGUI(inv.getTopInventory().getName()) != null) {
                runProfileSelection(player);
                return;
            }

            plugin.getGUIHandler().openGUI(player, "NetworksMenu");
            runProfileSelection(player);
        }, 30);
    }
    
    
    /**
     * Advance a player's profile to a given class
     * @param player
     *     The player to advance
     * @param className
     *     The internal name of the class to advance the profile to
     */
    public void advanceCurrentProfile(Player player, String className) {
    	// getClass returns null for an unknown name.
    	PlayerClass playerClass = getClass(className);
        DesolatePlayer dp = getDesolatePlayer(player);
        dp.advanceProfile(player, playerClass);
        dp.saveProfile();
    }
	
	
	/**
	 * Get all classes.
	 * 
	 * @return A list of all classes
	 */
	public List<PlayerClass> getClassConfig() {
		// Returns the handler's own list, so changes made by callers change the handler's classes.
		return classes;
	}
	
	
    /**
     * Get the DesolatePlayer of a specific Player
     * 
     * @param player
     *      The player to fetch the DesolatePlayer of
     */
    private DesolatePlayer getDesolatePlayer(Player player) {
        return plugin.getDesolatePlayer(player.getUniqueId());
    }
}
