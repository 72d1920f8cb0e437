// Stand-in for the 1.8 server API: a metadata value attached by a plugin (e.g. the "NPC" tag).
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public class MetadataValue {
    private final Plugin owningPlugin;
    private Object value;

    public MetadataValue(Plugin owningPlugin, Object value) {
        this.owningPlugin = owningPlugin;
        this.value = value;
    }

    public Object value() {
        return value;
    }

    public Plugin getOwningPlugin() {
        return owningPlugin;
    }

    public boolean asBoolean() {
        return value instanceof Boolean ? (Boolean) value : value instanceof Number ? ((Number) value).intValue() != 0 : value != null;
    }

    public int asInt() {
        return value instanceof Number ? ((Number) value).intValue() : value instanceof Boolean ? ((Boolean) value ? 1 : 0) : Integer.parseInt(String.valueOf(value));
    }

    public String asString() {
        return value == null ? "" : value.toString();
    }

    public void invalidate() {
    }
}
