// Stand-in for the 1.8 server API: something that can own a tamed animal.
package org.bukkit.entity;

import java.util.UUID;

public interface AnimalTamer {
    String getName();

    UUID getUniqueId();
}
