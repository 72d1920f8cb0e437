// Stand-in for the ProtocolLib API: static access to the one protocol manager.
package com.comphenix.protocol;

public class ProtocolLibrary {
    private static final ProtocolManager manager = new ProtocolManager();

    public static ProtocolManager getProtocolManager() {
        return manager;
    }
}
