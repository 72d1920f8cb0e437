// Stand-in for the 1.8 server API: a world held in memory; its blocks are saved as plain text in the world folder.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class World {
    /** Name of the text file in the world folder holding the saved blocks. */
    public static final String BLOCKS_FILE = "blocks.txt";

    private final Server server;
    private final String name;
    private final File folder;
    private final Map<Long, Block> blocks = new ConcurrentHashMap<>();
    private final Map<Long, Chunk> chunks = new ConcurrentHashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final Map<Entity, ItemStack> droppedItems = new LinkedHashMap<>();
    private final Map<String, String> gameRules = new TreeMap<>();
    private long time;
    private boolean autoSave = true;
    private boolean storm;
    private int weatherDuration;
    private boolean keepSpawnInMemory = true;
    private int spawnX;
    private int spawnY = 64;
    private int spawnZ;

    /** Loads the world from its folder (blocks.txt), or starts it empty. */
    public World(Server server, String name, File folder) {
        this.server = server;
        this.name = name;
        this.folder = folder;
        load();
    }

    public String getName() {
        return name;
    }

    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(key(x, y, z), k -> new Block(this, x, y, z));
    }

    public Block getBlockAt(Location loc) {
        return getBlockAt(loc.getBlockX(), loc.getBlockY(), loc.getBlockZ());
    }

    /** The chunk at chunk coordinates x, z; it is loaded first if it is not. */
    public Chunk getChunkAt(int x, int z) {
        Chunk c = chunks.computeIfAbsent(((long) x << 32) | (z & 0xFFFFFFFFL), k -> new Chunk(this, x, z));
        c.load();
        return c;
    }

    public Chunk getChunkAt(Location loc) {
        return getChunkAt(loc.getBlockX() >> 4, loc.getBlockZ() >> 4);
    }

    public Chunk getChunkAt(Block block) {
        return getChunkAt(block.getX() >> 4, block.getZ() >> 4);
    }

    /** Whether the chunk at chunk coordinates x, z is loaded; unlike getChunkAt it loads nothing. */
    public boolean isChunkLoaded(int x, int z) {
        Chunk c = chunks.get(((long) x << 32) | (z & 0xFFFFFFFFL));
        return c != null && c.isLoaded();
    }

    public void loadChunk(int x, int z) {
        getChunkAt(x, z);
    }

    public Chunk[] getLoadedChunks() {
        List<Chunk> loaded = new ArrayList<>();
        for (Chunk c : chunks.values()) {
            if (c.isLoaded()) {
                loaded.add(c);
            }
        }
        return loaded.toArray(new Chunk[0]);
    }

    /** Online players in this world, then the other living entities in it. */
    public List<Entity> getEntities() {
        List<Entity> all = new ArrayList<>(getPlayers());
        synchronized (entities) {
            entities.removeIf(Entity::isDead);
            for (Entity e : entities) {
                if (e.getWorld() == this && !all.contains(e)) {
                    all.add(e);
                }
            }
        }
        return all;
    }

    public List<Player> getPlayers() {
        List<Player> in = new ArrayList<>();
        for (Player p : server.getOnlinePlayers()) {
            if (p.getWorld() == this) {
                in.add(p);
            }
        }
        return in;
    }

    /** Loads the chunk first, as spawning into a world does. */
    public Entity spawnEntity(Location loc, EntityType type) {
        getChunkAt(loc);
        Entity e = type.create(loc.clone());
        addEntity(e);
        return e;
    }

    /** The drop is a DROPPED_ITEM entity; the item it carries is kept here (see getDroppedItems). */
    public Item dropItem(Location loc, ItemStack item) {
        Item drop = (Item) EntityType.DROPPED_ITEM.create(loc.clone());
        drop.setItemStack(item);
        synchronized (entities) {
            droppedItems.put(drop, item);
        }
        addEntity(drop);
        return drop;
    }

    public Item dropItemNaturally(Location loc, ItemStack item) {
        return dropItem(loc.clone().add(0.5, 0.5, 0.5), item);
    }

    /**
     * This does nothing here; on the server the effect is shown to players within the radius.
     */
    public void playEffect(Location loc, Effect effect, int data, int radius) {
    }

    /**
     * This does nothing here; on the server the sound is played to players near the location.
     */
    public void playSound(Location loc, Sound sound, float volume, float pitch) {
    }

    /**
     * Time stays at the value setFullTime gave it, since nothing here advances it; on the server
     * it advances every tick.
     */
    public long getTime() {
        return time % 24000;
    }

    public long getFullTime() {
        return time;
    }

    public void setFullTime(long time) {
        this.time = time;
    }

    /**
     * The value is only stored here; on the server this starts or stops rain in the world.
     */
    public void setStorm(boolean storm) {
        this.storm = storm;
    }

    public void setWeatherDuration(int ticks) {
        this.weatherDuration = ticks;
    }

    /**
     * The flag is only stored here; on the server it decides whether the world is saved
     * automatically.
     */
    public void setAutoSave(boolean autoSave) {
        this.autoSave = autoSave;
    }

    public void setKeepSpawnInMemory(boolean keep) {
        this.keepSpawnInMemory = keep;
    }

    /**
     * Any rule name is accepted and stored here; the server returns false for a name that is not a
     * known game rule.
     */
    public boolean setGameRuleValue(String rule, String value) {
        if (rule == null || value == null) {
            return false;
        }
        gameRules.put(rule, value);
        return true;
    }

    public String getGameRuleValue(String rule) {
        return gameRules.get(rule);
    }

    public Location getSpawnLocation() {
        return new Location(this, spawnX, spawnY, spawnZ);
    }

    public boolean setSpawnLocation(int x, int y, int z) {
        spawnX = x;
        spawnY = y;
        spawnZ = z;
        return true;
    }

    /** Writes the spawn, time, game rules and every non-air block to blocks.txt in the world folder. */
    public void save() {
        folder.mkdirs();
        try (PrintWriter out = new PrintWriter(new File(folder, BLOCKS_FILE), StandardCharsets.UTF_8)) {
            out.println("spawn " + spawnX + " " + spawnY + " " + spawnZ);
            out.println("time " + time);
            for (Map.Entry<String, String> rule : gameRules.entrySet()) {
                out.println("gamerule " + rule.getKey() + " " + rule.getValue());
            }
            for (Block b : new ArrayList<>(blocks.values())) {
                if (b.getType() == Material.AIR) {
                    continue;
                }
                StringBuilder line = new StringBuilder("block " + b.getX() + " " + b.getY() + " " + b.getZ() + " "
                        + b.getType().name() + " " + b.getData());
                if (b.isSign()) {
                    for (String s : b.getSignLines()) {
                        line.append('\t').append(s.replace('\t', ' ').replace('\n', ' '));
                    }
                }
                out.println(line);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot save world " + name, e);
        }
    }

    @Override
    public String toString() {
        return "World{name=" + name + "}";
    }

    private void load() {
        File file = new File(folder, BLOCKS_FILE);
        if (!file.isFile()) {
            return;
        }
        try {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                String[] tabs = line.split("\t", -1);
                String[] p = tabs[0].trim().split(" ");
                switch (p[0]) {
                    case "spawn" -> setSpawnLocation(Integer.parseInt(p[1]), Integer.parseInt(p[2]), Integer.parseInt(p[3]));
                    case "time" -> time = Long.parseLong(p[1]);
                    case "gamerule" -> gameRules.put(p[1], p.length > 2 ? p[2] : "");
                    case "block" -> {
                        Block b = getBlockAt(Integer.parseInt(p[1]), Integer.parseInt(p[2]), Integer.parseInt(p[3]));
                        b.setTypeAndData(Material.valueOf(p[4]), Byte.parseByte(p[5]));
                        if (tabs.length > 1) {
                            String[] lines = new String[4];
                            for (int i = 0; i < 4; i++) {
                                lines[i] = i + 1 < tabs.length ? tabs[i + 1] : "";
                            }
                            b.setSignLines(lines);
                        }
                    }
                    default -> {
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot load world " + name, e);
        }
    }

    private static long key(int x, int y, int z) {
        return ((long) x & 0x3FFFFFF) << 38 | ((long) z & 0x3FFFFFF) << 12 | (y & 0xFFF);
    }

    // stand-in
    public Server getServer() {
        return server;
    }

    /** Adds a non-player entity to this world (idempotent); spawnEntity and dropItem call it. */
    public void addEntity(Entity entity) {
        synchronized (entities) {
            if (!entities.contains(entity)) {
                entities.add(entity);
            }
        }
    }

    public void removeEntity(Entity entity) {
        synchronized (entities) {
            entities.remove(entity);
            droppedItems.remove(entity);
        }
    }
}
