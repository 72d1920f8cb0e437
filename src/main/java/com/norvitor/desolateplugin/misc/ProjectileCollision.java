/*
 * Loads one spell's collision settings from a config section: a tick duration, plus a map from one
 * name to another parsed from space-separated string pairs and read back through getCollision().
 */
package com.norvitor.desolateplugin.misc;

import com.norvitor.desolateplugin.util.ErrorUtil;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.configuration.file.FileConfiguration;

public class ProjectileCollision {
    private String markSpell;
    private int durationTicks;
    private Map<String, String> collisions = new HashMap<>();

    public ProjectileCollision(FileConfiguration f, String key) {
        // Keys are concatenated directly, so the key must end with its separator: key "fireball."
        // reads "fireball.duration" and "fireball.collisions", and gives markSpell "fireball".
        this.markSpell = key.replace(".", "");
        this.durationTicks = f.getInt(key + "duration");

        for (String s : f.getStringList(key + "collisions")) {
            if (s.contains(" ")) {
                // Only the first two space-separated tokens count, and a later entry with the same
                // first token overwrites an earlier one.
                collisions.put(s.split(" ")[0], s.split(" ")[1]);
            } else {
                ErrorUtil.error("Cannot load collisions for " + this.markSpell);
            }
        }
    }

    public String getMarkSpell() {
        return markSpell;
    }
    public int getDurationTicks() {
        return durationTicks;
    }
    public String getCollision(String effectClassname) {
        // Unknown names return null.
        if (!collisions.containsKey(effectClassname)) return null;
        return collisions.get(effectClassname);
    }
}
