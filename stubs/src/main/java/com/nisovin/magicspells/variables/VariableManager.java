// Stand-in for the MagicSpells plugin: numeric variables per player name, 0 until set.
package com.nisovin.magicspells.variables;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;

public class VariableManager {
    private final Map<String, Map<String, Double>> values = new HashMap<>();

    public double getValue(String variable, Player player) {
        return values.getOrDefault(variable, new HashMap<>()).getOrDefault(player.getName(), 0D);
    }

    public void modify(String variable, Player player, double amount) {
        set(variable, player, getValue(variable, player) + amount);
    }

    // stand-in
    public void set(String variable, Player player, double value) {
        // Any variable name is stored here; MagicSpells changes only configured variables.
        values.computeIfAbsent(variable, v -> new HashMap<>()).put(player.getName(), value);
    }
}
