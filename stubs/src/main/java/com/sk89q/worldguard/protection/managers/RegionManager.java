// Stand-in for the WorldGuard 6 API: the regions of one world.
package com.sk89q.worldguard.protection.managers;

import com.sk89q.worldedit.Vector;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.Location;

public class RegionManager {
    private final Map<String, ProtectedRegion> regions = new LinkedHashMap<>();

    public void addRegion(ProtectedRegion region) {
        regions.put(region.getId(), region);
    }

    public ApplicableRegionSet getApplicableRegions(Vector pt) {
        List<ProtectedRegion> found = new ArrayList<>();
        for (ProtectedRegion region : regions.values()) {
            if (region.contains(pt)) {
                found.add(region);
            }
        }
        // Equal priorities keep insertion order here; WorldGuard breaks such ties by region id.
        found.sort(Comparator.comparingInt(ProtectedRegion::getPriority).reversed());
        return new ApplicableRegionSet(found);
    }

    public ApplicableRegionSet getApplicableRegions(Location loc) {
        return getApplicableRegions(new Vector(loc.getX(), loc.getY(), loc.getZ()));
    }
}
