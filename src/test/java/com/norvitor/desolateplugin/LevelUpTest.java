/*
 * Raises a Mage's level with the console xp command and checks the messages, console casts and
 * permissions that level-ups send. It also opens a Conquest loot box below and above its required
 * level.
 */
package com.norvitor.desolateplugin;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Level-ups teach skills, set permissions and name the quests that open; Conquest loot boxes. */
class LevelUpTest extends ConsoleTest {

    @Test
    void levelUpsTeachSkillsSetPermissionsAndOpenQuests() {
        // The first level-ups send the fireworks cast, the level-up line and the newly unlocked
        // quest.
        List<String> out = run("join Alice", "perm Alice ils.use.Mage", "console: xp 4L Alice", "console: xp 1L Alice");
        assertSaw(out, "[console] cast forcecast Alice LvlFireworks");
        assertSaw(out, "[Alice] LEVEL UP! [4]");
        assertSaw(out, "[Alice] Quests Unlocked:");
        assertSaw(out, "[Alice] - Wanderers Path");
        // The next gain unlocks Energy Orb as a bindable ability rather than a learned-skill
        // message, and it can be bound at once.
        out = run("console: xp 5L Alice", "give Alice STICK Wand", "Alice: /bind Energy Orb");
        assertSaw(out, "[Alice] Ability Unlocked: Energy Orb");
        assertSaw(out, "[Alice] Use with /bind Energy Orb");
        assertNotSaw(out, "You have learned");
        assertNotSaw(out, "Quests Unlocked");
        assertSaw(out, "[Alice] Bound Energy Orb to your held item.");
        // Higher levels set permissions through console commands, including one suffixed with M
        // for the Mage.
        out = run("console: xp 20L Alice", "console: xp 90L Alice");
        assertSaw(out, "[console] lp user Alice permission set magicspells.lvl30");
        assertSaw(out, "[console] lp user Alice permission set magicspells.lvl120M");
    }

    @Test
    void conquestLootBoxNeedsItsLevel() {
        List<String> out = run("join Alice", "give Alice CHEST &6Conquest Loot Box", "interact Alice right", "inv Alice");
        assertSaw(out, "[Alice] You have not reached the required level to claim this loot.");
        assertSaw(out, "slot 0: 1 x CHEST \"Conquest Loot Box\"");
        // After enough levels the box opens; it grants an Epic box and a pet permission, and it is
        // replaced by the next Conquest box.
        out = run("console: xp 15L Alice", "interact Alice right", "inv Alice");
        assertSaw(out, "[Alice] - Epic Tier 1 Loot Box");
        assertSaw(out, "[Alice] - Mini Raynor Pet (/pets)");
        assertSaw(out, "[console] lp user Alice permission set desolate.pet.raynor");
        assertSaw(out, "slot 0: 1 x CHEST \"Conquest Loot Box II\"");
        assertSaw(out, "slot 1: 1 x CHEST \"Epic Tier 1 Loot Box\"");
    }
}
