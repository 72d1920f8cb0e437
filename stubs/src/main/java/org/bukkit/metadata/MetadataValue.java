// Stand-in for the 1.8 server API: a metadata value attached by a plugin (e.g. the "NPC" tag).
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public class MetadataValue {
    private final Plugin owningPlugin;

    public MetadataValue(Plugin owningPlugin, Object value) {
        this.owningPlugin = owningPlugin;
    }

    public Plugin getOwningPlugin() {
        return owningPlugin;
    }
}
