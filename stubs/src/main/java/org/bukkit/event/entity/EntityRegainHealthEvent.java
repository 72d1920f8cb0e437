// Stand-in for the 1.8 server API: an entity regains health.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

/**
 * No setAmount or regain reason, unlike the server's event.
 */
public class EntityRegainHealthEvent extends EntityEvent implements Cancellable {
    private final double amount;
    private boolean cancel;

    public EntityRegainHealthEvent(Entity entity, double amount) {
        super(entity);
        this.amount = amount;
    }

    public double getAmount() {
        return amount;
    }

    public boolean isCancelled() {
        return cancel;
    }

    public void setCancelled(boolean cancel) {
        this.cancel = cancel;
    }
}
