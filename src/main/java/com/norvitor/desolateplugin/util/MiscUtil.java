package com.norvitor.desolateplugin.util;

import com.norvitor.desolateplugin.DesolateMain;
import com.norvitor.desolateplugin.party.partyquests.SpawnerMob;
import com.norvitor.desolateplugin.ui.InventoryBuilder;
import com.sk89q.worldedit.CuboidClipboard;
import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.Vector;
import com.sk89q.worldedit.bukkit.BukkitWorld;
import com.sk89q.worldguard.bukkit.WGBukkit;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;
import com.tjplaysnow.discord.object.Bot;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.npc.NPC;
import net.dv8tion.jda.core.entities.TextChannel;
import net.elseland.xikage.MythicMobs.API.Exceptions.InvalidMobTypeException;
import net.elseland.xikage.MythicMobs.API.IMobsAPI;
import net.elseland.xikage.MythicMobs.MythicMobs;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class MiscUtil {
    private static final Random random = new Random();

    /**
     * Citizens metadata keys for a skin whose owner is already known, so no name lookup is needed.
     */
    private static final String CACHED_SKIN_UUID_METADATA = "cached-skin-uuid";
    private static final String CACHED_SKIN_UUID_NAME_METADATA = "cached-skin-uuid-name";

    /*
     * Locations
     */

    /**
     * Parses "x,y,z,world", e.g. "-2195,60,-1818,questworld". Yaw and pitch are 0, so a block
     * position read back equals Block.getLocation(). The world is null when it is not loaded.
     */
    public static Location readLocation(String location) {
        String[] split = location.split(",");
        World world = Bukkit.getWorld(split[3].trim());
        return new Location(world, Double.parseDouble(split[0].trim()), Double.parseDouble(split[1].trim()),
                Double.parseDouble(split[2].trim()));
    }

    /**
     * Writes "x,y,z,world" from the block coordinates, so 100.7,64,-3.2 gives "100,64,-4,world".
     * Facing and the fraction within the block are not kept.
     */
    public static String readLocation(Location location) {
        return location.getBlockX() + "," + location.getBlockY() + "," + location.getBlockZ() + ","
                + location.getWorld().getName();
    }

    /**
     * "world,x,z" of a chunk, e.g. "world,4,-2".
     */
    public static String getChunkString(Chunk chunk) {
        return chunk.getWorld().getName() + "," + chunk.getX() + "," + chunk.getZ();
    }

    /**
     * "x,y,z" of a block in world coordinates, e.g. "100,64,-3".
     */
    public static String getBlockString(Block block) {
        return block.getX() + "," + block.getY() + "," + block.getZ();
    }

    /**
     * True when loc lies in the WorldGuard region with exactly this id. Worlds without a region
     * manager have no regions.
     */
    public static boolean isInRegion(String regionId, Location loc) {
        RegionManager manager = WGBukkit.getRegionManager(loc.getWorld());
        if (manager == null) {
            return false;
        }
        ApplicableRegionSet set = manager.getApplicableRegions(loc);
        for (ProtectedRegion pr : set) {
            if (pr.getId().equals(regionId)) {
                return true;
            }
        }
        return false;
    }

    /*
     * Collections and text
     */

    /**
     * A copy in ascending order of value, e.g. {a=3, b=1, c=2} gives {b=1, c=2, a=3}. Equal values
     * keep the order they had in map. Read it from the end for highest first.
     */
    public static <K, V extends Comparable<? super V>> HashMap<K, V> sortByValue(Map<K, V> map) {
        List<Map.Entry<K, V>> entries = new LinkedList<>(map.entrySet());
        entries.sort(Map.Entry.comparingByValue());

        LinkedHashMap<K, V> sorted = new LinkedHashMap<>();
        for (Map.Entry<K, V> entry : entries) {
            sorted.put(entry.getKey(), entry.getValue());
        }
        return sorted;
    }

    /**
     * Keeps the set's iteration order.
     */
    public static <T> List<T> setToList(Set<T> set) {
        return new ArrayList<>(set);
    }

    /**
     * Joins args[from] to args[to], both inclusive, with separator, e.g. {"hi","all"} gives
     * "hi all". Returns null when the result is blank, including when from is past to.
     */
    public static String multiArgArray(String[] args, int from, int to, char separator) {
        StringBuilder builder = new StringBuilder();
        for (int i = from; i <= to; i++) {
            builder.append(i > from ? String.valueOf(separator) : "").append(args[i]);
        }
        String joined = builder.toString().trim();
        if (joined.isEmpty()) {
            return null;
        }
        return joined;
    }

    /**
     * A random element. The list must not be empty.
     */
    public static <T> T randomIndex(List<T> list) {
        return list.get(random.nextInt(list.size()));
    }

    /**
     * A random mob, each equally likely. The list must not be empty.
     */
    public static SpawnerMob randomMobIndex(List<SpawnerMob> mobs) {
        return randomIndex(mobs);
    }

    /**
     * True for text Integer.parseInt accepts, e.g. "12" and "-3", but not "1.5" or null.
     */
    public static boolean isInteger(String text) {
        try {
            Integer.parseInt(text);
            return true;
        } catch (NumberFormatException ex) {
            return false;
        }
    }

    /**
     * True when the text holds a colour or format code, written with '&' or '§', e.g. "&cRed".
     * A lone '&' such as "Rock & Roll" is not a code. Null has no colour.
     */
    public static boolean hasColor(String text) {
        if (text == null) {
            return false;
        }
        return !ChatColor.stripColor(ChatUtil.readColor(text)).equals(text);
    }

    /**
     * Removes '&' and '§' codes, e.g. "&a[Quest] &fHi" gives "[Quest] Hi". Null gives null.
     */
    public static String fullColorRemove(String text) {
        if (text == null) {
            return null;
        }
        return ChatColor.stripColor(ChatUtil.readColor(text));
    }

    /**
     * The same letters in a random order, e.g. "castle" may give "tlsace".
     */
    public static String scrambleLetters(String word) {
        List<Character> letters = new ArrayList<>();
        for (char c : word.toCharArray()) {
            letters.add(c);
        }
        Collections.shuffle(letters, random);

        StringBuilder builder = new StringBuilder();
        for (char c : letters) {
            builder.append(c);
        }
        return builder.toString();
    }

    /*
     * Discord
     */

    /**
     * Posts text to every text channel of the bot named channelName, e.g. "chat-log". Does
     * nothing when no bot is set up.
     */
    public static void sendDiscordMessage(String channelName, String text) {
        DesolateMain plugin = DesolateMain.getInstance();
        if (plugin == null) {
            return;
        }
        Bot bot = plugin.getDiscordBot();
        if (bot == null || bot.getBot() == null) {
            return;
        }
        for (TextChannel channel : bot.getBot().getTextChannelsByName(channelName, true)) {
            channel.sendMessage(text).queue();
        }
    }

    /**
     * Posts the online players to "chat-log", e.g. "```Online players (2): Steve, Alex```".
     */
    public static void sendListToDiscord() {
        List<String> names = new ArrayList<>();
        for (Player player : Bukkit.getServer().getOnlinePlayers()) {
            if (!player.hasMetadata("NPC")) {
                names.add(player.getName());
            }
        }
        Collections.sort(names, String.CASE_INSENSITIVE_ORDER);

        String list = names.isEmpty() ? "None" : String.join(", ", names);
        sendDiscordMessage("chat-log", "```Online players (" + names.size() + "): " + list + "```");
    }

    /*
     * Other plugins
     */

    /**
     * Casts the MagicSpells spell by its internal name, as "c forcecast" from the console does.
     */
    public static void forceCastSpell(Player player, String spellName) {
        Bukkit.getServer().dispatchCommand(Bukkit.getServer().getConsoleSender(),
                "c forcecast " + player.getName() + " " + spellName);
    }

    /**
     * Returns null, after printing the error, for an unknown mob type.
     */
    public static Entity spawnMythicMob(String mobName, Location loc) {
        IMobsAPI api = MythicMobs.inst().getAPI().getMobAPI();
        try {
            return api.spawnMythicMob(mobName, loc);
        } catch (InvalidMobTypeException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Despawns and deletes the Citizens NPC with this id, if there is one.
     */
    public static void removeNpc(int id) {
        NPC npc = CitizensAPI.getNPCRegistry().getById(id);
        if (npc != null) {
            npc.destroy();
        }
    }

    /**
     * Gives a player NPC the skin of the player skinOwner/skinName. Both are stored, so Citizens
     * fetches the textures by UUID without looking the name up. The skin shows once the entity is
     * (re)spawned or Skin.applyAndRespawn runs.
     */
    public static void loadNpcSkin(NPC npc, UUID skinOwner, String skinName) {
        npc.data().setPersistent(NPC.PLAYER_SKIN_UUID_METADATA, skinName);
        npc.data().setPersistent(CACHED_SKIN_UUID_NAME_METADATA, skinName);
        npc.data().setPersistent(CACHED_SKIN_UUID_METADATA, skinOwner.toString());
    }

    /**
     * Pastes a schematic from the plugin data folder, e.g. "schematics/HayesGateOpen.schematic",
     * at the block of origin, air included. The schematic's saved offset applies, so one saved by
     * saveSchematic lands with its low corner on origin. Errors are logged, not thrown.
     */
    public static void pasteSchematic(Location origin, String path) {
        File file = new File(DesolateMain.getInstance().getDataFolder(), path);
        if (!file.exists()) {
            ErrorUtil.error("Missing schematic: " + file.getPath());
            return;
        }
        try {
            CuboidClipboard clipboard = CuboidClipboard.loadSchematic(file);
            EditSession session = new EditSession(new BukkitWorld(origin.getWorld()), -1);
            clipboard.paste(session, new Vector(origin.getBlockX(), origin.getBlockY(), origin.getBlockZ()), false);
        } catch (Exception e) {
            ErrorUtil.error("Unable to paste schematic: " + file.getPath());
            e.printStackTrace();
        }
    }

    /**
     * Saves the blocks between pos1 and pos2, both corners included, of the world named
     * worldName. The low corner is stored as the origin with no offset, so pasteSchematic at that
     * corner puts the blocks back in place. Errors are logged, not thrown.
     */
    public static void saveSchematic(String worldName, Vector pos1, Vector pos2, File file) {
        World world = Bukkit.getWorld(worldName);
        if (world == null) {
            ErrorUtil.error("Cannot save schematic, world not loaded: " + worldName);
            return;
        }
        Vector min = pos1.getMinimum(pos2);
        Vector max = pos1.getMaximum(pos2);
        Vector origin = new Vector(min.getBlockX(), min.getBlockY(), min.getBlockZ());
        Vector size = new Vector(max.getBlockX() - min.getBlockX() + 1, max.getBlockY() - min.getBlockY() + 1,
                max.getBlockZ() - min.getBlockZ() + 1);
        try {
            EditSession session = new EditSession(new BukkitWorld(world), -1);
            CuboidClipboard clipboard = new CuboidClipboard(size, origin);
            clipboard.copy(session);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            clipboard.saveSchematic(file);
        } catch (Exception e) {
            ErrorUtil.error("Unable to save schematic: " + file.getPath());
            e.printStackTrace();
        }
    }

    /*
     * Players
     */

    /**
     * PvP tier by level: 1 below 30, 2 from 30 to 69, 3 from 70, the same bands as treasure
     * hunts and item tiers.
     */
    public static int getTier(Player player) {
        int level = player.getLevel();
        if (level >= 70) {
            return 3;
        } else if (level >= 30) {
            return 2;
        }
        return 1;
    }

    /**
     * Average level of the online players, rounded down. 0 when nobody is online.
     */
    public static int averageLevel() {
        int total = 0;
        int count = 0;
        for (Player player : Bukkit.getServer().getOnlinePlayers()) {
            if (!player.hasMetadata("NPC")) {
                total += player.getLevel();
                count++;
            }
        }
        if (count == 0) {
            return 0;
        }
        return total / count;
    }

    /**
     * Highest level among the online players. 0 when nobody is online.
     */
    public static int maxLevel() {
        int max = 0;
        for (Player player : Bukkit.getServer().getOnlinePlayers()) {
            if (!player.hasMetadata("NPC") && player.getLevel() > max) {
                max = player.getLevel();
            }
        }
        return max;
    }

    /**
     * Milliseconds of the most recent midnight in the server's time zone.
     */
    public static long getLastMidnightTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Opens the menu ticks later, e.g. so it is not closed by the click that asked for it. A player
     * who has gone offline by then gets nothing.
     */
    public static void delayedInventoryOpening(final Player player, final InventoryBuilder builder, long ticks) {
        Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(DesolateMain.getInstance(), new Runnable() {
            @Override
            public void run() {
                if (player.isOnline()) {
                    builder.loadInventory(player);
                }
            }
        }, ticks);
    }

    /*
     * Materials
     */

    /**
     * Blocks that do something on a right click: containers, workstations, doors, gates,
     * trapdoors and redstone controls. Trapped chests are left out.
     */
    public static boolean isInteractMaterial(Material mat) {
        switch (mat) {
            case CHEST:
            case ENDER_CHEST:
            case FURNACE:
            case BURNING_FURNACE:
            case DISPENSER:
            case DROPPER:
            case HOPPER:
            case BREWING_STAND:
            case BEACON:
            case ANVIL:
            case ENCHANTMENT_TABLE:
            case WORKBENCH:
            case JUKEBOX:
            case NOTE_BLOCK:
            case CAKE_BLOCK:
            case BED_BLOCK:
            case FLOWER_POT:
            case WOODEN_DOOR:
            case SPRUCE_DOOR:
            case BIRCH_DOOR:
            case JUNGLE_DOOR:
            case ACACIA_DOOR:
            case DARK_OAK_DOOR:
            case TRAP_DOOR:
            case FENCE_GATE:
            case SPRUCE_FENCE_GATE:
            case BIRCH_FENCE_GATE:
            case JUNGLE_FENCE_GATE:
            case ACACIA_FENCE_GATE:
            case DARK_OAK_FENCE_GATE:
            case LEVER:
            case STONE_BUTTON:
            case WOOD_BUTTON:
            case DIODE_BLOCK_OFF:
            case DIODE_BLOCK_ON:
            case REDSTONE_COMPARATOR_OFF:
            case REDSTONE_COMPARATOR_ON:
            case DAYLIGHT_DETECTOR:
            case DAYLIGHT_DETECTOR_INVERTED:
                return true;
            default:
                return false;
        }
    }

    /**
     * Held items that place an entity when used on a block: armor stands, item frames, paintings,
     * boats, minecarts and spawn eggs.
     */
    public static boolean isEntityMaterial(Material mat) {
        switch (mat) {
            case ARMOR_STAND:
            case ITEM_FRAME:
            case PAINTING:
            case BOAT:
            case MINECART:
            case STORAGE_MINECART:
            case POWERED_MINECART:
            case EXPLOSIVE_MINECART:
            case HOPPER_MINECART:
            case COMMAND_MINECART:
            case MONSTER_EGG:
                return true;
            default:
                return false;
        }
    }
}
