/*
 * Handles the profile command. A player sender with at least one argument must hold
 * desolate.admin. After that check, "save" saves the current profile, "load N" loads profile N,
 * and any other single argument saves and returns the player to profile selection. The "advance"
 * form runs only when the sender is not a player or gave no arguments, and moves a named online
 * player's current profile to the given class.
 */
package com.norvitor.desolateplugin.player;

import com.norvitor.desolateplugin.DesolateMain;
import com.norvitor.desolateplugin.DesolatePlayer;
import com.norvitor.desolateplugin.util.ErrorUtil;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ProfileCommands implements CommandExecutor {
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (sender instanceof Player && args.length > 0) {
            Player player = (Player) sender;
            DesolateMain plugin = DesolateMain.getInstance();
            DesolatePlayer dp = plugin.getDesolatePlayer(player.getUniqueId());
            if (!player.hasPermission("desolate.admin")) {
                player.sendMessage(ChatColor.RED + "No.");
                return true;
            }
            if (args[0].equals("save")) {
                player.sendMessage(ChatColor.GREEN + "Saving profile..");
                dp.saveProfile();
                player.sendMessage(ChatColor.GREEN + "Successfully saved profile!");
            } else if (args.length > 1) {
                if (args[0].equals("load")) {
                    player.sendMessage(ChatColor.GREEN + "Loading profile " + args[1] + "...");
                    int profile;
                    try {
                        // A non-numeric value such as "two" stops here with an error message
                        // instead of throwing.
                        profile = Integer.parseInt(args[1]);
                    } catch (NumberFormatException e) {
                        player.sendMessage(ChatColor.RED + "Error! Invalid profile number.");
                        return true;
                    }
                    if (dp.loadProfile(profile)) {
                        player.sendMessage(ChatColor.GREEN + "Successfully loaded profile.");
                    } else {
                        player.sendMessage(ChatColor.RED + "Error! Could not load profile.");
                	}
                }
            } else {
                // Reached with exactly one argument that is not "save", such as a lone "menu".
                dp.saveProfile();
                plugin.getProfileHandler().profileSelect(player);
            }
        } else if (args.length > 2 && args[0].equals("advance")) {
            Player player = Bukkit.getPlayer(args[1]);
            if (player == null) {
                ErrorUtil.error("Unknown player for profile advance: " + args[1]);
                return true;
            }
            DesolateMain plugin = DesolateMain.getInstance();
            plugin.getProfileHandler().advanceCurrentProfile(player, args[2]);
            sender.sendMessage(ChatColor.GREEN + "Successfully advanced " + args[1] + "!");
        }
        // Returning true in every case keeps Bukkit from printing the command's usage text.
        return true;
    }
}
