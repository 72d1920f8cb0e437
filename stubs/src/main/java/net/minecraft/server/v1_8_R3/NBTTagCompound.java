// Stand-in for the 1.8 server internals: an item's tag compound, kept as a map of named values.
package net.minecraft.server.v1_8_R3;

import java.util.LinkedHashMap;
import java.util.Map;

public class NBTTagCompound {
    private final Map<String, Object> map = new LinkedHashMap<>();

    public void setString(String key, String value) {
        map.put(key, value);
    }

    public void setInt(String key, int value) {
        map.put(key, value);
    }

    public void setBoolean(String key, boolean value) {
        map.put(key, value);
    }

    public String getString(String key) {
        Object v = map.get(key);
        return v instanceof String ? (String) v : "";
    }

    public int getInt(String key) {
        Object v = map.get(key);
        if (v instanceof Number) {
            return ((Number) v).intValue();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 1 : 0;
        }
        return 0;
    }

    public boolean getBoolean(String key) {
        Object v = map.get(key);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        return v instanceof Number && ((Number) v).intValue() != 0;
    }

    public boolean hasKey(String key) {
        return map.containsKey(key);
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    @Override
    public NBTTagCompound clone() {
        NBTTagCompound copy = new NBTTagCompound();
        copy.map.putAll(map);
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NBTTagCompound && ((NBTTagCompound) o).map.equals(map);
    }

    @Override
    public int hashCode() {
        return map.hashCode();
    }

    @Override
    public String toString() {
        // Prints the map's own form, {key=value, ...}, unlike the server's compound, whose text
        // uses its tag syntax with a colon between key and value.
        return map.toString();
    }

    // stand-in
    /** A copy of the named values, for saving an item to a config. */
    public Map<String, Object> toMap() {
        return new LinkedHashMap<>(map);
    }

    /** Builds a compound from saved named values (strings, numbers, booleans). */
    public static NBTTagCompound fromMap(Map<?, ?> values) {
        NBTTagCompound tag = new NBTTagCompound();
        for (Map.Entry<?, ?> e : values.entrySet()) {
            tag.map.put(String.valueOf(e.getKey()), e.getValue());
        }
        return tag;
    }
}
