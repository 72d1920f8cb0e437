package com.norvitor.desolateplugin.clan;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Honor rewarded per mob or quest name, read from the "honor-sources" config section.
 */
public class HonorSources {

	private Map<String, Integer> mobs;
	private Map<String, Integer> quests;

	/**
	 * Constructor
	 */
	public HonorSources() {
		this.mobs = new HashMap<String, Integer>();
		this.quests = new HashMap<String, Integer>();
	}

	/**
	 * Loads the config file
	 * 
	 * @param file
	 */
	public void load(FileConfiguration file) {
		// Both the ".mobs" and ".quests" subsections are expected to exist. Only direct keys are
		// read, and reloading overwrites matching names without removing old ones.
		String filePath = "honor-sources";

		for (String key : file.getConfigurationSection(filePath + ".mobs").getKeys(false)) {
			this.mobs.put(key, file.getInt(filePath + ".mobs." + key));
		}

		for (String key : file.getConfigurationSection(filePath + ".quests").getKeys(false)) {
			this.quests.put(key, file.getInt(filePath + ".quests." + key));
		}
	}

	/**
	 * Returns the amount of honor possible from a mob
	 * 
	 * @param mobName
	 * @return
	 */
	public int getMobSource(String mobName) {
		// Unknown names yield 0 honor rather than failing.
		if (this.mobs.containsKey(mobName)) {
			return this.mobs.get(mobName);
		} else {
			return 0;
		}
	}

	/**
	 * Returns the amount of honor possible from a quest
	 * 
	 * @param questName
	 * @return
	 */
	public int getQuestSource(String questName) {
		if (this.quests.containsKey(questName)) {
			return this.quests.get(questName);
		} else {
			return 0;
		}
	}

}
