// Stand-in for the WorldGuard 6 API: the regions that hold a point, highest priority first.
package com.sk89q.worldguard.protection;

import com.sk89q.worldguard.protection.regions.ProtectedRegion;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ApplicableRegionSet implements Iterable<ProtectedRegion> {
    private final Set<ProtectedRegion> regions;

    public ApplicableRegionSet(List<ProtectedRegion> regions) {
        this.regions = new LinkedHashSet<>(regions);
    }

    @Override
    public Iterator<ProtectedRegion> iterator() {
        return regions.iterator();
    }
}
