// Stand-in for the WorldGuard 6 plugin: loads the regions of every world from regions.yml.
package com.sk89q.worldguard.bukkit;

import com.sk89q.worldedit.Vector;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;
import java.io.File;
import java.util.Map;
import org.bukkit.plugin.java.JavaPlugin;
import standin.Host;

public class WorldGuardPlugin extends JavaPlugin {
    public WorldGuardPlugin() {
    }

    @Override
    public void onEnable() {
        loadRegions(new File(getDataFolder(), "regions.yml"));
    }

    // stand-in
    /** regions.yml: world -> region id -> {min: "x,y,z", max: "x,y,z", priority: 0} */
    @SuppressWarnings("unchecked")
    public static void loadRegions(File file) {
        // Reads one file for all worlds in a simplified layout, while WorldGuard 6 keeps a
        // separate regions.yml per world under worlds/<world>/ with its own schema.
        WGBukkit.managers.clear();
        Map<String, Object> root = Host.readYaml(file);
        for (Map.Entry<String, Object> w : root.entrySet()) {
            for (Map.Entry<String, Object> r : ((Map<String, Object>) w.getValue()).entrySet()) {
                Map<String, Object> s = (Map<String, Object>) r.getValue();
                ProtectedRegion region = new ProtectedRegion(r.getKey(), point(s.get("min")), point(s.get("max")));
                region.setPriority(((Number) s.getOrDefault("priority", 0)).intValue());
                WGBukkit.getRegionManager(w.getKey()).addRegion(region);
            }
        }
    }

    private static Vector point(Object text) {
        String[] p = String.valueOf(text).replace(" ", "").split(",");
        return new Vector(Double.parseDouble(p[0]), Double.parseDouble(p[1]), Double.parseDouble(p[2]));
    }
}
