/*
 * Handles the salvage command: a player sender gets the salvaging menu opened for them, while any
 * other sender, such as the console, only gets a red refusal and nothing opens.
 */
package com.norvitor.desolateplugin.anvils;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /salvage: opens the salvage menu without an anvil.
 */
public class SalvageCommand implements CommandExecutor {

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if (!(sender instanceof Player)) {
			sender.sendMessage(ChatColor.RED + "You cannot do this.");
			return true;
		}
		Repairing.openSalvagingMenu((Player) sender);
		return true;
	}

}
