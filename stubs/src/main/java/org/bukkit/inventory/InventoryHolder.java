// Stand-in for the 1.8 server API: anything that owns an inventory (players, chests, ...).
package org.bukkit.inventory;

public interface InventoryHolder {
}
