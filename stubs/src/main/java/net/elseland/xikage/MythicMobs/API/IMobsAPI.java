// Stand-in for the MythicMobs plugin: the mob API (mob types, spawning, and the mythic mobs alive now).
package net.elseland.xikage.MythicMobs.API;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;

import net.elseland.xikage.MythicMobs.API.Bukkit.Events.MythicMobSpawnEvent;
import net.elseland.xikage.MythicMobs.API.Exceptions.InvalidMobTypeException;
import net.elseland.xikage.MythicMobs.Mobs.ActiveMob;
import net.elseland.xikage.MythicMobs.Mobs.MythicMob;

public class IMobsAPI {
    private final Map<String, MythicMob> types = new HashMap<>();
    /**
     * Entries stay until removeActiveMob is called, even after the entity dies; MythicMobs drops
     * its record of a mob when it dies.
     */
    private final Map<UUID, ActiveMob> active = new HashMap<>();

    public boolean isMythicMob(Entity entity) {
        return entity != null && active.containsKey(entity.getUniqueId());
    }

    public ActiveMob getMythicMobInstance(Entity entity) {
        return entity == null ? null : active.get(entity.getUniqueId());
    }

    /** Spawns the type's entity at the location (health and custom name from the type) and fires MythicMobSpawnEvent. */
    public Entity spawnMythicMob(String mobName, Location location) throws InvalidMobTypeException {
        MythicMob type = types.get(mobName);
        if (type == null) {
            throw new InvalidMobTypeException("Invalid mob type: " + mobName);
        }
        LivingEntity entity = (LivingEntity) location.getWorld().spawnEntity(location, type.getEntityType());
        entity.setMaxHealth(type.getHealth());
        entity.setHealth(type.getHealth());
        entity.setCustomName(ChatColor.translateAlternateColorCodes('&', type.getDisplayName()));
        entity.setCustomNameVisible(true);
        active.put(entity.getUniqueId(), new ActiveMob(type, entity));
        Bukkit.getPluginManager().callEvent(new MythicMobSpawnEvent(type, entity));
        return entity;
    }

    // stand-in
    public void addMobType(MythicMob type) {
        types.put(type.getInternalName(), type);
    }

    public void removeActiveMob(Entity entity) {
        active.remove(entity.getUniqueId());
    }
}
