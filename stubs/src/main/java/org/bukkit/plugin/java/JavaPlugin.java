// Stand-in for the 1.8 server API: the base class of a plugin (data folder, config.yml, commands, logger).
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginLogger;

public abstract class JavaPlugin implements Plugin, CommandExecutor {
    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private File configFile;
    private ClassLoader classLoader;
    private FileConfiguration config;
    private Logger logger;
    private boolean enabled;

    /**
     * Bukkit's constructor needs its plugin class loader and throws IllegalStateException without
     * one; this one does nothing, and init supplies the server and description.
     */
    public JavaPlugin() {
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    @Override
    public final Server getServer() {
        return server;
    }

    public final File getDataFolder() {
        return dataFolder;
    }

    public final PluginDescriptionFile getDescription() {
        return description;
    }

    @Override
    public final String getName() {
        return description.getName();
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    public Logger getLogger() {
        if (logger == null) {
            logger = new PluginLogger(this);
        }
        return logger;
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    /** Loads dataFolder/config.yml, with the plugin's own config.yml resource as its defaults. */
    public void reloadConfig() {
        FileConfiguration fresh = YamlConfiguration.loadConfiguration(configFile);
        InputStream def = getResource("config.yml");
        if (def != null) {
            fresh.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(def, StandardCharsets.UTF_8)));
        }
        config = fresh;
    }

    public void saveConfig() {
        try {
            dataFolder.mkdirs();
            getConfig().save(configFile);
        } catch (IOException e) {
            getLogger().log(Level.SEVERE, "Could not save config to " + configFile, e);
        }
    }

    /** A resource from the plugin's class loader (its jar, or the classpath). */
    public InputStream getResource(String filename) {
        try {
            URL url = classLoader != null ? classLoader.getResource(filename) : null;
            if (url == null) {
                return null;
            }
            URLConnection connection = url.openConnection();
            connection.setUseCaches(false);
            return connection.getInputStream();
        } catch (IOException e) {
            return null;
        }
    }

    /** The command of this plugin with that name or alias, or null. */
    public PluginCommand getCommand(String name) {
        // Bukkit also tries the name prefixed with the plugin's name and a colon when this lookup
        // fails; this stub tries only the plain name.
        PluginCommand command = server.getPluginCommand(name.toLowerCase());
        return command != null && command.getPlugin() == this ? command : null;
    }

    @Override
    public String toString() {
        return description == null ? getClass().getName() : description.getFullName();
    }

    // stand-in
    /**
     * Gives the plugin its server, plugin.yml, data folder and loader; classLoader is null for a
     * plugin without resources.
     */
    public final void init(Server server, PluginDescriptionFile description, File dataFolder, ClassLoader classLoader) {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
        this.configFile = new File(dataFolder, "config.yml");
        this.classLoader = classLoader;
    }

    /** Enabling marks the plugin enabled and calls onEnable; disabling calls onDisable and marks it disabled. */
    public final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) {
            return;
        }
        if (enabled) {
            this.enabled = true;
            onEnable();
        } else {
            try {
                // Bukkit clears the enabled flag before onDisable runs; here isEnabled is still
                // true inside onDisable.
                onDisable();
            } finally {
                this.enabled = false;
            }
        }
    }
}
