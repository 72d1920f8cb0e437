// Stand-in for the Citizens plugin: NPCs from plugins/Citizens/saves.yml, kept in memory.
package net.citizensnpcs;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.plugin.java.JavaPlugin;

import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.npc.NPC;

/**
 * Reads a flatter saves.yml than Citizens, whose file nests NPCs under an npc section and keeps
 * location and spawn state among each NPC's traits.
 */
public class Citizens extends JavaPlugin {
    private static Citizens instance;

    public Citizens() {
        instance = this;
    }

    /** Each top-level key of saves.yml is an NPC id: name, type (PLAYER or VILLAGER), location "x,y,z,world[,yaw,pitch]", spawned. */
    @Override
    public void onEnable() {
        for (NPC old : CitizensAPI.getNPCRegistry()) {
            CitizensAPI.getNPCRegistry().deregister(old);
        }
        YamlConfiguration file = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "saves.yml"));
        for (String key : file.getKeys(false)) {
            ConfigurationSection c = file.getConfigurationSection(key);
            if (c == null) {
                continue;
            }
            NPC npc = CitizensAPI.getNPCRegistry().createNPC(EntityType.valueOf(c.getString("type", "PLAYER").toUpperCase()),
                    null, Integer.parseInt(key), c.getString("name", "NPC"));
            String[] p = c.getString("location", "").split(",");
            if (p.length >= 4) {
                World world = Bukkit.getWorld(p[3].trim());
                Location loc = new Location(world, Double.parseDouble(p[0]), Double.parseDouble(p[1]), Double.parseDouble(p[2]),
                        p.length > 4 ? Float.parseFloat(p[4]) : 0, p.length > 5 ? Float.parseFloat(p[5]) : 0);
                if (c.getBoolean("spawned", true) && world != null) {
                    npc.spawn(loc);
                } else {
                    npc.setStoredLocation(loc);
                }
            }
        }
    }

    // stand-in
    public static Citizens getInstance() {
        return instance;
    }
}
