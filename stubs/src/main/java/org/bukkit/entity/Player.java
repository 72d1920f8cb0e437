// Stand-in for the 1.8 server API: a connected player, kept in memory.
package org.bukkit.entity;

import java.util.UUID;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.event.player.PlayerLevelChangeEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.scoreboard.Scoreboard;

import standin.Host;

public class Player extends HumanEntity {
    private String displayName;
    private String playerListName;
    private boolean online = true;
    private boolean playedBefore;
    private int level;
    private float exp;
    private int totalExperience;
    private int foodLevel = 20;
    private float walkSpeed = 0.2f;
    private boolean allowFlight;
    private boolean flying;
    private Scoreboard scoreboard;
    private Location compassTarget;
    private final Spigot spigot = new Spigot();

    public Player(String name, UUID uuid, Location location) {
        super(EntityType.PLAYER, name, uuid, location);
        displayName = name;
        playerListName = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String name) {
        displayName = name == null ? getName() : name;
    }

    public String getPlayerListName() {
        return playerListName;
    }

    public void setPlayerListName(String name) {
        playerListName = name == null ? getName() : name;
    }

    public boolean isOnline() {
        return online;
    }

    public boolean hasPlayedBefore() {
        return playedBefore;
    }

    public void kickPlayer(String reason) {
        Host.print("[" + getName() + "] kicked: " + reason);
        online = false;
    }

    public boolean performCommand(String command) {
        return Bukkit.dispatchCommand(this, command);
    }

    @Override
    public boolean teleport(Location to) {
        PlayerTeleportEvent event = new PlayerTeleportEvent(this, getLocation(), to.clone(),
                PlayerTeleportEvent.TeleportCause.PLUGIN);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return false;
        }
        return super.teleport(event.getTo());
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int newLevel) {
        int old = level;
        level = newLevel;
        if (old != newLevel) {
            Bukkit.getPluginManager().callEvent(new PlayerLevelChangeEvent(this, old, newLevel));
        }
    }

    public float getExp() {
        return exp;
    }

    public void setExp(float progress) {
        exp = progress;
    }

    public int getTotalExperience() {
        return totalExperience;
    }

    public void setTotalExperience(int total) {
        totalExperience = total;
    }

    /** Points needed to go from the current level to the next. */
    public int getExpToLevel() {
        return expToLevel(level);
    }

    private static int expToLevel(int level) {
        if (level >= 30) {
            return 9 * level - 158;
        }
        if (level >= 15) {
            return 5 * level - 38;
        }
        return 2 * level + 7;
    }

    public void giveExp(int amount) {
        totalExperience = Math.max(0, totalExperience + amount);
        int newLevel = level;
        float points = exp * expToLevel(newLevel) + amount;
        while (points >= expToLevel(newLevel)) {
            points -= expToLevel(newLevel);
            newLevel++;
        }
        exp = Math.max(0, points) / expToLevel(newLevel);
        setLevel(newLevel);
    }

    public int getFoodLevel() {
        return foodLevel;
    }

    public void setFoodLevel(int value) {
        foodLevel = value;
    }

    public float getWalkSpeed() {
        return walkSpeed;
    }

    public void setWalkSpeed(float value) {
        walkSpeed = value;
    }

    public boolean getAllowFlight() {
        return allowFlight;
    }

    public void setAllowFlight(boolean flight) {
        allowFlight = flight;
        if (!flight) {
            flying = false;
        }
    }

    public boolean isFlying() {
        return flying;
    }

    public void setFlying(boolean value) {
        flying = value && allowFlight;
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    public void setScoreboard(Scoreboard board) {
        scoreboard = board;
    }

    public Location getCompassTarget() {
        if (compassTarget == null) {
            compassTarget = getWorld().getSpawnLocation();
        }
        return compassTarget.clone();
    }

    public void setCompassTarget(Location loc) {
        compassTarget = loc.clone();
    }

    public void updateInventory() {
        // The stand-in client always shows the current inventory.
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        // Sounds are not shown.
    }

    public void sendBlockChange(Location loc, Material material, byte data) {
        // A block change only this client would see; the stand-in has no client.
    }

    public Spigot spigot() {
        return spigot;
    }

    public class Spigot {
        public void sendMessage(BaseComponent... components) {
            Player.this.sendMessage(TextComponent.toPlainText(components));
        }

        public void playEffect(Location location, Effect effect, int id, int data, float offsetX, float offsetY,
                float offsetZ, float speed, int particleCount, int radius) {
            // Particles are not shown.
        }
    }

    // stand-in
    /** Marks the player as having joined before (set by the stand-in server from saved data). */
    public void setPlayedBefore(boolean played) {
        playedBefore = played;
    }

    /** Marks the player as connected or gone. */
    public void setOnline(boolean value) {
        online = value;
    }
}
