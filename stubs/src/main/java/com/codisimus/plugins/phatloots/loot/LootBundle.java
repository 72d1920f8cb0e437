// Stand-in for the PhatLoots loot plugin: what one roll of a loot table gave.
package com.codisimus.plugins.phatloots.loot;

import java.util.List;
import org.bukkit.inventory.ItemStack;

public class LootBundle {
    private final List<ItemStack> items;

    public LootBundle(List<ItemStack> items) {
        this.items = items;
    }

    public List<ItemStack> getItemList() {
        return items;
    }
}
