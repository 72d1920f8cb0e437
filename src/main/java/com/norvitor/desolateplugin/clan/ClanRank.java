/*
 * Holds one clan rank, loaded from ranks.<name>: a name that may carry color codes, a riskable
 * honor amount, an order value and a permission list. List entries are nodes, the wildcards "*"
 * and "prefix.*", or markers like <RankName> that name another rank. hasPermission checks only
 * this list's own nodes and wildcards and does not follow markers.
 */
package com.norvitor.desolateplugin.clan;

import java.util.LinkedList;
import java.util.List;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.configuration.file.FileConfiguration;

public class ClanRank {

	private String name;
	private int riskableHonor = 0;
	private int order = 0;
	private List<String> permissions = new LinkedList<String>();
	
	protected String getName() {
		return ChatColor.stripColor(name);
	}
	
	protected String getColoredName() {
		return name;
	}
	
	protected int getRiskableHonor() {
		return riskableHonor;
	}
	
	protected int getOrder() {
		return order;
	}
	
	protected List<String> getPermissions() {
		return permissions;
	}
	
	protected void setOrder(int order) {
		this.order = order;
	}
	
	protected void setRiskableHonor(int honor) {
		riskableHonor = honor;
	}
	
	protected void setName(String name) {
		this.name = name;
	}
	
	protected boolean hasPermission(String permission) {
		if(permissions.contains("*")) 
			return true;
		if(permissions.contains(permission)) 
			return true;
		// Only the first segment is tried as a wildcard, so chat.* grants chat.speak, but for
		// a.b.c only a.* is checked, not a.b.*.
		if(permission.contains(".")) {
			String split = permission.split("\\.")[0];
			if(permissions.contains(split + ".*")) {
				return true;
			}
		}
		return false;
	}
	
	protected void addPermission(String permission) {
		if(!permissions.contains(permission))
			this.permissions.add(permission);
	}
	
	protected void removePermission(String permission) {
		if(permissions.contains(permission))
			permissions.remove(permission);
	}
	
	protected boolean hasInheritance(ClanRank rank) {
		if(permissions.contains("<" + rank.getName() + ">") || permissions.contains("<" + rank.getColoredName() + ">")) {
			return true;
		}
		return false;
	}
	
	protected boolean hasEveryPermission(ClanRank rank) {
		// Returns false for the same rank (compared by stripped name) or when a marker for it
		// already exists; otherwise it returns true only if every entry of the other list, markers
		// included, is also in this list.
		if(rank.getName().equals(getName())) {
			return false;
		}
		if(hasInheritance(rank))
			return false;
		for(String perm : rank.getPermissions()) {
			if(!permissions.contains(perm))
				return false;
		}
		return true;
	}
	
	protected void removeInheritance(ClanRank rank) {
		// Both forms are removed because hasInheritance accepts either the stripped or the colored
		// marker.
		if(permissions.contains("<" + rank.getName() + ">"))
			permissions.remove("<" + rank.getName() + ">");
		if(permissions.contains("<" + rank.getColoredName() + ">"))
			permissions.remove("<" + rank.getColoredName() + ">");
	}
	
	protected void createInheritance(ClanRank rank) {
		// Entries the other rank already provides are dropped and replaced by one marker holding
		// its stripped name.
		for(String perm : rank.getPermissions()) {
			if(permissions.contains(perm)) {
				permissions.remove(perm);
			}
		}
		addPermission("<" + rank.getName() + ">");
	}
	
	protected boolean load(String name, FileConfiguration file) {
		this.name = name;
		String filePath = "ranks." + name;
		if(file.contains(filePath)) {
			// The list from the file replaces the current one. A missing section returns false but
			// leaves the name set.
			permissions = file.getStringList(filePath + ".permissions");
			riskableHonor = file.getInt(filePath + ".riskable-honor");
			order = file.getInt(filePath + ".order");
			return true;
		}
		return false;
	}
}
