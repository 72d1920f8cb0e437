package com.norvitor.desolateplugin.commands;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Deletes the item in a player's hand. A player sender always targets itself; the console names
 * the player, so spells and NPCs can run it as either.
 */
public class Salvage implements CommandExecutor {

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		Player player = sender instanceof Player ? (Player) sender : (args.length > 0 ? Bukkit.getPlayer(args[0]) : null);
		if (player == null) {
			sender.sendMessage(ChatColor.RED + "Usage: /deleteiteminhand [player]");
			return true;
		}
		player.setItemInHand(null);
		return true;
	}

}
