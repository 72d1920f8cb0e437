// Stand-in for the ProtocolLib API: the packet types the plugin listens for or sends.
package com.comphenix.protocol;

public class PacketType {
    private final String name;

    private PacketType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Only the eight packet types below are defined, unlike ProtocolLib, which has a constant for
     * every protocol packet.
     */
    public static class Play {
        public static class Client {
            public static final PacketType TAB_COMPLETE = new PacketType("TAB_COMPLETE");
        }

        public static class Server {
            public static final PacketType SET_SLOT = new PacketType("SET_SLOT");
            public static final PacketType PLAYER_LIST_HEADER_FOOTER = new PacketType("PLAYER_LIST_HEADER_FOOTER");
            public static final PacketType CHAT = new PacketType("CHAT");
            public static final PacketType ENTITY_DESTROY = new PacketType("ENTITY_DESTROY");
            public static final PacketType NAMED_ENTITY_SPAWN = new PacketType("NAMED_ENTITY_SPAWN");
            public static final PacketType SPAWN_ENTITY = new PacketType("SPAWN_ENTITY");
            public static final PacketType SPAWN_ENTITY_LIVING = new PacketType("SPAWN_ENTITY_LIVING");
            public static final PacketType ENTITY_METADATA = new PacketType("ENTITY_METADATA");
        }
    }
}
