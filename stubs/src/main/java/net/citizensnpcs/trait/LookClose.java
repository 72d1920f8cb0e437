// Stand-in for the Citizens plugin: whether the NPC turns to look at nearby players.
package net.citizensnpcs.trait;

import net.citizensnpcs.api.trait.Trait;

public class LookClose extends Trait {
    private boolean enabled;

    /** Switches looking on or off; returns the new state. */
    public boolean toggle() {
        enabled = !enabled;
        return enabled;
    }
}
