// Stand-in for the 1.8 server internals: the server-side copy of an item stack, with its tag compound.
package net.minecraft.server.v1_8_R3;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    public int count;
    private NBTTagCompound tag;

    public NBTTagCompound getTag() {
        return tag;
    }

    public void setTag(NBTTagCompound tag) {
        this.tag = tag;
    }

    // stand-in
    /** The item type, damage and meta (name, lore, ...) that the tag does not hold here. */
    public Material type;
    public short damage;
    public ItemMeta meta;

    public ItemStack(Material type, int count, short damage) {
        this.type = type;
        this.count = count;
        this.damage = damage;
    }
}
