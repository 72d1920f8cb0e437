// Stand-in for the 1.8 server API: an entity in a world, kept in memory.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.metadata.MetadataValue;

public class Entity {
    private static int nextId = 1;

    private final int id = nextId++;
    private final UUID uuid;
    private final EntityType type;
    protected Location location;
    private String customName;
    private boolean customNameVisible;
    private boolean removed;
    private final Map<String, List<MetadataValue>> metadata = new HashMap<>();

    public Entity(EntityType type, Location location) {
        this(type, location, UUID.randomUUID());
    }

    protected Entity(EntityType type, Location location, UUID uuid) {
        this.type = type;
        this.location = location == null ? null : location.clone();
        this.uuid = uuid;
    }

    public int getEntityId() {
        return id;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public EntityType getType() {
        return type;
    }

    public Server getServer() {
        return Bukkit.getServer();
    }

    public String getName() {
        if (customName != null) {
            return customName;
        }
        String n = type.name().toLowerCase().replace('_', ' ');
        return Character.toUpperCase(n.charAt(0)) + n.substring(1);
    }

    public Location getLocation() {
        return location == null ? null : location.clone();
    }

    public World getWorld() {
        return location == null ? null : location.getWorld();
    }

    /**
     * Always returns true and fires no event, while the server API returns false for a dead entity
     * or one carrying a passenger.
     */
    public boolean teleport(Location to) {
        World from = getWorld();
        World dest = to.getWorld();
        if (from != dest && from != null && from.getEntities().contains(this)) {
            from.removeEntity(this);
            if (dest != null) {
                dest.addEntity(this);
            }
        }
        location = to.clone();
        return true;
    }

    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> found = new ArrayList<>();
        World world = getWorld();
        if (world == null) {
            return found;
        }
        for (Entity other : world.getEntities()) {
            if (other == this || other.location == null) {
                continue;
            }
            Location l = other.location;
            // Tests centre distances, edges included: with x = 2, an entity 2.0 away along x
            // counts; the server API overlaps grown bounding boxes, so entity size matters there.
            if (Math.abs(l.getX() - location.getX()) <= x && Math.abs(l.getY() - location.getY()) <= y
                    && Math.abs(l.getZ() - location.getZ()) <= z) {
                found.add(other);
            }
        }
        return found;
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String name) {
        customName = name;
    }

    public void setCustomNameVisible(boolean visible) {
        customNameVisible = visible;
    }

    public void remove() {
        removed = true;
        World world = getWorld();
        if (world != null) {
            world.removeEntity(this);
        }
    }

    public boolean isDead() {
        return removed;
    }

    public boolean isValid() {
        return !isDead();
    }

    public void setMetadata(String key, MetadataValue value) {
        List<MetadataValue> values = metadata.computeIfAbsent(key, k -> new ArrayList<>());
        values.removeIf(v -> v.getOwningPlugin() == value.getOwningPlugin());
        values.add(value);
    }

    public boolean hasMetadata(String key) {
        List<MetadataValue> values = metadata.get(key);
        return values != null && !values.isEmpty();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + getName() + "#" + id + "}";
    }

    // stand-in
    /** Walks to the location (same world): no teleport event. */
    public void moveTo(Location to) {
        location = to.clone();
    }
}
