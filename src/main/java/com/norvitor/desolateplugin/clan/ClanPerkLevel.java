/*
 * Holds one level of a clan perk: its honor cost, the clan level it requires, a map of named stat
 * bonuses and an optional skill, all read from one configuration section by load. The getStatLore
 * variants build item lore lines from getEffectMessage plus a cost or requirement line. equals
 * compares every loaded value so that ClanPerk can find a level's number.
 */
package com.norvitor.desolateplugin.clan;

import com.norvitor.desolateplugin.clan.skills.ClanSkill;
import com.norvitor.desolateplugin.clan.skills.InspireSkill;
import com.norvitor.desolateplugin.clan.skills.RallySkill;
import com.norvitor.desolateplugin.clan.skills.UnitySkill;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.md_5.bungee.api.ChatColor;

import org.apache.commons.lang.WordUtils;
import org.bukkit.configuration.file.FileConfiguration;

public class ClanPerkLevel {
	
	private int honorCost = 0;
	private int levelRequired = 0;
	private Map<String, Integer> stats = new HashMap<String, Integer>();
	private ClanSkill skill;
	
	public int getHonorCost() {
		return honorCost;
	}
	
	/**
	 * Stat names are stored in their capitalized form (for example "Mana Theft"), and an absent
	 * stat yields 0.
	 */
	public int getStatValue(String stat) {
		int value = 0;
		if(stats.containsKey(stat)) {
			value += stats.get(stat);
		}
		return value;
	}
	
	public ClanSkill getSkill() {
		return skill;
	}
	
	public void load(FileConfiguration file, String filePath) {
		
		honorCost = file.getInt(filePath + ".honor-cost");
		levelRequired = file.getInt(filePath + ".required-level");
		
		// Add all the stats
		for(String key : file.getConfigurationSection(filePath).getKeys(false)) {
			// honor-cost and required-level contain hyphens, so they are named here to keep them
			// out of the hyphen branch; skill is skipped as well. Other plain keys are
			// capitalized, so "damage" becomes "Damage".
			if(!key.contains("-") || key.equals("honor-cost") || key.equals("required-level") || key.equals("skill")) {
				if(key.equals("honor-cost") || key.equals("required-level") || key.equals("skill")) 
					continue;
				stats.put(WordUtils.capitalize(key), file.getInt(filePath + "." + key));
			} else {
				// Hyphens become spaces and every word is capitalized, so "mana-theft" is stored
				// as "Mana Theft". Entries are added without clearing the map first.
				stats.put(WordUtils.capitalizeFully(key.replaceAll("\\-", " ")), file.getInt(filePath + "." + key));
			}
		}
		
		// Load skill
		if(file.isConfigurationSection(filePath + ".skill")) {
			// The skill name chooses which type is built. Rally reads cooldown, duration and
			// damage-buff; Inspire reads cooldown and radius; Unity reads radius, skill-damage,
			// absorb, party-quest-exp and max-players. Any other name leaves skill null.
			String skillPath = filePath + ".skill.";
			if(file.getString(skillPath + ".name").equals("Rally")) {
				
				skill = new RallySkill(file.getInt(skillPath + ".cooldown"), file.getInt(skillPath + ".duration"), file.getInt(skillPath + ".damage-buff"));
				
			}
			if(file.getString(skillPath + ".name").equals("Inspire")) {
				
				skill = new InspireSkill(file.getInt(skillPath + ".cooldown"), file.getInt(skillPath + ".radius"));
				
			}
			if(file.getString(skillPath + ".name").equals("Unity")) {
				
				skill = new UnitySkill(file.getInt(skillPath + ".radius"), file.getInt(skillPath + ".skill-damage"), 
						file.getInt(skillPath + ".absorb"), file.getInt(skillPath + ".party-quest-exp"),
						file.getInt(skillPath + ".max-players"));
				
			}
		}
	}
	
	public List<String> getStatLore(String display, int honor, int level) {
		List<String> msg = new LinkedList<String>();
		
		msg.add(ChatColor.DARK_GREEN + "Purchase Stats: ");
		msg.addAll(getEffectMessage("" + ChatColor.GRAY));
		msg.add("");
		
		// The requirement counts as met when it is below 1 or the level reaches it. For example, a
		// required level of 3 with clan level 2 shows "Clan Level Required: 3". When it is met,
		// the cost is shown aqua if affordable and red if not, and a zero cost shows no line.
		if(level >= levelRequired && levelRequired > 0 || levelRequired < 1) {
			if(honor >= honorCost && honorCost > 0)
				msg.add(ChatColor.DARK_AQUA + "Purchase Cost: " + ChatColor.AQUA + honorCost + " Honor");
			else if(honorCost > 0)
				msg.add(ChatColor.DARK_AQUA + "Purchase Cost: " + ChatColor.RED + honorCost + " Honor");
		} else if(levelRequired > 0) {
			msg.add(ChatColor.DARK_RED + "Clan Level Required: " + ChatColor.RED + levelRequired);
		}
		
		return msg;
	}
	
	public List<String> getStatLore(String display, int honor, int level, ClanPerkLevel oldLevel) {
		List<String> msg = new LinkedList<String>();
		
		msg.add(ChatColor.DARK_GREEN + "Current Stats: ");
		// oldLevel must be non-null. Its stats are listed in green as current stats, above this
		// level's stats in gray as the next level.
		msg.addAll(oldLevel.getEffectMessage("" + ChatColor.GREEN));
		msg.add("");
		
		msg.add(ChatColor.DARK_GREEN + "Next Level Stats: ");
		msg.addAll(getEffectMessage("" + ChatColor.GRAY));
		msg.add("");
		
		if(level >= levelRequired && levelRequired > 0 || levelRequired < 1) {
			if(honor >= honorCost && honorCost > 0)
				msg.add(ChatColor.DARK_AQUA + "Upgrade Cost: " + ChatColor.AQUA + honorCost + " Honor");
			else if(honorCost > 0)
				msg.add(ChatColor.DARK_AQUA + "Upgrade Cost: " + ChatColor.RED + honorCost + " Honor");
		} else if(levelRequired > 0) {
			msg.add(ChatColor.DARK_RED + "Upgrade Level Required: " + ChatColor.RED + levelRequired);
		}
		
		return msg;
	}
	
	public List<String> getStatLore(String display) {
		List<String> msg = new LinkedList<String>();
		
		msg.add(ChatColor.DARK_GREEN + "Current Stats: ");
		msg.addAll(getEffectMessage("" + ChatColor.GREEN));
		
		return msg;
	}
	
	public List<String> getEffectMessage(String color) {
		List<String> msg = new LinkedList<String>();
		for(String stat : stats.keySet()) {
			// These three stats are flat counts and all others are percentages; value 5 gives "+5%
			// Damage", while Clan Slots 2 gives "+2 Clan Slots". The order follows the HashMap,
			// not the configuration.
			if(stat.equals("Mana Theft") || stat.equals("Clan Slots") || stat.equals("Alliance Slots"))
				msg.add(color + "+" + stats.get(stat) + " " + stat);
			else
				msg.add(color + "+" + stats.get(stat) + "% " + stat);
		}
		// Add skill description
		if(skill != null) {
			msg.addAll(skill.getDescription(color));
		}
		return msg;
	}
	
	@Override
	public boolean equals(Object o) {

		if(!(o instanceof ClanPerkLevel)) {
			return false;
		}
		
		ClanPerkLevel other = (ClanPerkLevel) o;
		
		if(other.honorCost != honorCost || other.levelRequired != levelRequired) {
			return false;
		}
		
		if(stats.size() != other.stats.size())
			return false;
		
		// Check skill equal
		if(skill != null) {
			if(!skill.equals(other.skill))
				return false;
		}
		
		// Check every entry of stats
		for(String string : stats.keySet()) {
			// Equal sizes plus every key found in the other map means both maps hold the same key
			// set.
			if(!other.stats.containsKey(string))
				return false;
			
			if(!other.stats.get(string).equals(stats.get(string))) {
				return false;
			}
		}
		
		return true;
	}
	
	public boolean checkCost(int honor, int level) {
		// Unlike getStatLore, zero gets no special case: honor 100 against a cost of 150 fails,
		// while a cost of 0 and a requirement of 0 pass for any non-negative input.
		if(level >= levelRequired && honor >= honorCost)
			return true;
		return false;
	}
}
