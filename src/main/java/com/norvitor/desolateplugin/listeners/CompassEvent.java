/*
 * Shows players who switch hotbar slots onto a compass whose colour-stripped name is "Explorer's
 * Compass" an action-bar line naming the tracked quest location, or a red notice if nothing is
 * tracked, and draws spark particles toward the compass target when both share a world. The
 * slot-switch handler starts a one-second self-rescheduling task unless the player's
 * tracking-display flag is already set. That task repeats while the held item still qualifies and
 * clears the flag once it stops.
 */
package com.norvitor.desolateplugin.listeners;

import com.norvitor.desolateplugin.DesolateMain;
import com.norvitor.desolateplugin.DesolatePlayer;
import com.norvitor.desolateplugin.util.EffectUtil;
import com.norvitor.desolateplugin.util.MessageUtil;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;

public class CompassEvent implements Listener {

	@EventHandler(priority = EventPriority.LOW)
	public void onPlayerSwitch(PlayerItemHeldEvent event) {
	    int oldSlot = event.getPreviousSlot();
	    int newSlot = event.getNewSlot();

	    // Reselecting the same slot changes nothing, so the handler skips the message and
	    // scheduling work.
	    if (oldSlot == newSlot)
	    	return;
	    
	    Player player = event.getPlayer();
	    PlayerInventory inventory = player.getInventory();
	    ItemStack newItem = inventory.getItem(newSlot);
	    
	    compassEvent(player, newItem);

	    DesolateMain plugin = DesolateMain.getInstance();
		DesolatePlayer dp = plugin.getDesolatePlayer(player.getUniqueId());

		// The flag is set right after scheduling, so later slot switches during the loop only
		// refresh the display once and do not start a second task.
		if (!dp.isTrackingDisplay()) {
			scheduleCompass(player);
			dp.setTrackingDisplay(true);
		}
	}
	
	// Re-runs every second while the player keeps holding the compass
	private static void scheduleCompass(Player player) {
		DesolateMain plugin = DesolateMain.getInstance();

		// A delay of 20 ticks is one second at the normal tick rate, and rescheduling one-shot
		// tasks lets the loop end by simply not queuing another.
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
			
			@Override
			public void run() {
				// When the player is no longer online the task ends without rescheduling.
				if (Bukkit.getPlayer(player.getName()) != null) {
					if (compassEvent(player, player.getItemInHand())) {
						scheduleCompass(player);
					} else {
						DesolatePlayer dp = DesolateMain.getInstance().getDesolatePlayer(player.getUniqueId());
						dp.setTrackingDisplay(false);
					}
				}
			}
			
		}, 20);
	}
	
	/**
	 * Returns true whenever the named compass is held, even if nothing is tracked, so the loop
	 * keeps running while the red notice shows.
	 */
	private static boolean compassEvent(Player player, ItemStack newItem) {
		DesolateMain plugin = DesolateMain.getInstance();

        if (newItem != null && newItem.getType() == Material.COMPASS) {
            ItemMeta meta = newItem.getItemMeta();

            if (meta != null && meta.hasDisplayName() && ChatColor.stripColor(meta.getDisplayName()).equals("Explorer's Compass")) {
            	
            	DesolatePlayer dp = plugin.getDesolatePlayer(player.getUniqueId());
            	Location compassLoc = player.getCompassTarget();
            	if (dp.isCompassLocation(compassLoc)) {
            		String message = ChatColor.GREEN + "Currently tracking " + ChatColor.WHITE + dp.getCompassDisplay();
            		Location playerLoc = player.getLocation();
            		
            		MessageUtil.sendActionMessage(player, message);
            		
            		if (playerLoc.getWorld().equals(compassLoc.getWorld()))
            			EffectUtil.particleLine(playerLoc, compassLoc, 0.75, player, 8, Effect.FIREWORKS_SPARK);
            	}
            	else {
            		MessageUtil.sendActionMessage(player, ChatColor.RED + "No quest location is being tracked");
            	}
            	return true;
	        }
        }
        return false;
	}

}
