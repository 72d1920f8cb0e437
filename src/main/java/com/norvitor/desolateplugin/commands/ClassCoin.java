package com.norvitor.desolateplugin.commands;

import com.norvitor.desolateplugin.DesolateMain;
import com.norvitor.desolateplugin.player.PlayerClass;
import com.norvitor.desolateplugin.player.ProfileHandler;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Uses a class token: advances the current profile of a named player to the named class. Run by
 * the console (for instance from the token's spell) or by holders of desolate.admin.
 */
public class ClassCoin implements CommandExecutor {

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if (sender instanceof Player && !sender.hasPermission("desolate.admin")) {
			sender.sendMessage(ChatColor.RED + "You do not have permission to do this.");
			return true;
		}
		if (args.length != 2) {
			sender.sendMessage(ChatColor.RED + "Usage: /classtoken <player> <class>");
			return true;
		}
		Player player = Bukkit.getPlayer(args[0]);
		if (player == null) {
			sender.sendMessage(ChatColor.RED + "Player not found.");
			return true;
		}
		ProfileHandler handler = DesolateMain.getInstance().getProfileHandler();
		PlayerClass playerClass = handler.getClass(args[1]);
		if (playerClass == null) {
			sender.sendMessage(ChatColor.RED + "Unknown class.");
			return true;
		}
		// advanceProfile needs a loaded profile: a player still in profile selection has none.
		if (!DesolateMain.getInstance().getDesolatePlayer(player).isProfileLoaded()) {
			sender.sendMessage(ChatColor.RED + player.getName() + " has no profile loaded.");
			return true;
		}
		handler.advanceCurrentProfile(player, args[1]);
		player.sendMessage(ChatColor.GREEN + "Your class is now " + playerClass.getName() + ChatColor.GREEN + "!");
		sender.sendMessage(ChatColor.GREEN + "Advanced " + player.getName() + " to " + playerClass.getInternalName() + ".");
		return true;
	}

}
