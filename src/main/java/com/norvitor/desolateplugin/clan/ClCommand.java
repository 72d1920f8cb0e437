package com.norvitor.desolateplugin.clan;

import com.norvitor.desolateplugin.DesolateMain;
import com.norvitor.desolateplugin.util.MiscUtil;

import java.util.UUID;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Handles the clan chat message command. It mirrors the ally command but delivers to the sender's
 * own clan.
 */
public class ClCommand implements CommandExecutor {


	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {

		// Non-player senders are ignored; true suppresses the usage text.
		if(!(sender instanceof Player)) {
			return true;
		}

		Player player = (Player) sender;

		if(args.length < 1) {
			player.sendMessage(ChatColor.RED + "Usage: /cc (message)");
			return true;
		}

		// Check if player is in clan
		UUID id = player.getUniqueId();

		// getClan is only called once membership is confirmed.
		if(!DesolateMain.getInstance().isOnlineClanPlayer(id)) {
			player.sendMessage(ChatColor.RED + "You are not in a clan.");
			return true;
		}

		Clan clan = DesolateMain.getInstance().getClan(id);

		// Check if player can speak in clan chat
		if(!clan.hasPermission(id, "chat.speak") && !player.hasPermission("desolate.admin")) {
			player.sendMessage(ChatColor.RED + "You do not have permission to speak in the clan chat.");
			return true;
		}

		// At this point, the player is in a clan, meaning we can retrieve it's reference
		ClanMember member = clan.getMember(id);

		// Joins all arguments with single spaces into one message.
		String message = MiscUtil.multiArgArray(args, 0, args.length-1, ' ');

		// Allow color
		if(player.hasPermission("magicspells.king")) {
			message = ChatColor.translateAlternateColorCodes('&', message);
		}

		// Only holders of the color permission get '&' codes turned into colors; for everyone else
		// they arrive as typed.
		clan.sendClanMessage(member, message);

		return true;
	}
}
