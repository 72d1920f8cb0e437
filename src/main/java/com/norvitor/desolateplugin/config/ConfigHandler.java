package com.norvitor.desolateplugin.config;

import com.norvitor.desolateplugin.DesolateMain;
import com.norvitor.desolateplugin.util.ErrorUtil;
import com.norvitor.desolateplugin.util.FileUtil;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class ConfigHandler {
    /*
        This class is used to load file data and make it easily accessible.
     */

    private DesolateMain plugin;
    private YamlConfiguration config;

    public ConfigHandler(DesolateMain plugin){
        this.plugin = plugin;
        config = new YamlConfiguration();
    }

    /**
     * Returns null both when the file cannot be loaded (after logging it as missing) and when the
     * file has no section at that path, so callers must null-check the result.
     */
    public ConfigurationSection loadConfigSection(String fileName, String configSection){
        /*
            Loads a section of a config file.
         */

        FileConfiguration file = FileUtil.loadConfigFile(fileName);

        if(file != null){
            ConfigurationSection section = file.getConfigurationSection(configSection);
            return section;
        }else{
            //No config file
            ErrorUtil.error("Missing file: " + fileName);
            return null;
        }
    }

}
