// Stand-in for the 1.8 server API: a shot arrow.
package org.bukkit.entity;

import org.bukkit.Location;

public class Arrow extends Projectile {
    public Arrow(Location location) {
        super(EntityType.ARROW, location);
    }
}
