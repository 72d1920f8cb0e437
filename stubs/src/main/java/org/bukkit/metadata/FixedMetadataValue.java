// Stand-in for the 1.8 server API: a metadata value that never changes.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public class FixedMetadataValue extends MetadataValue {
    public FixedMetadataValue(Plugin owningPlugin, Object value) {
        super(owningPlugin, value);
    }
}
