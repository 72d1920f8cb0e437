// Stand-in for the MythicMobs plugin: mob types from plugins/MythicMobs/mobs.yml and the mobs spawned from them, kept in memory.
package net.elseland.xikage.MythicMobs;

import java.io.File;
import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.plugin.java.JavaPlugin;

import net.elseland.xikage.MythicMobs.API.IMobsAPI;
import net.elseland.xikage.MythicMobs.API.MythicMobsAPI;
import net.elseland.xikage.MythicMobs.API.Bukkit.Events.MythicMobDeathEvent;
import net.elseland.xikage.MythicMobs.API.Exceptions.InvalidMobTypeException;
import net.elseland.xikage.MythicMobs.Mobs.ActiveMob;
import net.elseland.xikage.MythicMobs.Mobs.MythicMob;

public class MythicMobs extends JavaPlugin {
    private static MythicMobs instance;
    private final MythicMobsAPI api = new MythicMobsAPI();

    public MythicMobs() {
        instance = this;
    }

    public static MythicMobs inst() {
        return instance;
    }

    public MythicMobsAPI getAPI() {
        return api;
    }

    /** Each top-level key of mobs.yml is a mob type: Type (entity type), Display, Health, Faction. */
    @Override
    public void onEnable() {
        YamlConfiguration file = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "mobs.yml"));
        for (String name : file.getKeys(false)) {
            ConfigurationSection c = file.getConfigurationSection(name);
            if (c != null) {
                api.getMobAPI().addMobType(new MythicMob(name, c.getString("Display", name),
                        EntityType.valueOf(c.getString("Type", "ZOMBIE").toUpperCase()), c.getDouble("Health", 20), c.getString("Faction", null)));
            }
        }
    }

    // stand-in
    /** Spawns a mob of that type (see IMobsAPI.spawnMythicMob); an unknown type is an IllegalArgumentException. */
    public static Entity spawn(String mobName, Location location) {
        try {
            return instance.api.getMobAPI().spawnMythicMob(mobName, location);
        } catch (InvalidMobTypeException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /** If the entity is a mythic mob: fires MythicMobDeathEvent (no drops) and forgets the mob. */
    public static void fireDeath(LivingEntity entity, Player killer) {
        IMobsAPI mobs = instance.api.getMobAPI();
        ActiveMob mob = mobs.getMythicMobInstance(entity);
        if (mob != null) {
            Bukkit.getPluginManager().callEvent(new MythicMobDeathEvent(mob, killer, new ArrayList<>()));
            mobs.removeActiveMob(entity);
        }
    }
}
