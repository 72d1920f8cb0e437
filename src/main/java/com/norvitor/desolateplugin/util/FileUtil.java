/*
 * Reads a YAML file from the plugin's data folder into a configuration object.
 */
package com.norvitor.desolateplugin.util;

import com.norvitor.desolateplugin.DesolateMain;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class FileUtil {
    /**
     * A missing file yields an empty configuration rather than null; null is returned only when
     * reading or parsing fails, after the stack trace is printed.
     */
    public static FileConfiguration loadConfigFile(String fileName) {
        FileConfiguration file = new YamlConfiguration();
        try {
            File data = new File(DesolateMain.getInstance().getDataFolder(), fileName + ".yml");
            if (data.exists()) {
                file.load(data);
            }
            return file;
        } catch (IOException | InvalidConfigurationException exception) {
            exception.printStackTrace();
            return null;
        }
    }
}
