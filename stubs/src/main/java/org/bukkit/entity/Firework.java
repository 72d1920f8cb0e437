// Stand-in for the 1.8 server API: a launched firework rocket carrying its effects.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.FireworkMeta;

public class Firework extends Entity {
    private FireworkMeta meta;

    public Firework(Location location) {
        super(EntityType.FIREWORK, location);
    }

    public FireworkMeta getFireworkMeta() {
        if (meta == null) {
            meta = (FireworkMeta) new ItemStack(Material.FIREWORK).getItemMeta();
        }
        return meta;
    }

    public void setFireworkMeta(FireworkMeta meta) {
        this.meta = meta;
    }

    /** Explodes the rocket at once; it is gone afterwards. */
    public void detonate() {
        remove();
    }
}
