package com.norvitor.desolateplugin.commands;

import com.norvitor.desolateplugin.DesolateMain;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Points a player's compass at a location and records it as tracked under a display name, which
 * the Explorer's Compass then shows. Console or desolate.admin only.
 */
public class Compass implements CommandExecutor {

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if (sender instanceof Player && !sender.hasPermission("desolate.admin")) {
			sender.sendMessage(ChatColor.RED + "You do not have permission to do this.");
			return true;
		}
		if (args.length < 6) {
			sender.sendMessage(ChatColor.RED + "Usage: /compassset <player> <world> <x> <y> <z> <name>");
			return true;
		}
		Player player = Bukkit.getPlayer(args[0]);
		World world = Bukkit.getWorld(args[1]);
		if (player == null || world == null) {
			sender.sendMessage(ChatColor.RED + (player == null ? "Player not found." : "World not found."));
			return true;
		}
		Location location;
		try {
			location = new Location(world, Double.parseDouble(args[2]), Double.parseDouble(args[3]), Double.parseDouble(args[4]));
		} catch (NumberFormatException ex) {
			sender.sendMessage(ChatColor.RED + "Usage: /compassset <player> <world> <x> <y> <z> <name>");
			return true;
		}
		// The name is every remaining argument, with & colour codes, like a stage's location name.
		StringBuilder name = new StringBuilder(args[5]);
		for (int i = 6; i < args.length; i++) name.append(' ').append(args[i]);
		String display = ChatColor.translateAlternateColorCodes('&', name.toString());

		player.setCompassTarget(location);
		DesolateMain.getInstance().getDesolatePlayer(player.getUniqueId()).setCompass(display, location);
		player.sendMessage(ChatColor.GREEN + "Changed compass target to " + display + ChatColor.GREEN + ".");
		return true;
	}

}
