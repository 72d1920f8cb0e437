// Stand-in for the 1.8 server API: a 16x16 column of a world; loading and unloading fire the chunk events.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.event.world.ChunkUnloadEvent;

public class Chunk {
    private final World world;
    private final int x;
    private final int z;
    private boolean loaded;

    public Chunk(World world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    public int getX() {
        return x;
    }

    public int getZ() {
        return z;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public Entity[] getEntities() {
        List<Entity> in = new ArrayList<>();
        for (Entity e : world.getEntities()) {
            Location l = e.getLocation();
            if (l.getBlockX() >> 4 == x && l.getBlockZ() >> 4 == z) {
                in.add(e);
            }
        }
        return in.toArray(new Entity[0]);
    }

    public boolean load() {
        return load(true);
    }

    /**
     * The generate flag is ignored and true is always returned, whereas on the server load(false)
     * on a chunk never generated returns false.
     */
    public boolean load(boolean generate) {
        if (!loaded) {
            loaded = true;
            world.getServer().getPluginManager().callEvent(new ChunkLoadEvent(this));
        }
        return true;
    }

    /** Fires ChunkUnloadEvent while the chunk is still loaded; a cancelled event keeps it loaded. */
    public boolean unload(boolean save, boolean safe) {
        // The safe flag is ignored here, while the server refuses a safe unload of a chunk in use;
        // saving writes the whole world rather than only this chunk.
        if (!loaded) {
            return true;
        }
        ChunkUnloadEvent event = new ChunkUnloadEvent(this);
        world.getServer().getPluginManager().callEvent(event);
        if (event instanceof Cancellable && ((Cancellable) event).isCancelled()) {
            return false;
        }
        loaded = false;
        if (save) {
            world.save();
        }
        return true;
    }

    @Override
    public String toString() {
        return "Chunk{" + world.getName() + "," + x + "," + z + "}";
    }
}
