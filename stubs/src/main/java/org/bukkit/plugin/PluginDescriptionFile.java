// Stand-in for the 1.8 server API: a plugin's plugin.yml (name, main class, version, commands).
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {
    private final String name;
    private final String main;
    private final String version;
    private final Map<String, Map<String, Object>> commands = new LinkedHashMap<>();

    public PluginDescriptionFile(String name, String version, String main) {
        this.name = name;
        this.version = version;
        this.main = main;
    }

    @SuppressWarnings("unchecked")
    public PluginDescriptionFile(InputStream stream) {
        Map<String, Object> map = new Yaml().load(stream);
        // Bukkit throws the checked InvalidDescriptionException here and also requires a version;
        // this stub throws IllegalArgumentException and lets version default to empty.
        if (map == null || map.get("name") == null || map.get("main") == null) {
            throw new IllegalArgumentException("plugin.yml needs a name and a main class");
        }
        name = String.valueOf(map.get("name"));
        main = String.valueOf(map.get("main"));
        version = String.valueOf(map.getOrDefault("version", ""));
        Object cmds = map.get("commands");
        if (cmds instanceof Map) {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) cmds).entrySet()) {
                Map<String, Object> props = e.getValue() instanceof Map ? new LinkedHashMap<>((Map<String, Object>) e.getValue()) : new LinkedHashMap<>();
                commands.put(e.getKey(), props);
            }
        }
    }

    public String getName() {
        return name;
    }

    public String getMain() {
        return main;
    }

    public String getFullName() {
        return name + " v" + version;
    }

    /** Command name to its properties (description, usage, aliases, permission); mutable. */
    public Map<String, Map<String, Object>> getCommands() {
        return commands;
    }
}
