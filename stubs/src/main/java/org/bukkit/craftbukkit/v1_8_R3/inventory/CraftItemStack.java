// Stand-in for the 1.8 server internals: converts item stacks to and from the server-side copies that carry tag compounds.
package org.bukkit.craftbukkit.v1_8_R3.inventory;

import net.minecraft.server.v1_8_R3.NBTTagCompound;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class CraftItemStack extends ItemStack {
    private CraftItemStack(Material type, int amount, short damage) {
        super(type, amount, damage);
    }

    /**
     * A server-side copy. Its tag holds the item's extra tag values; it is null when the item has
     * no meta at all, and an empty compound when it has meta (a name, lore...) but no extra values.
     */
    public static net.minecraft.server.v1_8_R3.ItemStack asNMSCopy(ItemStack original) {
        if (original == null) {
            return null;
        }
        net.minecraft.server.v1_8_R3.ItemStack nms = new net.minecraft.server.v1_8_R3.ItemStack(
                original.getType(), original.getAmount(), original.getDurability());
        if (original.hasItemMeta()) {
            ItemMeta meta = original.getItemMeta();
            NBTTagCompound tags = meta.getCustomTags();
            meta.setCustomTags(null);
            nms.meta = meta;
            nms.setTag(tags == null ? new NBTTagCompound() : tags);
        }
        return nms;
    }

    public static ItemStack asBukkitCopy(net.minecraft.server.v1_8_R3.ItemStack original) {
        return asCraftMirror(original);
    }

    /** A new stack made from the server-side copy (the stand-in copies rather than shares it). */
    public static CraftItemStack asCraftMirror(net.minecraft.server.v1_8_R3.ItemStack original) {
        CraftItemStack item = new CraftItemStack(original.type, original.count, original.damage);
        ItemMeta meta = original.meta == null ? item.getItemMeta() : original.meta.clone();
        if (meta != null) {
            NBTTagCompound tag = original.getTag();
            meta.setCustomTags(tag == null || tag.isEmpty() ? null : tag);
            item.setItemMeta(meta);
        }
        return item;
    }
}
