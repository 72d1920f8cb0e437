/*
 * Runs the item-related commands as a player and as the console, and checks the messages and
 * console commands they produce. Each test is one or two scripts whose assertions read the
 * combined output lines, and permission grants inside the scripts decide which branch each command
 * takes.
 */
package com.norvitor.desolateplugin;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The item, stats, roll, cooldown, bind and quiver commands, driven as players and the console would. */
class ItemCommandsTest extends ConsoleTest {

    @Test
    void rollNeedsDukeAndANumberFromOneToThousand() {
        // /roll 5 is refused before the Duke permission is granted. With it, 1 rolls out of 1 and
        // is broadcast, 1001 and abc fall outside 1 to 1000 and show the usage, and the console is
        // refused.
        List<String> out = run("join Alice", "Alice: /roll 5", "perm Alice magicspells.duke", "Alice: /roll 1", "Alice: /roll 1001",
                "Alice: /roll abc", "console: roll 5");
        assertSaw(out, "[Alice] This command requires the Duke Rank.");
        assertSaw(out, "[console] e broadcast &7&lAlice&r&7 has rolled a &9&l1&r&7 out of &9&l1");
        assertSaw(out, "[Alice] Usage: /roll (1-1000)");
        assertSaw(out, "[CONSOLE] You cannot do this.");
    }

    @Test
    void checkItemReportsTypeStatsAndTradeability() {
        List<String> out = run("join Alice", "give Alice LEATHER_HELMET Cap | &7Level: 10 | Health: 5 | &8Untradeable", "Alice: /checkitem");
        assertNotSaw(out, "marked as");
        // Nothing is marked before desolate.disabled is granted. After that, the held cap is
        // reported as T1Arm with its Health and Untradeable lines; once hotbar slot 1 is held, the
        // sword is reported as T2Wep with its damage range.
        out = run("perm Alice desolate.disabled", "Alice: /checkitem", "give Alice STONE_SWORD Blade | &7Level: 40 | Damage: +6-9", "hold Alice 1",
                "Alice: /checkitem");
        assertSaw(out, "[Alice] Your held item is marked as: T1Arm");
        assertSaw(out, "[Alice] Your held item has 5 Health");
        assertSaw(out, "[Alice] This item is Untradeable.");
        assertSaw(out, "[Alice] Your held item is marked as: T2Wep");
        assertSaw(out, "[Alice] Your held item has 6-9 Damage");
    }

    @Test
    void itemRerollSwapsAKnownItemOnly() {
        // Without desolate.itemreroll the player is sent to the Item Master. With it, a held twig
        // is refused, and the known cap is swapped through a MythicMobs item command that leaves
        // the twig behind.
        List<String> out = run("join Alice", "give Alice LEATHER_HELMET &eWanderers Cap", "Alice: /itemreroll", "perm Alice desolate.itemreroll",
                "give Alice STICK &eBroken Twig", "hold Alice 1", "Alice: /itemreroll", "hold Alice 0", "Alice: /itemreroll", "inv Alice");
        assertSaw(out, "[Alice] You must speak to the Item Master to do this.");
        assertSaw(out, "[Alice] You do not have a valid item.");
        assertSaw(out, "[console] mm items give Alice IHatAN");
        assertNotSaw(out, "LEATHER_HELMET");
        assertSaw(out, "slot 1: 1 x STICK");
    }

    @Test
    void statsAddTheWornItemStats() {
        // The helmet is put on with a right click. /stats lists its percentages, shows zero for
        // stats it lacks and has no Ice Damage line, while the console's stats is passed on as ils
        // stats.
        List<String> out = run("join Alice", "give Alice LEATHER_HELMET Cap | &7Level: 10 | Skill Damage: 8% | Fire Damage: 4% | Absorb: 3%",
                "interact Alice right", "Alice: /stats", "console: stats");
        assertSaw(out, "[console] ils stats");
        assertSaw(out, "[Alice]     Absorb: 3.0%");
        assertSaw(out, "[Alice]     Spell Resist: 0.0%");
        assertSaw(out, "[Alice]     Skill Damage: 8.0%");
        assertSaw(out, "[Alice]     Fire Damage: 4.0%");
        assertNotSaw(out, "Ice Damage");
    }

    @Test
    void cooldownsListDungeonEntriesOrNone() {
        // Before any dungeon is cast the list shows None; casting wolfsden adds its entry.
        List<String> out = run("join Alice", "Alice: /cooldowns", "console: cast teach Alice wolfsden", "cast Alice wolfsden", "Alice: /cooldowns");
        assertSaw(out, "[Alice] None");
        assertSaw(out, "[Alice] Wolf's Den: 9 minutes");
    }

    @Test
    void quiverIsPlacedRefilledLockedAndArrowsRemoved() {
        List<String> out = run("join Alice", "perm Alice ils.use.Archer", "give Alice BOW Longbow",
                "console: updateprojectile Bob", "Alice: /updateprojectile Alice", "console: updateprojectile alice", "inv Alice");
        assertSaw(out, "[CONSOLE] Player not found.");
        assertSaw(out, "[Alice] You do not have permission to do this.");
        assertSaw(out, "[Alice]   slot 17: 1 x ARROW \"Archer's Quiver\"");
        // Shooting one arrow and then clicking the quiver refills it to 63.
        out = run("shoot Alice " + spawnmob("Bandit 3 60 3"), "click Alice 17", "inv Alice");
        assertSaw(out, "removed");
        assertSaw(out, "[Alice]   slot 17: 63 x ARROW \"Archer's Quiver\"");
    }

    @Test
    void deleteItemInHandClearsTheNamedPlayersHand() {
        // Without a name the console gets the usage; with a name, the held twig is gone.
        List<String> out = run("join Alice", "give Alice STICK Twig", "console: deleteiteminhand", "console: deleteiteminhand Alice", "inv Alice");
        assertSaw(out, "[CONSOLE] Usage: /deleteiteminhand [player]");
        assertNotSaw(out, "Twig");
    }

    @Test
    void bindAndUnbindALearnedSkillOnTheHeldItem() {
        // The bind checks run in order: no argument, an empty hand, an unlearned skill, then
        // success. The second unbind finds nothing left.
        List<String> out = run("join Alice", "console: cast teach Alice Energy Orb", "Alice: /bind", "Alice: /bind Energy Orb",
                "give Alice STICK Wand", "Alice: /bind Bash", "Alice: /bind Energy Orb", "Alice: /unbind", "Alice: /unbind");
        assertSaw(out, "[Alice] Usage: /bind <skill>");
        assertSaw(out, "[Alice] Hold the item you want to bind Energy Orb to.");
        assertSaw(out, "[Alice] You have not learned the skill Bash.");
        assertSaw(out, "[Alice] Bound Energy Orb to your held item.");
        assertSaw(out, "[Alice] Unbound 1 skill(s) from your held item.");
        assertSaw(out, "[Alice] Your held item has no skills bound to it.");
    }
}
