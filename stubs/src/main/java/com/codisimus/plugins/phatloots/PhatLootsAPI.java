// Stand-in for the PhatLoots loot plugin: static look-ups of loot tables and loot chests.
package com.codisimus.plugins.phatloots;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.block.Block;

public class PhatLootsAPI {
    public static PhatLoot getPhatLoot(String name) {
        return PhatLoots.getPhatLoot(name);
    }

    public static boolean isPhatLootChest(Block block) {
        return !getLinkedPhatLoots(block).isEmpty();
    }

    public static LinkedList<PhatLoot> getLinkedPhatLoots(Block block) {
        LinkedList<PhatLoot> list = new LinkedList<>();
        for (PhatLoot loot : PhatLoots.loots.values()) {
            if (loot.isLinked(block)) {
                list.add(loot);
            }
        }
        return list;
    }

    /** Chests in worlds that are not loaded are left out. */
    public static List<Block> getAllPhatLootChestBlocks() {
        Set<String> keys = new LinkedHashSet<>();
        for (PhatLoot loot : PhatLoots.loots.values()) {
            keys.addAll(loot.chests);
        }
        List<Block> blocks = new ArrayList<>();
        for (String key : keys) {
            String[] p = key.split(",");
            World world = Bukkit.getWorld(p[0]);
            if (world != null) {
                blocks.add(world.getBlockAt(Integer.parseInt(p[1]), Integer.parseInt(p[2]), Integer.parseInt(p[3])));
            }
        }
        return blocks;
    }
}
