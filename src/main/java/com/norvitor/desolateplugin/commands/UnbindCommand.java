/*
 * Clears every MagicSpells skill bound to the player's held item: it looks up the custom bindings
 * for that item, removes each one as a cast item, saves the spellbook once and reports how many
 * were removed.
 */
package com.norvitor.desolateplugin.commands;

import com.nisovin.magicspells.MagicSpells;
import com.nisovin.magicspells.Spell;
import com.nisovin.magicspells.Spellbook;
import com.nisovin.magicspells.util.CastItem;

import java.util.List;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * /unbind: removes every skill bound to the held item.
 */
public class UnbindCommand implements CommandExecutor {

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if (!(sender instanceof Player)) {
			sender.sendMessage(ChatColor.RED + "You cannot do this.");
			return true;
		}
		Player player = (Player) sender;
		ItemStack item = player.getItemInHand();
		Spellbook spellbook = MagicSpells.getSpellbook(player);
		// An empty hand skips the lookup; a null or empty list both mean nothing is bound and end
		// the command.
		List<Spell> spells = item == null ? null : spellbook.getAllCustomBindings(item);
		if (spells == null || spells.isEmpty()) {
			player.sendMessage(ChatColor.RED + "Your held item has no skills bound to it.");
			return true;
		}
		for (Spell spell : spells) {
			// A CastItem built from the held item is used for each removal, the same way
			// BindCommand builds it when binding.
			spellbook.removeCastItem(spell, new CastItem(item));
		}
		spellbook.save();
		player.sendMessage(ChatColor.GREEN + "Unbound " + spells.size() + " skill(s) from your held item.");
		return true;
	}

}
