/*
 * Draws a line of particles from one location towards the horizontal centre of another, shown only
 * to one player.
 */
package com.norvitor.desolateplugin.util;

import org.apache.commons.lang.Validate;
import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;
import org.jetbrains.annotations.NotNull;

public class EffectUtil {
    public static void particleLine(@NotNull Location point1, @NotNull Location point2, double space,
                                    Player player, int maxDist, Effect particle) {
        World world = point1.getWorld();
        Validate.isTrue(point2.getWorld().equals(world), "Cannot draw particle lines between worlds.");
        Vector p1 = point1.toVector();
        // Aims at the block centre on x and z, then undoes the shift so the caller's point2 ends
        // unchanged.
        point2.add(0.5, 0, 0.5);
        Vector p2 = point2.toVector();
        point2.subtract(0.5, 0, 0.5);
        Vector vector = p2.subtract(p1);
        double length = vector.length();
        vector.normalize().multiply(space);
        // The start is advanced once here and again on each pass, so the first particle sits two
        // steps out; point1 is left moved along the line.
        point1.add(vector);
        for (double i = 0; i < length; i += space) {
            point1.add(vector);
            // Particles are raised 1.25 blocks, then lowered back so the stepping stays on the
            // original line.
            point1.add(0, 1.25, 0);
            player.spigot().playEffect(point1, particle, 0, 0, 0, 0, 0, 0, 1, 32);
            point1.subtract(0, 1.25, 0);
            if (i > maxDist) {
                break;
            }
        }
    }
}
