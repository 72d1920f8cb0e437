// Stand-in for the Citizens plugin: static access to the NPC registry.
package net.citizensnpcs.api;

import net.citizensnpcs.api.npc.NPCRegistry;

public class CitizensAPI {
    private static final NPCRegistry registry = new NPCRegistry();

    public static NPCRegistry getNPCRegistry() {
        return registry;
    }
}
