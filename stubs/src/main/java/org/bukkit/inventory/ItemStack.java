// Stand-in for the 1.8 server API: a stack of items (type, amount, damage value and meta), held as a value.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.v1_8_R3.NBTTagCompound;
import org.bukkit.Color;
import org.bukkit.DyeColor;
import org.bukkit.Material;
import org.bukkit.block.banner.Pattern;
import org.bukkit.block.banner.PatternType;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.BannerMeta;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private short durability;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this(type, amount, (short) 0);
    }

    public ItemStack(Material type, int amount, short damage) {
        this.type = type;
        this.amount = amount;
        this.durability = damage;
    }

    /**
     * Throws for an unknown id, where the server's ItemStack keeps the number and getType() then
     * gives null.
     */
    public ItemStack(int typeId) {
        this(Material.getMaterial(typeId));
        if (type == null) {
            throw new IllegalArgumentException("No material with id " + typeId);
        }
    }

    public ItemStack(ItemStack stack) {
        this(stack.getType(), stack.getAmount(), stack.getDurability());
        if (stack.meta != null) {
            this.meta = stack.meta.clone();
        }
    }

    public Material getType() {
        return type;
    }

    /**
     * No null check here; the server's setType rejects a null material.
     */
    public void setType(Material type) {
        this.type = type;
        if (meta != null) {
            meta = metaFor(type, meta);
        }
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public short getDurability() {
        return durability;
    }

    public void setDurability(short durability) {
        this.durability = durability;
    }

    public int getMaxStackSize() {
        return type.getMaxStackSize();
    }

    public ItemMeta getItemMeta() {
        return meta == null ? metaFor(type, null) : meta.clone();
    }

    public boolean hasItemMeta() {
        return meta != null && !meta.isEmpty();
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        if (itemMeta == null) {
            meta = null;
            return true;
        }
        // Any meta is accepted here, a different kind being rebuilt from its common fields; the
        // server instead returns false for meta that does not apply to the material and keeps the
        // old meta.
        ItemMeta adapted = metaFor(type, itemMeta);
        meta = adapted;
        return adapted != null;
    }

    public void addUnsafeEnchantment(Enchantment ench, int level) {
        ItemMeta m = getItemMeta();
        m.addEnchant(ench, level, true);
        setItemMeta(m);
    }

    public boolean isSimilar(ItemStack stack) {
        if (stack == null) {
            return false;
        }
        if (stack == this) {
            return true;
        }
        return type == stack.type && durability == stack.durability && hasItemMeta() == stack.hasItemMeta()
                && (!hasItemMeta() || meta.equals(stack.meta));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ItemStack)) {
            return false;
        }
        ItemStack s = (ItemStack) o;
        return amount == s.amount && isSimilar(s);
    }

    @Override
    public int hashCode() {
        int h = 1;
        h = 31 * h + (type == null ? 0 : type.getId());
        h = 31 * h + amount;
        h = 31 * h + durability;
        h = 31 * h + (hasItemMeta() ? meta.hashCode() : 0);
        return h;
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack copy = (ItemStack) super.clone();
            copy.meta = meta == null ? null : meta.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("ItemStack{").append(type).append(" x ").append(amount);
        if (durability != 0) {
            sb.append(", data=").append(durability);
        }
        if (hasItemMeta()) {
            sb.append(", ").append(meta);
        }
        return sb.append('}').toString();
    }

    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("type", type.name());
        if (durability != 0) {
            map.put("damage", (int) durability);
        }
        if (amount != 1) {
            map.put("amount", amount);
        }
        if (hasItemMeta()) {
            // The meta goes in as a plain map here; the server stores the ItemMeta object itself
            // and lets the config serialize it.
            map.put("meta", meta.serialize());
        }
        return map;
    }

    /** Reads the map that serialize() gives, as it comes back from a config (nested parts may be sections). */
    public static ItemStack deserialize(Map<String, Object> args) {
        Material type = Material.getMaterial(String.valueOf(args.get("type")));
        short damage = args.containsKey("damage") ? ((Number) args.get("damage")).shortValue() : 0;
        int amount = args.containsKey("amount") ? ((Number) args.get("amount")).intValue() : 1;
        ItemStack item = new ItemStack(type, amount, damage);
        // Meta is rebuilt here from a map of fields; the server expects an ItemMeta object under
        // meta and ignores anything else.
        Map<String, Object> m = asMap(args.get("meta"));
        if (m == null) {
            return item;
        }
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return item;
        }
        if (m.containsKey("display-name")) {
            meta.setDisplayName(String.valueOf(m.get("display-name")));
        }
        if (m.get("lore") instanceof List) {
            List<String> lore = new ArrayList<>();
            for (Object line : (List<?>) m.get("lore")) {
                lore.add(String.valueOf(line));
            }
            meta.setLore(lore);
        }
        Map<String, Object> ench = asMap(m.get("enchants"));
        if (ench != null) {
            for (Map.Entry<String, Object> e : ench.entrySet()) {
                Enchantment en = Enchantment.getByName(e.getKey());
                if (en != null) {
                    meta.addEnchant(en, ((Number) e.getValue()).intValue(), true);
                }
            }
        }
        if (m.get("ItemFlags") instanceof List) {
            for (Object f : (List<?>) m.get("ItemFlags")) {
                meta.addItemFlags(ItemFlag.valueOf(String.valueOf(f)));
            }
        }
        if (Boolean.TRUE.equals(m.get("Unbreakable"))) {
            meta.spigot().setUnbreakable(true);
        }
        Map<String, Object> tags = asMap(m.get("custom-tags"));
        if (tags != null) {
            meta.setCustomTags(NBTTagCompound.fromMap(tags));
        }
        if (meta instanceof SkullMeta && m.containsKey("skull-owner")) {
            ((SkullMeta) meta).setOwner(String.valueOf(m.get("skull-owner")));
        }
        if (meta instanceof LeatherArmorMeta && m.get("color") instanceof Number) {
            ((LeatherArmorMeta) meta).setColor(Color.fromRGB(((Number) m.get("color")).intValue()));
        }
        if (meta instanceof BannerMeta) {
            BannerMeta banner = (BannerMeta) meta;
            if (m.containsKey("base-color")) {
                banner.setBaseColor(DyeColor.valueOf(String.valueOf(m.get("base-color"))));
            }
            if (m.get("patterns") instanceof List) {
                for (Object o : (List<?>) m.get("patterns")) {
                    Map<String, Object> p = asMap(o);
                    banner.addPattern(new Pattern(DyeColor.valueOf(String.valueOf(p.get("color"))),
                            PatternType.valueOf(String.valueOf(p.get("pattern")))));
                }
            }
        }
        if (meta instanceof FireworkMeta && m.get("power") instanceof Number) {
            ((FireworkMeta) meta).setPower(((Number) m.get("power")).intValue());
        }
        item.setItemMeta(meta);
        return item;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object o) {
        if (o instanceof ConfigurationSection) {
            return ((ConfigurationSection) o).getValues(false);
        }
        if (o instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            ((Map<Object, Object>) o).forEach((k, v) -> map.put(String.valueOf(k), v));
            return map;
        }
        return null;
    }

    /** The meta a material's items carry, filled from the given meta's common fields (null for air). */
    private static ItemMeta metaFor(Material type, ItemMeta from) {
        ItemMeta fresh;
        // Only these materials get a special meta here; others that have their own kind on the
        // server, such as potions or written books, get a plain ItemMeta.
        switch (type) {
            case AIR:
                return null;
            case SKULL_ITEM:
                fresh = new SkullMeta();
                break;
            case LEATHER_HELMET:
            case LEATHER_CHESTPLATE:
            case LEATHER_LEGGINGS:
            case LEATHER_BOOTS:
                fresh = new LeatherArmorMeta();
                break;
            case BANNER:
                fresh = new BannerMeta();
                break;
            case FIREWORK:
                fresh = new FireworkMeta();
                break;
            default:
                fresh = new ItemMeta();
        }
        if (from == null) {
            return fresh;
        }
        if (from.getClass() == fresh.getClass()) {
            return from.clone();
        }
        from.copyCommonTo(fresh);
        return fresh;
    }
}
