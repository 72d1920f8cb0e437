/*
 * Handles the ally chat toggle command. A player sender who is in a clan, and who has either the
 * clan's chat.speak permission or the desolate.admin server permission, gets their ally chat state
 * changed through their clan. Non-player senders are ignored silently, and players who fail a
 * check get a red message instead.
 */
package com.norvitor.desolateplugin.clan;

import com.norvitor.desolateplugin.DesolateMain;

import java.util.UUID;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class AllyCommand implements CommandExecutor {


	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {

		if(!(sender instanceof Player))
			return true;

		Player player = (Player) sender;

		// Check if player is in clan
		UUID id = player.getUniqueId();

		if(!DesolateMain.getInstance().isOnlineClanPlayer(id)) {
			player.sendMessage(ChatColor.RED + "You are not in a clan.");
			return true;
		}

		Clan clan = DesolateMain.getInstance().getClan(id);

		// Check if player can talk in ally chat
		if(!clan.hasPermission(id, "chat.speak") && !player.hasPermission("desolate.admin")) {
			player.sendMessage(ChatColor.RED + "You do not have permission to speak in the ally chat.");
			return true;
		}

		// No arguments are read, so the command works the same with or without them, and what the
		// toggle does to the member is left to the clan.
		clan.changeMemberAllyChat(id);

		return true;
	}
}
