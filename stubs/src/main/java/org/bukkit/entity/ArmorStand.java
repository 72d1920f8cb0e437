// Stand-in for the 1.8 server API: an armour stand, kept in memory.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

/**
 * Settings are only stored; the server API also reads them back with getters.
 */
public class ArmorStand extends LivingEntity {
    private boolean gravity = true;
    private boolean basePlate = true;
    private boolean visible = true;
    private boolean marker;
    private ItemStack helmet;

    public ArmorStand(Location location) {
        super(EntityType.ARMOR_STAND, location);
    }

    public void setGravity(boolean gravity) {
        this.gravity = gravity;
    }

    public void setBasePlate(boolean basePlate) {
        this.basePlate = basePlate;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setMarker(boolean marker) {
        this.marker = marker;
    }

    public void setHelmet(ItemStack item) {
        helmet = item;
    }
}
