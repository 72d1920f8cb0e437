// Stand-in for the MagicSpells plugin: a stored location (a mark), handed out as a fresh copy.
package com.nisovin.magicspells.util;

import org.bukkit.Location;

public class MagicLocation {
    private final Location location;

    public MagicLocation(Location location) {
        this.location = location.clone();
    }

    public Location getLocation() {
        return location.clone();
    }
}
