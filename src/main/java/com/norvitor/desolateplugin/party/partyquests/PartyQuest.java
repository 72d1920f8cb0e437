/*
 * Tracks a party quest's leader and member names. Rewards and messages go to online players whose
 * names are in the member list. Both giveExp methods add a percentage bonus built from the party's
 * exp multiplier and the player's "Party Quest EXP" item stat. updateMobsLeft forwards to the
 * Party given through setParty, which must be called first.
 */
package com.norvitor.desolateplugin.party.partyquests;

import com.norvitor.desolateplugin.DesolateMain;
import com.norvitor.desolateplugin.item.ItemManager;
import com.norvitor.desolateplugin.party.Party;

import java.util.LinkedList;
import java.util.List;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

public class PartyQuest {
	
	private String partyLeader;
	private List<String> members = new LinkedList<String>();
	/**
	 * Used only by updateMobsLeft. giveExp looks up each player's own party instead.
	 */
	private Party party;

	public PartyQuest() {
	}
	
	protected void setParty(Party party) {
		this.party = party;
	}
	
	public void setLeader(String leader) {
		partyLeader = leader;
	}
	
	public String getLeader() {
		return partyLeader;
	}
	
	public boolean isMember(String playerName) {
		if (members.contains(playerName)) {
			return true;
		}
		return false;
	}
	
	public void addMember(String memberName) {
		members.add(memberName);
	}
	
	public void removeMember(String memberName) {
		if (members.contains(memberName)) {
			members.remove(memberName);
		}
	}
	
	public boolean isEmpty() {
		return members.isEmpty();
	}
	
	public void giveExp(int amount) {
		for (Player player: Bukkit.getServer().getOnlinePlayers()) {
			if (isMember(player.getName())) {
				float expBonus = 0;
				Party party = DesolateMain.getInstance().getParty(player);
				if (party.getExpBonus() > 0) {
					// The party bonus is a multiplier turned into percent: 1.2 gives 20. With an
					// item stat of 10 the total is 30, so 100 EXP becomes 130. The cast truncates
					// fractions.
					expBonus += (party.getExpBonus()-1) * 100.0;
				}
				if (ItemManager.getStatValue(player, "Party Quest EXP") > 0)
					expBonus += ItemManager.getStatValue(player, "Party Quest EXP");
				
				if (expBonus > 0) {
					player.giveExp((int) (amount + (amount * (expBonus/100.0))));
					sendMessage(ChatColor.translateAlternateColorCodes('&', "&6&lStage Reward: &e&l+" + (int) (amount + (amount * (expBonus/100.0))) + " EXP"), player);
				} else {
					player.giveExp(amount);
					sendMessage(ChatColor.translateAlternateColorCodes('&', "&6&lStage Reward: &e&l+" + amount + " EXP"), player);
				}
			}
		}
	}
	
	public void giveExp(int amount, Player player) {
		if (isMember(player.getName())) {
				float expBonus = 0;
				Party party = DesolateMain.getInstance().getParty(player);
				if (party.getExpBonus() > 0) {
					expBonus += (party.getExpBonus()-1) * 100.0;
				}
				if (ItemManager.getStatValue(player, "Party Quest EXP") > 0)
					expBonus += ItemManager.getStatValue(player, "Party Quest EXP");
				
				// Players at level 120 or higher get nothing when the amount is under 4. Otherwise
				// the amount is halved with integer division before the bonus, so 7 becomes 3.
				if (player.getLevel() >= 120 ) {
					if (amount < 4) {
						return;
					}
					amount = amount / 2;
				}
				
				// Unlike the broadcast variant, no reward message is sent.
				if (expBonus > 0) {
					player.giveExp((int) (amount + (amount * (expBonus/100.0))));
				} else {
					player.giveExp(amount);
				}
		}
	}
	
	public void sendMessage(String message) {
		for (Player player: Bukkit.getServer().getOnlinePlayers()) {
			if (isMember(player.getName())) {
				sendMessage(message, player);
			}
		}
	}
	
	public void sendMessage(String message, Player player) {
		player.sendMessage(ChatColor.GRAY + "[" + ChatColor.LIGHT_PURPLE + "Party Quest" + ChatColor.GRAY + "] " + message);
	}
	
	protected void updateMobsLeft(int amount, Location loc) {
		// The location is sent as block coordinates in the form "x,y,z".
		party.updateQuestMobs(amount, loc.getBlockX() + "," + loc.getBlockY() + "," + loc.getBlockZ());
	}
	
	protected void updateMobsLeft(int amount) {
		party.updateQuestMobs(amount, "");
	}
}
