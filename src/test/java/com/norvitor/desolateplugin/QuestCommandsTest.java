/*
 * Covers the player and admin forms of /quest, the /quests journal with the compass target it
 * sets, and /compassset, by scripting player and console commands and checking the replies.
 * Replies to the console are tagged [CONSOLE]. An admin form needs the console or the matching
 * permission, and a player without it gets the generic usage line. Quests are given through NPC
 * 40's menu or the console, and many steps depend on the quest state left by an earlier command in
 * the same run.
 */
package com.norvitor.desolateplugin;

import java.util.List;

import org.junit.jupiter.api.Test;

/** /quest with its admin forms, /quests with the compass it sets, and /compassset. */
class QuestCommandsTest extends ConsoleTest {

    @Test
    void playerFormsListObjectivesHelpAndStats() {
        // With no quest active, bare /quest reports none, and an unknown subcommand prints the
        // usage line.
        List<String> out = run("join Alice", "Alice: /quest", "Alice: /quest help", "Alice: /quest bogus");
        assertSaw(out, "[Alice] You have no active quests.");
        assertSaw(out, "[Alice] /quest stats: Lists current and completed quests.");
        assertSaw(out, "[Alice] Usage: /quest (command)");
        // Accepting Lost Cargo from NPC 40's first menu slot makes it active, with speaking to
        // Captain Rhea as the first objective.
        out = run("npc Alice 40", "click Alice 0", "Alice: /quest", "Alice: /quest stats");
        assertSaw(out, "[Alice] Lost Cargo:");
        assertSaw(out, "[Alice] Speak to Captain Rhea");
        assertSaw(out, "[Alice] - Lost Cargo");
        assertSaw(out, "[Alice] Completed Quests: None");
    }

    @Test
    void adminFormsGiveAdvanceAndCompleteAPlayersQuest() {
        run("join Alice");
        // Give, next stage and complete run in that order. The second stage's objective is a kill
        // objective, and completion is announced to the player.
        List<String> out = run("console: quest give Alice Lost Cargo", "console: quest nextstage Alice Lost Cargo",
                "console: quest complete Alice Lost Cargo");
        assertSaw(out, "[CONSOLE] Lost Cargo has been given to Alice.");
        assertSaw(out, "[Alice] (New Objective) Defeat Enemies:");
        assertSaw(out, "[Alice] QUEST COMPLETE: Lost Cargo");
    }

    @Test
    void adminFormsNeedTheirPermissionAKnownPlayerAndQuest() {
        run("join Alice", "join Bob");
        // Without desolate.quest.give Bob gets the usage line, as does the bare console form. Once
        // he has the permission, a lower-case quest name still matches, and the repeated console
        // give is refused as a duplicate.
        List<String> out = run("Bob: /quest give Alice Lost Cargo", "console: quest", "console: quest give Nobody Lost Cargo",
                "console: quest give Alice Lost Crates", "perm Bob desolate.quest.give", "Bob: /quest give Alice lost cargo",
                "console: quest give Alice Lost Cargo");
        assertSaw(out, "[Bob] Usage: /quest (command)");
        assertSaw(out, "[CONSOLE] Usage: /quest (command)");
        assertSaw(out, "[CONSOLE] Player not found.");
        assertSaw(out, "[CONSOLE] Quest not found.");
        assertSaw(out, "[Bob] Lost Cargo has been given to Alice.");
        assertSaw(out, "[CONSOLE] Player Alice already has this quest or has already completed it!");
    }

    @Test
    void stageInfoAndStatsForms() {
        run("join Alice", "console: quest give Alice Lost Cargo");
        // Stepping back from the first stage is refused. After one advance, info lists the kill
        // count of 0 out of 2 and stats lists the active quest.
        List<String> out = run("console: quest previousstage Alice Lost Cargo", "console: quest nextstage Alice Lost Cargo",
                "console: quest info Alice", "console: quest stats Alice");
        assertSaw(out, "[CONSOLE] Error: Player is on the first stage of their quest.");
        assertSaw(out, "[CONSOLE] - Bandits 0/2");
        assertSaw(out, "[CONSOLE] - Lost Cargo");
        // Going two stages on and one back returns to the kill stage, and its objective is
        // announced again.
        out = run("console: quest nextstage Alice Lost Cargo", "console: quest previousstage Alice Lost Cargo");
        assertSaw(out, "[CONSOLE] Lost Cargo has advanced to the previous stage for Alice.");
        assertSaw(out, "[Alice] (New Objective) Defeat Enemies:");
    }

    @Test
    void quitRemoveAndResetForms() {
        run("join Alice", "join Bob", "console: quest give Alice Lost Cargo");
        // Force-quitting drops the quest without completing it, so the following complete fails
        // and /quest finds nothing active.
        List<String> out = run("console: quest quit Alice Lost Cargo", "console: quest complete Alice Lost Cargo", "Alice: /quest");
        assertSaw(out, "[CONSOLE] Lost Cargo has been force-quit for Alice.");
        assertSaw(out, "[CONSOLE] Player Alice does not have this quest!");
        assertSaw(out, "[Alice] You have no active quests.");
        // Removing the completed entry lets the quest be given again. Reset then wipes all quest
        // data, an op may run reset too, and stats ends with no current quests.
        out = run("console: quest give Alice Lost Cargo", "console: quest complete Alice Lost Cargo", "close Alice",
                "console: quest remove Alice Lost Cargo", "console: quest give Alice Lost Cargo", "console: quest reset Alice",
                "op Bob", "Bob: /quest reset Alice", "Alice: /quest stats");
        assertSaw(out, "[CONSOLE] Lost Cargo has been removed from Alice's completed quests.");
        assertSaw(out, "[CONSOLE] Quest data for Alice has been reset.");
        assertSaw(out, "[Alice] Current Quests: None");
    }

    @Test
    void reloadReadsTheQuestsAgain() {
        // Reload is refused until desolate.reload is granted. Afterwards NPC 40 still offers Lost
        // Cargo, so the quests were read back in.
        List<String> out = run("join Alice", "Alice: /quest reload", "perm Alice desolate.reload", "Alice: /quest reload", "tick 5", "npc Alice 40");
        assertSaw(out, "[Alice] Usage: /quest (command)");
        assertSaw(out, "[Alice] Config for the Desolate Plugin has been reloaded.");
        assertSaw(out, "[Alice]   slot 0: 1 x CHEST \"[Quest] Lost Cargo\"");
    }

    @Test
    void journalClickPointsTheExplorersCompass() {
        run("join Alice", "give Alice COMPASS 1 &aExplorer's Compass", "give Alice DIRT 1");
        // Switching to the compass in slot 1 reports the tracked target, and before any journal
        // click nothing is tracked.
        List<String> out = run("hold Alice 1", "hold Alice 0");
        assertSaw(out, "No quest location is being tracked");
        // In the journal, clicking slot 3 and then slot 0 points the compass at Captain Rhea. The
        // quest shows as a book before it is accepted and as a book and quill once it is active.
        out = run("Alice: /quests", "click Alice 3", "click Alice 0", "hold Alice 1", "hold Alice 0");
        assertSaw(out, "[Alice]   slot 0: 1 x BOOK \"Lost Cargo\"");
        assertSaw(out, "[Alice] Changed compass target to Captain Rhea.");
        assertSaw(out, "Currently tracking Captain Rhea");
        out = run("npc Alice 40", "click Alice 0", "Alice: /quests");
        assertSaw(out, "[Alice]   slot 0: 1 x BOOK_AND_QUILL \"Lost Cargo\"");
    }

    @Test
    void compassSetPointsAPlayersCompass() {
        run("join Alice", "give Alice COMPASS 1 &aExplorer's Compass", "give Alice DIRT 1");
        // The player form is refused for lack of permission, and a non-numeric z prints the usage
        // line. The colour code in the valid target's name does not appear in the tracking
        // messages.
        List<String> out = run("Alice: /compassset Alice world 1 64 3 Spot", "console: compassset Alice world 1 64 x Spot",
                "console: compassset Alice world 1 64 3 &bThe Spot", "hold Alice 1", "hold Alice 0");
        assertSaw(out, "[Alice] You do not have permission to do this.");
        assertSaw(out, "[CONSOLE] Usage: /compassset <player> <world> <x> <y> <z> <name>");
        assertSaw(out, "[Alice] Changed compass target to The Spot.");
        assertSaw(out, "Currently tracking The Spot");
    }
}
