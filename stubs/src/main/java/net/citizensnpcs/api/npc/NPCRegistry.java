// Stand-in for the Citizens plugin: every NPC by id, iterable in id order.
package net.citizensnpcs.api.npc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.bukkit.entity.EntityType;

public class NPCRegistry implements Iterable<NPC> {
    private final Map<Integer, NPC> npcs = new TreeMap<>();

    /** A new, unspawned NPC under that id (replacing any NPC with the same id). */
    public NPC createNPC(EntityType type, UUID uuid, int id, String name) {
        NPC old = npcs.get(id);
        if (old != null) {
            old.despawn();
        }
        NPC npc = new NPC(type, uuid == null ? UUID.randomUUID() : uuid, id, name);
        npcs.put(id, npc);
        return npc;
    }

    public NPC getById(int id) {
        return npcs.get(id);
    }

    public void deregister(NPC npc) {
        npc.despawn();
        npcs.remove(npc.getId(), npc);
    }

    @Override
    public Iterator<NPC> iterator() {
        return new ArrayList<>(npcs.values()).iterator();
    }
}
