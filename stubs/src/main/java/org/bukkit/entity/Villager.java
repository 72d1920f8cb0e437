// Stand-in for the 1.8 server API: a villager, kept in memory.
package org.bukkit.entity;

import org.bukkit.Location;

public class Villager extends LivingEntity {
    public Villager(Location location) {
        super(EntityType.VILLAGER, location);
    }
}
