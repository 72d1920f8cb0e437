/*
 * Describes one configurable mob that may spawn around clan members on an island. The constructor
 * reads its minimum level and chance from config, and spawnMob rolls that chance, checks the
 * members' average level and picks one member at random. spawn then searches outward from that
 * member for open water and places the mob with MiscUtil.spawnMythicMob.
 */
package com.norvitor.desolateplugin.clan.islands;

import com.norvitor.desolateplugin.clan.Clan;
import com.norvitor.desolateplugin.util.MiscUtil;

import java.util.List;
import java.util.Random;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class IslandMob {

    private String name;
    private int minLevel;
    private double chance;

    /**
     * filePath is joined directly to the keys, so it must end with its own separator, e.g. "a."
     * gives "a.chance".
     */
    public IslandMob(FileConfiguration file,String filePath,String name) {
        this.name = name;
        minLevel = file.getInt(filePath + "minimum-level");
        chance = file.getDouble(filePath + "chance");
    }

    /**
     * Returns true only when a mob was actually placed; the random index picks the member whose
     * position in iteration order equals it.
     */
    public boolean spawnMob(Clan clan,List<Player> playersInIsland) {
        if (runChance(playersInIsland)) {
            int playerCount = playersInIsland.size();
            int index = new Random().nextInt(playerCount);
            int count = 0;

            if (averageLevel(playersInIsland) < minLevel){
                return false;
            }

            for (Player player : playersInIsland) {
                if (index == count) {
                    return spawn(player);
                }
                count++;
            }
        }

        return false;
    }

    private boolean runChance(List<Player> playersInIsland) {
        int playerCount = playersInIsland.size();
        // Each extra player adds a quarter of the base chance: chance 0.1 with 3 players gives 0.1
        // × 1.5 = 0.15.
        return chance * (1 + (0.25 * (playerCount - 1))) > Math.random();
    }

    /**
     * Integer division truncates, so levels 5 and 6 average to 5.
     */
    private int averageLevel(List<Player> players) {
        if (players.size() == 0) {
            return 0;
        }
        int average = 0;
        for (Player player : players) {
            average += player.getLevel();
        }
        return average /= players.size();
    }

    private static int SPAWN_RANGE = 100;
    private static int WATER_LEVEL = 55;
    private static int CEILING_CHECK = 6;

    private boolean spawn(Player player) {
        // The search starts at a random ring distance from 1 to 25 blocks.
        int minDistance = 1 + new Random().nextInt(SPAWN_RANGE / 4);
        Location playerLoc = player.getLocation();
        World world = playerLoc.getWorld();
        int x = playerLoc.getBlockX();
        int z = playerLoc.getBlockZ();

        // Each ring i tests the four corners of a square at distance i around the player, e.g. a
        // player at (10, 20) with i = 3 tests (13, 23), (7, 23), (7, 17), then (13, 17); corners
        // in unloaded chunks are skipped.
        for (int i = 1; i <= SPAWN_RANGE; i++) {
            if (i >= minDistance) {
                Location loc = new Location(world,x+i,WATER_LEVEL,z+i);
                int xDirection = -1;
                int zDirection = 0;
                for (int j = 0; j < 4; j++) {
                    if (world.isChunkLoaded(loc.getBlockX() >> 4, loc.getBlockZ() >> 4)) {
                        Block block = loc.getBlock();
                        if (block != null && block.getType() == Material.STATIONARY_WATER) {
                            // Ceiling check
                            boolean canSpawn = true;

                            // The six blocks above the water surface, y 56 to 61, must all be air.
                            for (int k = 1; k <= CEILING_CHECK; k++) {
                                Location testLoc = new Location(world, loc.getX(), WATER_LEVEL + k, loc.getZ());
                                if (testLoc.getBlock() == null) {
                                    continue;
                                }
                                if (testLoc.getBlock().getType() != Material.AIR) {
                                    canSpawn = false;
                                    break;
                                }
                            }

                            if (canSpawn) {
                                MiscUtil.spawnMythicMob(name, loc);
                                return true;
                            }
                        }
                    }

                    // Moves 2i along the current direction to the next corner, then turns for the
                    // following step.
                    loc = new Location(world,loc.getBlockX()+(2*xDirection* i),WATER_LEVEL,loc.getBlockZ()+(2*zDirection* i));
                    if (j == 0) {
                        xDirection = 0;
                        zDirection = -1;
                    }
                    else if (j == 1) {
                        xDirection = 1;
                        zDirection = 0;
                    }
                    else {
                        xDirection = 0;
                        zDirection = 1;
                    }
                }
            }
        }
        return false;
    }
}
