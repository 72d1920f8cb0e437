/*
 * Periodic task that saves clan islands unless a restart is less than 60 away. It also advances a
 * minute timer that credits clan minutes each time it expires. At night, it gives each configured
 * island mob a chance to spawn around members on their clan's loaded island.
 */
package com.norvitor.desolateplugin.clan.islands;

import com.norvitor.desolateplugin.DesolateMain;
import com.norvitor.desolateplugin.clan.Clan;

import java.util.List;

import org.bukkit.entity.Player;

public class IslandSaver implements Runnable {

    public void run() {
        DesolateMain plugin = DesolateMain.getInstance();
        if (plugin.getTimeToRestart() == -1||plugin.getTimeToRestart()>=60) {
            if (plugin.canWorldSave()) {
                plugin.saveClanIslands(true);
            }
        }

        // A zero timer is only initialised; clan minutes are credited on later runs once the
        // stored time has passed.
        if (plugin.getMinuteTimer() == 0) {
            plugin.updateMinuteTimer();
        }
        else if (plugin.getMinuteTimer() <= System.currentTimeMillis()) {
            plugin.updateMinuteTimer();
            plugin.updateClanMinutes();
        }

        for (Clan clan : plugin.getOnlineClans()) {
            ClanIsland island = clan.getIsland();
            if (island == null || !island.isWorldLoaded() || !island.isNight()) {
                 continue;
            }

            List<Player> playersInIsland = clan.getMembersInIsland();

            if (playersInIsland.size() > 0) {
                // Each mob type rolls independently, so one run may spawn several mobs.
                for (IslandMob mob : plugin.getIslandMobs()) {
                    mob.spawnMob(clan, playersInIsland);
                }
            }
        }
    }
}
