package com.norvitor.desolateplugin.party.partyquests;

import org.bukkit.configuration.file.FileConfiguration;

public class SpawnerInterval {

	public int getCount() {
		return count;
	}

	public int getCooldown() {
		return cooldown;
	}

	public String getRange() {
		return range;
	}

	/**
	 * Parsed from the interval's config key, so keys must be integers or load throws
	 * NumberFormatException.
	 */
	private int count = 0;							// Count of the interval, taken from its config key
	/**
	 * 5 holds only until load, because getInt returns 0 when ".cooldown" is missing.
	 */
	private int cooldown = 5;							// Spawn cooldown of the interval
	private String range;							// Range of the interval
	
	public void load(FileConfiguration file, String filePath, String count) {
		this.count = Integer.parseInt(count);
		cooldown = file.getInt(filePath + ".cooldown");
		range = file.getString(filePath + ".range");
	}
	
}
