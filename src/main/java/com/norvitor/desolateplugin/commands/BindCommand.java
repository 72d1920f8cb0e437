/*
 * Binds a learned MagicSpells skill to the player's held item: the arguments are joined into the
 * skill's in-game name, checked against the player's spellbook, then added as a cast item and
 * saved. Each failed check sends a red message and stops early.
 */
package com.norvitor.desolateplugin.commands;

import com.nisovin.magicspells.MagicSpells;
import com.nisovin.magicspells.Spell;
import com.nisovin.magicspells.Spellbook;
import com.nisovin.magicspells.util.CastItem;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * /bind <skill>: binds a learned skill, named by its in-game name, to the held item.
 */
public class BindCommand implements CommandExecutor {

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if (!(sender instanceof Player)) {
			sender.sendMessage(ChatColor.RED + "You cannot do this.");
			return true;
		}
		Player player = (Player) sender;
		if (args.length == 0) {
			player.sendMessage(ChatColor.RED + "Usage: /bind <skill>");
			return true;
		}
		// Skill names have spaces, e.g. "/bind Energy Orb".
		String skill = String.join(" ", args);
		Spell spell = MagicSpells.getSpellByInGameName(skill);
		Spellbook spellbook = MagicSpells.getSpellbook(player);
		// A null spell means no skill has that in-game name; both cases give the same message, so
		// the player cannot tell an unknown name from an unlearned one.
		if (spell == null || !spellbook.hasSpell(spell)) {
			player.sendMessage(ChatColor.RED + "You have not learned the skill " + skill + ".");
			return true;
		}
		ItemStack item = player.getItemInHand();
		// Air is treated like null, since an empty hand may be reported as an air stack.
		if (item == null || item.getType() == Material.AIR) {
			player.sendMessage(ChatColor.RED + "Hold the item you want to bind " + skill + " to.");
			return true;
		}
		spellbook.addCastItem(spell, new CastItem(item));
		spellbook.save();
		// Every path returns true, so Bukkit never adds the command's own usage line.
		player.sendMessage(ChatColor.GREEN + "Bound " + skill + " to your held item.");
		return true;
	}

}
