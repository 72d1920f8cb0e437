// Stand-in for the 1.8 server API: a scoreboard with its objectives, kept in memory.
package org.bukkit.scoreboard;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class Scoreboard {
    private final Map<String, Objective> objectives = new LinkedHashMap<>();

    public Objective registerNewObjective(String name, String criteria) {
        if (objectives.containsKey(name)) {
            throw new IllegalArgumentException("An objective of name '" + name + "' already exists");
        }
        Objective o = new Objective(this, name, criteria);
        objectives.put(name, o);
        return o;
    }

    public Objective getObjective(String name) {
        return objectives.get(name);
    }

    public Objective getObjective(DisplaySlot slot) {
        for (Objective o : objectives.values()) {
            if (o.getDisplaySlot() == slot) {
                return o;
            }
        }
        return null;
    }

    public Set<Objective> getObjectives() {
        return new HashSet<>(objectives.values());
    }

    public Set<String> getEntries() {
        Set<String> entries = new HashSet<>();
        for (Objective o : objectives.values()) {
            for (Score sc : o.entries().values()) {
                if (sc.isScoreSet()) {
                    entries.add(sc.getEntry());
                }
            }
        }
        return entries;
    }

    public void resetScores(String entry) {
        for (Objective o : objectives.values()) {
            o.entries().remove(entry);
        }
    }

    public void clearSlot(DisplaySlot slot) {
        Objective o = getObjective(slot);
        if (o != null) {
            o.setDisplaySlot(null);
        }
    }

    void remove(Objective objective) {
        objectives.remove(objective.getName());
    }
}
