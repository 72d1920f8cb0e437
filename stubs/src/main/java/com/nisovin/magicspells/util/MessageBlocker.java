// Stand-in for the MagicSpells plugin: while a player is added, MagicSpells sends that player no messages.
package com.nisovin.magicspells.util;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.entity.Player;

public class MessageBlocker {
    private static final Set<UUID> blocked = new HashSet<>();

    public void addPlayer(Player player) {
        blocked.add(player.getUniqueId());
    }

    public void removePlayer(Player player) {
        blocked.remove(player.getUniqueId());
    }

    // stand-in
    public static boolean isBlocked(Player player) {
        return blocked.contains(player.getUniqueId());
    }
}
