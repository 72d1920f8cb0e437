package com.norvitor.desolateplugin.util;

import org.bukkit.entity.Player;

/**
 * Experience on the 1.8 curve. Going from level L to L + 1 costs 2L + 7 below level 15, 5L - 38
 * from 15 to 29, and 9L - 158 from 30 on. So level 16 needs 352 in total, 31 needs 1507 and 32
 * needs 1628.
 */
public class ExpUtil {
    /**
     * Experience needed to go from level to level + 1.
     */
    private static int getExpToNextLevel(int level) {
        if (level >= 30) {
            return 9 * level - 158;
        } else if (level >= 15) {
            return 5 * level - 38;
        }
        return 2 * level + 7;
    }

    /**
     * Total experience needed to reach level from 0.
     */
    private static int getExpAtLevel(int level) {
        if (level >= 32) {
            return (int) (4.5 * level * level - 162.5 * level + 2220);
        } else if (level >= 17) {
            return (int) (2.5 * level * level - 40.5 * level + 360);
        }
        return level * level + 6 * level;
    }

    /**
     * The player's total experience, worked out from the level and the bar rather than
     * getTotalExperience, which enchanting and deaths leave out of step.
     */
    public static int getExp(Player player) {
        int level = player.getLevel();
        return getExpAtLevel(level) + Math.round(player.getExp() * getExpToNextLevel(level));
    }

    /**
     * Sets level and bar to match total experience; negative amounts count as 0.
     */
    public static void setExp(Player player, int total) {
        total = Math.max(0, total);
        double exactLevel = getLevelFromExp(total);
        int level = (int) exactLevel;

        player.setTotalExperience(total);
        player.setLevel(level);
        player.setExp((float) (exactLevel - level));
    }

    /**
     * The level total experience reaches, with the progress toward the next level as the fraction,
     * e.g. 360 gives about 16.19 (level 16 at 352, plus 8 of the 42 needed for 17).
     */
    public static double getLevelFromExp(int total) {
        int level = 0;
        int left = Math.max(0, total);
        while (left >= getExpToNextLevel(level)) {
            left -= getExpToNextLevel(level);
            level++;
        }
        return level + (double) left / getExpToNextLevel(level);
    }
}
