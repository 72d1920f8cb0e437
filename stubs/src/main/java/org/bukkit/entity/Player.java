// Stand-in for the 1.8 server API: a connected player, kept in memory.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Content;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.Bukkit;
import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.event.entity.EntityRegainHealthEvent;
import org.bukkit.event.player.PlayerLevelChangeEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;

import standin.Host;

public class Player extends HumanEntity {
    private String displayName;
    private boolean online = true;
    private boolean playedBefore;
    private int level;
    private float exp;
    private int totalExperience;
    private Scoreboard scoreboard;
    private String shownSidebar = "(none)";
    private int regenTicks;
    private Location compassTarget;
    private final Spigot spigot = new Spigot();

    public Player(String name, UUID uuid, Location location) {
        super(EntityType.PLAYER, name, uuid, location);
        displayName = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isOnline() {
        return online;
    }

    public boolean hasPlayedBefore() {
        return playedBefore;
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
        boolean moved = super.teleport(event.getTo());
        // the server loads the chunks within view distance (here 2) of the destination
        Location at = event.getTo();
        for (int dx = -2; dx <= 2 && at.getWorld() != null; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                at.getWorld().loadChunk((at.getBlockX() >> 4) + dx, (at.getBlockZ() >> 4) + dz);
            }
        }
        return moved;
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

    /** Printed as [NAME] sidebar TITLE | entry score | ... (highest score first) whenever what the sidebar shows changes. */
    public void setScoreboard(Scoreboard board) {
        // A null board is accepted here and shows no sidebar. Bukkit instead throws an
        // IllegalArgumentException when the scoreboard is null.
        scoreboard = board;
        Objective o = board == null ? null : board.getObjective(DisplaySlot.SIDEBAR);
        String shown = "(none)";
        if (o != null) {
            List<Map.Entry<String, Integer>> lines = new ArrayList<>(o.getScores().entrySet());
            lines.sort(Map.Entry.<String, Integer>comparingByValue().reversed());
            StringBuilder b = new StringBuilder(o.getDisplayName());
            for (Map.Entry<String, Integer> line : lines) {
                b.append(" | ").append(line.getKey()).append(' ').append(line.getValue());
            }
            shown = b.toString();
        }
        if (!shown.equals(shownSidebar)) {
            shownSidebar = shown;
            Host.print("[" + getName() + "] sidebar " + shown);
        }
    }

    /** Natural regeneration: with food 18 or more, a hurt player regains 1 health every 80 ticks unless a plugin cancels the EntityRegainHealthEvent. */
    @Override
    public void tick(int ticks) {
        super.tick(ticks);
        regenTicks += ticks;
        if (regenTicks >= 80) {
            regenTicks = 0;
            if (!isDead() && getHealth() < getMaxHealth()) {
                EntityRegainHealthEvent event = new EntityRegainHealthEvent(this, 1);
                Bukkit.getPluginManager().callEvent(event);
                if (!event.isCancelled()) {
                    setHealth(getHealth() + event.getAmount());
                }
            }
        }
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

    /** A block change only this client sees; printed as [NAME] block change x,y,z MATERIAL. */
    public void sendBlockChange(Location loc, Material material, byte data) {
        // The data byte is ignored, and the change is only sent to this player as a chat line. In
        // Bukkit, the data value is part of the block change the client sees.
        sendMessage("block change " + loc.getBlockX() + "," + loc.getBlockY() + "," + loc.getBlockZ() + " " + material);
    }

    public Spigot spigot() {
        return spigot;
    }

    public class Spigot {
        /** The text, then each component's hover text as [hover: text]. */
        public void sendMessage(BaseComponent... components) {
            StringBuilder line = new StringBuilder(TextComponent.toPlainText(components));
            for (BaseComponent c : components) {
                if (c.getHoverEvent() != null && c.getHoverEvent().getAction() == HoverEvent.Action.SHOW_TEXT) {
                    line.append(" [hover: ");
                    for (Content content : c.getHoverEvent().getContents()) {
                        Object value = ((Text) content).getValue();
                        line.append(value instanceof BaseComponent[] parts ? TextComponent.toPlainText(parts) : String.valueOf(value));
                    }
                    line.append("]");
                }
            }
            Player.this.sendMessage(line.toString());
        }

        private final java.util.Set<String> shownParticles = new java.util.HashSet<>();

        /** Printed as [NAME] particle EFFECT at x,y,z (block), the first time this client sees that effect at that block. */
        public void playEffect(Location location, Effect effect, int id, int data, float offsetX, float offsetY,
                float offsetZ, float speed, int particleCount, int radius) {
            // Only the effect and the block position reach the output; id, data, offsets, speed,
            // particle count and radius are ignored. Spigot uses them and sends the particle on
            // every call.
            String line = "[" + getName() + "] particle " + effect + " at " + location.getBlockX() + "," + location.getBlockY() + "," + location.getBlockZ();
            if (shownParticles.add(line)) {
                Host.print(line);
            }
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
