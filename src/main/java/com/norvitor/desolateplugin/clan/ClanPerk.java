/*
 * Describes one clan perk loaded from configuration: a display name, a serialized display item, an
 * optional description list and numbered levels that are each parsed into a ClanPerkLevel.
 * getLevel finds a level by its number, checkLevel does the reverse by value equality, and
 * maxLevel reports the highest number present.
 */
package com.norvitor.desolateplugin.clan;

import com.norvitor.desolateplugin.item.ItemManager;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.inventory.ItemStack;

public class ClanPerk {
	
	private String display;
	private String itemDisplay;
	private Map<Integer, ClanPerkLevel> levels = new HashMap<Integer, ClanPerkLevel>();
	private List<String> description = new LinkedList<String>();
	
	public void load(FileConfiguration file, String filePath) {
		
		// Display name and item
		display = file.getString(filePath + ".display");
		itemDisplay = file.getString(filePath + ".item-display");
		
		// All the descriptions and levels
		if(file.contains(filePath + ".description"))
			description = file.getStringList(filePath + ".description");
		// The levels section must exist, and every key must be an integer string because parseInt
		// throws otherwise; key "2" stores its level under 2.
		for(String key : file.getConfigurationSection(filePath + ".levels").getKeys(false)) {
			
			ClanPerkLevel level = new ClanPerkLevel();
			level.load(file, filePath + ".levels." + key);
			
			levels.put(Integer.parseInt(key), level);
		}
	}
	
	public String getDisplay() {
		return display;
	}
	
	public List<String> getDescription() {
		return description;
	}
	
	public ItemStack getDisplayItem() {
		// The item is rebuilt from the stored string on every call.
		return ItemManager.readItemStack(itemDisplay);
	}
	
	public ClanPerkLevel getLevel(int level) {
		if(levels.containsKey(level)) {
			return levels.get(level);
		}
		return null;
	}
	
	public int checkLevel(ClanPerkLevel level) {
		for(int number : levels.keySet()) {
			// Just compare every stat/skill
			ClanPerkLevel level2 = levels.get(number);
			
			// Relies on ClanPerkLevel.equals, so levels with identical cost, requirement, stats
			// and skill match the first one the HashMap yields.
			if(level2.equals(level)) {
				return number;
			}
		}
		// 0 means no match, which only stays unambiguous if no level is numbered 0.
		return 0;
	}
	
	public int maxLevel() {
		// Gaps are ignored: levels 1, 2 and 5 give 5, and no levels give 0.
		int max = 0;
		for(int i : levels.keySet()) {
			if(i > max) {
				max = i;
			}
		}
		return max;
	}
}
