// Stand-in for the 1.8 server API: a hanging entity (item frame, painting) is broken by an entity.
package org.bukkit.event.hanging;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class HangingBreakByEntityEvent extends Event implements Cancellable {
    private final Entity hanging;
    private final Entity remover;
    private boolean cancel;

    public HangingBreakByEntityEvent(Entity hanging, Entity remover) {
        this.hanging = hanging;
        this.remover = remover;
    }

    public Entity getEntity() {
        return hanging;
    }

    public Entity getRemover() {
        return remover;
    }

    public boolean isCancelled() {
        return cancel;
    }

    public void setCancelled(boolean cancel) {
        this.cancel = cancel;
    }
}
