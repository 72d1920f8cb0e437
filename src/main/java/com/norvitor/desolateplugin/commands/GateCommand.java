package com.norvitor.desolateplugin.commands;

import com.norvitor.desolateplugin.util.MiscUtil;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Opens or closes the Hayesbury gate by pasting the same schematics at the same place as the
 * Hayesbury Defense does. Console or desolate.admin only.
 */
public class GateCommand implements CommandExecutor {

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if (sender instanceof Player && !sender.hasPermission("desolate.admin")) {
			sender.sendMessage(ChatColor.RED + "You do not have permission to do this.");
			return true;
		}
		if (args.length != 1 || !(args[0].equalsIgnoreCase("open") || args[0].equalsIgnoreCase("close"))) {
			sender.sendMessage(ChatColor.RED + "Usage: /gate <open|close>");
			return true;
		}
		boolean open = args[0].equalsIgnoreCase("open");
		MiscUtil.pasteSchematic(MiscUtil.readLocation("-2195,60,-1818,questworld"),
				open ? "schematics/HayesGateOpen.schematic" : "schematics/HayesGateClosed.schematic");
		sender.sendMessage(ChatColor.GREEN + "The Hayesbury gate is now " + (open ? "open." : "closed."));
		return true;
	}

}
