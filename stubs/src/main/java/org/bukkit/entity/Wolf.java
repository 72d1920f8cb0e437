// Stand-in for the 1.8 server API: a wolf, which a player can tame.
package org.bukkit.entity;

import org.bukkit.Location;

public class Wolf extends LivingEntity implements Tameable {
    private boolean tamed;
    private AnimalTamer owner;

    public Wolf(Location location) {
        super(EntityType.WOLF, location);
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
