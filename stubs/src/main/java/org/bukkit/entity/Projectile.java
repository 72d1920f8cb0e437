// Stand-in for the 1.8 server API: something shot or thrown, remembering who shot it.
package org.bukkit.entity;

import org.bukkit.Location;

public abstract class Projectile extends Entity {
    private LivingEntity shooter;

    protected Projectile(EntityType type, Location location) {
        super(type, location);
    }

    public LivingEntity getShooter() {
        return shooter;
    }

    public void setShooter(LivingEntity shooter) {
        this.shooter = shooter;
    }
}
