// Stand-in for the Citizens plugin: an NPC; when spawned it has an entity in its world (a player-like one for PLAYER) tagged with "NPC" metadata.
package net.citizensnpcs.api.npc;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.metadata.FixedMetadataValue;

import net.citizensnpcs.Citizens;
import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.event.NPCSpawnEvent;
import net.citizensnpcs.api.trait.Trait;
import net.citizensnpcs.npc.NPCPlayer;

public class NPC {
    public static final String PLAYER_SKIN_UUID_METADATA = "player-skin-name";
    private final MetadataStore data = new MetadataStore();
    private final EntityType type;
    private final UUID uuid;
    private final int id;
    private String name;
    private Entity entity;
    private Location storedLocation;
    private final Map<Class<?>, Trait> traits = new HashMap<>();

    NPC(EntityType type, UUID uuid, int id, String name) {
        this.type = type;
        this.uuid = uuid;
        this.id = id;
        this.name = ChatColor.translateAlternateColorCodes('&', name);
    }

    public MetadataStore data() {
        return data;
    }

    public int getId() {
        return id;
    }

    /** The name with colour codes. */
    public String getFullName() {
        return name;
    }

    /** The name without colour codes. */
    public String getName() {
        return ChatColor.stripColor(name);
    }

    public Entity getEntity() {
        return entity;
    }

    public boolean isSpawned() {
        return entity != null && !entity.isDead();
    }

    /** Where the NPC is (when spawned) or was last. */
    public Location getStoredLocation() {
        return isSpawned() ? entity.getLocation() : storedLocation == null ? null : storedLocation.clone();
    }

    /** Makes the entity, adds it to the location's world, applies the traits and fires NPCSpawnEvent (cancelled: removed again). */
    public boolean spawn(Location location) {
        if (isSpawned()) {
            return false;
        }
        storedLocation = location.clone();
        if (type == EntityType.PLAYER) {
            entity = new NPCPlayer(this, uuid, location);
            location.getWorld().addEntity(entity);
        } else {
            entity = location.getWorld().spawnEntity(location, type);
            entity.setCustomName(name);
            entity.setCustomNameVisible(true);
        }
        entity.setMetadata("NPC", new FixedMetadataValue(Citizens.getInstance(), true));
        for (Trait trait : traits.values()) {
            trait.onSpawn();
        }
        NPCSpawnEvent event = new NPCSpawnEvent(this);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            despawn();
            return false;
        }
        return true;
    }

    public boolean despawn() {
        if (entity == null) {
            return false;
        }
        storedLocation = entity.getLocation();
        entity.remove();
        entity = null;
        return true;
    }

    /** Despawns and removes the NPC from the registry. */
    public void destroy() {
        CitizensAPI.getNPCRegistry().deregister(this);
    }

    /** The NPC's trait of that class, added (made with its no-argument constructor) when missing. */
    public <T extends Trait> T getTrait(Class<T> trait) {
        Trait t = traits.get(trait);
        if (t == null) {
            try {
                t = trait.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(e);
            }
            t.linkToNPC(this);
            traits.put(trait, t);
            if (isSpawned()) {
                t.onSpawn();
            }
        }
        return trait.cast(t);
    }

    /** Turns the NPC's entity to look at the location. */
    public void faceLocation(Location target) {
        if (!isSpawned()) {
            return;
        }
        Location loc = entity.getLocation();
        double dx = target.getX() - loc.getX(), dy = target.getY() - loc.getY(), dz = target.getZ() - loc.getZ();
        float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        float pitch = (float) Math.toDegrees(-Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
        if (entity instanceof NPCPlayer) {
            ((NPCPlayer) entity).look(yaw, pitch);
        } else {
            loc.setYaw(yaw);
            loc.setPitch(pitch);
            entity.teleport(loc);
        }
    }

    // stand-in
    public void setStoredLocation(Location location) {
        storedLocation = location.clone();
    }
}
