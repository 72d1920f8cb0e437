// Stand-in for the 1.8 server API: a painting hung on a wall.
package org.bukkit.entity;

import org.bukkit.Location;

public class Painting extends Entity {
    public Painting(Location location) {
        super(EntityType.PAINTING, location);
    }
}
