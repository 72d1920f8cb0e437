// Stand-in for the ProtocolLib API: a packet passing a listener, which may cancel it.
package com.comphenix.protocol.events;

import com.comphenix.protocol.PacketType;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class PacketEvent implements Cancellable {
    private final PacketContainer packet;
    private final Player player;
    private boolean cancelled;

    /**
     * Events here are made with a public constructor; ProtocolLib creates its events through
     * static factories such as fromServer and fromClient.
     */
    public PacketEvent(PacketContainer packet, Player player) {
        this.packet = packet;
        this.player = player;
    }

    public PacketContainer getPacket() {
        return packet;
    }

    public PacketType getPacketType() {
        return packet.getType();
    }

    public Player getPlayer() {
        return player;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}
