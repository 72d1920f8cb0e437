// Stand-in for the EffectLib library: an effect's origin.
package de.slikey.effectlib.util;

import org.bukkit.Location;

public class DynamicLocation {
    private final Location location;

    public DynamicLocation(Location location) {
        this.location = location;
    }
}
