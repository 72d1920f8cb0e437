// Stand-in for the 1.8 server API: an item's name, lore, enchantments and flags, held as a value.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.server.v1_8_R3.NBTTagCompound;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;

/**
 * In Bukkit, ItemMeta is an interface implemented by the server's meta classes; here it is a
 * concrete class holding the fields itself.
 */
public class ItemMeta implements Cloneable {
    private String displayName;
    private List<String> lore;
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private boolean unbreakable;
    private NBTTagCompound customTags;

    public boolean hasDisplayName() {
        return displayName != null && !displayName.isEmpty();
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String name) {
        this.displayName = name;
    }

    public boolean hasLore() {
        return lore != null && !lore.isEmpty();
    }

    public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    public void setLore(List<String> lore) {
        this.lore = lore == null ? null : new ArrayList<>(lore);
    }

    public boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
        // Bukkit's server checks the low end against the enchantment's start level rather than a
        // fixed 1.
        if (!ignoreLevelRestriction && (level < 1 || level > ench.getMaxLevel())) {
            return false;
        }
        Integer old = enchants.put(ench, level);
        return old == null || old != level;
    }

    public void addItemFlags(ItemFlag... itemFlags) {
        for (ItemFlag f : itemFlags) {
            flags.add(f);
        }
    }

    public Set<ItemFlag> getItemFlags() {
        Set<ItemFlag> copy = EnumSet.noneOf(ItemFlag.class);
        copy.addAll(flags);
        return copy;
    }

    public Spigot spigot() {
        return new Spigot();
    }

    public class Spigot {
        public void setUnbreakable(boolean value) {
            unbreakable = value;
        }
    }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.lore = lore == null ? null : new ArrayList<>(lore);
            copy.enchants = new LinkedHashMap<>(enchants);
            copy.flags = getItemFlags();
            copy.customTags = customTags == null ? null : customTags.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** The meta as a plain map (what the item's saved form holds under "meta"). */
    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("meta-type", metaType());
        if (displayName != null) {
            map.put("display-name", displayName);
        }
        if (lore != null) {
            map.put("lore", new ArrayList<>(lore));
        }
        if (!enchants.isEmpty()) {
            Map<String, Object> ench = new LinkedHashMap<>();
            enchants.forEach((e, l) -> ench.put(e.getName(), l));
            map.put("enchants", ench);
        }
        if (!flags.isEmpty()) {
            List<String> names = new ArrayList<>();
            flags.forEach(f -> names.add(f.name()));
            map.put("ItemFlags", names);
        }
        if (unbreakable) {
            map.put("Unbreakable", true);
        }
        if (customTags != null && !customTags.isEmpty()) {
            map.put("custom-tags", customTags.toMap());
        }
        return map;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        ItemMeta m = (ItemMeta) o;
        return Objects.equals(displayName, m.displayName) && Objects.equals(lore, m.lore)
                && enchants.equals(m.enchants) && flags.equals(m.flags) && unbreakable == m.unbreakable
                && Objects.equals(tagsOrNull(), m.tagsOrNull());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getClass(), displayName, lore, enchants, flags, unbreakable, tagsOrNull());
    }

    @Override
    public String toString() {
        // Bukkit's server meta prints the type, "_META:" and the serialize() map; this stub builds
        // its own brace form and leaves out empty fields.
        StringBuilder sb = new StringBuilder(metaType()).append("_META{");
        if (displayName != null) {
            sb.append("name=").append(displayName).append(", ");
        }
        if (lore != null) {
            sb.append("lore=").append(lore).append(", ");
        }
        if (!enchants.isEmpty()) {
            sb.append("enchants={");
            enchants.forEach((e, l) -> sb.append(e.getName()).append('=').append(l).append(' '));
            sb.setLength(sb.length() - 1);
            sb.append("}, ");
        }
        if (!flags.isEmpty()) {
            sb.append("flags=").append(flags).append(", ");
        }
        if (unbreakable) {
            sb.append("unbreakable, ");
        }
        if (tagsOrNull() != null) {
            sb.append("tags=").append(customTags).append(", ");
        }
        String extra = extraToString();
        if (!extra.isEmpty()) {
            sb.append(extra).append(", ");
        }
        if (sb.charAt(sb.length() - 1) == ' ') {
            sb.setLength(sb.length() - 2);
        }
        return sb.append('}').toString();
    }

    String metaType() {
        return "UNSPECIFIC";
    }

    String extraToString() {
        return "";
    }

    boolean extraEmpty() {
        return true;
    }

    private NBTTagCompound tagsOrNull() {
        return customTags == null || customTags.isEmpty() ? null : customTags;
    }

    // stand-in
    /** True when the meta holds nothing (an item with such meta counts as having none). */
    public boolean isEmpty() {
        return displayName == null && lore == null && enchants.isEmpty() && flags.isEmpty() && !unbreakable
                && tagsOrNull() == null && extraEmpty();
    }

    /** The item's extra tag values (kept here, as the meta keeps tags it has no field for); may be null. */
    public NBTTagCompound getCustomTags() {
        return customTags == null ? null : customTags.clone();
    }

    public void setCustomTags(NBTTagCompound tags) {
        this.customTags = tags == null ? null : tags.clone();
    }

    /** Copies the common fields (name, lore, enchants, flags, unbreakable, tags) into another meta. */
    public void copyCommonTo(ItemMeta other) {
        other.displayName = displayName;
        other.lore = lore == null ? null : new ArrayList<>(lore);
        other.enchants = new LinkedHashMap<>(enchants);
        other.flags = getItemFlags();
        other.unbreakable = unbreakable;
        other.customTags = customTags == null ? null : customTags.clone();
    }
}
