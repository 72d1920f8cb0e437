/*
 * Drives the quest system through the console commands of the shared test base: players join, talk
 * to NPCs, click menu slots, attack, move and interact, and each test checks the printed lines.
 * Tests reach a stage either by playing it out or with the console quest give, nextstage and
 * complete commands. For Lost Cargo, give plus one nextstage reaches the bandit kills and give
 * plus two reaches the delivery. Some tests write Alice's data file, or edit items.yml or
 * config.yml and restart, before she joins, so the change is read when loading.
 */
package com.norvitor.desolateplugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.Test;

/** Quest NPCs, stage progress, completion and player data, driven as players would. */
class QuestTest extends ConsoleTest {
    /**
     * Data files are named by this UUID, so tests that write one before joining rely on it being
     * the id the test server gives the player Alice.
     */
    static final String ALICE = "10920508-d5d8-3eed-93d2-92f193afe7d7";

    /** Spawns a Bandit and returns its entity id. */
    private String spawnBandit() {
        // The Bandit appears at 200,64,2, two blocks from where the kill tests place Alice.
        return spawnmob("Bandit 200 64 2");
    }

    /** Moves Alice's stored redo time of the quest to that many milliseconds from now. */
    private void redoIn(String quest, long millis) {
        // The map value is the epoch time in milliseconds from which the quest may be taken again,
        // so adding a positive offset to now makes the quest wait that long.
        plugin.getDesolatePlayer(UUID.fromString(ALICE)).redoableQuests.put(quest, System.currentTimeMillis() + millis);
    }

    @Test
    void npcOffersQuestAndTalksThroughDialogue() {
        // Oswin (NPC 41) refuses while Lost Cargo is not done; Rhea (NPC 40) opens the options
        // menu, and the click plus a second talk bring her dialogue and the first objective.
        List<String> out = run("join Alice", "npc Alice 41", "npc Alice 40", "click Alice 0", "npc Alice 40");
        assertSaw(out, "[Alice] Oswin: Help Captain Rhea first.");
        assertSaw(out, "[Alice] opened \"Options | Captain Rhea\"");
        assertSaw(out, "[Alice]   slot 0: 1 x CHEST \"[Quest] Lost Cargo\"");
        // Alice is the only player who has chosen, so the share shown is 100%.
        assertSaw(out, "[Alice] 100% of players also chose this option!");
        assertSaw(out, "[Alice] Rhea: Bandits took my cargo, Alice.");
        assertSaw(out, "[Alice] Rhea: Defeat two of them and bring the crate back.");
        assertSaw(out, "[Alice] (New Objective) Defeat Enemies:");
        assertSaw(out, "[Alice] - Bandits x 2");
    }

    @Test
    void aChestRenamedLikeTheOptionsMenuStartsNoQuest() {
        // The paper is named like the real quest option and the chest copies the options menu
        // title, so a click here must not start the quest on name and title alone.
        run("join Alice", "give Alice PAPER 1 [Quest] Old Shrine");
        Inventory chest = plugin.getServer().createInventory(null, 9, "Options | Oswin");
        chest.setItem(0, player("Alice").getInventory().getItem(0));
        player("Alice").openInventory(chest);
        List<String> out = run("click Alice 0");
        assertNotSaw(out, "Oswin: Find the old shrine east of here.");
    }

    @Test
    void deliveryCompletesQuestWithRewardsAndChosenReward() {
        // Give plus two nextstage commands leave Lost Cargo at the delivery stage.
        run("join Alice", "console: quest give Alice Lost Cargo", "console: quest nextstage Alice Lost Cargo",
                "console: quest nextstage Alice Lost Cargo");
        List<String> out = run("npc Alice 40");
        // Without the crate the delivery is refused and nothing completes.
        assertSaw(out, "[Alice] Captain Rhea: You do not have all the items.");
        assertNotSaw(out, "QUEST COMPLETE");
        // The crate gets the name the delivery expects; the menu shown on completion is closed,
        // /reward with a cut-off name gives Unknown quest, and the full name reopens the reward
        // menu.
        out = run("give Alice CHEST 1 &6Cargo Crate", "npc Alice 40", "close Alice", "Alice: /reward Lost Carg", "Alice: /reward Lost Cargo");
        assertSaw(out, "[Alice] QUEST COMPLETE: Lost Cargo");
        assertSaw(out, "[Alice] - 50 Experience");
        assertSaw(out, "[Alice] - 10 Gold Coins");
        // The gold reward is paid through a console command, not an item.
        assertSaw(out, "[console] c modifyvariable GoldCoins Alice +10");
        assertSaw(out, "[Alice] - Cargo Coin x 3");
        assertSaw(out, "[Alice] - Rope x 2");
        assertSaw(out, "[console] say Alice returned the cargo");
        assertSaw(out, "[Alice] Unknown quest.");
        // Reward menu items carry a [Reward #n] tag after their name, which the claimed sword in
        // the inventory check below no longer has.
        assertSaw(out, "[Alice]   slot 0: 1 x IRON_SWORD \"Rhea's Sword [Reward #1]\"");
        assertSaw(out, "[Alice]   slot 1: 5 x STRING \"Rope [Reward #2]\"");
        out = run("click Alice 0", "Alice: /reward Lost Cargo", "inv Alice");
        assertSaw(out, "[Alice] You have claimed Reward #1 for the quest Lost Cargo");
        // A second /reward after claiming is refused, so the claim is not repeated.
        assertSaw(out, "[Alice] You cannot claim this reward.");
        assertSaw(out, "x IRON_SWORD \"Rhea's Sword\"");
        // The delivery took the crate.
        assertNotSaw(out, "CHEST");
        // 3,570,000 ms is 59.5 minutes, shown as 59; the half minute leaves room for time passing
        // before the check.
        redoIn("Lost Cargo", 3_570_000);
        assertSaw(run("npc Alice 40"), "[Alice] You cannot take another quest for 59 minutes.");
    }

    @Test
    void singleArmourRewardWithoutANameIsLabelledAndClaimable() throws IOException {
        // Adds an unnamed helmet to items.yml and swaps the rope reward for it, so Reward #2
        // becomes a single armour piece with no display name.
        Path items = dir.resolve("plugins/DesolatePlugin/items.yml");
        Files.writeString(items, Files.readString(items) + "cap:\n  type: LEATHER_HELMET\n");
        Path config = dir.resolve("plugins/DesolatePlugin/config.yml");
        Files.writeString(config, Files.readString(config).replace("'ITEMS: rope:5'", "'ITEMS: cap:1'"));
        // The edited files are read again on restart, so the edits take effect only after it.
        restart();
        // Completion shows the reward menu at once, where the unnamed helmet is labelled with just
        // its reward number.
        List<String> out = run("tick 5", "join Alice", "console: quest give Alice Lost Cargo", "console: quest complete Alice Lost Cargo");
        assertSaw(out, "slot 1: 1 x LEATHER_HELMET \"Reward #2\"");
        // After closing and reopening with /reward the label is unchanged, and clicking slot 1
        // claims Reward #2.
        out = run("close Alice", "Alice: /reward Lost Cargo", "click Alice 1");
        assertSaw(out, "slot 1: 1 x LEATHER_HELMET \"Reward #2\"");
        assertSaw(out, "[Alice] You have claimed Reward #2 for the quest Lost Cargo");
    }

    @Test
    void redoableQuestIsOfferedAgainOnceItsTimeHasPassed() throws IOException {
        Path data = dir.resolve("plugins/DesolatePlugin/data/" + ALICE + ".yml");
        Files.createDirectories(data.getParent());
        // A redo time of 1000 ms after the epoch is long past, so Lost Cargo is offered again
        // although it is listed as completed.
        Files.writeString(data, "quests:\n  completed-quests: [Lost Cargo]\n  redoable-quests: [Lost Cargo]\n  redoable-times: [1000]\n");
        List<String> out = run("join Alice", "npc Alice 40", "click Alice 0", "Alice: /quest stats");
        assertSaw(out, "[Alice]   slot 0: 1 x CHEST \"[Quest] Lost Cargo\"");
        assertSaw(out, "[Alice] Rhea: Bandits took my cargo, Alice.");
        assertSaw(out, "[Alice] - Lost Cargo");
    }

    @Test
    void killsCountForTheKillerAndNearbyPartyMembersOnly() {
        // Bob, 5 blocks from Alice, is in her party; Carol, about 7.1 blocks away, is not, and the
        // clan test counts her kill at the same spot, so here it is only the missing party that
        // leaves her out.
        run("join Alice", "join Bob", "join Carol", "tp Alice 200 64 0", "tp Bob 205 64 0", "tp Carol 205 64 5",
                "Alice: /party create", "Alice: /party invite Bob", "Bob: /party join Alice");
        for (String p : new String[] {"Alice", "Bob", "Carol"}) {
            // Each player is moved to the kill stage of Lost Cargo.
            run("console: quest give " + p + " Lost Cargo", "console: quest nextstage " + p + " Lost Cargo");
        }
        List<String> out = run("attack Alice " + spawnBandit());
        assertSaw(out, "[Alice] [Quest] Bandits 1/2");
        assertSaw(out, "[Bob] [Quest] Bandits 1/2");
        assertNotSaw(out, "[Carol] [Quest]");
        // The second kill makes 2/2, so Alice and Bob move straight on to the delivery objective.
        out = run("attack Alice " + spawnBandit());
        assertSaw(out, "[Alice] (New Objective) Bring items to Captain Rhea:");
        assertSaw(out, "[Bob] (New Objective) Bring items to Captain Rhea:");
        assertNotSaw(out, "[Carol]");
    }

    @Test
    void killsCountForNearbyClanMatesAndOnStagesSharedOutsideTheClan() {
        run("join Alice", "join Bob", "join Carol", "tp Alice 200 64 0", "tp Bob 205 64 0", "tp Carol 205 64 5",
                "give Alice GOLD_NUGGET 1 &6Golden Chunk", "Alice: /clan create Foo", "Alice: /clan invite Bob", "Bob: /clan join Foo",
                "console: quest give Carol Bandit Bounty", "console: quest nextstage Carol Bandit Bounty");
        for (String p : new String[] {"Alice", "Bob", "Carol"}) {
            run("console: quest give " + p + " Lost Cargo", "console: quest nextstage " + p + " Lost Cargo");
        }
        List<String> out = run("attack Alice " + spawnBandit());
        assertSaw(out, "[Bob] [Quest] Bandits 1/2");
        // Carol's Bandit Bounty stage counts the kill although she is outside the clan, while her
        // Lost Cargo stage does not, so sharing outside the clan depends on the stage.
        assertSaw(out, "[Carol] [Quest] Wanted Bandits 1/3");
        assertNotSaw(out, "[Carol] [Quest] Bandits");
        // At x 240, Bob and Carol are 40 blocks from Alice, so neither gets the kill and only
        // Alice's count moves.
        out = run("tp Bob 240 64 0", "tp Carol 240 64 0", "attack Alice " + spawnBandit());
        assertSaw(out, "[Alice] [Quest] Bandits 2/2");
        assertNotSaw(out, "[Bob]");
        assertNotSaw(out, "[Carol]");
    }

    @Test
    void optionQuestsAreChosenFromTheMenuThatTheirLeadQuestOpens() {
        // Until River Crossing is taken, the menu offers only the lead quest and not its bank
        // options.
        List<String> out = run("join Alice", "npc Alice 500");
        assertSaw(out, "[Alice]   slot 0: 1 x BOAT \"[Quest] River Crossing\"");
        assertNotSaw(out, "bank");
        // Talking again after taking River Crossing gives the ferryman's question and the bank
        // options without completing River Crossing itself.
        out = run("click Alice 0", "npc Alice 500");
        assertSaw(out, "[Alice] Ferryman: Which bank will you cross to?");
        assertNotSaw(out, "QUEST COMPLETE: River Crossing");
        assertSaw(out, "[Alice]   slot 0: 1 x BOAT \"The north bank\"");
        assertSaw(out, "[Alice]   slot 1: 1 x BOAT \"The south bank\"");
        // Slot 1 is the south bank, so Ferry South is the quest completed.
        out = run("click Alice 1");
        assertSaw(out, "[Alice] 100% of players also chose this option!");
        assertSaw(out, "[Alice] Ferryman: South it is.");
        assertSaw(out, "[Alice] QUEST COMPLETE: Ferry South");
    }

    @Test
    void optionQuestIsRedoneFromTheMenuOnceItsTimeHasPassed() throws IOException {
        Path data = dir.resolve("plugins/DesolatePlugin/data/" + ALICE + ".yml");
        Files.createDirectories(data.getParent());
        // River Crossing is done and Ferry North is redoable from a past time, so the ferryman's
        // menu opens straight on the banks and slot 0 redoes Ferry North.
        Files.writeString(data, "quests:\n  completed-quests: [River Crossing, Ferry North]\n  redoable-quests: [Ferry North]\n  redoable-times: [1000]\n");
        List<String> out = run("join Alice", "npc Alice 500", "click Alice 0");
        assertSaw(out, "[Alice]   slot 0: 1 x BOAT \"The north bank\"");
        assertSaw(out, "[Alice] Ferryman: North it is.");
        assertSaw(out, "[Alice] QUEST COMPLETE: Ferry North");
        // The option menu uses a different wait message from the quest offer, with the same 59.5
        // minutes shown as 59.
        redoIn("Ferry North", 3_570_000);
        out = run("npc Alice 500", "click Alice 0");
        assertSaw(out, "[Alice] You cannot take this quest for another 59 minutes.");
        assertNotSaw(out, "North it is.");
    }

    @Test
    void shrineStagesReachUseItemAndRollBackOnDeath() {
        // With Lost Cargo complete but GoldCoins set to 0, Oswin still refuses, so his offer also
        // depends on that variable; setting it to 10 afterwards lets him offer.
        run("join Alice", "console: c modifyvariable GoldCoins Alice 10", "console: quest give Alice Lost Cargo",
                "console: quest complete Alice Lost Cargo", "close Alice", "console: c modifyvariable GoldCoins Alice 0");
        assertSaw(run("npc Alice 41"), "[Alice] Oswin: Help Captain Rhea first.");
        List<String> out = run("console: c modifyvariable GoldCoins Alice 10", "npc Alice 41", "click Alice 0");
        assertSaw(out, "[Alice] Oswin: Find the old shrine east of here.");
        assertSaw(out, "[Alice] (New Objective) Go to the Old Shrine");
        // Reaching the shrine happens between x 297 and 298, so the first two moves must not
        // advance.
        out = run("move Alice 290 64 300", "move Alice 297 64 300");
        assertNotSaw(out, "New Objective");
        out = run("move Alice 298 64 300");
        assertSaw(out, "[Alice] (New Objective) Use one of the following items:");
        // Death sends the stage back to reaching the shrine.
        out = run("kill Alice", "Alice: /quest");
        assertSaw(out, "[Alice] (New Objective) Go to the Old Shrine");
        // The Old Map is not one of the usable items, so using it does not advance.
        out = run("move Alice 297 64 300", "move Alice 298 64 300", "give Alice PAPER 1 &fOld Map", "hold Alice 2", "interact Alice right");
        assertNotSaw(out, "Interact with");
        // The Shrine Scroll advances to the interaction stage and is used up, since the inventory
        // listing no longer shows it.
        out = run("give Alice PAPER 1 &fShrine Scroll", "hold Alice 3", "interact Alice right", "inv Alice");
        assertSaw(out, "[Alice] (New Objective) Interact with blocks or entities at location: [302,64,300,world]");
        assertNotSaw(out, "Shrine Scroll\"");
    }

    @Test
    void shrineInteractionAndCinematicFinishTheQuest() {
        // Give plus three nextstage commands put Old Shrine at its interaction stage.
        run("join Alice", "console: quest give Alice Old Shrine");
        for (int i = 0; i < 3; i++) {
            run("console: quest nextstage Alice Old Shrine");
        }
        // An interaction at x 310, 8 blocks from the target, does not count.
        List<String> out = run("interact Alice right 310 64 300");
        assertNotSaw(out, "Spirit");
        // At 302,64,301, one block from the target 302,64,300, it starts the cinematic; one tick
        // shows its first line and the Listen step, while the farewell is still pending.
        out = run("interact Alice right 302 64 301", "tick", "Alice: /quest");
        assertSaw(out, "[Alice] Spirit: You freed me.");
        assertSaw(out, "[Alice] Listen to Shrine Spirit");
        assertNotSaw(out, "Farewell");
        // The farewell arrives within 40 more ticks and completes the quest, after which Oswin
        // gives his later line.
        out = run("tick 40", "npc Alice 41");
        assertSaw(out, "[Alice] Spirit: Farewell.");
        assertSaw(out, "[Alice] QUEST COMPLETE: Old Shrine");
        assertSaw(out, "[Alice] Oswin: The shrine is at peace now.");
    }

    @Test
    void cinematicEndingInADelayStillFinishesTheQuest() throws IOException {
        Path config = dir.resolve("plugins/DesolatePlugin/config.yml");
        // Dropping the Farewell line leaves the cinematic ending on a delay, and the quest must
        // still complete within the 41 ticks.
        Files.writeString(config, Files.readString(config).replace("        - '&bSpirit&f: Farewell.'\n", ""));
        restart();
        run("tick 5", "join Alice", "console: quest give Alice Old Shrine");
        for (int i = 0; i < 3; i++) {
            run("console: quest nextstage Alice Old Shrine");
        }
        assertSaw(run("interact Alice right 302 64 301", "tick 41"), "[Alice] QUEST COMPLETE: Old Shrine");
    }

    @Test
    void shrineInteractionWorksOnAnEntityNearThePlace() {
        run("join Alice", "console: quest give Alice Old Shrine");
        for (int i = 0; i < 3; i++) {
            run("console: quest nextstage Alice Old Shrine");
        }
        // A statue at x 320 is 18 blocks from 302,64,300 and does not count, while one at
        // 303,64,300 is one block away and does.
        assertNotSaw(run("entity Alice " + spawnmob("ShrineStatue 320 64 300"), "tick"), "Spirit");
        assertSaw(run("entity Alice " + spawnmob("ShrineStatue 303 64 300"), "tick"), "[Alice] Spirit: You freed me.");
    }

    @Test
    void progressIsSavedAndLoadedAgainOnJoin() throws IOException {
        // One kill is made before quitting, so the save must hold the quest with a count of 1.
        run("join Alice", "npc Alice 40", "click Alice 0", "npc Alice 40", "attack Alice " + spawnBandit(), "quit Alice");
        String saved = Files.readString(dir.resolve("plugins/DesolatePlugin/data/" + ALICE + ".yml"));
        assertTrue(saved.contains("- Lost Cargo") && saved.contains("- 1"), saved);
        // Rejoining loads that count back into the stage progress.
        List<String> out = run("join Alice", "Alice: /quest");
        assertSaw(out, "[Alice] - Bandits 1/2");
        // statistics.yml is written on stop, and Lost Cargo is expected at 2 in it.
        run("stop");
        String stats = Files.readString(dir.resolve("plugins/DesolatePlugin/statistics.yml"));
        assertTrue(stats.contains("Lost Cargo: 2"), stats);
    }

    @Test
    void convertingAnOldDataFileKeepsItsOtherFields() throws IOException {
        Path data = dir.resolve("plugins/DesolatePlugin/data/" + ALICE + ".yml");
        Files.createDirectories(data.getParent());
        // completed-quests at the top level, outside the quests section the other tests write, is
        // the old layout; the conversion must keep nick-cooldown unchanged.
        Files.writeString(data, "completed-quests: [Lost Cargo]\nnick-cooldown: 4102444800000\n");
        run("join Alice");
        String saved = Files.readString(data);
        assertTrue(saved.contains("nick-cooldown: 4102444800000") && saved.contains("- Lost Cargo"), saved);
    }
}
