// Stand-in for the PhatLoots loot plugin: one named loot table with its items and linked chests.
package com.codisimus.plugins.phatloots;

import com.codisimus.plugins.phatloots.loot.LootBundle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class PhatLoot {
    public String name;
    // stand-in state: "MATERIAL[:data] amount [name|lore|lore...]" entries and "world,x,y,z" chests
    final List<String> items = new ArrayList<>();
    final List<String> chests = new ArrayList<>();

    public PhatLoot(String name) {
        this.name = name;
    }

    /** Every roll builds fresh stacks from the table's entries. */
    public LootBundle rollForLoot() {
        List<ItemStack> list = new ArrayList<>();
        // Every entry is added on each roll with no chance involved, unlike PhatLoots, whose loot
        // tables roll items by probability.
        for (String entry : items) {
            String[] parts = entry.trim().split(" ", 3);
            String[] mat = parts[0].split(":");
            int amount = parts.length > 1 ? Integer.parseInt(parts[1]) : 1;
            short data = mat.length > 1 ? Short.parseShort(mat[1]) : 0;
            ItemStack item = new ItemStack(Material.valueOf(mat[0].toUpperCase()), amount, data);
            if (parts.length > 2) {
                String[] text = ChatColor.translateAlternateColorCodes('&', parts[2]).split("\\|");
                ItemMeta meta = item.getItemMeta();
                meta.setDisplayName(text[0]);
                if (text.length > 1) {
                    meta.setLore(new ArrayList<>(Arrays.asList(text).subList(1, text.length)));
                }
                item.setItemMeta(meta);
            }
            list.add(item);
        }
        return new LootBundle(list);
    }

    // stand-in
    public boolean isLinked(Block block) {
        return chests.contains(PhatLoots.blockKey(block));
    }
}
