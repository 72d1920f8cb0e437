// Stand-in for the 1.8 server API: a block or item type with its data byte.
package org.bukkit.material;

import org.bukkit.Material;

public class MaterialData {
    private final Material type;
    private byte data;

    public MaterialData(Material type, byte data) {
        this.type = type;
        this.data = data;
    }

    public Material getItemType() {
        return type;
    }

    public byte getData() {
        return data;
    }

    @Override
    public String toString() {
        return type + "(" + data + ")";
    }
}
