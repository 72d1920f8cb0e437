// Stand-in for the WorldGuard 6 API: a named cuboid region with a priority.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.Vector;

public class ProtectedRegion {
    private final String id;
    private final Vector min;
    private final Vector max;
    private int priority;

    /** Ids are kept in lower case, as the region plugin does. */
    public ProtectedRegion(String id, Vector pos1, Vector pos2) {
        this.id = id.toLowerCase();
        this.min = pos1.getMinimum(pos2);
        this.max = pos1.getMaximum(pos2);
    }

    public String getId() {
        return id;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /** Block coordinates, both corners included. */
    public boolean contains(Vector pt) {
        int x = pt.getBlockX(), y = pt.getBlockY(), z = pt.getBlockZ();
        return x >= min.getBlockX() && x <= max.getBlockX()
                && y >= min.getBlockY() && y <= max.getBlockY()
                && z >= min.getBlockZ() && z <= max.getBlockZ();
    }
}
