// Stand-in for the ProtocolLib API: packet listeners and packets sent to players (printed).
package com.comphenix.protocol;

import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.List;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import standin.Host;

public class ProtocolManager {
    private final List<PacketAdapter> listeners = new ArrayList<>();
    private final Map<Player, Map<String, String>> shownSlots = new IdentityHashMap<>();

    public void addPacketListener(PacketAdapter listener) {
        listeners.add(listener);
        listeners.sort(Comparator.comparing(PacketAdapter::getPriority));
    }

    public PacketContainer createPacket(PacketType type) {
        return new PacketContainer(type);
    }

    /** Sending listeners run first; a packet none of them cancels is printed as [NAME] packet TYPE fields. */
    public void sendServerPacket(Player receiver, PacketContainer packet) throws InvocationTargetException {
        PacketEvent event = new PacketEvent(packet, receiver);
        for (PacketAdapter l : new ArrayList<>(listeners)) {
            if (l.listensTo(packet.getType())) {
                l.onPacketSending(event);
            }
        }
        if (!event.isCancelled()) {
            String fields = packet.toString();
            String line = "[" + receiver.getName() + "] packet " + packet.getType() + (fields.isEmpty() ? "" : " " + fields);
            // A slot the client (this join of the player) already shows the same way is not printed again.
            String slot = packet.getType() + "" + packet.getIntegers().getValues();
            if (packet.getType() != PacketType.Play.Server.SET_SLOT
                    || !line.equals(shownSlots.computeIfAbsent(receiver, p -> new HashMap<>()).put(slot, line))) {
                Host.print(line);
            }
        }
    }

    /** Sends the entity's spawn packet again to each player (listeners may cancel it). */
    public void updateEntity(Entity entity, List<Player> observers) {
        for (Player p : observers) {
            PacketContainer spawn = createPacket(entity instanceof Player ? PacketType.Play.Server.NAMED_ENTITY_SPAWN
                    : PacketType.Play.Server.SPAWN_ENTITY_LIVING);
            spawn.getIntegers().write(0, entity.getEntityId());
            try {
                sendServerPacket(p, spawn);
            } catch (InvocationTargetException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    // stand-in
    /** A packet from the player's client; returns whether a listener cancelled it. */
    public boolean receiveClientPacket(Player player, PacketContainer packet) {
        PacketEvent event = new PacketEvent(packet, player);
        for (PacketAdapter l : new ArrayList<>(listeners)) {
            if (l.listensTo(packet.getType())) {
                l.onPacketReceiving(event);
            }
        }
        return event.isCancelled();
    }
}
