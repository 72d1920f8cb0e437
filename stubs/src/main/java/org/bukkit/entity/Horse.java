// Stand-in for the 1.8 server API: a horse, which a player can tame.
package org.bukkit.entity;

import org.bukkit.Location;

public class Horse extends LivingEntity implements Tameable {
    private boolean tamed;
    private AnimalTamer owner;

    public Horse(Location location) {
        super(EntityType.HORSE, location);
    }

    public boolean isTamed() {
        return tamed;
    }

    public void setTamed(boolean tame) {
        tamed = tame;
        if (!tame) {
            owner = null;
        }
    }

    public AnimalTamer getOwner() {
        return owner;
    }

    public void setOwner(AnimalTamer tamer) {
        owner = tamer;
        tamed = tamer != null;
    }
}
