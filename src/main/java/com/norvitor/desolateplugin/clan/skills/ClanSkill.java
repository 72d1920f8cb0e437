/*
 * Base type for clan skills: holds a cooldown in seconds and whether the skill is active, and
 * leaves casting, the description lines and the name to subclasses.
 */
package com.norvitor.desolateplugin.clan.skills;

import com.norvitor.desolateplugin.clan.Clan;
import com.norvitor.desolateplugin.clan.ClanMember;

import java.util.List;

import org.bukkit.entity.Player;

public abstract class ClanSkill {

	private int cooldown;
	private boolean active;
	
	public ClanSkill(int cooldown, boolean active) {
		this.cooldown = cooldown;
		this.active = active;
	}
	
	public abstract void cast(Player player, ClanMember member, Clan clan);
	public abstract List<String> getDescription(String color);
	public abstract String getName();
	
	public int getCooldown() {
		return cooldown;
	}
	
	public boolean isActive() {
		return active;
	}
}
