package com.norvitor.desolateplugin.player;

import com.norvitor.desolateplugin.DesolateMain;
import com.norvitor.desolateplugin.item.ItemManager;
import com.norvitor.desolateplugin.shop.ShopItem;
import com.norvitor.desolateplugin.util.ChatUtil;
import com.norvitor.desolateplugin.util.SpellUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * One class read from a config section. Spells from other classes are only filled in once
 * updateInheritedSpells runs; until then isSpell checks only this class's own spells.
 */
public class PlayerClass {
    /**
     * A String that represents the unique ID of this class
     */
    private String internalName;


    /**
     * A String that represents the actual displayed name of this class
     */
    private String displayName;


    /**
     * A List of Strings that describe this class
     */
    private List<String> description;


    /**
     * A List of Strings that represents all spells unique to this class
     */
    private List<String> spells;


    /**
     * A List of Strings that determines which classes this class inherits spells from
     */
    private List<String> inheritedClasses;


    /**
     * A list of String that represents all spells inherited from other classes
     */
    private Set<String> inheritedSpells = new HashSet<>();


    /**
     * A List of Strings that represents all starter item IDs of this class
     */
    private List<String> starterItems;


    /**
     * An ItemStack that represents how this class will be visually displayed in
     * the player's inventory
     */
    private ItemStack guiItem;


    /**
     * True if this is a base class.
     */
    private boolean baseClass;


    /**
     * Generates a new PlayerClass given its config file name and config
     * section
     * 
     * @param internalName
     *             The internal name of this class
     * @param section
     *             The configuration section to pull data from
     */
    public PlayerClass(String internalName, ConfigurationSection section) {
        this.internalName = internalName;
        displayName = ChatUtil.readColor(section.getString("display-name"));
        baseClass = section.getBoolean("base-class", false);
        
        description = new ArrayList<>();
        for (String line : section.getStringList("description")) {
            description.add(ChatUtil.readColor(line));
        }
        // getStringList gives an empty list when the key is absent. A class with no spells still
        // loads, but getFirstSpell would then throw.
        spells = section.getStringList("spells");
        inheritedClasses = section.getStringList("inherited-classes");
        starterItems = section.getStringList("starter-items");

        guiItem = ItemManager.readItemStack(section.getString("item-display"));
    }
    
    
    /**
     * Copies the own spells of each class named in inherited-classes. Inheritance is one level
     * deep, because only playerClass.spells is read and never that class's inheritedSpells. The
     * set drops duplicates, so calling this again adds nothing new.
     */
    protected void updateInheritedSpells(List<PlayerClass> allClasses) {
    	if (inheritedClasses == null)
			return;
    	for (PlayerClass playerClass : allClasses) {
    		if (inheritedClasses.contains(playerClass.getInternalName())) {
    			inheritedSpells.addAll(playerClass.spells);
    		}
    	}
    }


    /**
     * Fetch the name of this class
     * 
     * @return the display name
     */
    public String getName() {
        return displayName;
    }


    /**
     * Fetch the unique ID of this class
     * 
     * @return the internal unique identifier
     */
    public String getInternalName() {
        return internalName;
    }


    /**
     * Generate a new display GUI item for this class
     * 
     * @return The display item
     */
    public ItemStack createDisplayItem() {
        // Clone so that setting lore and name below leaves the shared guiItem template unchanged.
        ItemStack display = guiItem.clone();
        ItemMeta meta = display.getItemMeta();
        meta.setLore(description);
        meta.setDisplayName(displayName);
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
        display.setItemMeta(meta);
        return display;
    }


    /**
     * Fetch the material of the display item
     * 
     * @return The display material
     */
    public Material getDisplayMaterial() {
        return guiItem.getType();
    }


    /**
     * Fetch the short value of the display item
     * 
     * @return a short value
     */
    public short getDisplayData() {
        return guiItem.getDurability();
    }


    /**
     * Check if this is a base class.
     * 
     * @return true if this is a base class.
     */
    public boolean isBaseClass() {
    	return baseClass;
    }

    
    @Override
    public String toString() {
    	return displayName;
    }


    /**
     * Fetches whether or not this class grants access to a specific spell
     * 
     * @param spellName
     *             The internal MagicSpells spell name
     * @return true if this class grants access to that spell
     */
    public boolean isSpell(String spellName) {
        // Both the name with numerals removed and the name as given are tried, so either form
        // counts as a match, for own and inherited spells alike.
        String spellNameFixed = SpellUtil.removeSpellNumerals(spellName);
        for (String spell : spells) {
            if (spell.equals(spellNameFixed) || spell.equals(spellName)) {
                return true;
            }
        }

        return inheritedSpells.contains(spellNameFixed) || inheritedSpells.contains(spellName);
    }


    /**
     * Gives the starter items for this class
     * 
     * @param player
     *             The player to give items to
     */
    public void giveStarterItems(Player player) {
        // IDs that getItem cannot resolve are skipped without any message.
        for (String itemName : starterItems) {
            ShopItem shopItem = DesolateMain.getInstance().getItem(itemName);
            if (shopItem != null) {
                ItemManager.addItem(player, shopItem.createItemStack());
            }
        }
    }


    /**
     * Fetches the first spell given by this class.
     * 
     * @return The name of the first spell granted by this class.
     */
    public String getFirstSpell() {
        // Precondition: spells is non-empty, otherwise get(0) throws IndexOutOfBoundsException.
        return spells.get(0);
    }


    /**
     * Compares the string with only the unique identifier
     * 
     * @param internalName
     *             The unique ID to check against
     * @return true if the unique ID is the same
     */
    public boolean matches(String internalName) {
        // Compares only the internal ID, case-sensitively; a null argument gives false.
        return this.internalName.equals(internalName);
    }
}
