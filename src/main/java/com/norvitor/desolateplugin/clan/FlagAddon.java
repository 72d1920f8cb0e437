package com.norvitor.desolateplugin.clan;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.block.banner.PatternType;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * One banner pattern that can be bought for a clan flag, loaded from config.
 */
public class FlagAddon {

	private String type;
	private String display;
	private int cost;

	/**
	 * A flag addon
	 * 
	 * @param file
	 * @param filePath
	 * @param key
	 */
	public FlagAddon(FileConfiguration file, String filePath, String key) {
		// The key must exactly match a PatternType constant name, or getTypeEnum throws
		// IllegalArgumentException.
		this.type = key;
		this.display = file.getString(filePath + ".display");
		// Defaults to 0 when the cost entry is missing.
		this.cost = file.getInt(filePath + ".cost");
	}

	/**
	 * Gets the type of addon (String)
	 * 
	 * @return
	 */
	public String getType() {
		return this.type;
	}

	/**
	 * Gets the type of addon (Pattern Type)
	 * 
	 * @return
	 */
	public PatternType getTypeEnum() {
		return PatternType.valueOf(this.type);
	}

	/**
	 * Gets the addon display
	 * 
	 * @return
	 */
	public String getDisplay() {
		return this.display;
	}

	/**
	 * Gets the addon display with no colors
	 * 
	 * @return
	 */
	public String getDisplayNoColor() {
		// The '&' codes are translated first so stripColor removes them; otherwise the raw codes
		// would remain in the text.
		return ChatColor.stripColor(ChatColor.translateAlternateColorCodes('&', this.display));
	}

	/**
	 * Gets the cost of the flag
	 * 
	 * @return
	 */
	public int getCost() {
		return this.cost;
	}

}
