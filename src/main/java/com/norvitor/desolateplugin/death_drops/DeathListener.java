/*
 * Applies the best matching DeathHandler when a real player dies in the world named world, and
 * logs each handled death to the server console and the game-log Discord channel.
 */
package com.norvitor.desolateplugin.death_drops;

import com.norvitor.desolateplugin.DesolateMain;
import com.norvitor.desolateplugin.util.MiscUtil;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;

public class DeathListener implements Listener{
    /**
     * LOW priority runs this before normal-priority listeners, so they see the inventory after
     * items were taken.
     */
    @EventHandler(priority = EventPriority.LOW)
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        // Players carrying NPC metadata are skipped.
        if(player.hasMetadata("NPC")){
            return;
        }

        Location loc = player.getLocation();
        // Deaths below Y 1 or in any other world are left untouched.
        if(loc.getY() < 1 || !loc.getWorld().getName().equals("world")){
            return;
        }


        DeathHandler handler = DeathHandler.getHighestPriority(DesolateMain.getInstance().getDeathHandlers(), loc);
        // processDeath returns true on every path, so any selected handler is logged.
        if(handler != null && handler.processDeath(player,loc)){
            String locationString = loc.getBlockX() + "," + loc.getBlockY() + "," + loc.getBlockZ();
            String message = "Handled death for " + player.getName() + " with handler " + handler.getName() + " at " + locationString;
            Bukkit.getServer().getLogger().info(message);
            MiscUtil.sendDiscordMessage("game-log", message);
        }
        return;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event){
        Player player = event.getPlayer();
        if(player.hasMetadata("NPC")){
            return;
        }
    }

}
