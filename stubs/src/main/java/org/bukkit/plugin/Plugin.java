// Stand-in for the 1.8 server API: a plugin as other code sees it (JavaPlugin implements it).
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;

public interface Plugin {
    String getName();

    File getDataFolder();

    PluginDescriptionFile getDescription();

    FileConfiguration getConfig();

    Server getServer();

    boolean isEnabled();

    Logger getLogger();

    void onEnable();

    void onDisable();
}
