/*
 * Runs the /duel command, which either sends a duel challenge or accepts one. A player names an
 * online target after several checks: only one duel may exist at a time, no duel starts near a
 * restart, the sender must stand in one of the listed regions, and a player cannot challenge
 * themselves. Pending challenges are PlayerTimer entries registered to the challenged player's
 * name under the key "[Duel] <challenger>". If the sender finds such an unexpired entry naming the
 * target, a Duel is built and stored in the plugin. Otherwise a new timer is registered for the
 * target.
 */
package com.norvitor.desolateplugin.duels;

import com.norvitor.desolateplugin.DesolateMain;
import com.norvitor.desolateplugin.PlayerTimer;
import com.norvitor.desolateplugin.util.MiscUtil;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class DuelCommands implements CommandExecutor {

	/**
	 * Called when a player does a command.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		// Senders that are not players get no reply, and returning true stops Bukkit from printing
		// the command's usage text.
		if (!(sender instanceof Player)) {
			return true;
		}

		Player player = (Player) sender;
		// Exactly one argument is accepted; zero or two or more arguments show the usage line
		// instead.
		if (args.length == 1) {
			this.duel(player, args[0]);
		}
		else {
			player.sendMessage(ChatColor.RED + "Usage: /duel (player)");
		}
		return true;
	}
	
	/**
	 * Begin a duel with another player.
	 * @param player The player starting the duel.
	 * @param targetName The name of the player being dueled.
	 */
	public void duel(Player player, String targetName) {
		
		DesolateMain plugin = DesolateMain.getInstance();
		
		// Duel arena already in use.
		if (plugin.getDuel() != null) {
			player.sendMessage(ChatColor.RED + "The duel arena is already in use! Please wait until the current match ends.");
			return;
		}
		
		// Too close to a server restart.
		if (plugin.getTimeToRestart() < 600 && plugin.getTimeToRestart() >= 0) {
			player.sendMessage(ChatColor.RED + "You cannot start a duel since a restart is happening within 10 minutes.");
			return;
		}
		
		// Duels can only be started from within these regions.
		if (!(MiscUtil.isInRegion("melontown", player.getLocation()) || MiscUtil.isInRegion("hayesbury", player.getLocation()) || MiscUtil.isInRegion("lochbrook",
				player.getLocation()) || MiscUtil.isInRegion("savannahneutral", player.getLocation()) || MiscUtil.isInRegion("plainslawful", player.getLocation())
				|| MiscUtil.isInRegion("plainsneutral", player.getLocation()) || MiscUtil.isInRegion("kingsview", player.getLocation()))) {
			player.sendMessage(ChatColor.RED + "You cannot start a duel from here.");
			return;
		}
		
		// Other player must be online.
		Player target = Bukkit.getServer().getPlayer(targetName);
		if (target == null) {
			player.sendMessage(ChatColor.RED + targetName + " is not an online player!");
			return;
		}

		// Can't duel yourself.
		if (target.getName().equals(player.getName())) {
			player.sendMessage(ChatColor.RED + "You can't duel yourself, idiot!");
			return;
		}

		// Accept a duel challenge issued by the other player.
		if (plugin.isTimer("[Duel] " + target.getName(), player.getName())) {
			PlayerTimer timer = DesolateMain.getInstance().getTimer("[Duel] " + target.getName(), player.getName());
			if (timer.getInviteName().equals("[Duel] " + target.getName())) {
				
				// The timer holds an expiry timestamp in milliseconds and is compared with the
				// current clock.
				if (timer.getTime() > System.currentTimeMillis()) {

					Duel duel = new Duel(player, target);
					plugin.setDuel(duel);
				}
				else {
					player.sendMessage(ChatColor.RED + "That invitation has expired. "
							+ "Type /duel (playername) if you wish to send another duel request.");
				}
				// The timer is removed whether the challenge was accepted or had expired, so each
				// challenge can be used only once.
				DesolateMain.getInstance().removePlayerTimer(timer);
			}
			else {
				player.sendMessage(ChatColor.RED + "Error on duel request. Please contact an admin.");
			}
			return;
		}

		// Remove an old duel challenge.
		if (plugin.isTimer("[Duel] " + player.getName(), target.getName())) {
			PlayerTimer timer = DesolateMain.getInstance().getTimer("[Duel] " + player.getName(), target.getName());
			if (timer.getInviteName().equals("[Duel] " + player.getName())) {
				if (timer.getTime() > System.currentTimeMillis()) {

					player.sendMessage(ChatColor.RED + "You have already sent a duel request to " + targetName + "!");
					return;
				}
				else {
					DesolateMain.getInstance().removePlayerTimer(timer);
				}
			}
		}

		// Set the duel challenge timer.
		PlayerTimer timer = new PlayerTimer();
		timer.setTimer("[Duel] " + player.getName(), 30);
		plugin.addPlayerTimer(timer, target.getName());
		player.sendMessage(ChatColor.GOLD + "You have sent a duel request to " + target.getName() + ".");
		target.sendMessage(ChatColor.GOLD + player.getName() + " has challenged you to a duel.");
		target.sendMessage(ChatColor.GRAY + "Type " + ChatColor.YELLOW + "/duel " + player.getName() + ChatColor.GRAY + " to accept!");
	}
}
