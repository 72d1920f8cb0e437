/*
 * The passive Unity clan skill cannot be cast. Instead it scales three per-player bonuses by how
 * many online clanmates are near a player, up to a configured maximum.
 */
package com.norvitor.desolateplugin.clan.skills;

import com.norvitor.desolateplugin.clan.Clan;
import com.norvitor.desolateplugin.clan.ClanMember;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class UnitySkill extends ClanSkill {

	private int radius;
	private int skillDamage;
	private int absorb;
	private int partyQuestExp;
	private int maxPlayers;
	
	public UnitySkill(int radius, int skillDamage, int absorb, int partyQuestExp, int maxPlayers) {
		// A zero cooldown and the inactive flag mark the skill as passive.
		super(0, false);
		this.radius = radius;
		this.skillDamage = skillDamage;
		this.absorb = absorb;
		this.partyQuestExp = partyQuestExp;
		this.maxPlayers = maxPlayers;
	}

	@Override
	public void cast(Player player, ClanMember member, Clan clan) {
		throw new UnsupportedOperationException("Passive spells cannot be cast.");
	}

	@Override
	public List<String> getDescription(String color) {
		List<String> list = new ArrayList<String>();
		list.add(color + "Radius: " + radius + " blocks");
		list.add(color + "Skill Damage: +" + skillDamage + "% per player");
		list.add(color + "Absorb: +" + absorb + "% per player");
		list.add(color + "Party Quest EXP: +" + partyQuestExp + "% per player");
		list.add(color + "Max Players: " + maxPlayers + " players");
		return list;
	}

	@Override
	public String getName() {
		return "Unity";
	}
	
	/**
	 * With skillDamage 5, maxPlayers 3 and four clanmates in range, the count stops at 3 and the
	 * result is 15.
	 */
	public int calculateSkillDamage(Clan clan, Player player) {
		return skillDamage * getNearbyClanPlayers(clan, player);
	}
	
	public int calculateAbsorb(Clan clan, Player player) {
		return absorb * getNearbyClanPlayers(clan, player);
	}
	
	public int calculatePartyQuestExp(Clan clan, Player player) {
		return partyQuestExp * getNearbyClanPlayers(clan, player);
	}
	
	/**
	 * Counts other online members in the same world strictly within radius, leaving out the
	 * player; once the count reaches maxPlayers, later members are still visited but no longer
	 * counted.
	 */
	private int getNearbyClanPlayers(Clan clan, Player player) {
		int amount = 0;
		for (UUID id : clan.getMemberIds()) {
			if (!id.equals(player.getUniqueId()) && Bukkit.getPlayer(id) != null) {
				Player clanPlayer = Bukkit.getPlayer(id);
				if (amount < maxPlayers && clanPlayer.getWorld().equals(player.getWorld()) && clanPlayer.getLocation().distance(player.getLocation()) < radius) {
					amount ++;
				}
			}
		}
		return amount;
	}
}
