// Stand-in for the 1.8 server API: the in-memory server (worlds, online players, plugins, commands, scheduler).
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginLogger;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;
import standin.Host;

public class Server {
    private final File root;
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final List<Player> players = new CopyOnWriteArrayList<>();
    private final List<JavaPlugin> plugins = new CopyOnWriteArrayList<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ScoreboardManager scoreboardManager = new ScoreboardManager();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final Logger logger = new PluginLogger((String) null);

    /**
     * A server whose root folder is also the world container. It becomes Bukkit's server, and the
     * worlds "world" and "questworld" are loaded (from their folders when present).
     */
    public Server(File root) {
        this.root = root;
        root.mkdirs();
        Bukkit.setServer(this);
        createWorld(new WorldCreator("world"));
        createWorld(new WorldCreator("questworld"));
    }

    public Logger getLogger() {
        return logger;
    }

    public File getWorldContainer() {
        return root;
    }

    public World getWorld(String name) {
        synchronized (worlds) {
            return worlds.get(name);
        }
    }

    public List<World> getWorlds() {
        synchronized (worlds) {
            return new ArrayList<>(worlds.values());
        }
    }

    /** Returns the loaded world of that name, or loads it from worldContainer/name (an empty world if the folder has none), firing WorldInitEvent. */
    public World createWorld(WorldCreator creator) {
        synchronized (worlds) {
            World w = worlds.get(creator.name());
            if (w == null) {
                w = new World(this, creator.name(), new File(root, creator.name()));
                worlds.put(w.getName(), w);
                w.save();
                pluginManager.callEvent(new org.bukkit.event.world.WorldInitEvent(w));
            }
            return w;
        }
    }

    /** Refuses the main world and worlds with players in them; saves first when asked. */
    public boolean unloadWorld(World world, boolean save) {
        if (world == null || getWorld(world.getName()) != world || world.getName().equals("world")
                || !world.getPlayers().isEmpty()) {
            return false;
        }
        if (save) {
            world.save();
        }
        synchronized (worlds) {
            worlds.remove(world.getName());
        }
        return true;
    }

    public boolean unloadWorld(String name, boolean save) {
        World w = getWorld(name);
        return w != null && unloadWorld(w, save);
    }

    public Collection<Player> getOnlinePlayers() {
        return Collections.unmodifiableList(new ArrayList<>(players));
    }

    /** The player of exactly that name (ignoring case), else the online player with the shortest name starting with it. */
    public Player getPlayer(String name) {
        Player exact = getPlayerExact(name);
        if (exact != null) {
            return exact;
        }
        String lower = name.toLowerCase();
        Player best = null;
        for (Player p : players) {
            if (p.getName().toLowerCase().startsWith(lower)
                    && (best == null || p.getName().length() < best.getName().length())) {
                best = p;
            }
        }
        return best;
    }

    public Player getPlayerExact(String name) {
        for (Player p : players) {
            if (p.getName().equalsIgnoreCase(name)) {
                return p;
            }
        }
        return null;
    }

    public Player getPlayer(UUID id) {
        for (Player p : players) {
            if (p.getUniqueId().equals(id)) {
                return p;
            }
        }
        return null;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public PluginCommand getPluginCommand(String name) {
        synchronized (commands) {
            return commands.get(name.toLowerCase());
        }
    }

    /**
     * Runs the command line (leading '/' allowed) with the plugin command of that name or alias.
     * A command no plugin here owns is printed as "[console] line" and counts as handled.
     */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String line = commandLine.startsWith("/") ? commandLine.substring(1) : commandLine;
        String[] parts = line.split(" ", -1);
        String label = parts[0].toLowerCase();
        PluginCommand command = getPluginCommand(label);
        if (command == null && label.equals("xp") && parts.length > 2 && getPlayerExact(parts[2]) != null) {
            // the server's own /xp AMOUNT[L] PLAYER: levels with L, else experience points
            Player target = getPlayerExact(parts[2]);
            if (parts[1].toUpperCase().endsWith("L")) {
                target.setLevel(target.getLevel() + Integer.parseInt(parts[1].substring(0, parts[1].length() - 1)));
            } else {
                target.giveExp(Integer.parseInt(parts[1]));
            }
            return true;
        }
        if (command == null && label.equals("effect") && parts.length > 2 && getPlayerExact(parts[1]) != null) {
            // the server's own /effect PLAYER EFFECT [SECONDS] [AMPLIFIER] (effect by id or name)
            org.bukkit.potion.PotionEffectType type = org.bukkit.potion.PotionEffectType.getByName(parts[2]);
            for (org.bukkit.potion.PotionEffectType t : org.bukkit.potion.PotionEffectType.values()) {
                type = parts[2].equals(String.valueOf(t.getId())) ? t : type;
            }
            int seconds = parts.length > 3 ? Integer.parseInt(parts[3]) : 30;
            getPlayerExact(parts[1]).addPotionEffect(new org.bukkit.potion.PotionEffect(type, seconds * 20, parts.length > 4 ? Integer.parseInt(parts[4]) : 0), true);
            return true;
        }
        if (command == null) {
            Host.print("[console] " + line);
            return true;
        }
        return command.execute(sender, label, Arrays.copyOfRange(parts, 1, parts.length));
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ScoreboardManager getScoreboardManager() {
        return scoreboardManager;
    }

    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        return new Inventory(owner, size, title);
    }

    public Inventory createInventory(InventoryHolder owner, InventoryType type) {
        return new Inventory(owner, type, null);
    }

    /** Disables the plugins (last loaded first), waits for async tasks and saves the worlds. */
    public void shutdown() {
        List<JavaPlugin> reversed = new ArrayList<>(plugins);
        Collections.reverse(reversed);
        for (JavaPlugin p : reversed) {
            disablePlugin(p);
        }
        scheduler.awaitAsync();
        for (World w : getWorlds()) {
            w.save();
        }
    }

    // stand-in
    public void addPlayer(Player player) {
        players.add(player);
    }

    public void removePlayer(Player player) {
        players.remove(player);
    }

    /** Loads and enables every *.jar in the folder (by file name), each with data folder pluginsFolder/name. */
    public List<JavaPlugin> loadPlugins(File pluginsFolder) {
        List<JavaPlugin> loaded = new ArrayList<>();
        File[] jars = pluginsFolder.listFiles((dir, n) -> n.endsWith(".jar"));
        if (jars == null) {
            return loaded;
        }
        Arrays.sort(jars);
        for (File jar : jars) {
            try {
                loaded.add(loadPlugin(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader())));
            } catch (IOException | RuntimeException e) {
                logger.severe("Could not load " + jar + ": " + e);
                e.printStackTrace();
            }
        }
        return loaded;
    }

    /** Loads and enables the plugin whose plugin.yml the loader finds (a jar, or for tests the classpath); data folder root/plugins/name. */
    public JavaPlugin loadPlugin(ClassLoader loader) {
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) {
                throw new IllegalArgumentException("no plugin.yml");
            }
            PluginDescriptionFile description = new PluginDescriptionFile(in);
            JavaPlugin plugin = instantiate(description, loader);
            setUp(plugin, description, new File(new File(root, "plugins"), description.getName()), loader);
            enablePlugin(plugin);
            return plugin;
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Could not load plugin: " + e, e);
        }
    }

    /** Enables the plugin (onEnable); if onEnable throws, the exception is printed and the plugin disabled. */
    public void enablePlugin(JavaPlugin plugin) {
        if (plugin.isEnabled()) {
            return;
        }
        Host.print("[INFO] Enabling " + plugin.getDescription().getFullName());
        try {
            plugin.setEnabled(true);
        } catch (Throwable t) {
            logger.severe("Error occurred while enabling " + plugin.getName());
            t.printStackTrace();
            disablePlugin(plugin);
        }
    }

    /** Calls onDisable (exceptions printed), cancels the plugin's tasks and drops its listeners. */
    public void disablePlugin(JavaPlugin plugin) {
        if (!plugin.isEnabled()) {
            return;
        }
        Host.print("[INFO] Disabling " + plugin.getDescription().getFullName());
        try {
            plugin.setEnabled(false);
        } catch (Throwable t) {
            logger.severe("Error occurred while disabling " + plugin.getName());
            t.printStackTrace();
        }
        scheduler.cancelTasks(plugin);
        pluginManager.unregisterEvents(plugin);
    }

    /**
     * Registers and enables another plugin's stand-in under that name, owning the given commands
     * (run by the plugin's own onCommand unless an executor is set). Data folder root/plugins/name.
     */
    public void registerPlugin(JavaPlugin plugin, String name, String... commandNames) {
        PluginDescriptionFile description = new PluginDescriptionFile(name, "stand-in", plugin.getClass().getName());
        for (String c : commandNames) {
            description.getCommands().put(c, new LinkedHashMap<>());
        }
        setUp(plugin, description, new File(new File(root, "plugins"), name), null);
        enablePlugin(plugin);
    }

    private static JavaPlugin instantiate(PluginDescriptionFile description, ClassLoader loader) throws ReflectiveOperationException {
        Class<?> main = Class.forName(description.getMain(), true, loader);
        return (JavaPlugin) main.getDeclaredConstructor().newInstance();
    }

    @SuppressWarnings("unchecked")
    private void setUp(JavaPlugin plugin, PluginDescriptionFile description, File dataFolder, ClassLoader loader) {
        plugin.init(this, description, dataFolder, loader);
        for (Map.Entry<String, Map<String, Object>> e : description.getCommands().entrySet()) {
            PluginCommand command = new PluginCommand(e.getKey(), plugin);
            Map<String, Object> props = e.getValue();
            command.setDescription(props.get("description") == null ? "" : String.valueOf(props.get("description")));
            command.setUsage(props.get("usage") == null ? "" : String.valueOf(props.get("usage")));
            if (props.get("permission") != null) {
                command.setPermission(String.valueOf(props.get("permission")));
            }
            List<String> aliases = new ArrayList<>();
            Object a = props.get("aliases");
            if (a instanceof List) {
                for (Object o : (List<Object>) a) {
                    aliases.add(String.valueOf(o));
                }
            } else if (a != null) {
                aliases.add(String.valueOf(a));
            }
            command.setAliases(aliases);
            synchronized (commands) {
                commands.putIfAbsent(e.getKey().toLowerCase(), command);
                for (String alias : aliases) {
                    commands.putIfAbsent(alias.toLowerCase(), command);
                }
            }
        }
        plugins.add(plugin);
        pluginManager.addPlugin(plugin);
    }
}
