/*
 * Checks how item stats and spell rules change MagicSpells casts, through console lines that give
 * players lore-stat items, cast spells, attack and read back entity health. Each test spawns
 * targets with spawnmob and compares health against worked damage sums. Refused casts show as "No
 * target found." or as a pvp refusal message. Party, clan and tier rules are checked for players
 * and for summons alike.
 */
package com.norvitor.desolateplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Item stats on MagicSpells casts: spell power, healing, cooldowns, who a spell may target, absorb, mana theft and summons. */
class CustomStatsTest extends ConsoleTest {

    /** Spawns the mob (or plain entity) and returns its entity id. */
    private String spawn(String type, String at) {
        // Returns the entity id that spawnmob printed, for use in attack, damage and kill lines
        // and in entity lookups.
        return spawnmob(type + " " + at);
    }

    private double health(String player) {
        // Reads the health of the named online player.
        return player(player).getHealth();
    }

    @Test
    void damageSpellsAddSkillSpellAndTheirElementsDamage() {
        run("join Alice", "tp Alice 0 60 0");
        String dummy = spawn("EmberDummy", "3 60 0");
        // Worked: 10 × (1 + 0.5 fire + 0.2 skill + 0.3 spell) = 20, so the dummy drops from 50 to
        // 30. The ice damage does not count for a fire spell.
        run("give Alice STICK Wand | &7Level: 5 | Fire Damage: 50% | Ice Damage: 40% | Skill Damage: 20% | Spell Damage: 30%",
                "cast Alice flamelash");
        // 10 x (1 + 0.5 fire + 0.2 skill + 0.3 spell); the ice damage does not count for a fire spell
        assertEquals(50 - 20, entity(dummy).getHealth(), 0.001);
    }

    @Test
    void bossesAndWoundedTargetsTakeMoreFromShadowSpells() {
        run("join Alice", "tp Alice 0 60 0", "give Alice STICK Wand | &7Level: 5 | Boss Damage: 50%");
        String golem = spawn("StoneGolem", "3 60 0");
        run("cast Alice shadowjab");
        // Worked: a base of 2 with 50% boss damage is 3.
        assertEquals(100 - 3, entity(golem).getHealth(), 0.001);
        // at 37 of 100 health with Shadow Strikes: 0.5 boss + (50 - 37) x 0.5 / 100
        run("damage " + golem + " 60", "console: cast teach Alice ShadowStrikes", "cast Alice shadowjab");
        // Worked: the wound bonus is (50 - 37) × 0.5 / 100 = 0.065, which with the 0.5 boss bonus
        // gives 2 × 1.565 = 3.13.
        assertEquals(37 - 2 * 1.565, entity(golem).getHealth(), 0.001);
    }

    @Test
    void healingStatRaisesHealsButSupportOutsideThePartyCanBeBarred() {
        // Bob starts at 20, is cut to 10 and is healed to 16.
        run("join Alice", "join Bob", "give Alice STICK Wand | &7Level: 5 | Healing: 50", "damage Bob 10", "cast Alice mendingtouch");
        assertEquals(16, health("Bob"), 0.001);
        // With this permission Alice cannot target Bob, who is outside her party, so his health
        // stays at 16.
        List<String> out = run("perm Alice desolate.party.supportspells", "cast Alice mendingtouch");
        assertSaw(out, "[Alice] No target found.");
        assertEquals(16, health("Bob"), 0.001);
    }

    @Test
    void cooldownReductionShortensLongCooldowns() {
        run("join Alice", "tp Alice 0 60 0");
        spawn("EmberDummy", "3 60 0");
        List<String> out = run("cast Alice flamelash", "cast Alice flamelash");
        assertSaw(out, "[Alice] You cannot cast flamelash for another 20 seconds.");
        run("join Bob", "tp Bob 0 60 0", "give Bob STICK Wand | &7Level: 5 | Cooldown Reduction: 25%");
        // 25% reduction turns the 20-second cooldown into 15 seconds.
        out = run("cast Bob flamelash", "cast Bob flamelash");
        assertSaw(out, "[Bob] You cannot cast flamelash for another 15 seconds.");
    }

    @Test
    void harmfulSpellsSpareGuardsAnimalsAndOwnSummons() {
        run("join Alice", "tp Alice 0 60 0");
        // Each target is killed after its check, so the next cast meets only the next type.
        for (String type : new String[] {"Daltar1", "PIG", "WOLF"}) {
            String id = spawn(type, "3 60 0");
            assertSaw(run("cast Alice shadowjab"), "[Alice] No target found.");
            run("kill " + id);
        }
        String wolf = spawn("SpiritWolf", "3 60 0");
        List<String> out = run("give Alice BONE", "entity Alice " + wolf, "cast Alice shadowjab");
        assertSaw(out, "[console] Alice tamed wolf " + wolf);
        assertSaw(out, "[Alice] No target found.");
        // another player's summon follows the player rules: none for a party member
        out = run("join Bob", "tp Bob 4 60 0", "Alice: /party create", "Alice: /party invite Bob", "Bob: /party join Alice", "cast Bob shadowjab");
        // Once Bob is in Alice's party, her summon counts as a party member, and his jab is
        // refused with the party message.
        assertSaw(out, "[Bob] You can't damage fellow party members!");
        assertEquals(20, entity(wolf).getHealth(), 0.001);
        out = run("Bob: /party leave", "cast Bob shadowjab");
        assertEquals(18, entity(wolf).getHealth(), 0.001);
    }

    @Test
    void playersCannotHitTheirPartyClanOrAnotherTierOutsideArenas() {
        run("join Alice", "join Bob", "tp Alice 0 60 0", "tp Bob 2 60 0", "cast Alice shadowjab");
        assertEquals(18, health("Bob"), 0.001);
        List<String> out = run("Alice: /party create", "Alice: /party invite Bob", "Bob: /party join Alice", "cast Alice shadowjab");
        assertSaw(out, "[Alice] No target found.");
        run("Bob: /party leave", "give Alice GOLD_NUGGET 1 &6Golden Chunk", "Alice: /clan create Foo", "Alice: /clan invite Bob",
                "Bob: /clan join Foo", "cast Alice shadowjab");
        assertEquals(18, health("Bob"), 0.001);
        // Giving Bob 30 levels puts him in another tier, so the cast is still refused. At 310 60
        // 310 the tier rule does not apply.
        run("Bob: /clan leave", "console: xp 30L Bob", "cast Alice shadowjab");
        assertEquals(18, health("Bob"), 0.001);
        // another tier in arena2
        run("tp Alice 310 60 310", "tp Bob 312 60 310", "cast Alice shadowjab");
        assertEquals(16, health("Bob"), 0.001);
    }

    @Test
    void painSpellsOfOtherOrNoTypeFollowTheSameTargetRules() throws IOException {
        // Appends a pain spell with no element, then restarts so the spells are loaded again.
        Files.writeString(dir.resolve("plugins/MagicSpells/spells.yml"), "\nplainjab:\n  spell-class: pain\n  damage: 2\n", StandardOpenOption.APPEND);
        restart();
        run("tick 5", "join Alice", "join Bob", "tp Alice 0 60 0", "tp Bob 2 60 0",
                "Alice: /party create", "Alice: /party invite Bob", "Bob: /party join Alice");
        // The fire spell and the plain spell are both refused on a party member. With Bob moved
        // away, the plain spell hits the golem for 2.
        assertSaw(run("cast Alice flamelash"), "[Alice] No target found.");
        assertSaw(run("cast Alice plainjab"), "[Alice] No target found.");
        assertEquals(20, health("Bob"), 0.001);
        run("tp Bob 40 60 0");
        String golem = spawn("StoneGolem", "3 60 0");
        run("cast Alice plainjab");
        assertEquals(100 - 2, entity(golem).getHealth(), 0.001);
    }

    @Test
    void absorbStopsHitsAndManaTheftTakesManaThatFits() {
        run("join Alice", "join Bob", "give Alice STICK Wand | &7Level: 5 | Absorb: 100%",
                "give Bob STICK Dagger | &7Level: 5 | Mana Theft Rate: 100 | Mana Theft: 5");
        List<String> out = run("attack Bob Alice");
        assertSaw(out, "[Alice] Absorb!");
        assertSaw(out, "[Bob] Enemy Absorb!");
        // at full mana nothing is stolen
        out = run("hold Alice 1", "attack Bob Alice");
        assertNotSaw(out, "Mana Theft!");
        out = run("cast Bob shadowjab", "attack Bob Alice");
        assertSaw(out, "[Bob] Mana Theft!");
        assertSaw(out, "[Alice] Bob stole 10 mana from you!");
    }

    @Test
    void aSummonsAttackCastsItsOwnersSummonSpell() {
        run("join Alice", "tp Alice 0 60 0", "give Alice BONE");
        String wolf = spawn("SpiritWolf", "3 60 0");
        String dummy = spawn("EmberDummy", "5 60 0");
        // Once tamed, the wolf's attack casts Alice's summon spell for 3. The untamed one bites
        // for its own 2.
        run("entity Alice " + wolf, "attack " + wolf + " " + dummy);
        assertEquals(50 - 3, entity(dummy).getHealth(), 0.001);
        // an untamed summon bites as it is
        String stray = spawn("SpiritWolf", "4 60 0");
        run("attack " + stray + " " + dummy);
        assertEquals(50 - 3 - 2, entity(dummy).getHealth(), 0.001);
    }
}
