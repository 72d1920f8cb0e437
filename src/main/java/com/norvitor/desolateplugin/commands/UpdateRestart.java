package com.norvitor.desolateplugin.commands;

import com.norvitor.desolateplugin.DesolateMain;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /updaterestart: announces a restart 30 minutes from now to the plugin's checks, and clears the
 * clan islands two minutes before it, when island entry is already refused.
 */
public class UpdateRestart implements CommandExecutor {

	private int kickTask = -1;

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if (sender instanceof Player && !sender.hasPermission("desolate.admin")) {
			sender.sendMessage(ChatColor.RED + "You do not have permission to do this.");
			return true;
		}
		DesolateMain plugin = DesolateMain.getInstance();
		plugin.updateRestartTime();
		// 28 minutes in ticks. A later /updaterestart moves the restart, so it replaces the kick
		// left over from an earlier call.
		plugin.getServer().getScheduler().cancelTask(kickTask);
		kickTask = plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin, plugin::kickOutOfIslands, 28 * 60 * 20L);
		sender.sendMessage(ChatColor.GREEN + "Restart set for 30 minutes from now.");
		return true;
	}

}
