package com.norvitor.desolateplugin.event;

import com.norvitor.desolateplugin.player.Profile;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Called after a player's profile has been loaded, on a switch or on a new profile.
 */
public class ProfileSwitchedEvent extends Event {
    private static final HandlerList handlers = new HandlerList();
    private final Player player;
    private final Profile profile;

    public ProfileSwitchedEvent(Player player, Profile profile) {
        this.player = player;
        this.profile = profile;
    }

    public Player getPlayer() {
        return player;
    }

    /**
     * The profile now loaded.
     */
    public Profile getProfile() {
        return profile;
    }

    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
