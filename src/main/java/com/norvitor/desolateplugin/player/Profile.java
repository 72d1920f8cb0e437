package com.norvitor.desolateplugin.player;

import com.norvitor.desolateplugin.misc.ProjectileCommand;
import com.norvitor.desolateplugin.util.ErrorUtil;
import com.norvitor.desolateplugin.util.ExpUtil;
import com.norvitor.desolateplugin.util.FileUtil;
import com.norvitor.desolateplugin.util.MiscUtil;
import com.norvitor.desolateplugin.util.PermissionUtil;
import com.norvitor.desolateplugin.util.SpellUtil;
import com.nisovin.magicspells.MagicSpells;
import com.nisovin.magicspells.Spell;
import com.nisovin.magicspells.Spellbook;
import com.nisovin.magicspells.util.CastItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * A class used to represent a player's profile, containing only the data that
 * will remain the same after loading/unloading/death
 */
public class Profile {
    /**
     * The amount of experience this player has
     */
    private int experience = 0;
    
    
    /**
     * A String encoding the player's location
     */
    private String location;
    
    
    /**
     * The PlayerClass this profile represents
     */
    private PlayerClass currentClass;
    
    
    /**
     * The Map that represents the player's
     * spellbook, with spells as the key and
     * their bindings as values
     */
    private Map<String, List<String>> spellbook = new HashMap<>();
    
    
    /**
     * True if this profile was loaded from
     * an external file
     */
    private boolean loaded = false;
    
    
    /**
     * The player's armor and inventory
     */
    private List<ItemStack> inventory = new ArrayList<>();
    
    
    /**
     * Manually initialize a profile with a specific class
     * @param playerClass
     *      The class to assign to this new profile
     */
    public Profile(PlayerClass playerClass) {
        currentClass = playerClass;
        loaded = true;
    }
    
    
    /**
     * Initializes a profile with existing data from an external file
     * @param section
     *      The storage file to read from
     * @param handler
     *      The ProfileHandler for fetching classes 
     */
    public Profile(ConfigurationSection section, ProfileHandler handler) {
        // Only exp, location and class are read here. loaded stays false, so loadPlayer reads
        // spells and inventory from the profile file the first time.
        experience = section.getInt("exp");
        location = section.getString("location");
        currentClass = handler.getClass(section.getString("class"));
    }
    
    
    /**
     * Saves the data of the player to this profile
     * @param player
     *      The player to save data from
     */
    public void saveData(Player player) {
        experience = ExpUtil.getExp(player);
        location = MiscUtil.readLocation(player.getLocation());
        
        // Only spells this class grants are stored. Existing entries are overwritten but never
        // removed here; removeForgottenSpells does that.
        List<String> spellNames = SpellUtil.getLearnedSpells(player);
        for (String spellName : spellNames) {
            if (currentClass.isSpell(spellName)) {
                spellbook.put(spellName, SpellUtil.getBindings(player, spellName));
            }
        }
        
        // Layout the loader depends on: the four armor entries come first, in getArmorContents
        // order with boots at index 0, and inventory contents follow from index 4.
        inventory.clear();
        inventory.addAll(Arrays.asList(player.getInventory().getArmorContents()));
        inventory.addAll(Arrays.asList(player.getInventory().getContents()));
    }
    
    
    /**
     * Save this profile's data to the provided external file
     * @param file
     *      The file to save data of this profile to
     */
    public void saveDataToExternalFile(ConfigurationSection file) {
        file.set("exp", experience);
        file.set("class", currentClass.getInternalName());
        file.set("location", location);
    }
    
    
    /**
     * Saves this profile's data to the provided profile file
     * @param file
     *      The file to save data of this profile to
     */
    public void saveDataToProfileFile(FileConfiguration file) {
        // The map is stored as a section of string lists keyed by spell name. loadFromProfileFile
        // reads it back in that form.
        file.set("spells", spellbook);
        // Created up front so the inventory section exists even when every slot is empty. The
        // loader calls getKeys on it directly.
        file.createSection("inventory");
        // Keys are list indices. Null slots are skipped but still counted, so later items keep
        // their positions.
        int slot = 0;
        for (ItemStack item : inventory) {
            if (item != null) {
                file.set("inventory." + slot, item.serialize());
            }
            slot++;
        }
    }
    
    
    /**
     * Loads this profile's data from a specified profile file
     * @param file
     *      The file to load data from
     */
    public void loadFromProfileFile(FileConfiguration file) {
        if (file == null) {
            ErrorUtil.error("Unable to load profile file!");
            return;
        }
        
        // Expects a spells section; getConfigurationSection returns null when it is absent, and
        // this line would then throw.
        for (String key : file.getConfigurationSection("spells").getKeys(false)) {
            spellbook.put(key, file.getStringList("spells." + key));
        }
        for (int i = 0; i < 40; i++) {
            inventory.add(null);
        }
        for (String key : file.getConfigurationSection("inventory").getKeys(false)) {
            int slotNum = Integer.parseInt(key);
            ItemStack item = ItemStack.deserialize(file.getConfigurationSection("inventory." + key).getValues(true));
            while (inventory.size() <= slotNum) {
                inventory.add(null);
            }
            inventory.set(slotNum, item);
        }
        // Marks the file as read, so later loadPlayer calls use the data already in memory.
        loaded = true;
    }
    
    
    /**
     * Loads the all player data for this profile
     * @param player
     *      The player to load data for
     * @param profileNum
     *      The profile to load files from
     */
    public void loadPlayer(Player player, int profileNum) {
        // Exp, group and position are applied first. The profile file must be read before spells
        // and inventory, since those come from it.
        ExpUtil.setExp(player, experience);
        loadPermissionData(player);
        if (location != null) {
            Location location = MiscUtil.readLocation(this.location);
            player.teleport(location);
        }

        if (!loaded) {
            loadFromProfileFile(FileUtil.loadConfigFile("profile-data" + File.separator + player.getUniqueId() + File.separator + "profile-" + profileNum));
        }
        
        loadSpellData(player);
        loadInventory(player);
    }
    
    
    /**
     * Loads the permission and other data from this profile into the player
     * @param player
     *      The player to assign permission data to
     */
    private void loadPermissionData(Player player) {
        // The lambda is handed to PermissionUtil.changeGroup to refresh the projectile and mana
        // rank for the new group.
        PermissionUtil.changeGroup(player, currentClass.getInternalName(), (p) -> {
        	ProjectileCommand.updateProjectile(p);
            MagicSpells.getManaHandler().updateManaRankIfNecessary(player);
        }, 10, 5);
    }
    
    
    /**
     * Loads all spell and spellbook-related data into the player of this profile,
     * meaning that they will have all the spells this profile has upon joining
     * @param player
     *      The player to teach spells to
     */
    private void loadSpellData(Player player) {
        // Existing spells are cleared first, so the player ends up with exactly this profile's
        // spells and bindings.
        SpellUtil.removeSpells(player);
        Spellbook spellbook = MagicSpells.getSpellbook(player);
        for (String spellName : this.spellbook.keySet()) {
            Spell spell = MagicSpells.getSpellByInGameName(spellName);
            player.sendMessage(ChatColor.BLUE + "Learned spell: " + spellName);
            List<String> binds = this.spellbook.get(spellName);
            spellbook.addSpell(spell);
            for (String bind : binds) {
                spellbook.addCastItem(spell, new CastItem(bind));
            }
        }
        // Saved once, after every spell and cast item has been added.
        spellbook.save();
    }
    
    
    /**
     * Loads this profile's inventory into the player, and
     * clears their inventory
     * @param player
     */
    private void loadInventory(Player player) {
        PlayerInventory inv = player.getInventory();
        // Cleared first so nothing from the previous profile remains. Fewer than four entries, as
        // with a new profile, means empty armor.
        inv.clear();
        if (inventory.size() < 4) {
            inv.setHelmet(null);
            inv.setChestplate(null);
            inv.setLeggings(null);
            inv.setBoots(null);
            return;
        }
        
        // Indices 0 to 3 follow getArmorContents order: 0 is boots and 3 is helmet.
        inv.setHelmet(inventory.get(3));
        inv.setChestplate(inventory.get(2));
        inv.setLeggings(inventory.get(1));
        inv.setBoots(inventory.get(0));
        
        if (inventory.size() <= 4) {
            return;
        }
        List<ItemStack> inventoryItems = inventory.subList(4, inventory.size());
        int slot = 0;
        for (ItemStack item : inventoryItems) {
            if (item != null) {
                // Index 4 maps to inventory slot 0, and so on. Null entries leave the slot empty,
                // since the inventory was cleared above.
                inv.setItem(slot, item);
            }
            slot++;
        }
    }
    
    
    /**
     * Remove a specific spell from this profile's spellbook
     * @param spellName
     *      The name of the spell to remove
     */
    public void removeSpell(String spellName) {
        spellbook.remove(spellName);
    }
    
    
    /**
     * Un-assigns current PlayerClass and assigns a new one to
     * this profile
     * @param player
     *      The player that owns this profile
     * @param playerClass
     *      The player class to assign
     */
    public void updateClass(Player player, PlayerClass playerClass) {
        this.currentClass = playerClass;
        // Only the group changes; stored spells and inventory are kept.
        this.loadPermissionData(player);
    }
    
    
    /**
     * Removes all spells that no longer belong to this profile from a player's spellbook
     * @param player
     *      The player to update the spellbook of
     */
    public void removeForgottenSpells(Player player) {
        // Names are collected first and removed afterwards, because removing from keySet while
        // iterating it throws ConcurrentModificationException.
        List<String> toRemove = new ArrayList<>();
        for (String spellName : this.spellbook.keySet()) {
            if (!SpellUtil.hasSpell(player, spellName)) {
                toRemove.add(spellName);
            }
        }
        for (String forgottenSpell : toRemove) {
            this.spellbook.remove(forgottenSpell);
        }
    }
    
    
    /**
     * Fetch the player class associated to this profile
     * @return
     *      An instance of PlayerClass that represents this
     *      profile
     */
    public PlayerClass getCurrentClass() {
        return currentClass;
    }
    
    
    /**
     * Fetches the player level represented by this profile,
     * based on experience gained
     * @return
     *      The profile level
     */
    public int getLevel() {
        // The cast truncates any fractional level.
        return (int) ExpUtil.getLevelFromExp(experience);
    }
    
    
    /**
     * Fetches whether or not this profile has been loaded from
     * a profile file
     * @return
     *      True if this profile was loaded from an external file
     */
    public boolean isLoaded() {
        return loaded;
    }

}
