// Stand-in for the 1.8 server API: a whole config (the root section), with an optional config of defaults behind it.
package org.bukkit.configuration;

public class Configuration extends ConfigurationSection {
    private Configuration defaults;

    public Configuration() {
    }

    public void setDefaults(Configuration defaults) {
        this.defaults = defaults;
    }

    public Configuration getDefaults() {
        return defaults;
    }
}
