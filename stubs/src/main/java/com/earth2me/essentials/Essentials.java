// Stand-in for the Essentials plugin: users per player and the console's mute command.
package com.earth2me.essentials;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import standin.Host;

public class Essentials extends JavaPlugin {
    private final Map<String, User> users = new HashMap<>();

    public Essentials() {
    }

    /** users.yml (optional): name -> {muted: true, mute-timeout: millis, nickname: "Bob"} */
    @Override
    @SuppressWarnings("unchecked")
    public void onEnable() {
        // All users come from one users.yml in this stub, while real Essentials keeps one file per
        // user under its userdata folder.
        File file = new File(getDataFolder(), "users.yml");
        Map<String, Object> root = Host.readYaml(file);
        for (Map.Entry<String, Object> e : root.entrySet()) {
            Map<String, Object> s = (Map<String, Object>) e.getValue();
            User user = new User(e.getKey());
            if (s != null) {
                user.setMuted(Boolean.TRUE.equals(s.get("muted")));
                user.setMuteTimeout(((Number) s.getOrDefault("mute-timeout", 0)).longValue());
                user.setNickname((String) s.get("nickname"));
            }
            users.put(e.getKey().toLowerCase(), user);
        }
    }

    /** Known users, or a new one for an online player; null for anyone else. */
    public User getUser(String name) {
        User user = users.get(name.toLowerCase());
        if (user == null) {
            Player player = Bukkit.getPlayer(name);
            if (player != null) {
                user = users.computeIfAbsent(player.getName().toLowerCase(), k -> new User(player.getName()));
            }
        }
        return user;
    }

    /** mute NAME toggles; mute NAME 10m (s/m/h/d, combinable: 1h30m) mutes for that long. */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Only the mute command is handled here; real Essentials serves many more commands.
        if (!label.equalsIgnoreCase("mute")) {
            return false;
        }
        if (args.length < 1) {
            sender.sendMessage("Usage: /mute <player> [datediff]");
            return true;
        }
        User user = getUser(args[0]);
        if (user == null) {
            sender.sendMessage("Error: Player not found.");
            return true;
        }
        long millis = args.length > 1 ? parseDuration(args[1]) : 0;
        if (args.length > 1 && millis <= 0) {
            sender.sendMessage("Error: Illegal date format.");
            return true;
        }
        boolean mute = millis > 0 || !user.isMuted();
        user.setMuted(mute);
        user.setMuteTimeout(millis > 0 ? System.currentTimeMillis() + millis : 0);
        Player player = Bukkit.getPlayer(user.getName());
        if (mute) {
            sender.sendMessage("Player " + user.getName() + " muted" + (millis > 0 ? " for " + args[1] : "") + ".");
            if (player != null) {
                player.sendMessage("You have been muted" + (millis > 0 ? " for " + args[1] : "") + ".");
            }
        } else {
            sender.sendMessage("Player " + user.getName() + " unmuted.");
            if (player != null) {
                player.sendMessage("You can talk again.");
            }
        }
        return true;
    }

    /**
     * Only s, m, h and d units, written back to back, are read, so "1h30m" gives 5,400,000 ms, but
     * any other unit or text gives 0 and an error; real Essentials also takes years, months and
     * weeks.
     */
    private static long parseDuration(String text) {
        Matcher m = Pattern.compile("(\\d+)([smhd])").matcher(text.toLowerCase());
        long total = 0;
        int end = 0;
        while (m.find() && m.start() == end) {
            long n = Long.parseLong(m.group(1));
            total += n * switch (m.group(2)) {
                case "s" -> 1000L;
                case "m" -> 60_000L;
                case "h" -> 3_600_000L;
                default -> 86_400_000L;
            };
            end = m.end();
        }
        return end == text.length() ? total : 0;
    }
}
