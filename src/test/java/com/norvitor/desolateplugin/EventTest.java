/*
 * Exercises the event system through console lines: the /event command's answers and refusals,
 * treasure hunts of each difficulty where hints come from NPC dialogue, mob kills and intermediate
 * chests before the final chest is claimed, and trivia rounds answered in chat. Several tests
 * rewrite treasure-hunts.yml or trivia.yml in the test directory before starting an event. The
 * hunt timer is set directly to reach the five-minute announcement and the timeout. Several tests
 * also check that a finished, stopped or failed event leaves getActiveEvent null.
 */
package com.norvitor.desolateplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Item;
import org.junit.jupiter.api.Test;

/**
 * Random events: /event, treasure hunts (example data: beach is easy with its chest at 20,64,20;
 * grove is medium, NPC 300 and HuntWolf give the hint to the chest at 40,64,40; ruins is hard,
 * NPCs 301 and 302, RuinGhoul and RuinWraith give hints, chests at 50, 60 and 70) and trivia
 * (capital: "Paris", 2 guesses).
 */
class EventTest extends ConsoleTest {

    /** Spawns a MythicMobs mob and returns its entity id as the console printed it. */
    private String spawn(String type) {
        // Every mob spawns at 30,64,31, and attack lines use the returned id to let a player kill
        // it.
        return spawnmob(type + " 30 64 31");
    }

    @Test
    void eventCommandAnswersWithoutAnEventAndRefusesMistakes() {
        // Bob is not an operator, so his start is refused for permission; each of Alice's
        // malformed lines gets its own message and starts nothing.
        List<String> out = run("join Alice", "join Bob", "op Alice", "Alice: /event", "Alice: /event info",
                "Bob: /event start trivia", "Alice: /event start", "Alice: /event start quiz",
                "Alice: /event start treasurehunt nope", "Alice: /event start trivia nope", "Alice: /event stop", "Alice: /event bogus");
        assertSaw(out, "[Alice] Unfortunately, there is no event active right now.");
        assertSaw(out, "[Alice] Event Perks: Treasure Detector");
        assertSaw(out, "[Bob] You do not have permission to do this.");
        assertSaw(out, "[Alice] Usage: /event start (name)");
        assertSaw(out, "[Alice] Unknown event name.");
        assertSaw(out, "[Alice] Unknown Treasure Hunt.");
        assertSaw(out, "[Alice] Unknown Trivia type.");
        assertSaw(out, "[Alice] There is no event active!");
        assertSaw(out, "[Alice] Unknown command.");
        assertNull(plugin.getActiveEvent());

        // Without a hunt name a hunt still starts and is announced to everyone, and the trivia
        // start after it is refused because an event is already running.
        out = run("Alice: /event start treasurehunt", "Alice: /event start trivia capital");
        assertSaw(out, "[Bob] [EVENT] TREASURE HUNT");
        assertSaw(out, "[Alice] There is already an event active!");
    }

    @Test
    void easyHuntIsFoundAtItsChest() {
        run("join Alice", "op Alice");
        // Bob joins after the start, yet within five ticks he is shown the hint as well, and an
        // easy hunt announces ten minutes.
        List<String> out = run("Alice: /event start treasurehunt beach", "join Bob", "tick 5");
        assertSaw(out, "[Alice] View Hint [hover: \"Dig where the ");
        // No raw "<s>" tag may reach chat.
        assertNotSaw(out, "<s>");
        assertSaw(out, "[Alice] 10 minutes remaining..");
        assertSaw(out, "[discord #chat-log] ```-----------------------------------------------");
        assertSaw(out, "[Bob] View Hint [hover: \"Dig where the ");

        // a hunt's mobs give no hints on an easy hunt
        out = run("attack Bob " + spawn("HuntWolf"));
        assertNotSaw(out, "scroll");

        // At 20,64,25 Alice is five blocks along z from the chest at 20,64,20, so the detector
        // reports it; using it again at once hits the cooldown.
        out = run("give Alice COMPASS 1 &eTreasure Detector", "tp Alice 20 64 25", "interact Alice right", "interact Alice right");
        assertSaw(out, "[Alice] Treasure detected within 5 blocks.");
        assertSaw(out, "[Alice] This item is currently on cooldown.");

        // Holding the item marked as treasure gear makes Alice see a block change showing the
        // chest and gives her the SPEED effect that inv prints, after twenty ticks.
        out = run("give Alice STICK 1 &eSeeker Charm | Treasure gear", "hold Alice 1", "tick 20", "inv Alice");
        assertSaw(out, "[Alice] block change 20,64,20 CHEST");
        assertSaw(out, "[Alice]   effect SPEED 3");

        // Bob's click one block off the chest claims nothing; Alice's click on the chest itself
        // ends the hunt for everyone and on Discord.
        out = run("interact Bob right 20 64 21", "interact Alice right 20 64 20");
        assertSaw(out, "[Bob] Alice has claimed the treasure!");
        assertSaw(out, "[discord #chat-log] ```Alice has claimed the treasure!```");
        assertNull(plugin.getActiveEvent());
        // Counts dropped item entities in the world, so exactly one gold ingot was dropped as the
        // reward.
        long gold = plugin.getServer().getWorld("world").getEntities().stream()
                .filter(e -> e instanceof Item i && i.getItemStack().getType() == Material.GOLD_INGOT).count();
        assertEquals(1, gold);
        // Slot 0 holds the detector given first, which now reports that no hunt is running.
        assertSaw(run("hold Alice 0", "interact Alice right"), "[Alice] There is currently no active Treasure Hunt.");
    }

    @Test
    void mediumHuntHintsComeFromItsNpcMobAndFirstChest() {
        run("join Alice", "join Bob", "join Carl", "op Alice", "Alice: /event start treasurehunt grove");
        // Four talks with NPC 300 step through its numbered dialogue, the third line giving the
        // hint, which /event then lists as hint 2; a medium hunt shows fourteen minutes remaining.
        List<String> out = run("npc Alice 300", "npc Alice 300", "npc Alice 300", "npc Alice 300", "Alice: /event");
        assertSaw(out, "[Alice] [1/4] Ranger Tess: Hey! Did you hear about the Treasure Hunt going on?");
        assertSaw(out, "[Alice] [3/4] Ranger Tess: \"Under the old oak\"");
        assertSaw(out, "[Alice] View Hint 2 [hover: \"Under the old oak\"]");
        assertSaw(out, "[Alice] 14 minutes remaining..");

        // On a medium hunt the HuntWolf kill yields the scroll with the same hint.
        out = run("attack Bob " + spawn("HuntWolf"));
        assertSaw(out, "[Bob] Inside of the monster's corpse, you find a scroll. It states:");
        assertSaw(out, "[Bob] \"Under the old oak\"");

        // The chest at 30,64,30 yields a scroll, and the chest at 40,64,40 ends the hunt.
        out = run("interact Carl right 30 64 30", "interact Carl right 40 64 40");
        assertSaw(out, "[Carl] Buried underneath the ground, you find a scroll. It states:");
        assertSaw(out, "[Alice] Carl has claimed the treasure!");
    }

    @Test
    void hardHuntNeedsTwoHintsInARow() {
        run("join Alice", "join Bob", "join Carl", "op Alice", "Alice: /event start treasurehunt ruins");
        // On the hard hunt each of the two mobs gives a different hint, and /event then lists the
        // third hint.
        List<String> out = run("attack Alice " + spawn("RuinGhoul"), "attack Alice " + spawn("RuinWraith"), "Alice: /event");
        assertSaw(out, "[Alice] \"Seek the broken arch\"");
        assertSaw(out, "[Alice] \"Beneath the altar\"");
        assertSaw(out, "[Alice] View Hint 3 [hover: \"Beneath the altar\"]");

        // NPCs 301 and 302 each take four talks, and the third line of each gives its own hint.
        out = run("npc Bob 301", "npc Bob 301", "npc Bob 301", "npc Bob 301",
                "npc Bob 302", "npc Bob 302", "npc Bob 302", "npc Bob 302");
        assertSaw(out, "[Bob] [3/4] Old Miner: \"Seek the broken arch\"");
        assertSaw(out, "[Bob] [3/4] Scholar Ivo: \"Beneath the altar\"");

        // Carl opens the three chests in order: the first two yield the two hints and the third
        // claims the treasure.
        out = run("interact Carl right 50 64 50", "interact Carl right 60 64 60", "interact Carl right 70 64 70");
        assertSaw(out, "[Carl] \"Seek the broken arch\"");
        assertSaw(out, "[Carl] \"Beneath the altar\"");
        assertSaw(out, "[Alice] Carl has claimed the treasure!");
    }

    @Test
    void randomHuntWithNoHuntForTheRollStartsNothing() throws IOException {
        // With an empty treasure-hunts.yml no hunt can be picked, so starting a random hunt leaves
        // no event.
        Files.writeString(dir.resolve("plugins/DesolatePlugin/treasure-hunts.yml"), "");
        run("console: event start treasurehunt");
        assertNull(plugin.getActiveEvent());
    }

    @Test
    void huntStartedWithNobodyOnlineRunsEveryStageOfItsSubHunt() throws IOException {
        // vault names the sub-hunt vault-a, whose three stages each have their own chest and hint,
        // and vault-2 also lists RuinWraith.
        Files.writeString(dir.resolve("plugins/DesolatePlugin/treasure-hunts.yml"), "vault: {difficulty: hard, sub-hunts: [vault-a]}\n"
                + "vault-a: {sub-hunt-only: true, difficulty: hard, sub-hunts: [vault-1, vault-2, vault-3]}\n"
                + "vault-1: {difficulty: hard, coordinates: ['50,64,50,world'], hints: [Start at the well]}\n"
                + "vault-2: {difficulty: hard, mobs: [RuinWraith], coordinates: ['60,64,60,world'], hints: [Seek the broken arch]}\n"
                + "vault-3: {difficulty: hard, coordinates: ['70,64,70,world'], hints: [Beneath the altar]}\n");
        // The hunt is started from the console before anyone is online.
        run("console: event start treasurehunt vault");
        List<String> out = run("join Alice", "tick 5", "attack Alice " + spawn("RuinWraith"), "interact Alice right 70 64 70");
        // Alice, joining after the start, is still shown the first stage's hint, and her claim at
        // the third stage's chest ends the hunt.
        assertSaw(out, "[Alice] View Hint [hover: \"Start at the well\"]");
        assertSaw(out, "[Alice] \"Beneath the altar\"");
        assertSaw(out, "[Alice] Alice has claimed the treasure!");
    }

    @Test
    void huntAnnouncesByTheClockAndEndsWithNobody() {
        run("join Alice", "op Alice", "Alice: /event start treasurehunt beach");
        // 300_400 ms from now is 300.4 seconds, just over five minutes, which gives the "5 minutes
        // remaining" announcement on both sides.
        plugin.setActiveHuntTimer(System.currentTimeMillis() + 300_400);
        List<String> out = run("tick 20");
        assertSaw(out, "[Alice] 5 minutes remaining..");
        assertSaw(out, "[discord #chat-log] ```-----------------------------------------------");

        // A timer one second in the past ends the hunt with no finder.
        plugin.setActiveHuntTimer(System.currentTimeMillis() - 1000);
        out = run("tick 20");
        assertSaw(out, "[Alice] Treasure Hunt Event has ended! Nobody found the treasure.");
        assertSaw(out, "[discord #chat-log] ```Treasure Hunt Event has ended! Nobody found the treasure.```");
        assertNull(plugin.getActiveEvent());

        // /event stop ends a running hunt with the same no-finder message before confirming the
        // stop.
        out = run("Alice: /event start treasurehunt grove", "Alice: /event stop");
        assertSaw(out, "[Alice] Treasure Hunt Event has ended! Nobody found the treasure.");
        assertSaw(out, "[Alice] Event stopped.");
    }

    @Test
    void triviaWinnerGetsTheRewardBox() {
        run("join Alice", "join Bob", "op Alice");
        // Carl joins after the start and is asked the question within five ticks.
        List<String> out = run("Alice: /event start trivia capital", "join Carl", "tick 5");
        assertSaw(out, "[Alice] QUESTION: What is the capital of France?");
        assertSaw(out, "[Alice] Answer the question in chat for a reward! (2 guesses)");
        assertSaw(out, "[Carl] QUESTION: What is the capital of France?");

        // The wrong guess uses up one of the two, and the answer counts even inside a longer
        // sentence, which then is not passed on to Bob as chat.
        out = run("Alice: london", "Alice: I think it is Paris", "inv Alice");
        assertSaw(out, "[Alice] That's wrong! 1 guess left.");
        assertNotSaw(out, "[Bob] <Alice> I think it is Paris");
        assertSaw(out, "[Bob] Alice guessed the correct answer! (0 left)");
        assertSaw(out, "[discord #chat-log] ```Alice guessed the correct answer! (0 left)```");
        // The reward box goes into Alice's first inventory slot.
        assertSaw(out, "[Alice] You have received a Trivia Reward Box.");
        assertSaw(out, "[Alice]   slot 0: 1 x CHEST \"Trivia Reward Box\"");
        assertNull(plugin.getActiveEvent());
    }

    @Test
    void triviaGuessesRunOutAndTheEventEnds() throws IOException {
        run("join Alice", "op Alice", "Alice: /event start trivia capital");
        // rome and berlin use both guesses; berlin is still shown as chat, but paris, sent once no
        // attempts are left, reaches neither chat nor Discord.
        List<String> out = run("Alice: rome", "Alice: berlin", "Alice: paris", "Alice: /event stop");
        assertSaw(out, "[Alice] WRONG! You are now out of trivia attempts.");
        assertSaw(out, "[Alice] <Alice> berlin");
        assertNotSaw(out, "<Alice> paris");
        assertNotSaw(out, "➤ paris");
        assertSaw(out, "[Alice] Trivia Event has ended! Nobody got the correct answer.");
        assertSaw(out, "[discord #chat-log] ```Trivia Event has ended! Nobody got the correct answer.```");

        // A trivia round with a time of zero.
        Files.writeString(dir.resolve("plugins/DesolatePlugin/trivia.yml"), "quick:\n  time: 0\n  questions: ['Two plus two?']\n  answers: ['4']\n");
        // With no time, the first check announces zero seconds left and ends the round with no
        // winner.
        out = run("Alice: /event start trivia quick", "tick 20");
        assertSaw(out, "[Alice] 0 seconds remaining..");
        assertSaw(out, "[Alice] Trivia Event has ended! Nobody got the correct answer.");
        assertNull(plugin.getActiveEvent());
    }
}
