// Stand-in for the PhatLoots loot plugin: loads loot tables and chest links from loots.yml.
package com.codisimus.plugins.phatloots;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.block.Block;
import org.bukkit.plugin.java.JavaPlugin;
import standin.Host;

public class PhatLoots extends JavaPlugin {
    static final Map<String, PhatLoot> loots = new LinkedHashMap<>();

    public PhatLoots() {
    }

    @Override
    public void onEnable() {
        loadLoots(new File(getDataFolder(), "loots.yml"));
    }

    public static PhatLoot getPhatLoot(String name) {
        return loots.get(name);
    }

    // stand-in
    /** loots.yml: name -> {items: ["MATERIAL[:data] amount [name|lore...]"], chests: ["world,x,y,z"]} */
    @SuppressWarnings("unchecked")
    public static void loadLoots(File file) {
        loots.clear();
        Map<String, Object> root = Host.readYaml(file);
        for (Map.Entry<String, Object> e : root.entrySet()) {
            PhatLoot loot = new PhatLoot(e.getKey());
            Map<String, Object> section = (Map<String, Object>) e.getValue();
            if (section != null) {
                for (Object o : (List<Object>) section.getOrDefault("items", List.of())) {
                    loot.items.add(String.valueOf(o));
                }
                for (Object o : (List<Object>) section.getOrDefault("chests", List.of())) {
                    loot.chests.add(String.valueOf(o).replace(" ", ""));
                }
            }
            loots.put(loot.name, loot);
        }
    }

    static String blockKey(Block block) {
        return block.getWorld().getName() + "," + block.getX() + "," + block.getY() + "," + block.getZ();
    }
}
