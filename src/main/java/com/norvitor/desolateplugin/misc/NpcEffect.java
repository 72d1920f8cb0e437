package com.norvitor.desolateplugin.misc;

import com.norvitor.desolateplugin.DesolateMain;
import com.norvitor.desolateplugin.DesolatePlayer;

import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.npc.NPC;

import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * On each run, shows each online player particles above the NPCs within 32 blocks that have a
 * quest available for that player. NPCs hidden from the player get none.
 */
public class NpcEffect implements Runnable {

    @Override
    public void run() {
        DesolateMain plugin = DesolateMain.getInstance();
        for (Player player : plugin.getServer().getOnlinePlayers()) {
            // Only cached players: getDesolatePlayer would read the file of an uncached one every
            // second.
            DesolatePlayer dp = plugin.getDesolatePlayers().get(player.getUniqueId());
            if (dp == null) continue;
            for (NPC npc : CitizensAPI.getNPCRegistry()) {
                if (!npc.isSpawned() || !npc.getEntity().getWorld().equals(player.getWorld())) continue;
                Location loc = npc.getEntity().getLocation();
                int id = npc.getId();
                // The same hide rule as QuestEvents.onNPCSpawn.
                boolean hidden = !dp.shownNPCs.contains(id) && (plugin.getHiddenNPCs().contains(id) || dp.hiddenNPCs.contains(id));
                if (hidden || loc.distanceSquared(player.getLocation()) > 32 * 32 || !plugin.hasAvailableQuest(npc, dp)) continue;
                player.spigot().playEffect(loc.add(0, 2.3, 0), Effect.HAPPY_VILLAGER, 0, 0, 0.2F, 0.2F, 0.2F, 0, 5, 32);
            }
        }
    }
}
