// Stand-in for the 1.8 server API: visual and sound effects played in a world.
package org.bukkit;

public enum Effect {
    STEP_SOUND, FIREWORKS_SPARK, CRIT, WITCH_MAGIC, LAVA_POP, HAPPY_VILLAGER
}
