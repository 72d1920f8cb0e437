/*
 * Holds one clan member's saved data (id, rank, name, level and accumulated play time) plus clan
 * and ally chat flags that load never reads. load fills the saved fields from a configuration
 * section keyed by the member's UUID string under path.members, and increasePlayTime grows play
 * time by a fixed step per call.
 */
package com.norvitor.desolateplugin.clan;

import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;

public class ClanMember {

	private UUID id;
	private long playTime = 0;
	private int level = 0;
	private String rank;
	private String name;
	private boolean clanChat = false;
	private boolean allyChat = false;
	
	/**
	 * Determines whether the given rank is the same as it's own (ignores color)
	 */
	public boolean isRank (String rank) {
		// Both sides go through stripColor before a case-insensitive compare, so a colored rank
		// string and the same name in plain lower case count as equal.
		if(ChatColor.stripColor(rank).equalsIgnoreCase(ChatColor.stripColor(this.rank))) {
			return true;
		}
		return false;
	}
	
	protected long getPlayTime() {
		return playTime;
	}

	protected String getRank() {
		return rank;
	}

	protected int getLevel() {
		return level;
	}

	protected String getName() {
		return name;
	}

	protected UUID getId() {
		return id;
	}

	public boolean getClanChat() {
		return clanChat;
	}

	public boolean getAllyChat() {
		return allyChat;
	}
	

	protected void setId(UUID id) {
		this.id = id;
	}

	protected void setRank(String rank) {
		this.rank = rank;
	}

	protected void setName(String name) {
		this.name = name;
	}

	public void setClanChat(boolean chat) {
		this.clanChat = chat;
	}

	public void setAllyChat(boolean chat) {
		this.allyChat = chat;
	}

	public void setLevel(int level) {
		this.level = level;
	}
	

	protected void increasePlayTime() {
		// Adds 5 per call; the unit depends on how often callers invoke it.
		playTime+=5;
	}

	protected boolean load(String name, String path, FileConfiguration file) {
		// UUID.fromString throws if the key is not a valid UUID, and id is set before the section
		// check, so it stays set even when load returns false.
		id = UUID.fromString(name);
		String filePath = path + ".members." + name;
		// A missing member section returns false and keeps the defaults; missing keys inside an
		// existing section come back as null or 0 from the configuration.
		if(file.contains(filePath)) {
			rank = file.getString(filePath + ".rank");
			playTime = file.getInt(filePath + ".play-time");
			this.name = file.getString(filePath + ".name");
			level = file.getInt(filePath + ".level");
			return true;
		}
		return false;
	}

}
