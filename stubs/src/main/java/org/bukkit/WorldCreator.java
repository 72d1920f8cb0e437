// Stand-in for the 1.8 server API: the options for loading or creating a world.
package org.bukkit;

/**
 * Unlike the server's class, this one has no seed or environment options and no createWorld.
 */
public class WorldCreator {
    private final String name;
    private WorldType type = WorldType.NORMAL;
    private String generatorSettings = "";
    private boolean generateStructures = true;

    public WorldCreator(String name) {
        this.name = name;
    }

    public String name() {
        return name;
    }

    public WorldCreator type(WorldType type) {
        this.type = type;
        return this;
    }

    public WorldCreator generatorSettings(String settings) {
        this.generatorSettings = settings;
        return this;
    }

    public WorldCreator generateStructures(boolean generate) {
        this.generateStructures = generate;
        return this;
    }
}
