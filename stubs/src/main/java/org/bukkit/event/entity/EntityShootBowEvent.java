// Stand-in for the 1.8 server API: a living entity shoots a bow.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;

/**
 * No bow, projectile or force, unlike the server's event.
 */
public class EntityShootBowEvent extends EntityEvent implements Cancellable {
    private boolean cancel;

    public EntityShootBowEvent(LivingEntity shooter) {
        super(shooter);
    }

    @Override
    public LivingEntity getEntity() {
        return (LivingEntity) entity;
    }

    public boolean isCancelled() {
        return cancel;
    }

    public void setCancelled(boolean cancel) {
        this.cancel = cancel;
    }
}
