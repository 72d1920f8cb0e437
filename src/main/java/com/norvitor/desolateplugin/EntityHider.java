package com.norvitor.desolateplugin;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.ProtocolManager;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;

/**
 * Hides entities from single players by dropping the packets that would show them. Only the
 * client is affected: the entity still exists, and other players see it as usual.
 */
public class EntityHider implements Listener {
    public enum Policy {
        /**
         * Entities are seen unless hidden.
         */
        BLACKLIST
    }

    /**
     * The packets that make an entity appear on a client, or describe one it already has.
     */
    private static final PacketType[] ENTITY_PACKETS = {
            PacketType.Play.Server.NAMED_ENTITY_SPAWN,
            PacketType.Play.Server.SPAWN_ENTITY,
            PacketType.Play.Server.SPAWN_ENTITY_LIVING,
            PacketType.Play.Server.ENTITY_METADATA
    };

    private final ProtocolManager manager;
    /**
     * The hidden entity ids per player. Packets are sent from more than one thread, so the map and
     * sets are concurrent. A player's entry is dropped on quit.
     */
    private final Map<UUID, Set<Integer>> hidden = new ConcurrentHashMap<>();

    public EntityHider(Plugin plugin, Policy policy) {
        this.manager = ProtocolLibrary.getProtocolManager();

        manager.addPacketListener(new PacketAdapter(plugin, ListenerPriority.NORMAL, ENTITY_PACKETS) {
            @Override
            public void onPacketSending(PacketEvent event) {
                // Each of these packets holds the entity id as its first integer.
                Integer entityId = event.getPacket().getIntegers().read(0);
                if (entityId != null && !isVisible(event.getPlayer(), entityId)) {
                    event.setCancelled(true);
                }
            }
        });
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    private boolean isVisible(Player player, int entityId) {
        Set<Integer> ids = hidden.get(player.getUniqueId());
        return ids == null || !ids.contains(entityId);
    }

    /**
     * Removes the entity from the player's client and keeps it from being sent again until
     * showEntity.
     */
    public void hideEntity(Player player, Entity entity) {
        if (!setVisibility(player, entity.getEntityId(), false)) {
            return;
        }
        PacketContainer destroy = manager.createPacket(PacketType.Play.Server.ENTITY_DESTROY);
        destroy.getIntegerArrays().write(0, new int[] {entity.getEntityId()});
        try {
            manager.sendServerPacket(player, destroy);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets the entity be sent to the player again. One that was hidden is sent at once if the
     * player is in range of it.
     */
    public void showEntity(Player player, Entity entity) {
        if (setVisibility(player, entity.getEntityId(), true) || !entity.isValid()) {
            return;
        }
        manager.updateEntity(entity, Collections.singletonList(player));
    }

    /**
     * Returns whether the entity was visible to the player before.
     */
    private boolean setVisibility(Player player, int entityId, boolean visible) {
        boolean wasVisible = isVisible(player, entityId);
        Set<Integer> ids = hidden.computeIfAbsent(player.getUniqueId(), id -> ConcurrentHashMap.newKeySet());
        if (visible) {
            ids.remove(entityId);
        } else {
            ids.add(entityId);
        }
        return wasVisible;
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        hidden.remove(event.getPlayer().getUniqueId());
    }
}
