/*
 * Lets a player broadcast a random roll between 1 and a chosen maximum of up to 1000. Only players
 * with the Duke permission who are not muted may use it. The argument is validated first. The
 * result is broadcast to the server by a console-dispatched "e broadcast" command, using '&'
 * colour codes.
 */
package com.norvitor.desolateplugin.commands;

import java.util.Random;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Roll implements CommandExecutor{

	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if (!(sender instanceof Player)) {
			sender.sendMessage(ChatColor.RED + "You cannot do this.");
			return false;
		}
		if (args.length != 1) {
			sender.sendMessage(ChatColor.RED + "Usage: /roll (1-1000)");
		} else {
			
				try {
					int number = Integer.parseInt(args[0]);
					// Parsed numbers outside 1–1000 only get the usage message. A non-numeric
					// argument throws, and the catch below handles it.
					if (number < 1 || number > 1000) {
						sender.sendMessage(ChatColor.RED + "Usage: /roll (1-1000)");
					} else {
						Player player = (Player) sender;
						if(player.hasPermission("magicspells.duke") && !player.hasPermission("desolate.muted")) { 
							Random rand = new Random();
							// nextInt(number) yields 0 to number−1, so adding 1 gives a uniform
							// result from 1 to number. For example, number 6 gives 1–6.
							int n = rand.nextInt(number) + 1;
							// The broadcast is sent as the console, so it runs regardless of the
							// player's own command permissions.
							player.getServer().dispatchCommand(player.getServer().getConsoleSender(),"e broadcast &7&l"+ player.getName() + "&r&7 has rolled a &9&l"+n+"&r&7 out of &9&l"+number);	
						} else {
							player.sendMessage(ChatColor.RED + "This command requires the Duke Rank.");
						}
					}
				} catch (Exception ex) {
					sender.sendMessage(ChatColor.RED + "Usage: /roll (1-1000)");
					return false;
				}
			
		}
		return true;

	}

}
