// Stand-in for the 1.8 server API: leather armour meta, with the dye colour.
package org.bukkit.inventory.meta;

import java.util.Map;

import org.bukkit.Color;

public class LeatherArmorMeta extends ItemMeta {
    /** Undyed leather's brown. */
    private static final int DEFAULT_RGB = 0xA06540;

    private Color color;

    public Color getColor() {
        return color == null ? Color.fromRGB(DEFAULT_RGB) : color;
    }

    public void setColor(Color color) {
        this.color = color == null || color.asRGB() == DEFAULT_RGB ? null : color;
    }

    @Override
    public LeatherArmorMeta clone() {
        return (LeatherArmorMeta) super.clone();
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> map = super.serialize();
        if (color != null) {
            // Stores the colour as an RGB int, unlike Bukkit's serialized leather meta, which
            // keeps the Color object itself under "color".
            map.put("color", color.asRGB());
        }
        return map;
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && getColor().asRGB() == ((LeatherArmorMeta) o).getColor().asRGB();
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + getColor().asRGB();
    }

    @Override
    String metaType() {
        return "LEATHER_ARMOR";
    }

    @Override
    String extraToString() {
        return color == null ? "" : String.format("color=#%06X", color.asRGB());
    }

    @Override
    boolean extraEmpty() {
        return color == null;
    }
}
