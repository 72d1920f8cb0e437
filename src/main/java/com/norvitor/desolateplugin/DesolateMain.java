/*
 * Bootstraps the plugin and holds the state that the rest of the code shares, reached through
 * getInstance and the getters here. onEnable sets the static instance, builds handlers and
 * repeating tasks, registers commands and listeners, then fills in-memory collections from YAML
 * files in the data folder. Player profiles, online clans and parties, the running random event,
 * the clan leaderboard and statistics live in these fields and change through the add, remove,
 * update and load methods. Clan removals and leaderboard changes are written to disk at once,
 * while spawner kill counts, statistics and the map of loaded island worlds are written in
 * onDisable. A treasure hunt or trivia event starts only while no other event is active.
 */
package com.norvitor.desolateplugin;

import com.codisimus.plugins.phatloots.PhatLootsAPI;
import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.norvitor.desolateplugin.anvils.Repairing;
import com.norvitor.desolateplugin.anvils.SalvageCommand;
import com.norvitor.desolateplugin.anvils.SalvageMenu;
import com.norvitor.desolateplugin.clan.AlCommand;
import com.norvitor.desolateplugin.clan.AllyCommand;
import com.norvitor.desolateplugin.clan.ClCommand;
import com.norvitor.desolateplugin.clan.Clan;
import com.norvitor.desolateplugin.clan.ClanCommands;
import com.norvitor.desolateplugin.clan.ClanListener;
import com.norvitor.desolateplugin.clan.ClanPerk;
import com.norvitor.desolateplugin.clan.ClanPerkLevel;
import com.norvitor.desolateplugin.clan.ClanUtil;
import com.norvitor.desolateplugin.clan.FlagAddon;
import com.norvitor.desolateplugin.clan.HonorSources;
import com.norvitor.desolateplugin.clan.islands.ClanIsland;
import com.norvitor.desolateplugin.clan.islands.ClanIslandListeners;
import com.norvitor.desolateplugin.clan.islands.IslandMob;
import com.norvitor.desolateplugin.clan.islands.IslandSaver;
import com.norvitor.desolateplugin.clan.islands.IslandShopHandler;
import com.norvitor.desolateplugin.commands.BindCommand;
import com.norvitor.desolateplugin.commands.ClassCoin;
import com.norvitor.desolateplugin.commands.Compass;
import com.norvitor.desolateplugin.commands.CooldownCommand;
import com.norvitor.desolateplugin.commands.GateCommand;
import com.norvitor.desolateplugin.commands.PlayerDamageStats;
import com.norvitor.desolateplugin.commands.RewardCommand;
import com.norvitor.desolateplugin.commands.Roll;
import com.norvitor.desolateplugin.commands.Salvage;
import com.norvitor.desolateplugin.commands.UnbindCommand;
import com.norvitor.desolateplugin.commands.UpdateRestart;
import com.norvitor.desolateplugin.config.ConfigHandler;
import com.norvitor.desolateplugin.death_drops.DeathHandler;
import com.norvitor.desolateplugin.death_drops.DeathListener;
import com.norvitor.desolateplugin.discord.DiscordChatListener;
import com.norvitor.desolateplugin.discord.DiscordListener;
import com.norvitor.desolateplugin.duels.Duel;
import com.norvitor.desolateplugin.duels.DuelCommands;
import com.norvitor.desolateplugin.duels.DuelListener;
import com.norvitor.desolateplugin.elite.EliteListener;
import com.norvitor.desolateplugin.elite.EliteSpawner;
import com.norvitor.desolateplugin.item.ItemCommand;
import com.norvitor.desolateplugin.item.ItemEvent;
import com.norvitor.desolateplugin.item.ItemManager;
import com.norvitor.desolateplugin.item.ItemRerolller;
import com.norvitor.desolateplugin.listeners.CompassEvent;
import com.norvitor.desolateplugin.listeners.CustomStats;
import com.norvitor.desolateplugin.listeners.Enchancement;
import com.norvitor.desolateplugin.listeners.GameMenu;
import com.norvitor.desolateplugin.listeners.LevelUp;
import com.norvitor.desolateplugin.listeners.MiscEvents;
import com.norvitor.desolateplugin.misc.Donor;
import com.norvitor.desolateplugin.misc.LootGlow;
import com.norvitor.desolateplugin.misc.NpcEffect;
import com.norvitor.desolateplugin.misc.ProjectileCollision;
import com.norvitor.desolateplugin.misc.ProjectileCommand;
import com.norvitor.desolateplugin.misc.ProjectileSystem;
import com.norvitor.desolateplugin.misc.PumpkinHat;
import com.norvitor.desolateplugin.misc.PumpkinRemove;
import com.norvitor.desolateplugin.party.Party;
import com.norvitor.desolateplugin.party.PartyCommands;
import com.norvitor.desolateplugin.party.PartyListener;
import com.norvitor.desolateplugin.party.PcCommand;
import com.norvitor.desolateplugin.party.partyquests.HayesburyDefense;
import com.norvitor.desolateplugin.party.partyquests.PartyQuestRunnable;
import com.norvitor.desolateplugin.player.PlayerCraftingMenu;
import com.norvitor.desolateplugin.player.PlayerCraftingMenuListener;
import com.norvitor.desolateplugin.player.ProfileCommands;
import com.norvitor.desolateplugin.player.ProfileHandler;
import com.norvitor.desolateplugin.random_events.ActiveEvent;
import com.norvitor.desolateplugin.random_events.EventCommand;
import com.norvitor.desolateplugin.random_events.EventListener;
import com.norvitor.desolateplugin.random_events.EventPlayer;
import com.norvitor.desolateplugin.random_events.TreasureEffects;
import com.norvitor.desolateplugin.random_events.TreasureHunt;
import com.norvitor.desolateplugin.random_events.Trivia;
import com.norvitor.desolateplugin.set_effects.SetEffect;
import com.norvitor.desolateplugin.set_effects.SetEffectListener;
import com.norvitor.desolateplugin.shop.ShopCost;
import com.norvitor.desolateplugin.shop.ShopItem;
import com.norvitor.desolateplugin.shop.ShopLock;
import com.norvitor.desolateplugin.ui.GUIHandler;
import com.norvitor.desolateplugin.ui.GUIListener;
import com.norvitor.desolateplugin.util.FileUtil;
import com.norvitor.desolateplugin.util.MiscUtil;
import com.earth2me.essentials.Essentials;
import com.tjplaysnow.discord.object.Bot;
import com.tjplaysnow.discord.object.CommandSpigotManager;
import com.tjplaysnow.discord.object.ThreadHandle;

import de.slikey.effectlib.EffectManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.citizensnpcs.api.npc.NPC;

import org.apache.commons.io.FileUtils;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The single plugin object for the server; the static field below is set at the start of onEnable
 * and cleared at the end of onDisable, so getInstance returns null outside that window.
 */
public class DesolateMain extends JavaPlugin {
    /**
     * Assigned before any other work in onEnable, so code run later in startup, such as the
     * delayed tasks and loaders, can already reach the plugin through getInstance.
     */
    private static DesolateMain plugin;
    /**
     * Created near the end of onEnable; hideEntity and showEntity delegate to it, so they must not
     * be called before that point.
     */
    private EntityHider entityHider;
    private EffectManager effectManager;
    /**
     * Filled by the delayed task scheduled in loadQuests, so it stays empty for the first ticks
     * after enable.
     */
    private final List<Quest> quests = new LinkedList<>();
    private final List<String> bosses = new LinkedList<>();
    /**
     * Cache of loaded player profiles keyed by UUID. getDesolatePlayer adds an entry only when
     * stored data loads, and the clan checks in this class look only at entries found here.
     */
    private final Map<UUID, DesolatePlayer> desolatePlayers = new HashMap<>();
    /**
     * NPC ids read from the hidden-npcs list in loadHiddenNpcs.
     */
    private final List<Integer> hiddenNPCs = new LinkedList<>();
    private final List<EliteSpawner> spawners = new LinkedList<>();
    private ActiveEvent activeEvent; // currently running random event
    // END TIME OF THE ACTIVE TREASURE HUNT IN MILLISECONDS
    private long activeHuntTimer = 0;
    /**
     * Participants of the current random event keyed by player name; each event start puts a fresh
     * EventPlayer for every online player, replacing any older entry.
     */
    private Map<String, EventPlayer> eventPlayers = new HashMap<>();
    /**
     * Maps each pending timer to the player name it targets; isTimer and getTimer scan it
     * linearly, comparing the timer's invite name and this value case-insensitively.
     */
    private Map<PlayerTimer, String> playerTimers = new HashMap<>();
    private final Map<UUID, Donor> donors = new HashMap<>();
    private NpcEffect effectListener;
    private LootGlow effectListener2;
    private TreasureEffects treasureListener;
    private PartyQuestRunnable pqRunnable;
    private IslandSaver islandSaver;
    private PlayerCraftingMenu playerCraftingMenu;
    /**
     * Clans currently held in memory, added by loadClan and addOnlineClan. Some lookups match the
     * internal name exactly and others the display name ignoring case, so the two must not be
     * mixed up.
     */
    private final List<Clan> onlineClans = new LinkedList<>();
    private final List<Party> onlineParties = new LinkedList<>();
    private HayesburyDefense defense;
    private HonorSources honorSources;
    private Duel duel;
    private final List<SetEffect> setEffects = new LinkedList<>();
    /**
     * Mob name to summon value, read from the summons section of hidden-npcs and returned by
     * getPlayerSummon.
     */
    private HashMap<String, String> playerSummons = new HashMap<>();
    /**
     * Clan name to honor. updateLeaderboard adds a new clan only while fewer than five are stored,
     * otherwise the newcomer must displace a clan with lower honor.
     */
    private HashMap<String, Integer> clanLeaderboard = new HashMap<>();
    private final List<ClanPerk> clanPerks = new LinkedList<>();
    private final List<FlagAddon> flagGoldAddons = new LinkedList<>();
    private final List<FlagAddon> flagRpAddons = new LinkedList<>();
    /**
     * Honor thresholds from level-ranges, in file order. honorToLevel and getNextLevelHonor stop
     * at the first threshold above the given honor, so the list is expected to ascend.
     */
    private final List<Integer> clanLevelRanges = new ArrayList<>();
    private final Set<String> blacklistedBlocks = new HashSet<>();
    private final Set<String> movementSpells = new HashSet<>();
    private final Set<String> allowedCraftingBlocks = new HashSet<>();
    /**
     * Material to a string value from the special-blocks section; keys must be exact Material
     * constant names or loading throws.
     */
    private final Map<Material, String> specialBlocks = new HashMap<>();
    /**
     * Costs keyed by the integer keys of island-upgrades; getIslandUpgradeCost returns null for
     * any amount without an entry.
     */
    private final Map<Integer, ShopCost> islandUpgrades = new HashMap<>();
    private final List<DeathHandler> deathHandlers = new LinkedList<>();
    private final Map<String, ShopItem> items = new HashMap<>();
    private final Map<String, ShopLock> locks = new HashMap<>();
    /**
     * Keys are either a material name such as STONE or name plus data value such as STONE:3; the
     * value is either a shop lock name or a required clan level written as a number. Read by
     * isLockedBlock.
     */
    private final Map<String, String> lockedBlocks = new HashMap<>();
    private IslandShopHandler islandShopHandler;
    private List<IslandMob> islandMobs = new ArrayList<>();
    /**
     * Counter handed out by retrieveIslandNumber; it starts at zero on every enable and is not
     * saved.
     */
    private int islandNumber = 0;
    /**
     * Epoch milliseconds of the planned restart, or -1 while none is set; getTimeToRestart keeps
     * the -1 meaning.
     */
    private long restartTime = -1;
    /**
     * Epoch milliseconds after which canWorldSave next returns true; set to the enable time so the
     * first check succeeds.
     */
    private long worldSaveTime = -1;
    /**
     * Epoch milliseconds stored by updateMinuteTimer and read through getMinuteTimer.
     */
    private long minuteTimer = 0;
    /**
     * Chunk key from MiscUtil.getChunkString to the block keys from MiscUtil.getBlockString in
     * that chunk; getPhatLootsBlocks splits each block key on commas back into x, y and z.
     */
    private final Map<String, Set<String>> lootGlowBlocks = new HashMap<>();
    private Bot bot;
    /**
     * Command prefix given to the chat bot constructor in loadDiscordBot.
     */
    private static final String PREFIX = "!";
    private Essentials essentialsPlugin;
    /**
     * Statistic type to entry name to running total; updateStatistic adds to it and saveStatistics
     * writes it as type.name paths.
     */
    private Map<String, Map<String, Integer>> statistics = new HashMap<>();
    private Random random;
    /**
     * Collision settings keyed by the top-level keys of the collisions file; package-private and
     * also returned by getCollisionMap.
     */
    Map<String, ProjectileCollision> collisionMap = new HashMap<>();
    private ProfileHandler profileHandler;
    private GUIHandler guiHandler;
    private ConfigHandler configHandler;

    @Override
    public void onEnable() {
        // Must come first: the handlers and loaders below may call getInstance while startup is
        // still running.
        plugin = this;

        //LOAD CONFIG GENERAL
        this.configHandler = new ConfigHandler(this);

        //REPEATING TASKS
        effectListener = new NpcEffect();
        effectListener2 = new LootGlow();
        treasureListener = new TreasureEffects();
        pqRunnable = new PartyQuestRunnable();
        islandSaver = new IslandSaver();
        // These six objects are both held in fields and handed to the scheduler further down.
        playerCraftingMenu = new PlayerCraftingMenu();

        //LOAD EFFECTLIB
        effectManager = new EffectManager(this);

        //BUILD NEW HANDLERS
        guiHandler = new GUIHandler(this);
        profileHandler = new ProfileHandler(this);

        // Shared generator used to choose treasure hunts and trivia questions and exposed through
        // getRandom.
        random = new Random();
        
        loadCommands();
        registerEvents();

        // Scheduler periods are in ticks at 20 per second: the first four tasks run every second
        // after a one second delay, the island saver every three seconds, and the crafting menu
        // task every tick.
        getServer().getScheduler().scheduleSyncRepeatingTask(this, effectListener, 20L, 20L);
        getServer().getScheduler().scheduleSyncRepeatingTask(this, effectListener2, 20L, 20L);
        getServer().getScheduler().scheduleSyncRepeatingTask(this, treasureListener, 20L, 20L);
        getServer().getScheduler().scheduleSyncRepeatingTask(this, pqRunnable, 20L, 20L);
        getServer().getScheduler().scheduleSyncRepeatingTask(this, islandSaver, 60L, 60L);
        getServer().getScheduler().scheduleSyncRepeatingTask(this, playerCraftingMenu, 1L, 1L);
        //USABLE DATA

        loadQuests();
        loadSetEffects();
        loadData();
        // Despite the name this writes the current configuration out rather than reading it.
        loadConfig();
        loadHiddenNpcs();
        loadEliteSpawners();
        loadStatistics();
        // Runs after loadEliteSpawners because it only copies saved kill counts onto spawners
        // already in the list; with an empty list nothing would be restored.
        setEliteSpawners();
        loadDonors();
        loadLocks();
        loadClanConfig();
        loadLeaderboard();
        // Items, locks, loot glow blocks and collisions each fill their own map;
        // loadLootGlowBlocks also defers its work by one tick.
        loadItems();
        loadLootGlowBlocks();
        loadCollisions();

        DeathHandler.loadDeathHandlers();
        // Runs after the clan data loaders; it checks clan existence by reading clans.yml
        // directly, so it does not rely on onlineClans.
        deleteExtraWorlds();
        // EntityHider
        entityHider = new EntityHider(this, EntityHider.Policy.BLACKLIST);

        // Starting the save clock at the current time makes the first canWorldSave call return
        // true and each later success push it 30 minutes on.
        worldSaveTime = System.currentTimeMillis();
        // Connects a bot only when the discord config has a non-empty token; otherwise bot stays
        // null and getDiscordBot returns null.
        loadDiscordBot();

        //Registers ProtocolLib Events
        //This one is used for tab completion exploits
        //So we don't crash the server
        ProtocolLibrary.getProtocolManager().addPacketListener(
            new PacketAdapter(plugin, ListenerPriority.NORMAL, PacketType.Play.Client.TAB_COMPLETE) {

            @EventHandler(priority = EventPriority.NORMAL)
            @Override
            public void onPacketReceiving(PacketEvent e) {
                if (e.getPacketType() == PacketType.Play.Client.TAB_COMPLETE) {
                    PacketContainer packet = e.getPacket();

                    //Check for tab complete packet exploit to prevent crashes
                    String message = packet.getSpecificModifier(String.class).read(0).toLowerCase();

                    // Any brace or semicolon in the text cancels the packet so the server never
                    // handles the completion; the sender gets a warning and a line goes to the
                    // game-log channel through MiscUtil.
                    if (message.contains("{") || message.contains("}") || message.contains(";")) {
                        e.setCancelled(true);
                        Player player = e.getPlayer();
                        player.sendMessage(ChatColor.RED + "Possible exploit detected. Ignored tab completions. Grimwald has been notified. Prepare to die.");
                        MiscUtil.sendDiscordMessage("game-log", "```" + player.getName() + " tried to crash the server!```");
                    }
                }
            }
        });
    }

    @Override
    public void onDisable() {
        // Persists spawner kill counts, statistics and the loaded island world map before the
        // effect manager is disposed and the static instance is cleared.
        saveEliteSpawners();
        saveStatistics();
        // Writes saves/island-saves.yml mapping each loaded island world name to its clan, which
        // deleteExtraWorlds reads on the next startup to decide which island folders to recover.
        saveActiveIslandsFile();

        effectManager.dispose();
        // After this getInstance returns null, so tasks or listeners still running must not use
        // it.
        plugin = null;
    }

    // BELOW ARE ALL COMMANDS THAT ARE EXECUTED BY PLAYERS
    private void loadCommands() {
        // Each command here must be declared in the plugin descriptor, since getCommand returns
        // null for an undeclared name and the setExecutor call would then throw.
        getCommand("deleteiteminhand").setExecutor(new Salvage());
        getCommand("classtoken").setExecutor(new ClassCoin());
        getCommand("itemreroll").setExecutor(new ItemRerolller());
        getCommand("checkitem").setExecutor(new ItemCommand());
        getCommand("roll").setExecutor(new Roll());
        getCommand("compassset").setExecutor(new Compass());
        getCommand("stats").setExecutor(new PlayerDamageStats());
        getCommand("quest").setExecutor(new QuestCommands());
        getCommand("quests").setExecutor(new QuestsCommand());
        getCommand("gate").setExecutor(new GateCommand());
        getCommand("bind").setExecutor(new BindCommand());
        getCommand("unbind").setExecutor(new UnbindCommand());
        getCommand("updateprojectile").setExecutor(new ProjectileCommand());
        getCommand("reward").setExecutor(new RewardCommand());
        getCommand("cooldowns").setExecutor(new CooldownCommand());
        getCommand("event").setExecutor(new EventCommand());
        getCommand("clan").setExecutor(new ClanCommands());
        getCommand("cc").setExecutor(new ClCommand());
        getCommand("ac").setExecutor(new AlCommand());
        getCommand("pc").setExecutor(new PcCommand());
        getCommand("ally").setExecutor(new AllyCommand());
        getCommand("party").setExecutor(new PartyCommands());
        getCommand("duel").setExecutor(new DuelCommands());
        getCommand("salvage").setExecutor(new SalvageCommand());
        getCommand("updaterestart").setExecutor(new UpdateRestart());
        getCommand("profile").setExecutor(new ProfileCommands());
    }

    // BELOW ARE ALL EVENTS THAT ARE TRIGGERED BY PLAYER ACTIONS
    private void registerEvents() {
        // Every listener is a new instance registered against this plugin, so Bukkit unregisters
        // them all when the plugin is disabled.
        getServer().getPluginManager().registerEvents(new LevelUp(), this);
        getServer().getPluginManager().registerEvents(new Enchancement(), this);
        getServer().getPluginManager().registerEvents(new PumpkinHat(), this);
        getServer().getPluginManager().registerEvents(new PumpkinRemove(), this);
        getServer().getPluginManager().registerEvents(new MiscEvents(), this);
        getServer().getPluginManager().registerEvents(new ItemEvent(), this);
        getServer().getPluginManager().registerEvents(new QuestEvents(), this);
        getServer().getPluginManager().registerEvents(new CustomStats(), this);
        getServer().getPluginManager().registerEvents(new EliteListener(), this);
        getServer().getPluginManager().registerEvents(new ProjectileSystem(), this);
        getServer().getPluginManager().registerEvents(new Repairing(), this);
        getServer().getPluginManager().registerEvents(new SalvageMenu(), this);
        getServer().getPluginManager().registerEvents(new GameMenu(), this);
        getServer().getPluginManager().registerEvents(new EventListener(), this);
        getServer().getPluginManager().registerEvents(new ClanListener(), this);
        getServer().getPluginManager().registerEvents(new DuelListener(), this);
        getServer().getPluginManager().registerEvents(new PartyListener(), this);
        getServer().getPluginManager().registerEvents(new SetEffectListener(), this);
        getServer().getPluginManager().registerEvents(new DeathListener(), this);
        getServer().getPluginManager().registerEvents(new ClanIslandListeners(), this);
        getServer().getPluginManager().registerEvents(new DiscordListener(), this);
        getServer().getPluginManager().registerEvents(new CompassEvent(), this);
        getServer().getPluginManager().registerEvents(new GUIListener(), this);
        getServer().getPluginManager().registerEvents(new PlayerCraftingMenuListener(), this);
    }


    /**
     * Creates the "data" folder inside the plugin's data folder
     * if it does not exist yet
     */
    public void loadData() {
        File datafile = new File(getDataFolder() + File.separator + "data");

        if (!datafile.exists()) {
            datafile.mkdirs();
            System.out.println("[DesolatePlugin] Created data folder.");
        }
    }

    /**
     * Writes the current configuration to disk
     */
    public void loadConfig() {
        saveConfig();
    }

    public void loadDiscordBot() {
        FileConfiguration discordFile = FileUtil.loadConfigFile("discord");
        // Requires a non-empty token string; a missing key or an empty value leaves the bot unset.
        if (discordFile.getString("token") != null && !discordFile.getString("token").isEmpty()) {
            bot = new Bot(discordFile.getString("token"), PREFIX);
            bot.setBotThread(new ThreadHandle());
            bot.setConsoleCommandManager(new CommandSpigotManager());
            // Chat messages from the bot connection are handed to DiscordChatListener.
            bot.getBot().addEventListener(new DiscordChatListener());
        }
    }

    /**
     * Loads all quests from the config a few ticks after startup
     */
    public void loadQuests() {
        // The load runs five ticks after scheduling, so getQuests and getQuest see an empty list
        // until then.
        getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
            @Override
            public void run() {
                FileConfiguration c = getConfig();

                // Each key under quests becomes one Quest that reads its own settings from that
                // key; the section must exist or getKeys is called on null.
                for (String key : c.getConfigurationSection("quests").getKeys(false)) {
                    Quest q = new Quest();
                    // Quests are appended, not replaced, so a second load without clearData would
                    // hold duplicates.
                    q.load(c, key);

                    quests.add(q);
                }

                // load the progress of players that are already online
                desolatePlayers.putAll(getOnlineDesolatePlayers());

                System.out.println("[Desolate Quests] Quests loaded.");
            }
        }, 5L);
    }



    public ProfileHandler getProfileHandler() { return profileHandler; }

    public GUIHandler getGUIHandler() { return guiHandler; }

    public ConfigHandler getConfigHandler() {return configHandler; }

    /**
     * Saves all clan island world files
     *
     * @param runAsync Whether to run this method asynchronously or not
     */
    public void saveClanIslands(boolean runAsync) {
        // Only clans with an island whose world is loaded are saved; runAsync picks saveWorldFile,
        // otherwise saveWorldFileSync is used.
        getLogger().info("Saving clan island worlds...");
        for (Clan clan : onlineClans) {
            // SKIP IF CLAN DOESN'T HAVE ISLAND REGISTERED
            if (clan.getIsland() != null) {
                if (clan.getIsland().isWorldLoaded()) {
                    if (runAsync) {
                        clan.getIsland().saveWorldFile(clan);
                    } else {
                        clan.getIsland().saveWorldFileSync(clan);
                    }
                }
            }
        }
    }

    /**
     * @return a new HashMap of Online DesolatePlayers with their UUID as the key
     */
    public Map<UUID, DesolatePlayer> getOnlineDesolatePlayers() {
        // Builds a fresh map and leaves desolatePlayers untouched; it holds one entry per online
        // player, and a player whose data fails to load gets a new record written through saveData
        // before being added.
        Map<UUID, DesolatePlayer> qp = new HashMap<>();
        for (Player p : this.getServer().getOnlinePlayers()) {
            DesolatePlayer desolatePlayer = new DesolatePlayer();
            desolatePlayer.id = p.getUniqueId();
            if (!desolatePlayer.loadData()) {
                desolatePlayer.saveData();
            }

            qp.put(p.getUniqueId(), desolatePlayer);
        }
        return qp;
    }

    /**
     * @return List of all Quests loaded
     */
    public List<Quest> getQuests() {
        return quests;
    }

    /**
     * @param name of the Quest
     * @return the Quest requested by name
     */
    public Quest getQuest(String name) {
        // Returns the first quest whose name matches exactly, or null when none does.
        for (Quest quest : quests)
            if (quest.name.equals(name)) {
                return quest;
            }
        return null;
    }

    /**
     * @return the list of IDs for NPCs that should be hidden from the players
     */
    public List<Integer> getHiddenNPCs() {
        return hiddenNPCs;
    }

    public Map<UUID, Donor> getDonors() {
        return donors;
    }

    public List<EliteSpawner> getSpawners() {
        return spawners;
    }

    /**
     * @return A instance of this Plugin for other classes
     */
    public static DesolateMain getInstance() {
        return plugin;
    }

    public void addDonor(UUID id, Donor donor) {
        // Replaces any donor already stored for the id; saveLords must be called for the change to
        // reach donors.yml.
        donors.put(id, donor);
    }

    public void loadHiddenNpcs() {
        // Appends hidden NPC ids, boss names and summon mappings from the hidden-npcs file; each
        // of the three parts is optional and skipped when its key is missing or has the wrong
        // type.
        FileConfiguration f = FileUtil.loadConfigFile("hidden-npcs");
        if (f.isList("hidden-npcs")) {
            for (int i : f.getIntegerList("hidden-npcs")) {
                hiddenNPCs.add(i);
            }
        }
        if (f.isList("bosses")) {
            for (String s : f.getStringList("bosses")) {
                bosses.add(s);
            }
        }
        if (f.isConfigurationSection("summons")) {
            for (String key : f.getConfigurationSection("summons").getKeys(false)) {
                playerSummons.put(key, f.getString("summons." + key));
            }
        }
    }

    /**
     * Reads/imports the donors.yml configuration file
     * and imports them individually into the donors HashMap
     */
    public void loadDonors() {
        // A missing donors.yml or an unreadable one leaves the configuration empty, so no donors
        // are added; read and parse errors are only printed.
        FileConfiguration f = new YamlConfiguration();

        try {
            File dataFile = new File(plugin.getDataFolder(), "donors.yml");
            if (dataFile.exists()) {
                f.load(dataFile);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InvalidConfigurationException e) {
            e.printStackTrace();
        }

        if (f.isConfigurationSection("donors")) {
            for (String key : f.getConfigurationSection("donors").getKeys(false)) {
                // Every key under donors must be a UUID string; UUID.fromString throws on anything
                // else and stops the load.
                UUID id = UUID.fromString(key);

                // Donors already in the map, such as those added through addDonor, keep their
                // in-memory data and are not overwritten from the file.
                if (!donors.containsKey(id)) {
                    Donor donor = new Donor();
                    donor.setName(f.getString("donors." + key + ".name"));
                    // The stored rank is upper-cased before the enum lookup, so its case in the
                    // file does not matter, but it must name a DonorRank constant.
                    donor.setRank(Donor.DonorRank.valueOf(f.getString("donors." + key + ".rank").toUpperCase()));

                    // SHOP PARTICLE TYPE
                    if (f.contains("donors." + key + ".shop-particle-type")) {
                        // Unlike the rank this value is not upper-cased and must match a
                        // ShopParticles constant exactly; without the key the donor gets SPARKLE.
                        donor.setShopParticles(Donor.ShopParticles.valueOf(f.getString("donors." + key + ".shop-particle-type")));
                    } else {
                        donor.setShopParticles(Donor.ShopParticles.SPARKLE);
                    }

                    donors.put(id, donor);
                }
            }
        }
    }

    public void loadEliteSpawners() {
        // Each key under spawners becomes one EliteSpawner whose spawnerKey is that key, which is
        // also the path used to save and restore its kill count.
        FileConfiguration f = FileUtil.loadConfigFile("elite-spawners");
        if (f != null && f.isConfigurationSection("spawners")) {
            for (String key : f.getConfigurationSection("spawners").getKeys(false)) {
                EliteSpawner spawner = new EliteSpawner();
                spawner.spawnerKey = key;
                // The type is upper-cased before the enum lookup and is required; a missing value
                // throws.
                spawner.type = EliteSpawner.EliteType.valueOf(f.getString("spawners." + key + ".type").toUpperCase());
                spawner.spawnMessage = f.getString("spawners." + key + ".spawn-message");
                spawner.warningMessage = f.getString("spawners." + key + ".warning-message");
                spawner.messageRadius = f.getInt("spawners." + key + ".message-radius");
                spawner.globalKills = f.getInt("spawners." + key + ".global-kills");
                spawner.cooldown = f.getInt("spawners." + key + ".cooldown");
                spawner.warningDistance = f.getInt("spawners." + key + ".warning-distance");
                // max-level and chance are optional; without them the spawner keeps whatever
                // defaults EliteSpawner sets.
                if (f.contains("spawners." + key + ".max-level")) {
                    spawner.level = f.getInt("spawners." + key + ".max-level");
                }
                if (f.contains("spawners." + key + ".chance")) {
                    spawner.chance = f.getInt("spawners." + key + ".chance");
                }
                spawner.spawnedMob = f.getString("spawners." + key + ".spawned-mob");
                // mob-types is one comma-separated string split without trimming, so a value like
                // zombie, skeleton yields the entry " skeleton" with its leading space.
                for (String s : f.getString("spawners." + key + ".mob-types").split(",")) {
                    spawner.mobTypes.add(s);
                }
                spawners.add(spawner);
            }
        }
    }

    public void setEliteSpawners() {
        // Restores kill counts saved by saveEliteSpawners. A missing or unreadable file returns
        // early and leaves every count as it was; spawners with no saved value get 0, the getInt
        // default.
        FileConfiguration f = new YamlConfiguration();

        try {
            File dataFile = new File(plugin.getDataFolder(), "saves/spawner-saves.yml");
            if (dataFile.exists()) {
                f.load(dataFile);
            } else {
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        } catch (InvalidConfigurationException e) {
            e.printStackTrace();
            return;
        }

        if (f.contains("spawner-saves")) {
            for (EliteSpawner e : spawners) {
                e.currentKills = f.getInt("spawner-saves." + e.spawnerKey);
            }
        }
    }

    public void saveEliteSpawners() {
        // Starts from an empty configuration, so the file ends up holding exactly the spawners in
        // the list now and nothing older.
        FileConfiguration f = new YamlConfiguration();

        for (EliteSpawner e : spawners) {
            f.set("spawner-saves." + e.spawnerKey, e.currentKills);
        }

        try {
            f.save(new File(plugin.getDataFolder(), "saves/spawner-saves.yml"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rewrites donors.yml from the in-memory donor map, dropping anything in the file that is no
     * longer in the map.
     */
    public void saveLords() {
        FileConfiguration f = new YamlConfiguration();

        for (UUID id : donors.keySet()) {
            f.set("donors." + id + ".name", donors.get(id).getName());
            f.set("donors." + id + ".rank", donors.get(id).getRank().toString());

            // The particle type is written only when its ordinal is not 1; a donor saved without
            // it is read back by loadDonors as SPARKLE.
            if (donors.get(id).getShopParticles().ordinal() != 1) {
                f.set("donors." + id + ".shop-particle-type", donors.get(id).getShopParticles().toString());
            }
        }

        try {
            f.save(new File(plugin.getDataFolder(), "donors.yml"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Attempts to return a DesolatePlayer from the UUID submitted
     * If the player is not already within the desolatePlayers, stored data will be loaded
     *
     * @param  id of the player
     * @return DesolatePlayer unique to the qualities of a player
     */
    public DesolatePlayer getDesolatePlayer(UUID id) {
        // A cached profile is returned directly. Otherwise a new one is loaded; it is cached only
        // when loadData succeeds, so a player without stored data gets a fresh, uncached profile
        // on every call.
        DesolatePlayer dp = null;
        if (desolatePlayers.containsKey(id))
            dp = desolatePlayers.get(id);

        if (dp == null) {
            dp = new DesolatePlayer();
            dp.id = id;

            if (!dp.loadData()) {
                getLogger().info("DesolatePlayer not found for UUID \"" + id.toString() + "\"");
                return dp;
            } else
                desolatePlayers.put(id, dp);
        }

        return dp;
    }

    /**
     * Checks whether the specified NPC has an Active Quest for the given DesolatePlayer
     *
     * @param npc to check
     * @param desolatePlayer to check
     * @return true if the npc has an active Quest from the given DesolatePlayer
     */
    public boolean hasAvailableQuest(NPC npc, DesolatePlayer desolatePlayer) {
        // An NPC offers a quest when it is that quest's start NPC (compared by reference), the
        // quest is not in progress, the player meets its requirements, and it is either not yet
        // completed or redoable with its wait time passed.
        for (Quest q : quests) {
            if (q.startNPC == npc) {
                if (!desolatePlayer.currentQuests.containsKey(q.name)) {
                    if (desolatePlayer.checkRequirements(q)) {
                        if (!desolatePlayer.completedQuests.contains(q.name)) {
                            return true;
                        } else {
                            if (desolatePlayer.redoableQuests.containsKey(q.name)) {
                                // The stored value is the epoch millisecond time from which the
                                // quest may be taken again.
                                long time = desolatePlayer.redoableQuests.get(q.name);
                                if (System.currentTimeMillis() >= time) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }

        // NPC 223 has a quest once Castle Raid is completed
        if (npc.getId() == 223) {
            if (desolatePlayer.completedQuests.contains("Castle Raid")) {
                return true;
            }
        }

        return false;
    }

    public void hideEntity(Player p, Entity e) {
        entityHider.hideEntity(p, e);
    }

    public void showEntity(Player p, Entity e) {
        entityHider.showEntity(p, e);
    }

    public List<String> getBosses() {
        return bosses;
    }

    /**
     * @return TreasureHunt of the current active hunt, otherwise null is returned
     */
    public TreasureHunt getActiveHunt() {
        // Returns null when no event is running and also when the running event is trivia.
        if (activeEvent instanceof TreasureHunt) {
            return (TreasureHunt) activeEvent;
        }
        return null;
    }

    /**
     * @return the time in milliseconds when the active Treasure Hunt ends
     */
    public long getActiveHuntTime() {
        return activeHuntTimer;
    }

    /**
     * Groups hunt keys by difficulty plus tier, skipping entries marked sub-hunt-only. For example
     * a key with difficulty easy and level 45 lands in the set for EASYT2.
     */
    private Map<String, Set<String>> loadTreasureHuntModes(FileConfiguration file) {
        Map<String, Set<String>> treasureHuntData = new HashMap<>();
        for (String key : file.getKeys(false)) {
            // IF THIS IS A SUB HUNT THEN DON'T LOAD IT
            if (file.contains(key + ".sub-hunt-only") && file.getBoolean(key + ".sub-hunt-only")) {
                continue;
            }

            // difficulty is required for every top-level entry; upper-casing lets the file use any
            // case.
            String huntType = file.getString(key + ".difficulty").toUpperCase();
            int level = file.getInt(key + ".level");
            // Levels 70 and above give T3, 30 to 69 give T2, everything lower gives T1.
            if (level >= 70) {
                huntType = huntType + "T3";
            } else if (level >= 30) {
                huntType = huntType + "T2";
            } else {
                huntType = huntType + "T1";
            }

            if (!treasureHuntData.containsKey(huntType)) {
                Set<String> hunts = new HashSet<>();
                hunts.add(key);
                treasureHuntData.put(huntType, hunts);
            } else {
                Set<String> hunts = treasureHuntData.get(huntType);
                hunts.add(key);
            }
        }
        return treasureHuntData;
    }

    /**
     * Returns null when key is not a section. Otherwise each optional list (npc-ids, coordinates,
     * mobs, hints) contributes one randomly picked element, so the same key can produce a
     * different hunt each time.
     */
    private TreasureHunt loadTreasureHunt(FileConfiguration file, String key) {
        // CHECK IF BASE SECTION EXISTS
        if (file.isConfigurationSection(key)) {
            TreasureHunt hunt = new TreasureHunt();
            hunt.setLevel(file.getInt(key + ".level"));
            hunt.setDifficulty(TreasureHunt.TreasureDifficulty.valueOf(file.getString(key + ".difficulty").toUpperCase()));
            hunt.setId(key);

            // NPC IDS
            if (!(file.getStringList(key + ".npc-ids").isEmpty())) {
                LinkedList<Integer> npcList = new LinkedList<>();
                // One list entry is chosen and may hold several ids separated by commas, e.g.
                // "4,9" gives the ids 4 and 9; every part must parse as an integer or the load
                // throws.
                String chosenString = MiscUtil.randomIndex(file.getStringList(key + ".npc-ids"));

                if (chosenString.contains(",")) {
                    for (String split : chosenString.split(",")) {
                        npcList.add(Integer.parseInt(split));
                    }
                } else {
                    npcList.add(Integer.parseInt(chosenString));
                }

                hunt.setNpcIds(npcList);
            }

            // COORDINATE
            if (!(file.getStringList(key + ".coordinates").isEmpty())) {
                hunt.setLocation(MiscUtil.randomIndex(file.getStringList(key + ".coordinates")));
            }

            // MONSTER ID
            if (!(file.getStringList(key + ".mobs").isEmpty())) {
                hunt.setMonster(MiscUtil.randomIndex(file.getStringList(key + ".mobs")));
            }

            // HINT
            if (!(file.getStringList(key + ".hints").isEmpty())) {
                // The chosen hint is passed through the hunt's formatHint before it is stored.
                hunt.setHint(hunt.formatHint(MiscUtil.randomIndex(file.getStringList(key + ".hints"))));
            }

            // SUB-HUNTS
            if (!(file.getStringList(key + ".sub-hunts").isEmpty())) {
                if (file.getStringList(key + ".sub-hunts") != null) {
                    List<TreasureHunt> subHunts = new LinkedList<>();
                    for (String subHuntName : file.getStringList(key + ".sub-hunts")) {
                        String actualName = "";

                        // A comma-separated sub-hunt entry names alternatives, one of which is
                        // picked at random, e.g. "cave,ruins" gives cave or ruins.
                        if (subHuntName.contains(",")) {
                            List<String> nameList = new LinkedList<>();
                            for (String s : subHuntName.split(",")) {
                                nameList.add(s);
                            }
                            actualName = MiscUtil.randomIndex(nameList);
                        } else {
                            actualName = subHuntName;
                        }

                        // Recursion builds each sub-hunt with its own random picks and its own
                        // sub-hunts; a name that is not a section adds a null entry.
                        subHunts.add(loadTreasureHunt(file, actualName));
                    }

                    hunt.setSubHunts(subHunts);
                }
            }
            return hunt;
        }
        return null;
    }

    /**
     * Maps a roll in [0, 1) to a difficulty: at or above chanceHard gives HARD, at or above
     * chanceMed gives MEDIUM, else EASY. For example 0.6 with 0.7 and 0.2 gives MEDIUM.
     */
    private static String computeDifficulty(double randomDifficulty, double chanceHard, double chanceMed) {
        if (randomDifficulty >= chanceHard) {
            return "HARD";
        } else {
            if (randomDifficulty >= chanceMed) {
                return "MEDIUM";
            } else {
                return "EASY";
            }
        }
    }

    /**
     * Starts a random treasure hunt suited to the online players, doing nothing when an event is
     * already active or when the chosen difficulty and tier group has no hunts.
     */
    public void loadTreasureHunt() {
        // Don't run if there's an active event
        if (activeEvent != null) {
            return;
        }

        // GET THE AVERAGE LEVEL OF ONLINE PLAYERS AND THE ONLINE PLAYER COUNT
        int averageLevel = MiscUtil.averageLevel();
        MiscUtil.maxLevel();
        int playerCount = Bukkit.getServer().getOnlinePlayers().size();

        FileConfiguration file = FileUtil.loadConfigFile("treasure-hunts");
        TreasureHunt hunt = null;

        // LOAD THE ENTIRE TREASURE HUNT FILE INTO A SAVED SET OF NAMES GROUPED BY TYPES
        Map<String, Set<String>> treasureData = loadTreasureHuntModes(file);

        // BASE DIFFICULTY CALCULATION
        String difficulty = "EASY";
        String tier = "T1";

        // PLAYER COUNT BASED CALCULATION
        double randomDifficulty = random.nextDouble();
        // With 10 or more players the hunt is always HARD. For 7 to 9 it is HARD half the time and
        // MEDIUM otherwise, since a chanceMed of 0.0 never yields EASY. For 5 to 6 the split is
        // 30% HARD, 50% MEDIUM, 20% EASY; for 3 to 4, 20%, 40%, 40%; below 3, 15%, 35%, 50%.
        if (playerCount >= 10) {
            difficulty = "HARD";
        } else if (playerCount >= 7) {
            difficulty = computeDifficulty(randomDifficulty, 0.5, 0.0);
        } else if (playerCount >= 5) {
            difficulty = computeDifficulty(randomDifficulty, 0.7, 0.2);
        } else if (playerCount >= 3) {
            difficulty = computeDifficulty(randomDifficulty, 0.8, 0.4);
        } else {
            difficulty = computeDifficulty(randomDifficulty, 0.85, 0.5);
        }

        // MAKE THE TIER PROBABLE
        double randomTier = random.nextDouble();
        // A roll above 0.5 follows the average level: 70 and up gives T3, 30 to 69 gives T2, lower
        // stays T1. At or below 0.5 the tier changes only for rolls above 0.25: average 70 and up
        // gets T2, 30 to 69 gets T3, and below 30 gets T3, or T2 for rolls of 0.25 and under. For
        // example average level 12 with roll 0.1 gives T2.
        if (randomTier > 0.5) {
            if (averageLevel >= 70) {
                tier = "T3";
            } else if (averageLevel >= 30) {
                tier = "T2";
            }
        } else {
            if (averageLevel >= 70) {
                if (randomTier > 0.25) {
                    tier = "T2";
                }
            } else if (averageLevel >= 30) {
                if (randomTier > 0.25) {
                    tier = "T3";
                }
            } else {
                if (randomTier > 0.25) {
                    tier = "T3";
                } else {
                    tier = "T2";
                }
            }
        }

        // CHOOSE A RANDOM KEY FROM THE GROUP
        Set<String> huntSet = treasureData.get(difficulty + tier);
        if (huntSet == null) {
            return;
        }
        // Picks a uniform position in the set's iteration order and walks to it, since a set has
        // no index access.
        int chosenNumber = random.nextInt(huntSet.size());
        int counter = 0;
        for (String key : huntSet) {
            if (counter == chosenNumber) {
                hunt = loadTreasureHunt(file, key);
                break;
            }
            counter++;
        }

        // SET HUNT
        if (hunt != null) {
            // Setting activeEvent blocks every other event start until it is cleared through
            // setActiveHunt or another caller.
            activeEvent = hunt;

            if (hunt.getDifficulty() == TreasureHunt.TreasureDifficulty.EASY) {
                activeHuntTimer = System.currentTimeMillis() + 600000; // 10 minutes
            } else if (hunt.getDifficulty() == TreasureHunt.TreasureDifficulty.MEDIUM) {
                activeHuntTimer = System.currentTimeMillis() + 900000; // 15 minutes
            } else {
                activeHuntTimer = System.currentTimeMillis() + 1200000; // 20 minutes
            }

            // ADD EVENT PLAYERS
            for (Player player : Bukkit.getServer().getOnlinePlayers()) {
                // Every online player gets a fresh EventPlayer, replacing any entry left from a
                // previous event.
                eventPlayers.put(player.getName(), new EventPlayer());
            }
        }
    }

    /**
     * Starts the named hunt without the random selection; returns true when it started, false when
     * an event is already active or the name is not a section in treasure-hunts.
     */
    public boolean loadTreasureHunt(String huntName) {
        // Don't run if there's an active event
        if (activeEvent != null) {
            return false;
        }

        FileConfiguration file = FileUtil.loadConfigFile("treasure-hunts");

        TreasureHunt hunt = loadTreasureHunt(file, huntName);

        // SET HUNT
        if (hunt != null) {
            activeEvent = hunt;

            if (hunt.getDifficulty() == TreasureHunt.TreasureDifficulty.EASY) {
                activeHuntTimer = System.currentTimeMillis() + 600000; // 10 minutes
            } else if (hunt.getDifficulty() == TreasureHunt.TreasureDifficulty.MEDIUM) {
                activeHuntTimer = System.currentTimeMillis() + 900000; // 15 minutes
            } else {
                activeHuntTimer = System.currentTimeMillis() + 1200000; // 20 minutes
            }

            // ADD EVENT PLAYERS
            for (Player player : Bukkit.getServer().getOnlinePlayers()) {
                eventPlayers.put(player.getName(), new EventPlayer());
            }

            return true;
        }

        return false;
    }

    /**
     * Attempts to retrieve an EventPlayer for the given player name,
     * creating one if none exists yet
     * @param name to fetch
     * @return EventPlayer for the name given
     */
    public EventPlayer getEventPlayer(String name) {
        // Unlike the event start methods this creates an entry on demand, so any name passed here
        // becomes a participant.
        EventPlayer ep = null;
        if (eventPlayers.containsKey(name))
            ep = eventPlayers.get(name);

        if (ep == null) {
            ep = new EventPlayer();
            eventPlayers.put(name, ep);
        }

        return ep;
    }

    /**
     * @return all participants in the active event
     */
    public Map<String, EventPlayer> getEventPlayers() {
        return eventPlayers;
    }

    /**
     * @return the EffectManager which can be used for particle effect classes
     */
    public EffectManager getEffectManager() {
        return effectManager;
    }

    /**
     * Keeps an existing entry and its progress; only unknown names get a new EventPlayer.
     */
    public void addEventPlayer(String name) {
        if (!eventPlayers.containsKey(name)) {
            eventPlayers.put(name, new EventPlayer());
        }
    }

    public void removeEventPlayers() {
        eventPlayers.clear();
    }

    /**
     * Passing null clears activeEvent, which every event start method requires before starting a
     * new one.
     */
    public void setActiveHunt(TreasureHunt activeHunt) {
        activeEvent = activeHunt;
    }

    public void setActiveHuntTimer(long activeHuntTimer) {
        this.activeHuntTimer = activeHuntTimer;
    }

    /**
     * Clears all loaded configuration data
     */
    public void clearData() {
        // Empties the collections filled from configuration files so the loaders can run again
        // without duplicates; player profiles, donors, online clans and parties, the leaderboard
        // and statistics are left as they are.
        quests.clear();
        hiddenNPCs.clear();
        bosses.clear();
        spawners.clear();
        setEffects.clear();
        honorSources = null;
        clanPerks.clear();
        flagGoldAddons.clear();
        flagRpAddons.clear();
        blacklistedBlocks.clear();
        specialBlocks.clear();
        lockedBlocks.clear();
        clanLevelRanges.clear();
        islandUpgrades.clear();
        islandMobs.clear();
        items.clear();
        locks.clear();
        allowedCraftingBlocks.clear();
        playerSummons.clear();
        lootGlowBlocks.clear();
        collisionMap.clear();
    }

    /**
     * @return All the loaded DesolatePlayers
     */
    public Map<UUID, DesolatePlayer> getDesolatePlayers() {
        return desolatePlayers;
    }

    /**
     * @param id Unique id of player to key
     * @param qp DesolatePlayer data to map
     */
    public void addDesolatePlayer(UUID id, DesolatePlayer qp) {
        desolatePlayers.put(id, qp);
    }

    /**
     * @param id Unique id of the player
     */
    public void removeDesolatePlayer(UUID id) {
        desolatePlayers.remove(id);
    }

    /**
     * Convenience overload with the same caching rules as the UUID version.
     */
    public DesolatePlayer getDesolatePlayer(Player player) {
        return getDesolatePlayer(player.getUniqueId());
    }

    public boolean isOnlineClanPlayer(UUID id) {
        // True only for a player who is online, has a cached profile and has a clan name set; an
        // online player whose profile is not cached counts as clanless here.
        if (Bukkit.getServer().getPlayer(id) != null) {
            if (desolatePlayers.containsKey(id) && desolatePlayers.get(id).getClan() != null) {
                return true;
            }
        }
        return false;
    }

    public void addOnlineClan(Clan clan) {
        // Skips clans already present by equals, so calling it twice with the same object adds it
        // once.
        if (!onlineClans.contains(clan)) {
            onlineClans.add(clan);
        }
    }

    public void addToClan(UUID id, String internalName) {
        // Only cached profiles are changed; the new clan name is saved to the player's data at
        // once.
        if (desolatePlayers.containsKey(id)) {
            DesolatePlayer dp = desolatePlayers.get(id);
            dp.setClan(internalName);
            dp.saveData();
        }
    }

    public void removeClanPlayer(UUID id) {
        if (desolatePlayers.containsKey(id)) {
            DesolatePlayer dp = desolatePlayers.get(id);

            // Saves only when a clan was set, so calling this for a clanless player writes
            // nothing.
            if (dp.getClan() != null) {
                dp.setClan(null);
                dp.saveData();
            }
        }
    }

    public Clan getClan(UUID id) {
        // Finds the online clan whose internal name equals the player's stored clan name; null
        // when the player is not an online clan player or the clan is not loaded.
        if (isOnlineClanPlayer(id)) {
            for (Clan clan : onlineClans) {
                if (clan.getInternalName().equals(getOnlineClanPlayerClan(id))) {
                    return clan;
                }
            }
        }
        return null;
    }

    public void loadClan(UUID id) {
        // Reads clans.yml afresh on every call, before checking whether the player has a clan at
        // all.
        FileConfiguration f = new YamlConfiguration();

        try {
            File dataFile = new File(plugin.getDataFolder(), "clans.yml");
            if (dataFile.exists()) {
                f.load(dataFile);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InvalidConfigurationException e) {
            e.printStackTrace();
        }

        // May return an uncached profile when the player has no stored data; in that case getClan
        // is normally null and nothing else happens.
        DesolatePlayer dp = getDesolatePlayer(id);

        if (dp.getClan() != null) {
            String clanName = dp.getClan();
            // When the clan is already loaded it is not loaded again, but a player the clan no
            // longer lists as a member has the clan cleared from their profile.
            for (Clan clan : onlineClans) {
                if (clan.getInternalName().equals(clanName)) {
                    if (!clan.isMember(id)) {
                        removeClanPlayer(id);
                    }
                    return;
                }
            }

            Clan clan = new Clan();
            if (!clan.load(clanName, f, true)) {
                getLogger().severe("Invalid clan for player: " + Bukkit.getServer().getPlayer(id).getName());
                removeClanPlayer(id);
            } else {
                if (clan.isMember(id)) {
                    // The clan is added to onlineClans only when it loads and still lists this
                    // player as a member; otherwise the player's clan field is cleared.
                    onlineClans.add(clan);
                } else {
                    removeClanPlayer(id);
                }
            }
        }
    }

    public void removeClan(Clan clan) {
        // Falls back to a blank Clan when no online clan matches, so the ally removal and list
        // removal below act on that blank object instead of failing.
        Clan foundClan = new Clan();
        for (Clan c : onlineClans) {
            if (c.getInternalName().equals(clan.getInternalName())) {
                foundClan = c;
                break;
            }
        }

        String clanName = clan.getInternalName();
        ClanIsland island = clan.getIsland();

        // REMOVE ALL ALLIES AND ENEMIES
        foundClan.removeAlliesEnemies();

        // Only cached profiles are cleared and their online owners told; profiles of players not
        // in desolatePlayers keep the old clan name.
        for (UUID id : desolatePlayers.keySet()) {
            if (desolatePlayers.get(id).getClan() != null) {
                if (desolatePlayers.get(id).getClan().equals(clanName)) {
                    removeClanPlayer(id);

                    // IF PLAYER IS ONLINE THEN NOTIFY THEM
                    Player player = Bukkit.getServer().getPlayer(id);
                    if (player != null) {
                        player.sendMessage(ChatColor.RED + "Your clan has been disbanded!");
                    }
                }
            }
        }

        if (island != null) {
            // The island world files are deleted through the island of the clan passed in, not of
            // the one found in onlineClans.
            island.deleteWorldFile(clanName);
        }

        onlineClans.remove(foundClan);
        // A negative honor makes updateLeaderboard drop the clan and remove it from
        // leaderboard.yml.
        updateLeaderboard(clanName, -1);

        FileConfiguration f = new YamlConfiguration();

        try {
            File dataFile = new File(getInstance().getDataFolder(), "clans.yml");
            if (dataFile.exists()) {
                f.load(dataFile);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InvalidConfigurationException e) {
            e.printStackTrace();
            // On a parse error the method stops here, so clans.yml is not rewritten and the
            // clan-data file below is not deleted.
            return;
        }

        f.set("clans." + clanName, null);

        try {
            f.save(new File(getInstance().getDataFolder(), "clans.yml"));
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Each clan may also have a clan-data file named after its internal name, removed last.
        File externalFile = new File(getInstance().getDataFolder(), "clan-data" + File.separator + clanName + ".yml");
        if (externalFile.exists()) {
            externalFile.delete();
        }
    }

    /**
     * Compares against the display name ignoring case, unlike getClan, which matches internal
     * names exactly.
     */
    public boolean isOnlineClan(String clanName) {
        for (Clan clan : onlineClans) {
            if (clan.getName().equalsIgnoreCase(clanName)) {
                return true;
            }
        }
        return false;
    }

    public Clan getOnlineClan(String clanName) {
        for (Clan clan : onlineClans) {
            if (clan.getName().equalsIgnoreCase(clanName)) {
                return clan;
            }
        }
        return null;
    }

    /**
     * True only when both players are online clan players and their stored clan names are equal;
     * every other case gives false.
     */
    public boolean sameClan(Player player1, Player player2) {
        UUID id1 = player1.getUniqueId();
        UUID id2 = player2.getUniqueId();

        if (isOnlineClanPlayer(id1) && isOnlineClanPlayer(id2)) {
            String clan1 = getOnlineClanPlayerClan(id1);
            String clan2 = getOnlineClanPlayerClan(id2);
            if (clan1.equals(clan2)) {
                return true;
            }
        } else {
            return false;
        }
        return false;
    }

    /**
     * Matches the name, ignoring case, against each internal clan key and each renamed-name value
     * in clans.yml; a missing or unreadable file gives false.
     */
    public boolean isExistingClan(String clanName) {
        FileConfiguration f = new YamlConfiguration();

        try {
            File dataFile = new File(plugin.getDataFolder(), "clans.yml");
            if (dataFile.exists()) {
                f.load(dataFile);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InvalidConfigurationException e) {
            e.printStackTrace();
        }

        if (f.isConfigurationSection("clans")) {
            for (String key : f.getConfigurationSection("clans").getKeys(false)) {
                if (key.equalsIgnoreCase(clanName)) {
                    return true;
                } else if (f.contains("clans." + key + ".renamed-name")) {
                    String renamedName = f.getString("clans." + key + ".renamed-name");
                    if (renamedName.equalsIgnoreCase(clanName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Always returns a Clan object. If no internal key or renamed name matches, the clan was never
     * loaded; if several keys match, each match loads into the same object and the last one wins.
     */
    public Clan getOfflineClan(String clanName) {
        FileConfiguration f = new YamlConfiguration();

        try {
            File dataFile = new File(plugin.getDataFolder(), "clans.yml");
            if (dataFile.exists()) {
                f.load(dataFile);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InvalidConfigurationException e) {
            e.printStackTrace();
        }

        Clan clan = new Clan();
        if (f.isConfigurationSection("clans")) {
            for (String key : f.getConfigurationSection("clans").getKeys(false)) {
                if (key.equalsIgnoreCase(clanName)) {
                    if (!clan.load(key, f, false)) {
                        getLogger().severe("Invalid clan detected while getting offline clan " + clanName);
                    }
                }

                if (f.contains("clans." + key + ".renamed-name")) {
                    String renamedName = f.getString("clans." + key + ".renamed-name");
                    if (renamedName.equalsIgnoreCase(clanName)) {
                        if (!clan.load(key, f, false)) {
                            getLogger().severe("Invalid clan detected while getting offline clan " + clanName);
                        }
                    }
                }
            }
        }
        return clan;
    }

    public void addPlayerTimer(PlayerTimer timer, String playerName) {
        playerTimers.put(timer, playerName);
    }

    public void removePlayerTimer(PlayerTimer timer) {
        playerTimers.remove(timer);
    }

    public String getTimerPlayer(PlayerTimer timer) {
        return playerTimers.get(timer);
    }

    /**
     * Determines if the clanName exists within a player timer within the key set
     *
     * @param clanName internal String name of the clan
     * @param playerName internal String name of the player
     * @return true if a timer exists for the given clan and player
     */
    public boolean isTimer(String clanName, String playerName) {
        // Both the invite name and the player name are compared ignoring case.
        for (PlayerTimer pt : playerTimers.keySet()) {
            if (pt.getInviteName().equalsIgnoreCase(clanName) && playerTimers.get(pt).equalsIgnoreCase(playerName)) {
                return true;
            }
        }
        return false;
    }

    public PlayerTimer getTimer(String clanName, String playerName) {
        for (PlayerTimer pt : playerTimers.keySet()) {
            if (pt.getInviteName().equalsIgnoreCase(clanName) && playerTimers.get(pt).equalsIgnoreCase(playerName)) {
                return pt;
            }
        }
        return null;
    }

    /**
     * Attempts to return the online player clan based on DesolatePlayer profile.
     * If the player is not an online clan player then it will return an empty string.
     *
     * @param id of player
     * @return clan of player
     */
    public String getOnlineClanPlayerClan(UUID id) {
        // Returns an empty string, never null, for players who are not online clan players.
        String s = "";
        if (isOnlineClanPlayer(id)) {
            s = desolatePlayers.get(id).getClan();
        }
        return s;
    }

    public List<Clan> getOnlineClans() {
        return onlineClans;
    }

    /**
     * Party membership is checked by player name, not UUID, in this and the next two methods.
     */
    public boolean isInParty(Player player) {
        for (Party party : onlineParties) {
            if (party.isMember(player.getName())) {
                return true;
            }
        }
        return false;
    }

    public Party getParty(Player player) {
        for (Party party : onlineParties) {
            if (party.isMember(player.getName())) {
                return party;
            }
        }
        return null;
    }

    public boolean sameParty(Player player1, Player player2) {
        for (Party party : onlineParties) {
            if (party.isMember(player1.getName()) && party.isMember(player2.getName())) {
                return true;
            }
        }
        return false;
    }

    public void addParty(Party party) {
        onlineParties.add(party);
    }

    public void removeParty(String leader) {
        // Removes every party whose leader equals the given name exactly.
        onlineParties.removeIf(party -> party.getLeader().equals(leader));
    }

    public HayesburyDefense getHayesburyDefense() {
        return defense;
    }

    public void loadHayesburyDefense(Party party) {
        // The defense is stored and started only when load accepts the party; otherwise the
        // current defense field is left as it was.
        HayesburyDefense defense = new HayesburyDefense();

        if (defense.load(party)) {
            this.defense = defense;
            this.defense.start();
        }
    }

    public void completeHayesburyDefense(boolean won) {
        // Needs a running defense: it completes it and then clears the field so a new one can be
        // loaded.
        defense.complete(won);
        defense = null;
    }

    /**
     * Each key under sets becomes a SetEffect reading from its own sets.key path; a missing or
     * unreadable file loads nothing.
     */
    public void loadSetEffects() {
        FileConfiguration f = new YamlConfiguration();

        try {
            File dataFile = new File(plugin.getDataFolder(), "set-effects.yml");
            if (dataFile.exists()) {
                f.load(dataFile);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InvalidConfigurationException e) {
            e.printStackTrace();
        }

        if (f.isConfigurationSection("sets")) {
            for (String key : f.getConfigurationSection("sets").getKeys(false)) {
                SetEffect effect = new SetEffect();
                effect.load(f, "sets." + key);
                setEffects.add(effect);
            }
        }
    }

    public List<SetEffect> getSetEffects() {
        return setEffects;
    }

    /**
     * Reads every part of clan-config.yml, each section optional. Values are appended to the
     * existing collections, so clearData is needed before a reload; honorSources stays null when
     * honor-sources is missing.
     */
    public void loadClanConfig() {
        FileConfiguration f = new YamlConfiguration();

        try {
            File dataFile = new File(plugin.getDataFolder(), "clan-config.yml");
            if (dataFile.exists()) {
                f.load(dataFile);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InvalidConfigurationException e) {
            e.printStackTrace();
        }

        // HONOR SOURCES
        if (f.isConfigurationSection("honor-sources")) {
            honorSources = new HonorSources();
            honorSources.load(f);
        }

        // LEVEL RANGES FOR HONOR
        if (f.getStringList("level-ranges") != null) {
            for (String range : f.getStringList("level-ranges")) {
                // Level ranges are stored as strings and parsed to integers; a non-numeric entry
                // throws and stops the rest of the load.
                clanLevelRanges.add(Integer.parseInt(range));
            }
        }

        // BLACKLISTED BLOCKS
        if (f.getStringList("blacklisted-blocks") != null) {
            for (String block : f.getStringList("blacklisted-blocks")) {
                blacklistedBlocks.add(block);
            }
        }

        // MOVEMENT SPELLS
        if (f.getStringList("movement-spells") != null) {
            for (String spellName : f.getStringList("movement-spells")) {
                movementSpells.add(spellName);
            }
        }

        // ALLOWED CRAFTING ITEMS
        if (f.getStringList("allowed-crafting-items") != null) {
            for (String itemName : f.getStringList("allowed-crafting-items")) {
                allowedCraftingBlocks.add(itemName);
            }
        }

        // PERKS
        if (f.isConfigurationSection("perks")) {
            for (String key : f.getConfigurationSection("perks").getKeys(false)) {
                ClanPerk perk = new ClanPerk();
                perk.load(f, "perks." + key);
                clanPerks.add(perk);
            }
        }

        // ISLAND MOBS
        if (f.isConfigurationSection("island-mobs")) {
            for (String key : f.getConfigurationSection("island-mobs").getKeys(false)) {
                // Island mobs receive a path ending in a dot, while perks and flag addons receive
                // one without it; each constructor builds its own subpaths from that.
                IslandMob mob = new IslandMob(f, "island-mobs." + key + ".", key);
                islandMobs.add(mob);
            }
        }

        // GOLD FLAG ADD ONS
        if (f.isConfigurationSection("flag-addons.gold")) {
            for (String key : f.getConfigurationSection("flag-addons.gold").getKeys(false)) {
                FlagAddon addon = new FlagAddon(f, "flag-addons.gold." + key, key);
                flagGoldAddons.add(addon);
            }
        }

        // RP FLAG ADD ONS
        if (f.isConfigurationSection("flag-addons.rp")) {
            for (String key : f.getConfigurationSection("flag-addons.rp").getKeys(false)) {
                FlagAddon addon = new FlagAddon(f, "flag-addons.rp." + key, key);
                flagRpAddons.add(addon);
            }
        }

        // SPECIAL BLOCKS
        if (f.isConfigurationSection("special-blocks")) {
            for (String key : f.getConfigurationSection("special-blocks").getKeys(false)) {
                // The key must be an exact Material constant name or Material.valueOf throws.
                specialBlocks.put(Material.valueOf(key), f.getString("special-blocks." + key));
            }
        }

        // LOCKED BLOCKS
        if (f.isConfigurationSection("locked-blocks")) {
            for (String key : f.getConfigurationSection("locked-blocks").getKeys(false)) {
                lockedBlocks.put(key, f.getString("locked-blocks." + key));
            }
        }

        // ISLAND UPGRADES
        if (f.isConfigurationSection("island-upgrades")) {
            for (String key : f.getConfigurationSection("island-upgrades").getKeys(false)) {
                // Upgrade keys must parse as integers; getIslandUpgradeCost looks them up by that
                // number.
                islandUpgrades.put(Integer.parseInt(key), new ShopCost(f, "island-upgrades." + key + "."));
            }
        }

        // ISLAND SHOP HANDLER
        if (f.isConfigurationSection("island-shop")) {
            islandShopHandler = new IslandShopHandler(f, "island-shop.");
        }
    }

    public HonorSources getHonorSources() {
        return honorSources;
    }

    /**
     * Update the leaderboard and update it's current status
     *
     * @param clanName to use
     * @param honor new honor of the clan, a negative value removes the clan
     */
    public void updateLeaderboard(String clanName, int honor) {
        // Keeps at most five clans when new ones arrive. An existing clan gets its new honor, or
        // is removed when the honor is negative. For a new clan on a full board, the first entry
        // met in iteration order with lower honor is replaced; e.g. with honors 50, 80, 120, 200
        // and 300 a newcomer with 100 replaces either 50 or 80. A newcomer below all five changes
        // nothing.
        if (clanLeaderboard.containsKey(clanName)) {
            if (honor >= 0) {
                clanLeaderboard.put(clanName, honor);
                saveLeaderboard();
            } else {
                clanLeaderboard.remove(clanName);
                saveLeaderboard(clanName);
            }
        } else if (clanLeaderboard.size() >= 5) {
            if (honor >= 0) {
                for (String key : clanLeaderboard.keySet()) {
                    if (clanLeaderboard.get(key) < honor && !key.equals(clanName)) {
                        clanLeaderboard.remove(key);
                        clanLeaderboard.put(clanName, honor);
                        saveLeaderboard(key);
                        // Stopping right after the removal ends the loop before the changed map is
                        // iterated again.
                        break;
                    }
                }
            }
        } else {
            if (honor >= 0) {
                clanLeaderboard.put(clanName, honor);
                saveLeaderboard();
            }
        }
    }

    /**
     * Loads the current file, deletes the given clan's entry unless the name is empty, and writes
     * every current entry; clans present only in the file are kept.
     */
    public void saveLeaderboard(String pathToRemove) {
        FileConfiguration f = new YamlConfiguration();

        try {
            File dataFile = new File(getInstance().getDataFolder(), "leaderboard.yml");
            if (dataFile.exists()) {
                f.load(dataFile);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InvalidConfigurationException e) {
            e.printStackTrace();
        }

        String filePath = "clans.";
        if (f.contains(filePath + pathToRemove) && !pathToRemove.equals("")) {
            f.set(filePath + pathToRemove, null);
        }

        for (String clanName : clanLeaderboard.keySet()) {
            f.set(filePath + clanName, clanLeaderboard.get(clanName));
        }

        try {
            f.save(new File(getInstance().getDataFolder(), "leaderboard.yml"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Like the other overload but removes nothing from the file; it sorts the map by value first,
     * so entries are written in that order.
     */
    public void saveLeaderboard() {
        FileConfiguration f = new YamlConfiguration();

        try {
            File dataFile = new File(getInstance().getDataFolder(), "leaderboard.yml");
            if (dataFile.exists()) {
                f.load(dataFile);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InvalidConfigurationException e) {
            e.printStackTrace();
        }

        String filePath = "clans.";

        if (!clanLeaderboard.isEmpty()) {
            // Replaces the field with the sorted map returned by MiscUtil.sortByValue; callers
            // holding the old map from getLeaderboard keep the unsorted one.
            clanLeaderboard = MiscUtil.sortByValue(clanLeaderboard);
        }
        for (String clanName : clanLeaderboard.keySet()) {
            f.set(filePath + clanName, clanLeaderboard.get(clanName));
        }

        try {
            f.save(new File(getInstance().getDataFolder(), "leaderboard.yml"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads every clan in the file with no limit of five; the limit applies only to new clans
     * added through updateLeaderboard.
     */
    public void loadLeaderboard() {
        FileConfiguration f = new YamlConfiguration();

        try {
            File dataFile = new File(plugin.getDataFolder(), "leaderboard.yml");
            if (dataFile.exists()) {
                f.load(dataFile);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InvalidConfigurationException e) {
            e.printStackTrace();
        }

        if (f.isConfigurationSection("clans")) {
            for (String key : f.getConfigurationSection("clans").getKeys(false)) {
                clanLeaderboard.put(key, f.getInt("clans." + key));
            }
        }
    }

    public HashMap<String, Integer> getLeaderboard() {
        return clanLeaderboard;
    }

    public Duel getDuel() {
        return duel;
    }

    public void setDuel(Duel duel) {
        this.duel = duel;
    }

    public ClanPerk getPerk(String perkName) {
        for (ClanPerk perk : clanPerks) {
            // Matches either the raw display string or its form with & codes translated into
            // colors, so both item names and config text find the perk.
            if (perk.getDisplay().equals(perkName) || ChatColor.translateAlternateColorCodes('&', perk.getDisplay()).equals(perkName)) {
                return perk;
            }
        }
        return null;
    }

    public ClanPerkLevel getPerkLevel(String perkName, int level) {
        for (ClanPerk perk : clanPerks) {
            if (perk.getDisplay().equals(perkName)
                    || ChatColor.translateAlternateColorCodes('&', perk.getDisplay()).equals(perkName)) {
                // Uses the same display match as getPerk and then asks the perk for the level;
                // null when no perk matches.
                return perk.getLevel(level);
            }
        }
        return null;
    }

    public List<ClanPerk> getPerks() {
        return clanPerks;
    }

    public List<FlagAddon> getFlagGoldAddons() {
        return flagGoldAddons;
    }

    public List<FlagAddon> getFlagRpAddons() {
        return flagRpAddons;
    }

    public FlagAddon getGoldFlag(Clan clan, String display) {
        for (FlagAddon addon : flagGoldAddons) {
            // Both sides are compared without color codes, so coloring differences in the display
            // string do not matter.
            if (addon.getDisplayNoColor().equals(ChatColor.stripColor(display))) {
                return addon;
            }
        }
        return null;
    }

    public FlagAddon getRpFlag(Player player, String display) {
        for (FlagAddon addon : flagRpAddons) {
            if (addon.getDisplayNoColor().equals(ChatColor.stripColor(display))) {
                return addon;
            }
        }
        return null;
    }

    public void addDeathHandler(DeathHandler handler) {
        deathHandlers.add(handler);
    }

    public List<DeathHandler> getDeathHandlers() {
        return deathHandlers;
    }

    /**
     * Returns 0, 1, 2 and so on for successive calls since enable, whatever name is passed.
     */
    public int retrieveIslandNumber(String clanName) {
        return islandNumber++;
    }

    /**
     * Seconds left until the planned restart, e.g. 90 when it is 90,000 ms away; it turns negative
     * once that time has passed and stays -1 while none is set.
     */
    public long getTimeToRestart() {
        if (restartTime == -1) {
            return -1;
        } else {
            return (restartTime - System.currentTimeMillis()) / 1000;
        }
    }

    public void updateRestartTime() {
        // Plans the restart 1,800,000 ms, thirty minutes, from now.
        restartTime = System.currentTimeMillis() + 1800000;
    }

    /**
     * Each success moves the next save time on by thirty minutes from the old target, not from
     * now, so after a long gap several calls in a row can return true until it catches up.
     */
    public boolean canWorldSave() {
        if (worldSaveTime <= System.currentTimeMillis()) {
            worldSaveTime += 1800000;
            return true;
        }
        return false;
    }

    /*
     * Deletes Unnecessary Island Worlds on server startup
     */
    public void deleteExtraWorlds() {
        // Scans the server world container for folders whose name contains island, recovers those
        // the island save map links to an existing clan, and deletes every such folder.
        File pathFile = new File(Bukkit.getServer().getWorldContainer().getAbsolutePath());
        File[] files = pathFile.listFiles();
        FileConfiguration saveFile = FileUtil.loadConfigFile("saves/island-saves");

        if (files != null) {
            for (File file : files) {
                String fileName = file.getName();
                if (fileName != null && fileName.contains("island")) {
                    if (file.isDirectory()) {
                        try {
                            // The save map links a world folder name to a clan internal name, as
                            // written by saveActiveIslandsFile.
                            String clanName = saveFile.getString(fileName);
                            if (clanName != null) {
                                // IF CLAN IS VALID THEN RECOVER THE ISLAND
                                if (isExistingClan(clanName)) {
                                    String dataPath = getInstance().getDataFolder().getAbsolutePath() + "/islands/clan/"
                                            + clanName;

                                    try {
                                        // Recovered worlds are copied into islands/clan/<clan
                                        // name> inside the data folder; a failed copy is only
                                        // printed.
                                        FileUtils.copyDirectory(file, new File(dataPath));
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    Bukkit.getLogger().info("Recovered Island: " + clanName);
                                }
                            }
                            // Runs for every matching folder, whether it was recovered, unknown or
                            // its copy failed.
                            FileUtils.deleteDirectory(file);
                            Bukkit.getLogger().info("Deleted Island: " + file.getName());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Each blacklist entry is parsed through ItemManager.readItemStack on every call. Type and
     * durability must both match; an entry without a display name then matches any item, and one
     * with a name matches only items whose name is equal once colors are stripped.
     */
    public boolean isBlacklistedBlock(ItemStack item) {
        if (item != null && item.getType() != null) {
            for (String block : blacklistedBlocks) {
                ItemStack blockItem = ItemManager.readItemStack(block);
                if (blockItem.getType().equals(item.getType()) && blockItem.getDurability() == item.getDurability()) {
                    ItemMeta blockMeta = blockItem.getItemMeta();
                    if (blockMeta == null || !blockMeta.hasDisplayName()) {
                        return true;
                    } else {
                        ItemMeta itemMeta = item.getItemMeta();
                        if (itemMeta != null && itemMeta.hasDisplayName()) {
                            if (ChatColor.stripColor(itemMeta.getDisplayName())
                                    .equals(ChatColor.stripColor(blockMeta.getDisplayName()))) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    public boolean isMovementSpell(String spellName) {
        return movementSpells.contains(spellName);
    }

    /**
     * Only worlds loaded on the server are checked; the island of an online clan must report this
     * name as its current world.
     */
    public ClanIsland getClanIsland(String worldName) {
        if (Bukkit.getWorld(worldName) != null) {
            for (Clan clan : onlineClans) {
                ClanIsland island = clan.getIsland();
                if (island != null) {
                    if (worldName.equals(island.getCurrentWorld())) {
                        return island;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Level is one more than the number of thresholds at or below the honor, in list order. With
     * ranges 100, 300, 600 and honor 350 the count passes 100 and 300, stops at 600, and gives
     * level 3.
     */
    public int honorToLevel(int honor) {
        int counter = 1;
        for (int range : clanLevelRanges) {
            if (range > honor) {
                break;
            }
            counter++;
        }
        return counter;
    }

    /**
     * Returns the first threshold above the honor, e.g. 600 for 350 with ranges 100, 300, 600, and
     * 0 once the honor reaches the last threshold.
     */
    public int getNextLevelHonor(int honor) {
        for (int range : clanLevelRanges) {
            if (range > honor) {
                return range;
            }
        }
        return 0;
    }

    /**
     * Each top-level key becomes one ShopItem built from the key followed by a dot, so items are
     * looked up by that key in getItem.
     */
    public void loadItems() {
        FileConfiguration f = FileUtil.loadConfigFile("items");
        if (f != null) {
            for (String key : f.getKeys(false)) {
                ShopItem item = new ShopItem(f, key + ".");
                items.put(key, item);
            }
        }
    }

    /**
     * Each top-level key of shop-locks becomes one ShopLock, which isLockedBlock looks up by the
     * value stored in lockedBlocks.
     */
    public void loadLocks() {
        FileConfiguration f = FileUtil.loadConfigFile("shop-locks");
        if (f != null) {
            for (String key : f.getKeys(false)) {
                ShopLock lock = new ShopLock(f, key + ".", key);
                locks.put(key, lock);
            }
        }
    }

    public ShopItem getItem(String name) {
        if (items.containsKey(name)) {
            return items.get(name);
        }
        return null;
    }

    public String getSpecialBlock(Material mat) {
        if (specialBlocks.containsKey(mat)) {
            return specialBlocks.get(mat);
        }
        return null;
    }

    public ShopCost getIslandUpgradeCost(int amount) {
        if (islandUpgrades.containsKey(amount)) {
            return islandUpgrades.get(amount);
        }
        return null;
    }

    public IslandShopHandler getShopHandler() {
        return islandShopHandler;
    }

    public ShopLock getShopLock(String lock) {
        if (locks.containsKey(lock)) {
            return locks.get(lock);
        }
        return null;
    }

    /**
     * Checks the material alone and the material with its data value. Appending an empty string
     * leaves matString unchanged, so a plain material key wins when both exist.
     */
    public boolean isLockedBlock(Player player, Material mat, byte data) {
        String matString = mat.toString();
        if (lockedBlocks.containsKey(matString + ":" + data) || lockedBlocks.containsKey(matString)) {
            String lock = lockedBlocks.containsKey(matString + "")
                    ? lockedBlocks.get(matString) : lockedBlocks.get(matString + ":" + data);

            ShopLock shopLock = getShopLock(lock);

            if (shopLock != null) {
                // A named shop lock decides for itself whether the player is still locked out.
                return shopLock.isLocked(player);
            } else {
                // a lock that is not a shop lock is a required clan level
                try {
                    // Otherwise the value is read as a required clan level, e.g. STONE:3 mapped to
                    // 5 locks the block while the player's clan level is below 5; a value that is
                    // neither a lock nor a number never locks.
                    int level = Integer.parseInt(lock);
                    return ClanUtil.getClanLevel(player) < level;
                } catch (Exception ex) {
                    return false;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Tests substrings, so any material whose name contains one of these words passes; other
     * materials need their exact name in allowed-crafting-items.
     */
    public boolean canCraft(String materialName) {
        // buttons, slabs, stairs, fences and doors can always be crafted
        if (materialName.contains("BUTTON") || materialName.contains("SLAB") || materialName.contains("STAIRS") || materialName.contains("FENCE") || materialName.contains("STEP") || materialName.contains("DOOR")) {
            return true;
        }
        return allowedCraftingBlocks.contains(materialName);
    }

    public String getPlayerSummon(String mobName) {
        if (playerSummons.containsKey(mobName)) {
            return playerSummons.get(mobName);
        }
        return null;
    }

    public long getMinuteTimer() {
        return minuteTimer;
    }

    public void updateMinuteTimer() {
        // Sets the timer 300,000 ms, five minutes, ahead of now.
        minuteTimer = System.currentTimeMillis() + 300000;
    }

    public void updateClanMinutes() {
        // Adds to every clan currently in onlineClans; clans not loaded get nothing.
        for (Clan clan : onlineClans) {
            clan.addMinutes();
        }
    }

    public List<IslandMob> getIslandMobs() {
        return islandMobs;
    }

    /**
     * Moves every player in a world whose name contains island to a fixed spot in the world named
     * world and closes open inventories whose title contains Bank, then saves the island worlds.
     */
    public void kickOutOfIslands() {
        for (Player player : Bukkit.getServer().getOnlinePlayers()) {
            if (player.getWorld().getName().contains("island")) {
                Location location = new Location(Bukkit.getWorld("world"), -790, 37, 197, -15.1f, 9);
                player.teleport(location);
                player.sendMessage(ChatColor.RED + "You have been kicked out of the island due to an upcoming restart.");
            } else {
                if (player.getOpenInventory() != null) {
                    if (ChatColor.stripColor(player.getOpenInventory().getTitle()).contains("Bank")) {
                        player.closeInventory();
                        player.sendMessage(ChatColor.RED + "Your bank has been closed due to an upcoming restart.");
                    }
                }
            }
        }

        // The save is deferred by five ticks so it runs after the teleports above have been
        // handled.
        getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
            @Override
            public void run() {
                saveClanIslands(true);
            }
        }, 5L);
    }

    public Bot getDiscordBot() {
        return bot;
    }

    public void loadLootGlowBlocks() {
        // Runs one tick after scheduling; block keys are added to the chunk sets without clearing
        // them first.
        getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
            @Override
            public void run() {
                List<Block> blocks = PhatLootsAPI.getAllPhatLootChestBlocks();
                for (Block block : blocks) {
                    Chunk chunk = block.getChunk();
                    String chunkString = MiscUtil.getChunkString(chunk);
                    String blockString = MiscUtil.getBlockString(block);

                    if (lootGlowBlocks.containsKey(chunkString)) {
                        lootGlowBlocks.get(chunkString).add(blockString);
                    } else {
                        Set<String> lootSet = new HashSet<>();
                        lootSet.add(blockString);
                        lootGlowBlocks.put(chunkString, lootSet);
                    }
                }
            }
        }, 1L);
    }

    /**
     * Looks at the 3 by 3 chunks around the location and returns the indexed loot blocks in those
     * chunks that are currently loaded.
     */
    public List<Block> getPhatLootsBlocks(Location loc) {
        List<Chunk> chunks = getNearbyChunks(loc);
        List<Block> blocks = new LinkedList<>();

        for (Chunk chunk : chunks) {
            String chunkString = MiscUtil.getChunkString(chunk);
            if (lootGlowBlocks.containsKey(chunkString) && chunk.isLoaded()) {
                Set<String> blockStrings = lootGlowBlocks.get(chunkString);
                for (String blockString : blockStrings) {
                    String[] split = blockString.split(",");
                    // Block keys are split on commas into x, y and z integers and resolved in the
                    // chunk's own world.
                    blocks.add(chunk.getWorld().getBlockAt(Integer.parseInt(split[0]), Integer.parseInt(split[1]), Integer.parseInt(split[2])));
                }
            }
        }
        return blocks;
    }

    /**
     * Returns the nine chunks formed by offsets of -1, 0 and 1 on both axes around the chunk
     * holding the location, including that chunk.
     */
    private static List<Chunk> getNearbyChunks(Location loc) {
        int[] offset = {-1, 0, 1};

        World world = loc.getWorld();
        int baseX = loc.getChunk().getX();
        int baseZ = loc.getChunk().getZ();
        List<Chunk> chunks = new LinkedList<>();
        for (int x : offset) {
            for (int z : offset) {
                Chunk chunk = world.getChunkAt(baseX + x, baseZ + z);

                chunks.add(chunk);
            }
        }
        return chunks;
    }

    public Essentials getEssentialsPlugin() {
        // Looked up once and then cached; the lookup result is cast to Essentials without checks.
        if (essentialsPlugin == null) {
            essentialsPlugin = (Essentials) Bukkit.getServer().getPluginManager().getPlugin("Essentials");
        }
        return essentialsPlugin;
    }

    /**
     * Every top-level key of the statistics file must be a section of integer values; each becomes
     * one inner map.
     */
    public void loadStatistics() {
        FileConfiguration file = FileUtil.loadConfigFile("statistics");
        for (String key : file.getKeys(false)) {
            Map<String, Integer> stats = new HashMap<>();
            for (String key2 : file.getConfigurationSection(key).getKeys(false)) {
                stats.put(key2, file.getInt(key + "." + key2));
            }
            statistics.put(key, stats);
        }
    }

    public void saveStatistics() {
        FileConfiguration f = new YamlConfiguration();

        // Builds the file from scratch, so it holds exactly the statistics in memory now.
        for (String statType : statistics.keySet()) {
            Map<String, Integer> stats = statistics.get(statType);
            for (String subStat : stats.keySet()) {
                f.set(statType + "." + subStat, stats.get(subStat));
            }
        }

        try {
            f.save(new File(plugin.getDataFolder(), "statistics.yml"));
        } catch (IOException e) {
            e.printStackTrace();
            // On a failed write the full map goes to the log so the numbers can still be read from
            // there.
            Bukkit.getServer().getLogger().severe("LOST STATISTIC DATA: " + statistics.toString());
        }
    }

    /**
     * Adds amount to the existing total, creating the type or entry with amount when missing; a
     * negative amount lowers the total.
     */
    public void updateStatistic(String key, String name, int amount) {
        if (statistics.containsKey(key)) {
            Map<String, Integer> stats = statistics.get(key);
            if (stats.containsKey(name)) {
                stats.put(name, amount + stats.get(name));
            } else {
                stats.put(name, amount);
            }
        } else {
            Map<String, Integer> stats = new HashMap<>();
            stats.put(name, amount);
            statistics.put(key, stats);
        }
    }

    /**
     * Returns 0 for an unknown type or entry instead of failing.
     */
    public int getStatistic(String key, String name) {
        if (statistics.containsKey(key)) {
            if (statistics.get(key).containsKey(name)) {
                return statistics.get(key).get(name);
            }
        }
        return 0;
    }

    /**
     * Share of one entry within all entries of its type, e.g. entries of 3 and 1 give 0.75 for the
     * first; an unknown type or entry gives 0.
     */
    public double getPercentStatistic(String key, String name) {
        if (statistics.containsKey(key)) {
            if (statistics.get(key).containsKey(name)) {
                Map<String, Integer> stats = statistics.get(key);
                int total = 0;
                for (String subStat : stats.keySet()) {
                    total += stats.get(subStat);
                }
                return (float) (stats.get(name)) / total;
            }
        }
        return 0;
    }

    /**
     * Starts a random trivia question picked uniformly by its position among the top-level keys,
     * doing nothing while another event is active.
     */
    public void loadTrivia() {
        if (activeEvent != null) {
            return;
        }

        FileConfiguration file = FileUtil.loadConfigFile("trivia");
        Trivia trivia = null;
        int chosenKey = random.nextInt(file.getKeys(false).size());

        int count = 0;
        for (String key : file.getKeys(false)) {
            if (count == chosenKey) {
                trivia = new Trivia(file.getConfigurationSection(key));
                break;
            }
            count++;
        }

        if (trivia != null) {
            activeEvent = trivia;

            // ADD EVENT PLAYERS
            for (Player player : Bukkit.getServer().getOnlinePlayers()) {
                eventPlayers.put(player.getName(), new EventPlayer());
            }

            // SEND TRIVIA MESSAGE
            trivia.sendTriviaMessage();
        } else {
            getLogger().severe("Unable to load Trivia event!");
        }
    }

    /**
     * Starts the named trivia question and returns true, or returns false when an event is already
     * active or the name is not a section of the trivia file.
     */
    public boolean loadTrivia(String type) {
        if (activeEvent != null) {
            return false;
        }

        FileConfiguration file = FileUtil.loadConfigFile("trivia");
        if (file.isConfigurationSection(type)) {
            activeEvent = new Trivia(file.getConfigurationSection(type));

            // ADD EVENT PLAYERS
            for (Player player : Bukkit.getServer().getOnlinePlayers()) {
                eventPlayers.put(player.getName(), new EventPlayer());
            }

            // SEND TRIVIA MESSAGE
            ((Trivia)activeEvent).sendTriviaMessage();
            return true;
        }
        return false;
    }

    public ActiveEvent getActiveEvent() {
        return activeEvent;
    }

    public Random getRandom() {
        return random;
    }

    public void loadCollisions() {
        // Each top-level key becomes one collision entry built from the key followed by a dot.
        FileConfiguration f = FileUtil.loadConfigFile("collisions");
        if (f != null) {
            for (String key : f.getKeys(false)) {
                ProjectileCollision collision = new ProjectileCollision(f, key + ".");
                collisionMap.put(key, collision);
            }
        }
    }

    public Map<String, ProjectileCollision> getCollisionMap() {
        return collisionMap;
    }

    public void saveActiveIslandsFile() {
        // Builds the file from scratch, so only islands whose world is loaded right now are
        // recorded, each under its world name with the clan internal name as the value.
        FileConfiguration file = new YamlConfiguration();

        for (Clan clan : plugin.getOnlineClans()) {
            if (clan.getIsland() != null) {
                ClanIsland island = clan.getIsland();
                if (island.isWorldLoaded()) {
                    file.set(island.getCurrentWorld(), clan.getInternalName());
                }
            }
        }

        try {
            file.save(new File(plugin.getDataFolder(), "saves/island-saves.yml"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
