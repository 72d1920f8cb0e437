// Stand-in for the Citizens plugin: a player right-clicked an NPC (the console builds it: npc, clicker).
package net.citizensnpcs.api.event;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

import net.citizensnpcs.api.npc.NPC;

public class NPCRightClickEvent extends Event {
    private final NPC npc;
    private final Player clicker;

    public NPCRightClickEvent(NPC npc, Player clicker) {
        this.npc = npc;
        this.clicker = clicker;
    }

    public NPC getNPC() {
        return npc;
    }

    public Player getClicker() {
        return clicker;
    }
}
