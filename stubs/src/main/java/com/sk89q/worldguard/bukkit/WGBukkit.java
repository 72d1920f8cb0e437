// Stand-in for the WorldGuard 6 API: static access to each world's region manager.
package com.sk89q.worldguard.bukkit;

import com.sk89q.worldguard.protection.managers.RegionManager;
import java.util.HashMap;
import java.util.Map;
import org.bukkit.World;

public class WGBukkit {
    static final Map<String, RegionManager> managers = new HashMap<>();

    /** A world without regions gets an empty manager. */
    public static RegionManager getRegionManager(World world) {
        return getRegionManager(world.getName());
    }

    // stand-in
    public static RegionManager getRegionManager(String worldName) {
        return managers.computeIfAbsent(worldName, k -> new RegionManager());
    }
}
