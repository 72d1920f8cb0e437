/*
 * Handles /pc by joining the arguments with spaces and sending the result to the sender's party,
 * through the same Party.sendMessage call used for rerouted chat. Color codes are translated for
 * holders of magicspells.king.
 */
package com.norvitor.desolateplugin.party;

import com.norvitor.desolateplugin.DesolateMain;
import com.norvitor.desolateplugin.util.MiscUtil;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class PcCommand implements CommandExecutor {

	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if (sender instanceof Player) {
			Player player = (Player) sender;
			if (args.length < 1) {
				player.sendMessage(ChatColor.RED + "Usage: /pc (message)");
				return true;
			}
			
			// Party Messages
			if (DesolateMain.getInstance().isInParty(player)) {
				Party party = DesolateMain.getInstance().getParty(player);
				String s = MiscUtil.multiArgArray(args, 0, args.length - 1, ' ');
				// Replace color codes if the msg author is King
				if (player.hasPermission("magicspells.king"))
					s = ChatColor.translateAlternateColorCodes('&', s);
				party.sendMessage(player.getName(), s);
			} else {
				player.sendMessage(ChatColor.RED + "You are not in a party.");
			}
		}

		// True is returned for every sender, including non-players, who get no reply, so Bukkit
		// never prints its own usage text.
		return true;
	}

}
