/*
 * Exercises many small listeners, each test driving players through script lines and checking
 * output, inventories, entity state or the plugin's saved donors file. The rejoin and id helpers
 * serve the donor, quiver and glow tests. rejoin grants desolate.pranks and reconnects the players
 * so that the join-time handling runs again, and id gives the UUID key that the donors file uses.
 */
package com.norvitor.desolateplugin;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Tameable;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The smaller listeners: NPC menus, the banker, the tab list, the nickname cooldown, arrows on hit, donors, the quiver,
 * potions, durability warnings, the saddle lock, hangings, chests, cakes and ender chests, roots, spectating, throwing stars
 * and the loot glow.
 */
class MiscEventsTest extends ConsoleTest {

    @Test
    void firstJoinWelcomesAndSendsTheTabList() {
        // A first join welcomes the player, grants loot permissions and sends the tab list header
        // and footer packet.
        List<String> out = run("join Alice", "tick");
        assertSaw(out, "[Alice] Welcome, Alice, to Desolate Lands!");
        assertSaw(out, "[console] lp user Alice permission set phatloots.loot.*");
        assertSaw(out, "packet PLAYER_LIST_HEADER_FOOTER");
        // Rejoining is not a first join, so no welcome is sent.
        out = run("quit Alice", "join Alice", "tick");
        assertNotSaw(out, "Welcome, Alice");
    }

    @Test
    void npcMenusAndTheBankerCastTheirSpells() {
        // NPC 350 opens the Grand Exchange menu through a console cast, and no vault menu is cast.
        List<String> out = run("join Alice", "npc Alice 350", "npc Alice 40");
        assertSaw(out, "[console] c forcecast Alice grandmenu");
        assertSaw(out, "[Alice] The Grand Exchange opens.");
        assertNotSaw(out, "vaultmenu");
        // Interacting with a spawned Banker opens the bank.
        out = run("entity Alice " + spawnmob("Banker 2 60 2"));
        assertSaw(out, "[Alice] Your bank opens.");
    }

    @Test
    void nicknameChangesHaveACooldown() {
        // /nick is refused until the permission is granted; the last change, to Ally, is held back
        // by the cooldown and never carried out.
        List<String> out = run("join Alice", "Alice: /nick Al", "perm Alice essentials.nick", "Alice: /nick", "Alice: /nick Al", "Alice: /nick Ally");
        assertSaw(out, "[Alice] You cannot change your nickname yet. (Cooldown:");
        assertNotSaw(out, "nick Ally");
    }

    @Test
    void aProjectileHittingAMarkFlagCastsItsCollisionSpell() {
        run("join Alice", "tp Alice 0 60 0");
        String bandit = spawnmob("EmberDummy 10 60 0");
        run("tp Alice 3 60 0", "cast Alice emberbolt");
        // The EmberDummy starts at 50 health, and an ember bolt alone takes 1.
        assertEquals(50 - 1, entity(bandit).getHealth());
        bandit = spawnmob("EmberDummy 9 60 0");
        run("tp Alice 0 60 0", "cast Alice embermark", "tp Alice 3 60 0", "cast Alice emberbolt");
        // After the mark is cast, the same bolt takes 5.
        assertEquals(50 - 5, entity(bandit).getHealth());
    }

    /** Joins the players again (past the class menu) with the permissions given. */
    private void rejoin(String... players) {
        for (String p : players) {
            // The permission is granted before the quit so that the join that follows sees it.
            run("perm " + p + " desolate.pranks", "quit " + p, "join " + p);
        }
    }

    private String id(String name) {
        return player(name).getUniqueId().toString();
    }

    @Test
    void donorsAreSavedAndRefreshedOnJoin() {
        run("join Alice", "join Bob", "perm Alice magicspells.noble", "perm Alice magicspells.lord");
        // After the rejoin, Alice is saved as LORD with no shop particle type, and Bob, with no
        // donor permission, gets no entry.
        rejoin("Alice", "Bob");
        YamlConfiguration donors = YamlConfiguration.loadConfiguration(dir.resolve("plugins/DesolatePlugin/donors.yml").toFile());
        assertEquals("Alice", donors.getString("donors." + id("Alice") + ".name"));
        assertEquals("LORD", donors.getString("donors." + id("Alice") + ".rank"));
        assertFalse(donors.contains("donors." + id("Alice") + ".shop-particle-type"));
        assertFalse(donors.contains("donors." + id("Bob")));
        run("perm Alice desolate.shopparticles.king");
        // With the king shop-particle permission and a rejoin, ERUPTION is saved as Alice's
        // particle type.
        rejoin("Alice");
        donors = YamlConfiguration.loadConfiguration(dir.resolve("plugins/DesolatePlugin/donors.yml").toFile());
        assertEquals("ERUPTION", donors.getString("donors." + id("Alice") + ".shop-particle-type"));
    }

    @Test
    void archersFindTheirQuiverOnJoin() {
        run("join Alice", "join Bob", "perm Alice ils.use.Archer", "perm Bob ils.use.Archer", "perm Bob ils.use.Rogue");
        // Alice, with only the Archer permission, finds the quiver in slot 17; Bob, who also has
        // Rogue, does not.
        rejoin("Alice", "Bob");
        List<String> out = run("inv Alice", "inv Bob");
        assertSaw(out, "[Alice]   slot 17: 1 x ARROW \"Archer's Quiver\"");
        assertNotSaw(out, "[Bob]   slot 17");
    }

    @Test
    void potionsHaveACooldown() {
        // Drinking a potion starts the cooldown, so a second potion one tick later is refused.
        List<String> out = run("join Alice", "give Alice POTION:8261", "eat Alice", "tick", "give Alice POTION:8261", "eat Alice");
        assertSaw(out, "[Alice] You cannot use a potion yet.");
        // A cooldown set 29,500 ms ahead is shown as 29s. The refused potion stays in slot 0 and
        // leaves no empty bottle.
        plugin.getDesolatePlayer(player("Alice").getUniqueId()).setPotionCooldown(System.currentTimeMillis() + 29_500);
        out = run("interact Alice right", "inv Alice");
        assertSaw(out, "[Alice] You cannot use a potion yet. (29s)");
        assertSaw(out, "[Alice]   slot 0: 1 x POTION:8261");
        assertNotSaw(out, "GLASS_BOTTLE");
    }

    @Test
    void sticksAndBonesWarnOfLowDurability() {
        run("join Alice", "tp Alice 0 60 0", "give Alice STICK &fWand | Durability: 5/50", "give Alice BONE &fFang | Durability: 6/50");
        String dummy = spawnmob("EmberDummy 1 60 0");
        // The held wand at 5 of 50 is at 10% and warns. The bone in slot 1, at 6 of 50 or 12%,
        // does not.
        assertSaw(run("attack Alice " + dummy), "[Alice] WARNING: Wand is at 10% durability!");
        assertNotSaw(run("hold Alice 1", "attack Alice " + dummy), "WARNING");
    }

    @Test
    void plainSaddlesAndHorseArmourAreLocked() {
        // The plain saddle and iron barding stay in slots 0 and 1 when clicked, while the named
        // saddle is not held in place and leaves the listing.
        List<String> out = run("join Alice", "give Alice SADDLE", "give Alice IRON_BARDING", "give Alice SADDLE 1 Old Saddle",
                "click Alice 36", "click Alice 37", "click Alice 38", "inv Alice");
        assertSaw(out, "slot 0: 1 x SADDLE");
        assertSaw(out, "slot 1: 1 x IRON_BARDING");
        assertNotSaw(out, "Old Saddle");
    }

    @Test
    void cakesAreNotEatenAndEnderChestsCloseRightBeforeARestart() {
        List<String> out = run("join Alice", "tp Alice 5 60 5", "place Alice 5 60 6 CAKE_BLOCK", "place Alice 6 60 5 ENDER_CHEST",
                "give Alice IRON_HELMET", "interact Alice right 5 60 6", "inv Alice");
        // the click on the cake is cancelled, so the held helmet is not put on
        assertSaw(out, "slot 0: 1 x IRON_HELMET");
        assertNotSaw(run("interact Alice right 6 60 5"), "restart");
        // A restart 60,000 ms away makes the ender chest refuse to open, although it opened
        // without complaint before.
        setField(plugin, "restartTime", System.currentTimeMillis() + 60_000);
        assertSaw(run("interact Alice right 6 60 5"), "[Alice] You cannot open this right before a restart.");
    }

    @Test
    void onlyBuildersBreakHangingsOutsideIslands() {
        run("join Alice");
        String frame = spawnmob("ITEM_FRAME 1 61 0");
        String painting = spawnmob("PAINTING 2 61 0");
        // Before the builder permission, the item frame survives the hit; with it, the painting
        // breaks.
        List<String> out = run("attack Alice " + frame, "perm Alice magicspells.builder", "attack Alice " + painting);
        assertSaw(out, "[console] ITEM_FRAME " + frame + " stays");
        assertSaw(out, "[console] PAINTING " + painting + " broken");
    }

    @Test
    void buildersOpenChestsOnlyInKingsviewOrLootChests() {
        List<String> out = run("join Alice", "tp Alice 5 60 5", "place Alice 5 60 6 CHEST", "interact Alice right 5 60 6", "close Alice");
        assertSaw(out, "[Alice] opened \"container.chest\"");
        // A builder's chest use is refused away from Kingsview.
        out = run("perm Alice magicspells.builder", "interact Alice right 5 60 6");
        assertSaw(out, "[Alice] Chests are currently disabled outside of Kingsview.");
        assertNotSaw(out, "opened");
        out = run("tp Alice 40 60 41", "interact Alice right 40 60 40", "close Alice", "tp Alice 410 60 410", "place Alice 410 60 411 CHEST",
                "interact Alice right 410 60 411");
        // The two chests elsewhere both open for the builder, so exactly two opened lines appear
        // and no refusal.
        assertEquals(2, out.stream().filter(l -> l.contains("opened \"container.chest\"")).count());
        assertNotSaw(out, "disabled");
    }

    @Test
    void rootedPlayersStayPutAndSpectatorsCannotTeleport() {
        // Standing on placed stone with amplifier 25, the move is undone and Alice stays at x 0;
        // with amplifier 1 the same move goes through.
        run("join Alice", "join Bob", "tp Alice 0 60 0", "tp Bob 9 60 9", "place Alice 0 59 0 STONE", "console: effect Alice 2 10 25", "move Alice 3 60 0");
        assertEquals(0, player("Alice").getLocation().getBlockX());
        run("console: effect Alice 2 10 1", "move Alice 3 60 0");
        assertEquals(3, player("Alice").getLocation().getBlockX());
        List<String> out = run("spectate Alice Bob");
        // Spectating is refused and Alice stays where she was.
        assertSaw(out, "[Alice] Nice try, criminal.");
        assertEquals(3, player("Alice").getLocation().getBlockX());
    }

    @Test
    @Timeout(value = 10, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void aRootedPlayerOverNoGroundMovesWithoutHangingTheServer() {
        // No block is placed under Alice here. The timeout runs on its own thread, so a move that
        // never returns fails the test instead of hanging it.
        run("join Alice", "tp Alice 0 60 0", "console: effect Alice 2 10 25", "move Alice 3 60 0");
        assertEquals(0, player("Alice").getLocation().getBlockX());
    }

    @Test
    void throwingStarsShowTheirCountOnTheShears() {
        List<String> out = run("join Alice", "console: cast modifyvariable ThrowingStars Alice 5", "cast Alice PoisonStarCharge");
        // With no shears in the inventory, no slot shows the count.
        assertNotSaw(out, "SHEARS");
        // the shears in hotbar slot 1 (window slot 37) show the five stars
        out = run("give Alice DIRT", "give Alice SHEARS", "cast Alice PoisonStarCharge");
        assertSaw(out, "[Alice] packet SET_SLOT integers=[0, 37] items=[SHEARS x5]");
    }

    @Test
    void lootChestsAndDonorShopsGlow() {
        run("join Alice", "join Bob", "perm Alice magicspells.noble", "perm Alice magicspells.lord", "perm Bob magicspells.noble");
        // Alice is a lord and Bob only a noble when the glow is checked.
        rejoin("Alice", "Bob");
        List<String> out = run("tp Alice 38 60 38", "tp Bob 418 60 418", "tick 20");
        // Alice near the loot chest sees its witch magic glow. Bob sees the fireworks sparks at
        // one spot but not at the other, and sees no loot glow.
        assertSaw(out, "[Alice] particle WITCH_MAGIC at 40,60,40");
        assertSaw(out, "[Bob] particle FIREWORKS_SPARK at 420,61,420");
        assertNotSaw(out, "at 422,61,420");
        assertNotSaw(out, "[Bob] particle WITCH_MAGIC");
    }

    @Test
    void anUpgradeReadFromATomeTakesOverTheOldSkillsBinding() {
        List<String> out = run("join Alice", "console: cast teach Alice Frost Nova", "give Alice STICK Wand", "Alice: /bind Frost Nova",
                "give Alice WRITTEN_BOOK Tome | &0frostnova2", "hold Alice 1", "interact Alice right", "tick 2", "hold Alice 0", "Alice: /unbind");
        // Frost Nova is bound to the wand, so reading the tome teaches Frost Nova II and binds it
        // there too, and the unbind removes two skills.
        assertSaw(out, "[Alice] You have learned Frost Nova II.");
        assertNotSaw(out, "Automatic rebind");
        assertSaw(out, "[Alice] Unbound 2 skill(s) from your held item.");
        out = run("join Bob", "console: cast teach Bob Frost Nova", "give Bob WRITTEN_BOOK Tome | &0frostnova2", "interact Bob right");
        // Bob knows Frost Nova but has nothing bound, so the automatic rebind fails.
        assertSaw(out, "[Bob] Automatic rebind of your skill failed! :(");
    }

    @Test
    void aZombieWolfSpawnedBesideATamedGraveyardWolfTakesItsOwner() {
        String graveyard = run("join Alice", "tp Alice 0 60 0", "give Alice BONE", "spawnmob NecromancerGraveyard 2 60 2").stream()
                .filter(l -> l.contains("spawned")).findFirst().get().replaceAll(".* ", "");
        run("entity Alice " + graveyard);
        String near = run("spawnmob NecromancerZombie 3 60 3").get(0).replaceAll(".* ", "");
        String far = run("spawnmob NecromancerZombie 40 60 40").get(0).replaceAll(".* ", "");
        // The zombie spawned beside the tamed graveyard wolf takes Alice as owner, while the one
        // spawned far away has none.
        assertEquals(player("Alice"), ((Tameable) entity(near)).getOwner());
        assertNull(((Tameable) entity(far)).getOwner());
    }
}
