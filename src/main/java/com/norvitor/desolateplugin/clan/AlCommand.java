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
 * Handles the ally chat message command. Every word after the label becomes one message to the
 * clan's allies.
 */
public class AlCommand implements CommandExecutor {


	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {

		// Non-player senders are ignored silently; returning true keeps the server from printing
		// the command's usage text.
		if(!(sender instanceof Player))
			return true;

		Player player = (Player) sender;

		if(args.length < 1) {
			player.sendMessage(ChatColor.RED + "Usage: /ac (message)");
			return true;
		}

		// Check if player is in clan
		UUID id = player.getUniqueId();

		// getClan is only reached after this check passes, so the clan lookup below has a member
		// to resolve.
		if(!DesolateMain.getInstance().isOnlineClanPlayer(id)) {
			player.sendMessage(ChatColor.RED + "You are not in a clan.");
			return true;
		}

		Clan clan = DesolateMain.getInstance().getClan(id);

		// Check if player can speak in ally chat
		if(!clan.hasPermission(id, "chat.speak") && !player.hasPermission("desolate.admin")) {
			player.sendMessage(ChatColor.RED + "You do not have permission to speak in the ally chat.");
			return true;
		}

		// At this point, the player is in a clan, meaning we can retrieve it's reference
		ClanMember member = clan.getMember(id);

		// Joins the arguments from first to last with single spaces; for example {"hi","all"}
		// becomes "hi all".
		String message = MiscUtil.multiArgArray(args, 0, args.length-1, ' ');

		// Allow color
		if(player.hasPermission("magicspells.king"))
			message = ChatColor.translateAlternateColorCodes('&', message);

		// Color codes are already translated at this point, so '&' stays literal for senders
		// without the color permission.
		clan.sendAllyMessage(member, message);

		return true;
	}
}
