/*
 * Lists the calling player's active dungeon-entry cooldowns, then their Hayesbury Defense
 * attempts, in chat. It walks every spell in the player's MagicSpells spellbook, picks the ones on
 * cooldown and prints a friendly label for the nine entry spells it recognises. It then reads the
 * attempt count from the plugin's per-player record, and prints "None" when neither part found
 * anything. Senders that are not players get no output, but the command still reports success.
 */
package com.norvitor.desolateplugin.commands;

import com.norvitor.desolateplugin.DesolateMain;
import com.norvitor.desolateplugin.DesolatePlayer;
import com.nisovin.magicspells.MagicSpells;
import com.nisovin.magicspells.Spell;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class CooldownCommand implements CommandExecutor {

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if (sender instanceof Player) {
			Player p = (Player) sender;
			p.sendMessage(ChatColor.DARK_PURPLE + "Cooldowns:");
			
			// Tracks whether anything was shown. It is cleared for every spell on cooldown,
			// whether or not that spell matches one of the labelled names below.
			boolean none = true;
			for (Spell spell : MagicSpells.getSpellbook(p).getSpells()) {
	            if (spell.onCooldown(p)) {
	                // The remaining time is handled as seconds here, and is truncated to a whole
	                // number only when printed.
	                float cd = spell.getCooldown(p);
	                none = false;
	                // Times above 90 seconds are shown in whole minutes. For example, 150 becomes
	                // 2.5 and prints as "2 minutes". Exactly 90 stays as "90s".
	                if (((int) cd) > 90) { 
	                	cd = cd/60;
	                	// Internal spell names are matched exactly and case-sensitively, so
	                	// "FordEntry" must keep its capitals. This chain and the seconds chain
	                	// below must list the same names to stay consistent.
	                	if (spell.getInternalName().equals("minesbossentry")) {
		                	p.sendMessage(ChatColor.RED + "Zeton's Cave: " + ChatColor.GRAY + ((int) cd) + " minutes");
		                } else if (spell.getInternalName().equals("wolfsden")) {
		                	p.sendMessage(ChatColor.RED + "Wolf's Den: " + ChatColor.GRAY + ((int) cd) + " minutes");
		                } else if (spell.getInternalName().equals("banditcaves")) {
		                	p.sendMessage(ChatColor.RED + "Bandit Caves: " + ChatColor.GRAY + ((int) cd) + " minutes");
		                } else if (spell.getInternalName().equals("FordEntry")) {
		                	p.sendMessage(ChatColor.RED + "Fordanor's Hall: " + ChatColor.GRAY + ((int) cd) + " minutes");
		                } else if (spell.getInternalName().equals("enter_pumpkinkingT3")) {
		                	p.sendMessage(ChatColor.RED + "Pumpkin King: " + ChatColor.GRAY + ((int) cd) + " minutes");
		                } else if (spell.getInternalName().equals("enter_pumpkinlordT3")) {
		                	p.sendMessage(ChatColor.RED + "Pumpkin Lord: " + ChatColor.GRAY + ((int) cd) + " minutes");
		                } else if (spell.getInternalName().equals("enter_pumpkinprinceT3")) {
		                	p.sendMessage(ChatColor.RED + "Pumpkin Prince: " + ChatColor.GRAY + ((int) cd) + " minutes");
		                } else if (spell.getInternalName().equals("enter_pumpkinempress")) {
		                	p.sendMessage(ChatColor.RED + "Pumpkin Empress: " + ChatColor.GRAY + ((int) cd) + " minutes");
		                } else if (spell.getInternalName().equals("sunkenhalls")) {
		                	p.sendMessage(ChatColor.RED + "Sunken Halls: " + ChatColor.GRAY + ((int) cd) + " minutes");
		                }
	                } else {
	                	// Same mapping as above, but the time is kept in seconds with an "s"
	                	// suffix.
	                	if (spell.getInternalName().equals("minesbossentry")) {
		                	p.sendMessage(ChatColor.RED + "Zeton's Cave: " + ChatColor.GRAY + ((int) cd) + "s");
		                } else if (spell.getInternalName().equals("wolfsden")) {
		                	p.sendMessage(ChatColor.RED + "Wolf's Den: " + ChatColor.GRAY + ((int) cd) + "s");
		                } else if (spell.getInternalName().equals("banditcaves")) {
		                	p.sendMessage(ChatColor.RED + "Bandit Caves: " + ChatColor.GRAY + ((int) cd) + "s");
		                } else if (spell.getInternalName().equals("FordEntry")) {
		                	p.sendMessage(ChatColor.RED + "Fordanor's Hall: " + ChatColor.GRAY + ((int) cd) + "s");
		                } else if (spell.getInternalName().equals("enter_pumpkinkingT3")) {
		                	p.sendMessage(ChatColor.RED + "Pumpkin King: " + ChatColor.GRAY + ((int) cd) + "s");
		                } else if (spell.getInternalName().equals("enter_pumpkinlordT3")) {
		                	p.sendMessage(ChatColor.RED + "Pumpkin Lord: " + ChatColor.GRAY + ((int) cd) + "s");
		                } else if (spell.getInternalName().equals("enter_pumpkinprinceT3")) {
		                	p.sendMessage(ChatColor.RED + "Pumpkin Prince: " + ChatColor.GRAY + ((int) cd) + "s");
		                } else if (spell.getInternalName().equals("enter_pumpkinempress")) {
		                	p.sendMessage(ChatColor.RED + "Pumpkin Empress: " + ChatColor.GRAY + ((int) cd) + "s");
		                } else if (spell.getInternalName().equals("sunkenhalls")) {
		                	p.sendMessage(ChatColor.RED + "Sunken Halls: " + ChatColor.GRAY + ((int) cd) + "s");
		                } 
	                } 
	            }
	        }
			
			// The player record is used without a null check, so it must already exist for every
			// online player.
			DesolatePlayer pl = DesolateMain.getInstance().getDesolatePlayer(p.getUniqueId());
			int hayesAttempts = pl.getEntry("Hayesbury Defense");
			if(hayesAttempts>0) {
				none = false;
				// The count is shown as attempts remaining out of three. For example, 1 used
				// attempt prints "2/3". Nothing is shown while the count is 0.
				int leftAttempts = 3-hayesAttempts;
				p.sendMessage(ChatColor.RED + "Hayesbury Defense Attempts: " + ChatColor.GRAY + leftAttempts + "/3" + ChatColor.GOLD + " (Resets at 12 AM EST)");
			}
			
			if (none) {
				p.sendMessage(ChatColor.RED + "None");
			}
		}
		// Returning true stops Bukkit from printing the command's usage text, even for non-player
		// senders.
		return true;
	}

}
