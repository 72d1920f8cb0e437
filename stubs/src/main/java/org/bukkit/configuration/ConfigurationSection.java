// Stand-in for the 1.8 server API: a section of a config: ordered keys to values or sub-sections, read and written by dotted paths.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {
    private final Map<String, Object> map = new LinkedHashMap<>();
    private final ConfigurationSection root;
    private final String path;

    protected ConfigurationSection() {
        this.root = this;
        this.path = "";
    }

    private ConfigurationSection(ConfigurationSection parent, String key) {
        this.root = parent.root;
        this.path = parent.path.isEmpty() ? key : parent.path + "." + key;
    }

    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            keys.add(e.getKey());
            if (deep && e.getValue() instanceof ConfigurationSection) {
                for (String sub : ((ConfigurationSection) e.getValue()).getKeys(true)) {
                    keys.add(e.getKey() + "." + sub);
                }
            }
        }
        return keys;
    }

    /** Keys to values; sub-sections appear as sections, and with deep also their keys as dotted paths. */
    public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            values.put(e.getKey(), e.getValue());
            if (deep && e.getValue() instanceof ConfigurationSection) {
                ((ConfigurationSection) e.getValue()).getValues(true)
                        .forEach((k, v) -> values.put(e.getKey() + "." + k, v));
            }
        }
        return values;
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    /** The value, or else the root's defaults' value at the same full path. */
    public Object get(String path) {
        Object v = local(path);
        return v != null ? v : defaultValue(path);
    }

    /** Sets the value, making the sections on the way; null removes it, and a map becomes a section. */
    public void set(String path, Object value) {
        int dot = path.lastIndexOf('.');
        ConfigurationSection sec = dot < 0 ? this : walk(path.substring(0, dot), value != null);
        if (sec == null) {
            return;
        }
        String key = path.substring(dot + 1);
        if (value == null) {
            sec.map.remove(key);
        } else if (value instanceof Map || value instanceof ConfigurationSection) {
            sec.createSection(key, value instanceof Map ? (Map<?, ?>) value : ((ConfigurationSection) value).getValues(false));
        } else {
            sec.map.put(key, value);
        }
    }

    public ConfigurationSection createSection(String path) {
        int dot = path.lastIndexOf('.');
        ConfigurationSection sec = dot < 0 ? this : walk(path.substring(0, dot), true);
        String key = path.substring(dot + 1);
        ConfigurationSection created = new ConfigurationSection(sec, key);
        sec.map.put(key, created);
        return created;
    }

    public ConfigurationSection createSection(String path, Map<?, ?> values) {
        ConfigurationSection created = createSection(path);
        for (Map.Entry<?, ?> e : values.entrySet()) {
            created.set(String.valueOf(e.getKey()), e.getValue());
        }
        return created;
    }

    /** The section; when only the defaults have one there, an empty section is made (its reads fall back to them). */
    public ConfigurationSection getConfigurationSection(String path) {
        Object v = local(path);
        if (v != null) {
            return v instanceof ConfigurationSection ? (ConfigurationSection) v : null;
        }
        return defaultValue(path) instanceof ConfigurationSection ? createSection(path) : null;
    }

    public boolean isConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection;
    }

    public String getString(String path) {
        return text(get(path), null);
    }

    public String getString(String path, String def) {
        return text(local(path), def);
    }

    public boolean isString(String path) {
        return get(path) instanceof String;
    }

    /**
     * A string such as "5" gives 5 here, and getLong and getDouble parse strings the same way; the
     * server's versions accept only Number values and give the default otherwise.
     */
    public int getInt(String path) {
        Number n = number(get(path));
        return n == null ? 0 : n.intValue();
    }

    public int getInt(String path, int def) {
        Number n = number(local(path));
        return n == null ? def : n.intValue();
    }

    public long getLong(String path) {
        Number n = number(get(path));
        return n == null ? 0L : n.longValue();
    }

    public double getDouble(String path) {
        Number n = number(get(path));
        return n == null ? 0.0 : n.doubleValue();
    }

    public double getDouble(String path, double def) {
        Number n = number(local(path));
        return n == null ? def : n.doubleValue();
    }

    public boolean getBoolean(String path) {
        return get(path) instanceof Boolean && (Boolean) get(path);
    }

    public boolean getBoolean(String path, boolean def) {
        Object v = local(path);
        return v instanceof Boolean ? (Boolean) v : def;
    }

    public boolean isBoolean(String path) {
        return get(path) instanceof Boolean;
    }

    public List<?> getList(String path) {
        Object v = get(path);
        return v instanceof List ? (List<?>) v : null;
    }

    public boolean isList(String path) {
        return get(path) instanceof List;
    }

    /** The list's strings and numbers/booleans as text; an empty list when there is none. */
    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        List<?> list = getList(path);
        if (list != null) {
            for (Object o : list) {
                if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character) {
                    out.add(String.valueOf(o));
                }
            }
        }
        return out;
    }

    public List<Integer> getIntegerList(String path) {
        List<Integer> out = new ArrayList<>();
        List<?> list = getList(path);
        if (list != null) {
            for (Object o : list) {
                Number n = o instanceof Character ? Integer.valueOf((Character) o) : number(o);
                if (n != null) {
                    out.add(n.intValue());
                }
            }
        }
        return out;
    }

    public List<Long> getLongList(String path) {
        List<Long> out = new ArrayList<>();
        List<?> list = getList(path);
        if (list != null) {
            for (Object o : list) {
                Number n = number(o);
                if (n != null) {
                    out.add(n.longValue());
                }
            }
        }
        return out;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[path='" + path + "']";
    }

    private Object local(String path) {
        if (path.isEmpty()) {
            return this;
        }
        String[] parts = path.split("\\.", -1);
        ConfigurationSection sec = this;
        for (int i = 0; i < parts.length - 1; i++) {
            if (parts[i].isEmpty()) {
                continue; // "a..b" reads as "a.b", as on the server
            }
            Object o = sec.map.get(parts[i]);
            if (!(o instanceof ConfigurationSection)) {
                return null;
            }
            sec = (ConfigurationSection) o;
        }
        return sec.map.get(parts[parts.length - 1]);
    }

    private Object defaultValue(String path) {
        Configuration defaults = root instanceof Configuration ? ((Configuration) root).getDefaults() : null;
        return defaults == null ? null : defaults.get(this.path.isEmpty() ? path : this.path + "." + path);
    }

    /**
     * A section gives the default here, where the server's getString gives the section's toString
     * text.
     */
    private static String text(Object v, String def) {
        return v == null || v instanceof ConfigurationSection ? def : v.toString();
    }

    /** A number, or a string holding one; otherwise null. */
    private static Number number(Object o) {
        if (o instanceof Number) {
            return (Number) o;
        }
        if (o instanceof String) {
            String s = ((String) o).trim();
            try {
                return Long.parseLong(s);
            } catch (NumberFormatException e) {
                try {
                    return Double.parseDouble(s);
                } catch (NumberFormatException e2) {
                    return null;
                }
            }
        }
        return null;
    }

    /** The section holding the given dotted path's sections, made (replacing plain values) when create is set. */
    private ConfigurationSection walk(String sectionPath, boolean create) {
        ConfigurationSection sec = this;
        for (String part : sectionPath.split("\\.", -1)) {
            if (part.isEmpty()) {
                continue; // an empty segment ("a..b") names the same section, as on the server
            }
            Object o = sec.map.get(part);
            if (!(o instanceof ConfigurationSection)) {
                if (!create) {
                    return null;
                }
                ConfigurationSection made = new ConfigurationSection(sec, part);
                sec.map.put(part, made);
                o = made;
            }
            sec = (ConfigurationSection) o;
        }
        return sec;
    }
}
