// Stand-in for the 1.8 server API: the score of one entry on an objective.
package org.bukkit.scoreboard;

public class Score {
    private final Objective objective;
    private final String entry;
    private Integer score;

    Score(Objective objective, String entry) {
        this.objective = objective;
        this.entry = entry;
    }

    public String getEntry() {
        return entry;
    }

    public int getScore() {
        return score == null ? 0 : score;
    }

    public void setScore(int score) {
        this.score = score;
        objective.entries().putIfAbsent(entry, this);
    }

    public boolean isScoreSet() {
        return score != null;
    }
}
