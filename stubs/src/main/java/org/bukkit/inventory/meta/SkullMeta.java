// Stand-in for the 1.8 server API: a head item's meta, with the owner whose skin it shows.
package org.bukkit.inventory.meta;

import java.util.Map;
import java.util.Objects;

public class SkullMeta extends ItemMeta {
    private String owner;

    public boolean setOwner(String owner) {
        // Always true here; Bukkit refuses a name over 16 characters, returning false and keeping
        // the old owner.
        this.owner = owner;
        return true;
    }

    @Override
    public SkullMeta clone() {
        return (SkullMeta) super.clone();
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> map = super.serialize();
        if (owner != null) {
            map.put("skull-owner", owner);
        }
        return map;
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && Objects.equals(owner, ((SkullMeta) o).owner);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + Objects.hashCode(owner);
    }

    @Override
    String metaType() {
        return "SKULL";
    }

    @Override
    String extraToString() {
        return owner == null ? "" : "owner=" + owner;
    }

    @Override
    boolean extraEmpty() {
        return owner == null;
    }
}
