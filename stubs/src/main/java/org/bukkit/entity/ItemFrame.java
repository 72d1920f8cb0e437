// Stand-in for the 1.8 server API: an item frame hung on a wall, holding one item.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

public class ItemFrame extends Entity {
    private ItemStack item;

    public ItemFrame(Location location) {
        super(EntityType.ITEM_FRAME, location);
    }

    public ItemStack getItem() {
        return item;
    }
}
