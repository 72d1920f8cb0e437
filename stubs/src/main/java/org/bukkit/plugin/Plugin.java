// Stand-in for the 1.8 server API: a plugin as other code sees it (JavaPlugin implements it).
package org.bukkit.plugin;

import org.bukkit.Server;

public interface Plugin {
    String getName();

    Server getServer();

    boolean isEnabled();
}
