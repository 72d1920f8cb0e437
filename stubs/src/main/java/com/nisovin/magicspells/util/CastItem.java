// Stand-in for the MagicSpells plugin: the kind of item a spell is bound to (material and durability), written "MATERIAL" or "MATERIAL:durability".
package com.nisovin.magicspells.util;

import org.bukkit.inventory.ItemStack;

public class CastItem {
    private final String type;
    private final short durability;

    public CastItem(ItemStack item) {
        type = item == null ? "AIR" : item.getType().name();
        durability = item == null ? 0 : item.getDurability();
    }

    public CastItem(String string) {
        String[] parts = string.trim().split(":");
        type = parts[0].toUpperCase();
        durability = parts.length > 1 ? Short.parseShort(parts[1]) : 0;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CastItem && ((CastItem) o).type.equals(type) && ((CastItem) o).durability == durability;
    }

    @Override
    public int hashCode() {
        return type.hashCode() * 31 + durability;
    }

    @Override
    public String toString() {
        return durability == 0 ? type : type + ":" + durability;
    }
}
