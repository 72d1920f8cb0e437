// Stand-in for the 1.8 server API: a scoreboard with its objectives, kept in memory.
package org.bukkit.scoreboard;

import java.util.LinkedHashMap;
import java.util.Map;

public class Scoreboard {
    private final Map<String, Objective> objectives = new LinkedHashMap<>();

    /**
     * The criteria argument is ignored, whereas the server's scoreboard keeps it as the
     * objective's criteria.
     */
    public Objective registerNewObjective(String name, String criteria) {
        if (objectives.containsKey(name)) {
            throw new IllegalArgumentException("An objective of name '" + name + "' already exists");
        }
        Objective o = new Objective(this, name);
        objectives.put(name, o);
        return o;
    }

    public Objective getObjective(DisplaySlot slot) {
        for (Objective o : objectives.values()) {
            if (o.getDisplaySlot() == slot) {
                return o;
            }
        }
        return null;
    }
}
