// Stand-in for the EffectLib library: runs effects on the server scheduler.
package de.slikey.effectlib;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class EffectManager {
    private final Plugin plugin;
    private final List<Effect> running = new ArrayList<>();

    public EffectManager(Plugin plugin) {
        this.plugin = plugin;
    }

    public void start(Effect effect) {
        running.add(effect);
        effect.taskId = Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, effect::tick, effect.delay, effect.period);
    }

    public void done(Effect effect) {
        Bukkit.getScheduler().cancelTask(effect.taskId);
        running.remove(effect);
    }

    /** Cancels every running effect. */
    public void dispose() {
        // Later start calls still run here; EffectLib refuses new effects after dispose.
        for (Effect effect : new ArrayList<>(running)) {
            effect.cancel();
        }
    }
}
