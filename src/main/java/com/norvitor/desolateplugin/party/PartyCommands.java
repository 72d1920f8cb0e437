/*
 * Handles the /party command for players, routing each subcommand to a handler that reads and
 * changes the sender's Party through the shared DesolateMain instance. An invitation is a plugin
 * timer named "[P] " plus the inviting leader's name, held for the invited player; partyInvite
 * creates it and partyJoin consumes it. Handlers that remove members or change the leader also
 * update any running HayesburyDefense led by that party, and end it when it empties or its leader
 * leaves. After each structural change, the party's scoreboards are redrawn and online members are
 * told.
 */
package com.norvitor.desolateplugin.party;

import com.norvitor.desolateplugin.DesolateMain;
import com.norvitor.desolateplugin.PlayerTimer;
import com.norvitor.desolateplugin.clan.Clan;
import com.norvitor.desolateplugin.clan.ClanMember;
import com.norvitor.desolateplugin.party.partyquests.HayesburyDefense;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class PartyCommands implements CommandExecutor {
	
	/**
	 * Senders that are not players are ignored, and true is always returned, so the server never
	 * prints usage text. With one argument, only leave, create, help and chat run; the other
	 * subcommands print their usage. With two or more arguments, args[1] goes to invite, join,
	 * kick or leader and any later arguments are ignored. Any other first word, including leave or
	 * create, gets the unknown-command reply.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if(sender instanceof Player) {
			Player player = (Player) sender;
			
			if(args.length < 1) {
				partyHelp(player);
			}
			else if(args.length < 2) {
				if(args[0].equals("leave")) {
					partyLeave(player);
				}
				else if(args[0].equals("create")) {
					partyCreate(player);
				}
				else if(args[0].equals("invite")) {
					player.sendMessage(ChatColor.RED + "Usage: /party invite (player)");
				}
				else if(args[0].equals("join")) {
					player.sendMessage(ChatColor.RED + "Usage: /party join (leader)");
				}
				else if(args[0].equals("kick")) {
					player.sendMessage(ChatColor.RED + "Usage: /party kick (player)");
				}
				else if(args[0].equals("leader")) {
					player.sendMessage(ChatColor.RED + "Usage: /party leader (player)");
				}
				else if(args[0].equals("help")) {
					partyHelp(player);
				}
				else if(args[0].equals("chat")) {
					partyChat(player);
				}
				else {
					player.sendMessage(ChatColor.RED + "Unknown party command. Type /party for a list of commands.");
				}
			}
			else if(args[0].equals("invite")) {
				partyInvite(player, args[1]);
			}
			else if(args[0].equals("join")) {
				partyJoin(player, args[1]);
			}
			else if(args[0].equals("kick")) {
				partyKick(player, args[1]);
			}
			else if(args[0].equals("leader")) {
				partyLeader(player, args[1]);	
			}
			else {
				player.sendMessage(ChatColor.RED + "Unknown party command. Type /party for a list of commands.");
			}
		}
		
		return true;
	}
	
	private void partyHelp(Player player) {
		player.sendMessage(ChatColor.LIGHT_PURPLE + "" + ChatColor.BOLD + "===" + ChatColor.DARK_PURPLE + "" + ChatColor.BOLD + " Party Help " + ChatColor.LIGHT_PURPLE + "" + ChatColor.BOLD + "===");
		player.sendMessage(ChatColor.LIGHT_PURPLE + "/party create" + ChatColor.WHITE + ": Create a new party");
		player.sendMessage(ChatColor.LIGHT_PURPLE + "/party join (player)" + ChatColor.WHITE + ": Join a party");
		player.sendMessage(ChatColor.LIGHT_PURPLE + "/party chat" + ChatColor.WHITE + ": Toggle party chat");
		player.sendMessage(ChatColor.LIGHT_PURPLE + "/pc (message)" + ChatColor.WHITE + ": Send a message in party chat");
		player.sendMessage(ChatColor.LIGHT_PURPLE + "/party leave" + ChatColor.WHITE + ": Leave your party");
		player.sendMessage(ChatColor.LIGHT_PURPLE + "/party invite (player)" + ChatColor.WHITE + ": Invite a player to your party");
		player.sendMessage(ChatColor.LIGHT_PURPLE + "/party kick (player)" + ChatColor.WHITE + ": Kick a player from your party");
		player.sendMessage(ChatColor.LIGHT_PURPLE + "/party leader (player)" + ChatColor.WHITE + ": Transfer leadership to a member");
	}
	
	private void partyCreate(Player player) {
		if(DesolateMain.getInstance().isInParty(player)) {
			player.sendMessage(ChatColor.RED + "You are already in a party!");
			return;
		}
		
		// The party is registered with the plugin, and its membership and leader are set, before
		// updateScoreboards runs, because that method calls equals on the leader name.
		Party party = new Party();
		party.addMember(player.getName());
		party.changeLeader(player.getName());
		
		DesolateMain.getInstance().addParty(party);
		party.updateScoreboards();
		player.sendMessage(ChatColor.LIGHT_PURPLE + "You have created a new party!");
		player.sendMessage(ChatColor.GRAY + "Type " + ChatColor.DARK_PURPLE + "/party invite (player) " + ChatColor.GRAY + "to invite players to your party!");
	}
	
	private void partyLeave(Player player) {
		if(!DesolateMain.getInstance().isInParty(player)) {
			player.sendMessage(ChatColor.RED + "You are not in a party!");
			return;
		}
		
		DesolateMain plugin = DesolateMain.getInstance();
		Party party = plugin.getParty(player);
		String leader = party.getLeader();
		String playerName = player.getName();
		
		// A leaving leader disbands the whole party instead of handing leadership over.
		if(leader.equals(playerName)) {
			if(plugin.getHayesburyDefense() != null) {
				HayesburyDefense defense = plugin.getHayesburyDefense();
				// A defense run belongs to this party when its leader matches the party's. The
				// leader quitting ends it as failed (false), whoever else remains.
				if(defense.getLeader().equals(party.getLeader())) {
					defense.removeMember(player.getName());
					DesolateMain.getInstance().completeHayesburyDefense(false);
				}
			}
			
			// Blank new scoreboards remove the party sidebar before the party is dropped by its
			// leader's name.
			for(Player member : Bukkit.getServer().getOnlinePlayers()) {
				if(party.isMember(member.getName())) {
					member.sendMessage(ChatColor.LIGHT_PURPLE + "Your party has been disbanded because the leader quit.");
					member.setScoreboard(Bukkit.getScoreboardManager().getNewScoreboard());
				}		
			}
			DesolateMain.getInstance().removeParty(leader);
		}
		else {
			// Also drops the leaver's party-chat toggle.
			party.removeMember(playerName);
			party.removeChatMember(playerName);
			
			if(plugin.getHayesburyDefense() != null) {
				HayesburyDefense defense = plugin.getHayesburyDefense();
				if(defense.getLeader().equals(party.getLeader())) {
					defense.removeMember(player.getName());
					// The defense ends as failed only once its last member is gone.
					if(defense.isEmpty()) {
						DesolateMain.getInstance().completeHayesburyDefense(false);
					}
				}
			}
			player.setScoreboard(Bukkit.getScoreboardManager().getNewScoreboard());
			player.sendMessage(ChatColor.LIGHT_PURPLE + "You have left " + party.getLeader() + "'s party!");
			// The leaver is already removed, so the redraw and the notice reach only the remaining
			// members.
			party.updateScoreboards();
			for(Player member : Bukkit.getServer().getOnlinePlayers()) {
				if(party.isMember(member.getName())) {
					member.sendMessage(ChatColor.LIGHT_PURPLE + playerName + " has left the party!");
				}
			}
		}
	}
	
	private void partyInvite(Player player, String target) {
		DesolateMain plugin = DesolateMain.getInstance();
		
		if(!plugin.isInParty(player)) {
			player.sendMessage(ChatColor.RED + "You are not in a party!");
			return;
		}
		Party party = plugin.getParty(player);
		if(!party.getLeader().equals(player.getName())) {
			player.sendMessage(ChatColor.RED + "You are not the party leader!");
			return;
		}
		
		if(party.isMaxSlots()) {
			player.sendMessage(ChatColor.RED + "Your party is full!");
			return;
		}
		
		// getPlayer resolves the typed name to an online player, so targetName below is that
		// player's real name.
		Player targetPlayer = Bukkit.getServer().getPlayer(target);
		
		if(targetPlayer != null) {
			String playerName = player.getName();
			String targetName = targetPlayer.getName();
			
			if(plugin.isInParty(targetPlayer)) {
				player.sendMessage(ChatColor.RED + targetName + " is already in a party!");
				return;
			}
			
			// An unexpired invitation from this leader to this target is refused. An expired one
			// is removed and replaced by the new one below.
			if(plugin.isTimer("[P] " + playerName, targetName)) {
				PlayerTimer timer = DesolateMain.getInstance().getTimer("[P] " + playerName, targetName);
				if(timer.getInviteName().equals("[P] " + playerName)) {
					if(timer.getTime() > System.currentTimeMillis()) {
						player.sendMessage(ChatColor.RED + "Your party has already sent an invitation to " + targetName + ".");
						return;
					}
					else {
						DesolateMain.getInstance().removePlayerTimer(timer);
					}
				}
			}
			
			player.sendMessage(ChatColor.LIGHT_PURPLE + "You have invited " + targetName + " to your party.");
			targetPlayer.sendMessage(ChatColor.LIGHT_PURPLE + playerName + " has invited you to their party!");
			targetPlayer.sendMessage(ChatColor.GRAY + "Type " + ChatColor.DARK_PURPLE + "/party join " + playerName + ChatColor.GRAY + " to accept!");
			
			PlayerTimer timer = new PlayerTimer();
			// The "[P] " prefix plus the leader's name is what partyJoin rebuilds from the name
			// the target types.
			timer.setTimer("[P] " + playerName, 120L);
			DesolateMain.getInstance().addPlayerTimer(timer, targetName);
		}
		else {
			player.sendMessage(ChatColor.RED + "Unknown player.");
		}
	}
	
	private void partyJoin(Player player, String target) {
		if(DesolateMain.getInstance().isInParty(player)) {
			player.sendMessage(ChatColor.RED + "You are already in a party!");
			return;
		}
		
		DesolateMain plugin = DesolateMain.getInstance();
		String inviteName = "[P] " + target;
		String playerName = player.getName();
		
		// Players with desolate.admin skip the invitation check entirely. Others must hold a
		// matching timer, which is removed whether it has expired or is being used, so each
		// invitation works once.
		if(!plugin.isTimer(inviteName, playerName) && !player.hasPermission("desolate.admin")) {
			player.sendMessage(ChatColor.RED + "You do not have an invitation from that party.");
			return;
		}
		if(!player.hasPermission("desolate.admin")) {
			PlayerTimer playerTimer = DesolateMain.getInstance().getTimer(inviteName, playerName);
			if(playerTimer.getTime() < System.currentTimeMillis()) {
				DesolateMain.getInstance().removePlayerTimer(playerTimer);
				player.sendMessage(ChatColor.RED + "That invitation has expired.");
				return;
			}
			DesolateMain.getInstance().removePlayerTimer(playerTimer);
		}
		// The leader must be online and still in a party, and the party must have a free slot;
		// these checks run after the invitation is used up.
		if(Bukkit.getServer().getPlayer(target) != null) {
			Player leader = Bukkit.getServer().getPlayer(target);
			if(!plugin.isInParty(leader)) {
				player.sendMessage(ChatColor.RED + "Unknown party leader.");
				return;
			}
			Party party = plugin.getParty(leader);
			if(party.isMaxSlots()) {
				player.sendMessage(ChatColor.RED + "Error: Party is full.");
				return;
			}
			// Existing members are told before the joiner is added, so the joiner gets only their
			// own confirmation.
			for(Player member : Bukkit.getServer().getOnlinePlayers()) {
				if(party.isMember(member.getName())) {
					member.sendMessage(ChatColor.LIGHT_PURPLE + playerName + " has joined the party!");
				}
				
			}
			
			party.addMember(playerName);
			party.updateScoreboards();
			
			player.sendMessage(ChatColor.LIGHT_PURPLE + "You have joined the party!");
		}
		else {
			player.sendMessage(ChatColor.RED + "Unknown party leader.");
		}
	}
	
	private void partyKick(Player player, String target) {
		DesolateMain plugin = DesolateMain.getInstance();
		
		if(!plugin.isInParty(player)) {
			player.sendMessage(ChatColor.RED + "You are not in a party!");
			return;
		}
		Party party = plugin.getParty(player);
		if(!party.getLeader().equals(player.getName())) {
			player.sendMessage(ChatColor.RED + "You are not the party leader!");
			return;
		}
		
		// The target is accepted as an exact member name, which lets offline members be kicked, or
		// as an online player's name resolved by getPlayer; a name matching neither is rejected.
		if(Bukkit.getServer().getPlayer(target) == null && !party.isMember(target)) {
			player.sendMessage(ChatColor.RED + target + " is not a member of your party!");
			return;
		}
		
		String playerName = party.isMember(target) ? target : Bukkit.getServer().getPlayer(target).getName();
		// Checked again because an online player found by getPlayer may belong to another party or
		// to none.
		if(!party.isMember(playerName)) {
			player.sendMessage(ChatColor.RED + target + " is not a member of your party!");
			return;
		}
		// Only the leader gets this far, so naming the leader means the sender named themselves.
		if(party.getLeader().equals(playerName)) {
			player.sendMessage(ChatColor.RED + "You cannot kick yourself!");
			return;
		}
		party.removeMember(playerName);
		party.removeChatMember(playerName);
		party.updateScoreboards();
		
		if(plugin.getHayesburyDefense() != null) {
			HayesburyDefense defense = plugin.getHayesburyDefense();
			if(defense.getLeader().equals(party.getLeader())) {
				defense.removeMember(playerName);
				if(defense.isEmpty()) {
					DesolateMain.getInstance().completeHayesburyDefense(false);
				}
			}
		}
		// The kicked player is already removed, so the notice loop below leaves them out; they get
		// their own message and a blank scoreboard only if online.
		if(Bukkit.getServer().getPlayerExact(playerName) != null) {
			Player targetPlayer = Bukkit.getServer().getPlayerExact(playerName);
			targetPlayer.setScoreboard(Bukkit.getScoreboardManager().getNewScoreboard());
			targetPlayer.sendMessage(ChatColor.LIGHT_PURPLE + "You have been kicked from the party!");
		}
		for(Player member : Bukkit.getServer().getOnlinePlayers()) {
			if(party.isMember(member.getName())) {
				member.sendMessage(ChatColor.LIGHT_PURPLE + playerName + " has been kicked from the party!");
			}
		}
	}
	
	private void partyLeader(Player player, String target) {
		if(!DesolateMain.getInstance().isInParty(player)) {
			player.sendMessage(ChatColor.RED + "You are not in a party!");
			return;
		}
		
		DesolateMain plugin = DesolateMain.getInstance();
		Party party = plugin.getParty(player);
		
		if(!party.getLeader().equals(player.getName())) {
			player.sendMessage(ChatColor.RED + "You are not the party leader!");
			return;
		}
		if(Bukkit.getServer().getPlayer(target) == null && !party.isMember(target)) {
			player.sendMessage(ChatColor.RED + target + " is not a member of your party!");
			return;
		}
		
		// Resolved the same way as in partyKick: an exact member name wins, otherwise the online
		// player's real name.
		String playerName = party.isMember(target) ? target : Bukkit.getServer().getPlayer(target).getName();
		
		if(playerName.equals(player.getName())) {
			player.sendMessage(ChatColor.RED + "You cannot make yourself the leader.");
		}
		else if(party.isMember(playerName)) {
			// The defense's leader is moved before the party's, because the match compares it with
			// party.getLeader(), which would already be the new name if changeLeader ran first.
			if(plugin.getHayesburyDefense() != null) {
				HayesburyDefense defense = plugin.getHayesburyDefense();
				if(defense.getLeader().equals(party.getLeader())) {
					defense.setLeader(playerName);
				}
			}
			party.changeLeader(playerName);
			party.updateScoreboards();
			for(Player member : Bukkit.getServer().getOnlinePlayers()) {
				if(party.isMember(member.getName())) {
					member.sendMessage(ChatColor.LIGHT_PURPLE + playerName + " is now the party leader!");
				}
			}
		}
		else {
			// Reached when the target resolved to an online player who is not in this party.
			player.sendMessage(ChatColor.RED + playerName + " is not a member of your party!");
		}
	}
	
	private void partyChat(Player player) {
		DesolateMain plugin = DesolateMain.getInstance();
		
		if(!plugin.isInParty(player)) {
			player.sendMessage(ChatColor.RED + "You are not in a party!");
			return;
		}
		Party party = plugin.getParty(player);
		
		if(party.isChatMember(player.getName())) {
			party.removeChatMember(player.getName());
			player.sendMessage(ChatColor.LIGHT_PURPLE + "Party chat disabled.");
		}
		else {
			// Enabling party chat turns off the player's clan and ally chat toggles when they are
			// an online clan member.
			if(plugin.isOnlineClanPlayer(player.getUniqueId())) {
				Clan clan = plugin.getClan(player.getUniqueId());
				ClanMember member = clan.getMember(player.getUniqueId());
				if(member.getClanChat()) {
					member.setClanChat(false);
				}
				if(member.getAllyChat()) {
					member.setAllyChat(false);
				}
			}
			party.addChatMember(player.getName());
			player.sendMessage(ChatColor.LIGHT_PURPLE + "Party chat enabled.");
		}
	}
}
