// Stand-in for the Citizens plugin: the base of NPC traits.
package net.citizensnpcs.api.trait;

import net.citizensnpcs.api.npc.NPC;

public class Trait {
    private NPC npc;

    public NPC getNPC() {
        return npc;
    }

    public void linkToNPC(NPC npc) {
        this.npc = npc;
    }

    /** Called when the NPC's entity appears. */
    public void onSpawn() {
    }
}
