/*
 * Plays scripted sessions against one clan, Foo, whose island is the world island0, and checks the
 * island menu, travel, access, settings, shop, upgrade, protection rules, timed saving and restart
 * handling. Most tests start from fooWithIsland, which founds the clan, raises its honor and
 * creates the island; bobVisits adds a second player on the island. Assertions combine output
 * lines from run with direct reads of worlds, Citizens NPCs, clan objects and the YAML and text
 * files under plugins/DesolatePlugin. Some listeners are tested without a player action by firing
 * events straight through the plugin manager with call.
 */
package com.norvitor.desolateplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import com.norvitor.desolateplugin.clan.Clan;

import net.citizensnpcs.api.CitizensAPI;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockFromToEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BannerMeta;
import org.junit.jupiter.api.Test;

import standin.Host;

/** Clan islands: the menu, travel, settings, shop, upgrades, protection, saving and restarts. */
class ClanIslandTest extends ConsoleTest {

    /** Alice founds Foo, which the honor raises to level 3, and creates its island at the Clan Master. */
    private void fooWithIsland() {
        // Without the honor step island creation fails with the Level 2 message, as
        // createTravelAndLeaveTheIsland shows.
        run("join Alice", "tick 10", "close Alice", "give Alice GOLD_NUGGET 1 &6Golden Chunk", "Alice: /clan create Foo", "tick 5",
                "console: clan honor Foo 500");
        // Slot 0 of the islands menu creates the island while none exists; later calls with slot 0
        // travel to it instead.
        assertSaw(islandsMenu("Alice", 0), "Successfully created your Clan Island!");
    }

    /** The Clan Master's "[Clan Islands]" option, then a click in the Clan Islands menu. */
    private List<String> islandsMenu(String name, int slot) {
        // The tick steps let scheduled work run between clicks, and the final 25 ticks let
        // creation or travel finish before the returned output is checked.
        return run("npc " + name + " 590", "tick 2", "click " + name + " 0", "tick 2", "click " + name + " " + slot, "tick 25");
    }

    /** Alice opens the island settings and clicks the slots (1 access, 2 movement, 3 border, 4 PvP, 5 upgrade in the island). */
    private List<String> settings(int... slots) {
        // Slot 1 of the islands menu opens the settings of Alice's own clan island.
        List<String> out = islandsMenu("Alice", 1);
        for (int slot : slots) {
            // Each click's output is appended, so callers can assert on the text every toggle
            // produced.
            out.addAll(run("click Alice " + slot, "tick 2"));
        }
        return out;
    }

    /** Foo's island with Alice on it, and Bob, let in by the access setting, visiting. */
    private void bobVisits() {
        fooWithIsland();
        run("join Bob", "tick 10", "close Bob");
        // One click on access gives "Allies Only" (see anotherClansIslandOpensByItsAccessSetting);
        // Bob is no ally of Foo, so the state after the second click is the one that admits him.
        settings(1, 1);
        // Alice travels onto the island before Bob is shown it.
        islandsMenu("Alice", 0);
        islandsMenu("Bob", 0);
        // Bob's islands menu lists Foo's island at slot 1, as the access test shows.
        run("click Bob 1");
    }

    private World island() {
        // Null until the island exists, as the first test checks before creation.
        return plugin.getServer().getWorld("island0");
    }

    private Clan foo() {
        return plugin.getOnlineClan("Foo");
    }

    private File data(String path) {
        // dir is the test server's root folder.
        return new File(dir.toFile(), "plugins/DesolatePlugin/" + path);
    }

    private boolean call(Event event) {
        // Listeners run synchronously here, so the cancel flag can be read right after; every
        // event passed in is Cancellable, which the cast relies on.
        plugin.getServer().getPluginManager().callEvent(event);
        return ((Cancellable) event).isCancelled();
    }

    @Test
    void createTravelAndLeaveTheIsland() {
        run("join Alice", "tick 10", "close Alice", "give Alice GOLD_NUGGET 1 &6Golden Chunk", "Alice: /clan create Foo", "tick 5");
        assertSaw(islandsMenu("Alice", 0), "Your clan must be at least Level 2 to create an island.");
        // The refused creation must not leave an island world behind.
        assertNull(island());
        run("console: clan honor Foo 500");
        assertSaw(islandsMenu("Alice", 0), "Successfully created your Clan Island!");
        // Grass at y 59 is the island floor under the spawn point.
        assertEquals(Material.GRASS, island().getBlockAt(0, 59, 0).getType());

        List<String> out = islandsMenu("Alice", 0);
        assertSaw(out, "Travel to your Clan Island");
        assertSaw(out, "Welcome to your Clan Island, adventurer!");
        assertEquals("island0", player("Alice").getWorld().getName());
        // Island deaths keep inventories through this game rule.
        assertEquals("true", island().getGameRuleValue("keepInventory"));
        // The Clan Master on the ship came with its chunk, and goes with it
        assertTrue(CitizensAPI.getNPCRegistry().getById(0).isSpawned());
        // The NPC with id 0 is the Clan Master carried by the ship.
        assertSaw(run("npc Alice 0", "tick 2"), "[Clan Islands] Access Clan Islands");
        // Unloading chunk (1, -4) unregisters the NPC; the getChunkAt call loads the chunk again,
        // and the NPC must come back under its name.
        island().getChunkAt(1, -4).unload(true, true);
        assertNull(CitizensAPI.getNPCRegistry().getById(0));
        island().getChunkAt(1, -4);
        assertEquals("Clan Master", CitizensAPI.getNPCRegistry().getById(0).getName());

        // Inside an island, /clan island opens a menu whose slot 0 leaves it.
        out = run("Alice: /clan island", "tick 2", "click Alice 0");
        assertSaw(out, "Leave your Clan Island");
        assertSaw(out, "We've finally arrived at Kingsview.");
        assertEquals("world", player("Alice").getWorld().getName());
        // Outside an island the command is refused.
        assertSaw(run("Alice: /clan island"), "You must be in a Clan Island to use this command.");
    }

    @Test
    void anotherClansIslandOpensByItsAccessSetting() {
        fooWithIsland();
        run("join Bob", "tick 10", "close Bob", "give Bob GOLD_NUGGET 1 &6Golden Chunk", "Bob: /clan create Bar", "tick 5");
        List<String> out = islandsMenu("Bob", 1);
        assertSaw(out, "Clan Islands | Travel");
        // Bar is no ally of Foo and Foo's access is still the default, so Foo's island is not
        // listed.
        assertNotSaw(out, "\"Foo\"");

        run("close Bob", "Alice: /clan ally Bar", "Bob: /clan ally Foo");
        // An alliance alone is not enough while the access setting still has its default.
        assertNotSaw(islandsMenu("Bob", 1), "\"Foo\"");
        // One click on the access slot switches it to "Allies Only".
        assertSaw(settings(1), "Access: Allies Only");
        out = islandsMenu("Bob", 1);
        assertSaw(out, "slot 1: 1 x BANNER \"Foo\"");
        assertSaw(run("click Bob 1"), "Welcome to the Foo island!");
        assertEquals("island0", player("Bob").getWorld().getName());
        // The setting is persisted as ALLY under island.access in Foo's clan file.
        assertEquals("ALLY", YamlConfiguration.loadConfiguration(data("clan-data/Foo.yml")).getString("island.access"));
    }

    @Test
    void settingsSwitchPvpMovementAndBorder() {
        bobVisits();
        // By default PvP is off and movement abilities are allowed.
        assertSaw(run("attack Bob Alice"), "PvP is disabled in this Clan Island.");
        assertSaw(run("cast Alice islandleap"), "You leap forward.");

        // Slots 4, 2 and 3 toggle PvP, movement abilities and the border display, in that order.
        List<String> out = settings(4, 2, 3);
        assertSaw(out, "PvP: Enabled");
        assertSaw(out, "Movement Abilities: Disabled");
        assertSaw(out, "Border Display: Disabled");
        assertNotSaw(run("attack Bob Alice"), "PvP is disabled");
        out = run("cast Alice islandleap");
        assertSaw(out, "Movement abilities are disabled in this Clan Island.");
        assertNotSaw(out, "You leap forward.");
        // The border runs one block outside the 20x20 area, one below y 60
        assertEquals(Material.GRASS, island().getBlockAt(11, 59, -11).getType());
        // A second click on the border slot turns the display back on, laying wool on the ring.
        run("click Alice 3", "tick 2");
        // Two opposite corners of the ring and one point on its edge.
        for (Block b : new Block[] {island().getBlockAt(11, 59, -11), island().getBlockAt(-10, 59, 10), island().getBlockAt(0, 59, -11)}) {
            assertEquals(Material.WOOL, b.getType());
            assertEquals(13, b.getData());
        }
        // The wool is laid only on the ring; a block just inside it stays air.
        assertEquals(Material.AIR, island().getBlockAt(10, 59, -10).getType());
    }

    @Test
    void upgradeTakesItsCostAndPastesTheBuildIntoTheLargerTemplate() {
        fooWithIsland();
        islandsMenu("Alice", 0);
        // Blocks at opposite corners of the saved cuboid (x -9..10, y 45..120, z -10..9)
        run("place Alice 10 120 -10 STONE", "place Alice -9 45 9 COBBLESTONE", "place Alice 1 60 0 STONE");
        // Honor drops to 500 - 460 = 40, too little for the upgrade, so the size stays 20.
        run("console: clan honor Foo -460");
        assertSaw(settings(5), "You do not meet the requirements for this upgrade.");
        assertEquals(20, foo().getIsland().getSize());

        // Restores the honor to 500.
        run("console: clan honor Foo 460");
        List<String> out = settings(5);
        assertSaw(out, "Alice has upgraded the Clan Island!");
        assertSaw(out, "You have been sent out of the island due to an island upgrade.");
        run("tick 10");
        // The menu upgrade cost 500 - 450 = 50 honor.
        assertEquals(450, foo().getHonor());
        assertEquals(30, foo().getIsland().getSize());
        // Both corners of the saved cuboid and the block placed in the middle were pasted into the
        // larger template.
        assertEquals(Material.STONE, island().getBlockAt(10, 120, -10).getType());
        assertEquals(Material.COBBLESTONE, island().getBlockAt(-9, 45, 9).getType());
        assertEquals(Material.STONE, island().getBlockAt(1, 60, 0).getType());
        assertEquals(Material.GRASS, island().getBlockAt(0, 59, 0).getType());
        // Grass at x 14 shows that the larger template's floor reaches past the old area.
        assertEquals(Material.GRASS, island().getBlockAt(14, 59, 0).getType());
        assertEquals(30, YamlConfiguration.loadConfiguration(data("clan-data/Foo.yml")).getInt("island.size"));
        // The larger area lets Alice build at x 14
        islandsMenu("Alice", 0);
        assertNotSaw(run("place Alice 14 60 0 STONE"), "You cannot build here.");
    }

    @Test
    void islandShopSellsOneOrTenUnlocksAndTurnsBannersIntoTheFlag() {
        fooWithIsland();
        // Opens the shop through the NPC's second option, then the Blocks category at slot 0.
        List<String> out = run("npc Alice 590", "tick 2", "click Alice 1", "tick 2", "click Alice 0", "tick 2");
        assertSaw(out, "Clan Islands | Blocks");
        assertSaw(out, "slot 1: 1 x STAINED_GLASS_PANE \"Island Glowstone [LOCKED]\"");
        assertSaw(run("click Alice 0"), "Successfully purchased a Stone");
        // A right click buys ten; after 1 + 10 stones honor is 500 - 489 = 11 lower, one honor per
        // stone.
        run("click Alice 0 right");
        assertEquals(489, foo().getHonor());
        assertSaw(run("inv Alice"), "11 x STONE");

        // Clicking a locked entry unlocks it, for 489 - 469 = 20 honor, and the pane turns into
        // the glowstone item.
        out = run("click Alice 1", "tick 2");
        assertSaw(out, "Successfully unlocked IslandGlow");
        assertSaw(out, "slot 1: 1 x GLOWSTONE \"Island Glowstone\"");
        assertEquals(469, foo().getHonor());
        assertTrue(foo().hasShopLock("IslandGlow"));

        // Slot 2 is the category that holds the banner at slot 0.
        run("close Alice", "npc Alice 590", "tick 2", "click Alice 1", "tick 2", "click Alice 2", "tick 2");
        assertSaw(run("click Alice 0"), "Successfully purchased a Island Banner");
        // The bought banner must carry the same base colour as Foo's flag item.
        ItemStack banner = player("Alice").getInventory().getItem(player("Alice").getInventory().first(Material.BANNER));
        BannerMeta flag = (BannerMeta) foo().createFlagItem("x").getItemMeta();
        assertEquals(flag.getBaseColor(), ((BannerMeta) banner.getItemMeta()).getBaseColor());

        // After this drain the clan can no longer afford another banner.
        run("console: clan honor Foo -466");
        assertSaw(run("click Alice 0"), "You do not have the requirements to purchase this item.");
    }

    @Test
    void lockedShopEntryNeedsItsUnlockCost() {
        fooWithIsland();
        // Leaves 10 honor, below the 20 that unlocking glowstone costs in the shop test.
        run("console: clan honor Foo -490");
        run("npc Alice 590", "tick 2", "click Alice 1", "tick 2", "click Alice 0", "tick 2");
        assertSaw(run("click Alice 1"), "You do not have the requirements to unlock this item.");
        assertFalse(foo().hasShopLock("IslandGlow"));
    }

    @Test
    void islandProtectsBuildsFromVisitors() {
        bobVisits();
        // A visitor cannot break the island floor.
        assertSaw(run("break Bob 0 59 0"), "You cannot build here.");
        assertEquals(Material.GRASS, island().getBlockAt(0, 59, 0).getType());
        // Alice is a member, so placing and breaking give no refusal.
        assertNotSaw(run("place Alice 1 60 1 STONE", "break Alice 1 59 0"), "You cannot");
        assertEquals(Material.STONE, island().getBlockAt(1, 60, 1).getType());
        assertEquals(Material.AIR, island().getBlockAt(1, 59, 0).getType());
    }

    @Test
    void visitorsUseNoBlocksWaterOrHangings() {
        bobVisits();
        // The block at 0 60 1 is the chest that the empty-hand test breaks.
        assertSaw(run("interact Bob right 0 60 1"), "You cannot interact with this.");
        // Emptying a water bucket counts as building, so no water appears above the floor.
        assertSaw(run("give Bob WATER_BUCKET", "interact Bob right 0 59 0"), "You cannot build here.");
        assertEquals(Material.AIR, island().getBlockAt(0, 60, 0).getType());
        // An item frame and an armor stand are spawned directly on the island so visitors can be
        // tested on hanging entities and stands.
        Entity frame = island().spawnEntity(new org.bukkit.Location(island(), 0, 61, 0), EntityType.ITEM_FRAME);
        Entity stand = island().spawnEntity(new org.bukkit.Location(island(), 1, 61, 0), EntityType.ARMOR_STAND);
        assertSaw(run("entity Bob " + frame.getEntityId()), "You cannot interact with this.");
        assertSaw(run("entity Bob " + stand.getEntityId()), "You cannot interact with this.");
        // Hitting the stand is refused as building.
        assertSaw(run("attack Bob " + stand.getEntityId()), "You cannot build here.");
        // A member may use the item frame.
        assertNotSaw(run("entity Alice " + frame.getEntityId()), "You cannot");
    }

    @Test
    void membersBuildOnlyInTheAreaWithUnlockedAndAllowedBlocks() {
        fooWithIsland();
        islandsMenu("Alice", 0);
        // z 40 is outside the island area.
        assertSaw(run("place Alice 0 60 40 STONE"), "You cannot build here.");
        // y 44 is below the saved cuboid, which starts at y 45.
        assertSaw(run("place Alice 0 44 0 STONE"), "You cannot build here.");
        // Glowstone is a shop block that Foo has not unlocked yet.
        assertSaw(run("place Alice 0 60 0 GLOWSTONE"), "Your clan has not unlocked this block.");
        // TNT is refused outright, and the target stays air.
        assertSaw(run("give Alice TNT", "hold Alice 0", "place Alice 1 60 0 TNT"), "You cannot build with this block.");
        assertEquals(Material.AIR, island().getBlockAt(1, 60, 0).getType());
    }

    @Test
    void anEmptyHandBreaksAtOnceGivingBackTheFlagAndShopBlocks() throws InterruptedException {
        fooWithIsland();
        islandsMenu("Alice", 0);
        // One block per 50 ms, the block going straight into the inventory; banners come back as
        // the clan flag and special blocks as their shop item
        run("hold Alice 5", "interact Alice left 0 60 1");
        assertEquals(Material.AIR, island().getBlockAt(0, 60, 1).getType());
        assertSaw(run("inv Alice"), "x CHEST");
        // Blocks are set straight into the world, bypassing the placement rules.
        island().getBlockAt(2, 60, 2).setType(Material.STANDING_BANNER);
        island().getBlockAt(3, 60, 3).setType(Material.GLOWSTONE);
        // Waits out the 50 ms gap before another instant break is allowed.
        Thread.sleep(60);
        run("interact Alice left 2 60 2");
        Thread.sleep(60);
        List<String> out = run("interact Alice left 3 60 3", "inv Alice");
        assertSaw(out, "1 x BANNER \"Clan Flag\"");
        assertSaw(out, "1 x GLOWSTONE \"Island Glowstone\"");
        assertEquals(Material.AIR, island().getBlockAt(3, 60, 3).getType());
        // a block with no item form of its own, such as crops, breaks the normal way
        island().getBlockAt(4, 60, 4).setType(Material.CROPS);
        Thread.sleep(60);
        run("interact Alice left 4 60 4");
        // The crops are still there right after the left click, so no instant break happened.
        assertEquals(Material.CROPS, island().getBlockAt(4, 60, 4).getType());
    }

    @Test
    void pistonsWaterAndCraftingFollowTheIslandRules() {
        fooWithIsland();
        islandsMenu("Alice", 0);
        Block inside = island().getBlockAt(10, 60, 0);
        Block piston = island().getBlockAt(8, 60, 0);
        // A piston at x 8 pushing east would move the block at x 10 to x 11, out of the area, so
        // the push is cancelled; pushing west keeps it inside.
        assertTrue(call(new BlockPistonExtendEvent(piston, List.of(inside), BlockFace.EAST)));
        assertFalse(call(new BlockPistonExtendEvent(piston, List.of(inside), BlockFace.WEST)));
        inside.setType(Material.STATIONARY_WATER);
        // Water may flow from x 10 to x 9 but not out to x 11.
        assertTrue(call(new BlockFromToEvent(inside, island().getBlockAt(11, 60, 0))));
        assertFalse(call(new BlockFromToEvent(inside, island().getBlockAt(9, 60, 0))));

        // Crafting is limited to the whitelist and the always allowed shapes (stairs, slabs, ...)
        assertFalse(craft(Material.WORKBENCH).contains("You cannot craft this item."));
        assertFalse(craft(Material.WOOD_STAIRS).contains("You cannot craft this item."));
        // An iron sword is neither whitelisted nor one of the always-allowed shapes.
        assertTrue(craft(Material.IRON_SWORD).contains("You cannot craft this item."));
    }

    /** Alice takes the result out of a crafting grid; returns what she was told, or "cancelled". */
    private String craft(Material result) {
        Player alice = player("Alice");
        // A bare workbench grid with the wanted item in slot 0 stands for the crafting result.
        Inventory grid = plugin.getServer().createInventory(null, InventoryType.WORKBENCH);
        grid.setItem(0, new ItemStack(result));
        // Marks how much output existed already, so only the lines this craft produced are
        // returned.
        int from = Host.output.size();
        boolean cancelled = call(new CraftItemEvent(new InventoryView(grid, alice.getInventory(), alice), InventoryType.SlotType.RESULT, 0,
                ClickType.LEFT, InventoryAction.PICKUP_ALL));
        return String.join("\n", Host.output.subList(from, Host.output.size())) + (cancelled ? " cancelled" : "");
    }

    @Test
    void islandSaverSavesCountsMinutesAndSpawnsMobsAtNight() throws Exception {
        fooWithIsland();
        islandsMenu("Alice", 0);
        run("place Alice 1 60 0 STONE");
        // Water rings around Alice at the ship (4, -55), along the diagonal the search tries
        for (int i = 1; i <= 25; i++) {
            // The water ring is at y 55, on the diagonal from (5, -54) to (29, -30).
            island().getBlockAt(4 + i, 55, -55 + i).setType(Material.STATIONARY_WATER);
        }
        // Half an hour and five minutes pass: the save and the minute timers are due
        setField(plugin, "worldSaveTime", 1);
        setField(plugin, "minuteTimer", 1);
        // Sets Alice's level to 1 for the timed save and minute checks that follow.
        player("Alice").setLevel(1);
        assertSaw(run("tick 60"), "Saving clan island worlds...");
        // The save writes blocks as "block x y z MATERIAL data" lines to Foo's blocks.txt.
        assertTrue(Files.readString(data("islands/clan/Foo/blocks.txt").toPath()).contains("block 1 60 0 STONE 0"));
        String uuid = player("Alice").getUniqueId().toString();
        // Each member's play time is stored under the member's UUID in clans.yml.
        assertEquals(5, YamlConfiguration.loadConfiguration(data("clans.yml")).getInt("clans.Foo.members." + uuid + ".play-time"));
        // It is still daytime, so no mob has spawned yet.
        assertTrue(island().getEntities().stream().noneMatch(e -> e.getType() == EntityType.ZOMBIE));

        // Only at night, and once the players' average level reaches the crab's minimum of 1
        player("Alice").setLevel(0);
        // Ticks on to world time 15000, which is night.
        run("tick " + (15000 - island().getTime()));
        // Level 0 keeps the average below the crab's minimum of 1, so nothing spawns.
        assertTrue(island().getEntities().stream().noneMatch(e -> e.getType() == EntityType.ZOMBIE));
        player("Alice").setLevel(1);
        run("tick 60");
        // The crab that spawns here is a zombie entity.
        assertTrue(island().getEntities().stream().anyMatch(e -> e.getType() == EntityType.ZOMBIE));
    }

    @Test
    void islandSaveAndUpgradeCommandsAreForAdmins() throws IOException {
        fooWithIsland();
        run("join Bob", "tick 10", "close Bob");
        // Bob belongs to no clan, which is checked before any permission.
        assertSaw(run("Bob: /clan island save"), "You are not in a clan.");
        islandsMenu("Alice", 0);
        run("place Alice 2 60 0 STONE");
        // Alice leads Foo but is not op, so both admin commands are refused.
        assertSaw(run("Alice: /clan island save"), "You cannot do this yet, criminal.");
        assertSaw(run("Alice: /clan island upgrade"), "You cannot do this yet, criminal.");

        run("op Alice");
        run("place Alice 3 60 0 STONE");
        // The op save writes the block placed after Alice became op.
        assertSaw(run("Alice: /clan island save", "tick 1"), "Correctly saved your clan Island!");
        assertTrue(Files.readString(data("islands/clan/Foo/blocks.txt").toPath()).contains("block 3 60 0 STONE 0"));
        List<String> out = run("Alice: /clan island upgrade", "tick 10");
        assertSaw(out, "Correctly upgraded your clan Island!");
        // The admin upgrade does not charge honor, unlike the menu upgrade, which cost 50.
        assertEquals(30, foo().getIsland().getSize());
        // The block saved just before the upgrade is carried into the new template.
        assertEquals(Material.STONE, island().getBlockAt(3, 60, 0).getType());
        assertEquals(500, foo().getHonor());
    }

    @Test
    void restartRecoversTheIslandWorldFromTheActiveIslandsFile() throws IOException {
        fooWithIsland();
        islandsMenu("Alice", 0);
        run("place Alice 1 60 0 STONE");
        restart();
        // island-saves.yml maps the world name to its clan, so the world folder can be deleted and
        // rebuilt from blocks.txt.
        assertEquals("Foo", YamlConfiguration.loadConfiguration(data("saves/island-saves.yml")).getString("island0"));
        assertFalse(new File(dir.toFile(), "island0").exists());
        assertTrue(Files.readString(data("islands/clan/Foo/blocks.txt").toPath()).contains("block 1 60 0 STONE 0"));

        run("tick 5", "join Alice", "tick 10", "close Alice");
        assertSaw(islandsMenu("Alice", 0), "Welcome to your Clan Island, adventurer!");
        // The check reads Alice's current world instead of assuming the island0 name.
        assertEquals(Material.STONE, plugin.getServer().getWorld(player("Alice").getWorld().getName()).getBlockAt(1, 60, 0).getType());
    }

    @Test
    void enteringOrSavingWhileTheIslandLoadsWaitsForTheWorld() {
        fooWithIsland();
        // Bob joins Foo, so both players are members entering the same island.
        run("join Bob", "tick 10", "close Bob", "Alice: /clan invite Bob", "Bob: /clan join Foo");
        restart();
        run("tick 5", "join Alice", "join Bob", "tick 10", "close Alice", "close Bob", "op Alice", "npc Alice 590", "npc Bob 590",
                "tick 2", "click Alice 0", "click Bob 0", "tick 2");
        // Both enter before the restored world has loaded. Bob's entry is refused, and Alice's
        // entry and save wait for the load.
        List<String> out = run("click Alice 0", "click Bob 0", "Alice: /clan island save");
        assertSaw(out, "[Bob] Error: You cannot enter the Clan Island yet");
        // After 25 ticks the load has finished and Alice arrives.
        assertSaw(run("tick 25"), "[Alice] [1/1] Clan Master: Welcome to your Clan Island");
    }

    @Test
    void updateRestartMovesPlayersOutOfIslands() {
        fooWithIsland();
        islandsMenu("Alice", 0);
        assertSaw(run("Alice: /updaterestart"), "You do not have permission to do this.");
        // A value of -1 means no restart is scheduled.
        assertEquals(-1, plugin.getTimeToRestart());

        assertSaw(run("op Alice", "Alice: /updaterestart"), "Restart set for 30 minutes from now.");
        // Only a lower bound is checked, since the countdown may already have started.
        assertTrue(plugin.getTimeToRestart() > 1700);
        // a second /updaterestart a minute later moves the kick with the restart
        run("tick 1200", "Alice: /updaterestart", "tick 32400");
        // Counted from the second command, Alice is still on the island after 32400 ticks. From
        // the first command that point is 33600 ticks, so the kick has moved with the new
        // schedule.
        assertEquals("island0", player("Alice").getWorld().getName());
        // The kick comes within the next 1200 ticks and sends Alice back to the main world.
        assertSaw(run("tick 1200"), "You have been kicked out of the island due to an upcoming restart.");
        assertEquals("world", player("Alice").getWorld().getName());
    }
}
