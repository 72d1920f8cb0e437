package com.norvitor.desolateplugin.listeners;

import com.norvitor.desolateplugin.util.MiscUtil;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Right-clicking with the "Game Menu" nether star (the item kept on death) opens the game menu,
 * the same spell as the crafting-grid Game Menu item.
 */
public class GameMenu implements Listener {

	@EventHandler
	public void onGameMenuUse(PlayerInteractEvent event) {
		if (event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK)
			return;
		ItemStack item = event.getItem();
		if (item != null && item.getType() == Material.NETHER_STAR && item.hasItemMeta() && item.getItemMeta().hasDisplayName()
				&& ChatColor.stripColor(item.getItemMeta().getDisplayName()).equals("Game Menu")) {
			event.setCancelled(true);
			MiscUtil.forceCastSpell(event.getPlayer(), "charmenu");
		}
	}

}
