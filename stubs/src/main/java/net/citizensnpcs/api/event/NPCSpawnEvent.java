// Stand-in for the Citizens plugin: fired after an NPC's entity is spawned; cancelling despawns it.
package net.citizensnpcs.api.event;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

import net.citizensnpcs.api.npc.NPC;

public class NPCSpawnEvent extends Event implements Cancellable {
    private final NPC npc;
    private boolean cancelled;

    public NPCSpawnEvent(NPC npc) {
        this.npc = npc;
    }

    public NPC getNPC() {
        return npc;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
