// Stand-in for the 1.8 server API: one objective of a scoreboard with its scores.
package org.bukkit.scoreboard;

import java.util.LinkedHashMap;
import java.util.Map;

public class Objective {
    private final Scoreboard scoreboard;
    private final Map<String, Score> scores = new LinkedHashMap<>();
    private String displayName;
    private DisplaySlot displaySlot;

    Objective(Scoreboard scoreboard, String name) {
        this.scoreboard = scoreboard;
        this.displayName = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public DisplaySlot getDisplaySlot() {
        return displaySlot;
    }

    /** One objective per slot: the one that held the slot loses it. */
    public void setDisplaySlot(DisplaySlot slot) {
        if (slot != null) {
            Objective old = scoreboard.getObjective(slot);
            if (old != null && old != this) {
                old.displaySlot = null;
            }
        }
        this.displaySlot = slot;
    }

    public Score getScore(String entry) {
        return scores.computeIfAbsent(entry, e -> new Score(this, e));
    }

    Map<String, Score> entries() {
        return scores;
    }

    // stand-in
    /** The entries that have a score set, in the order they were first set. */
    public Map<String, Integer> getScores() {
        Map<String, Integer> out = new LinkedHashMap<>();
        for (Score s : scores.values()) {
            if (s.isScoreSet()) {
                out.put(s.getEntry(), s.getScore());
            }
        }
        return out;
    }
}
