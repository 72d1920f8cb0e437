// Stand-in for the 1.8 server API: a world is being set up.
package org.bukkit.event.world;

import org.bukkit.World;

public class WorldInitEvent extends WorldEvent {
    public WorldInitEvent(World world) {
        super(world);
    }
}
