// Stand-in for the ProtocolLib API: a packet listener for some packet types; override what is needed.
package com.comphenix.protocol.events;

import com.comphenix.protocol.PacketType;
import java.util.Arrays;
import java.util.List;
import org.bukkit.plugin.Plugin;

public abstract class PacketAdapter {
    private final ListenerPriority priority;
    private final List<PacketType> types;

    public PacketAdapter(Plugin plugin, ListenerPriority priority, PacketType... types) {
        this.priority = priority;
        this.types = Arrays.asList(types);
    }

    public void onPacketReceiving(PacketEvent event) {
    }

    public void onPacketSending(PacketEvent event) {
    }

    // stand-in
    public ListenerPriority getPriority() {
        return priority;
    }

    public boolean listensTo(PacketType type) {
        return types.contains(type);
    }
}
