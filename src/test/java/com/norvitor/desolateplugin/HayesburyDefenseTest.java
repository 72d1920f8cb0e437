/*
 * Drives the Hayesbury Defense party quest and the /gate command end to end through console
 * scripts. The private helpers build on each other: start forms a party near NPC 223 and begins
 * the quest, and seconds advances game time in one-second steps while letting real milliseconds
 * pass. mobs and killInvaders read and clear the quest world's MythicMobs, and block reads the
 * set-piece blocks. Most tests zero the defense's spawnerCooldown after the first 40 ticks so
 * waves arrive without the opening wait. They then alternate killInvaders and seconds until a
 * message appears or the defense object goes null.
 */
package com.norvitor.desolateplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.nisovin.magicspells.MagicSpells;

import net.elseland.xikage.MythicMobs.API.IMobsAPI;
import net.elseland.xikage.MythicMobs.MythicMobs;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The Hayesbury Defense party quest from NPC 223, and /gate. */
class HayesburyDefenseTest extends ConsoleTest {

    /** Hayden (Castle Raid done, on War on Hayesbury) leads a party in Hayesbury and starts the defense. */
    private List<String> start(String... members) {
        // Hayden is created first and owns the party, so every invite comes from Hayden and every
        // member has joined before the NPC is clicked.
        run("join Hayden", "tp Hayden -1720 69 622", "Hayden: /party create");
        for (String m : members) {
            // Each member stands one block from Hayden, because the start refuses a member who is
            // not in Hayesbury.
            run("join " + m, "tp " + m + " -1721 69 622", "Hayden: /party invite " + m, m + ": /party join Hayden");
        }
        // Only this last run's output is returned, so callers see the NPC's answer but not the
        // join and party messages.
        return run("npc Hayden 223", "click Hayden 0");
    }

    /** Game seconds, each after a moment of wall-clock time (the spawner cooldowns are in real milliseconds). */
    private List<String> seconds(int n) throws InterruptedException {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // The short sleep lets wall-clock time move between tick batches; the spawner
            // cooldowns are kept in real milliseconds and would not advance however many ticks
            // ran. For example seconds(3) runs 60 ticks and waits at least 15 ms.
            Thread.sleep(5);
            out.addAll(run("tick 20"));
        }
        return out;
    }

    private World questworld() {
        return plugin.getServer().getWorld("questworld");
    }

    /** The living mythic mobs of that type in the quest world. */
    private List<Entity> mobs(String type) {
        IMobsAPI api = MythicMobs.inst().getAPI().getMobAPI();
        List<Entity> found = new ArrayList<>();
        for (Entity e : questworld().getEntities()) {
            // isMythicMob is checked before getMythicMobInstance is used, and dead entities are
            // skipped so a mob killed a moment ago is not counted.
            if (api.isMythicMob(e) && !e.isDead() && api.getMythicMobInstance(e).getType().getInternalName().equals(type)) {
                found.add(e);
            }
        }
        return found;
    }

    /** Hayden strikes down every invader of the Evil faction. */
    private List<String> killInvaders() {
        IMobsAPI api = MythicMobs.inst().getAPI().getMobAPI();
        List<String> out = new ArrayList<>();
        // The loop walks a copy of the entity list, so it is not reading the world's own list
        // while the attacks kill entities.
        for (Entity e : new ArrayList<>(questworld().getEntities())) {
            // Comparing from the literal lets a type with no faction simply not match; any
            // MythicMob of the Evil faction is attacked once by Hayden, whatever its type.
            if (api.isMythicMob(e) && "Evil".equals(api.getMythicMobInstance(e).getType().getFaction())) {
                out.addAll(run("attack Hayden " + e.getEntityId()));
            }
        }
        return out;
    }

    private Material block(int x, int y, int z) {
        return questworld().getBlockAt(x, y, z).getType();
    }

    @Test
    void aPartyDefendsHayesburyAndWins() throws InterruptedException {
        start();
        run("tick 40");
        // Zeroing the stored end of the opening delay lets the first wave spawn during the next
        // seconds call.
        setField(plugin.getHayesburyDefense(), "spawnerCooldown", 0);
        List<String> out = new ArrayList<>();
        // The 60-round cap ends the loop if the defense never finishes, leaving the assertions to
        // fail; a null defense means the quest has ended.
        for (int i = 0; i < 60 && plugin.getHayesburyDefense() != null; i++) {
            killInvaders();
            out.addAll(seconds(1));
        }
        assertSaw(out, "[Hayden] PARTY QUEST COMPLETE: Hayesbury Defense");
        assertSaw(out, "[Hayden] QUEST COMPLETE: War on Hayesbury");
        // A won defense sends the player back to the main world.
        assertEquals("world", player("Hayden").getWorld().getName());
    }

    @Test
    void theGateClosesWhenTheOpeningDelayIsOver() throws InterruptedException {
        List<String> out = start();
        // The scroll is given and used with a right click before 40 ticks pass; its 1.5x bonus
        // shows up later on the sidebar.
        out.addAll(run("give Hayden paper Rare 1.5x Party Quest Experience | Duration: 30 minutes", "interact Hayden right", "tick 40"));
        assertSaw(out, "[Hayden] You have entered the Party Quest: Hayesbury Defense!");
        assertSaw(out, "[Hayden] [Party Quest] Knight Daltar: Adventurers! We shall defend the front gate together.");
        // Before the opening delay ends, the wood gate is still intact and the gate opening is
        // air.
        assertEquals(Material.WOOD, block(-2224, 60, -1816));
        assertEquals(Material.AIR, block(-2195, 60, -1818));
        assertEquals(1, mobs("Daltar1").size());

        setField(plugin.getHayesburyDefense(), "spawnerCooldown", 0);
        out = seconds(3);
        assertSaw(out, "[Hayden] [Party Quest] Knight Daltar: Here they come! Hold the front gate!");
        // Three seconds after the delay is passed, the gate opening has become iron fence and the
        // first wave of two raiders is out.
        assertEquals(Material.IRON_FENCE, block(-2195, 60, -1818));
        assertEquals(2, mobs("HayesRaider").size());
        // The sidebar's Mobs Left count of 2 matches the two raiders counted above.
        assertSaw(out, "[Hayden] sidebar Party | Hayden 20 |  -1 | EXP Bonus: 1.5x -2 |  -3 | Mobs Left: 2 -4 | -2200,60,-1830 -5");
    }

    @Test
    void stagesBringTheirSetPiecesAndRaythComesWhileJackHolds() throws InterruptedException {
        start();
        run("tick 40");
        setField(plugin.getHayesburyDefense(), "spawnerCooldown", 0);
        seconds(3);
        // Clearing the first wave and waiting three seconds moves to the next stage, which pays
        // the stage reward and brings the Rogue Sorcerer.
        List<String> out = killInvaders();
        out.addAll(seconds(3));
        assertSaw(out, "[Hayden] [Party Quest] Stage Reward: +10 EXP");
        assertSaw(out, "[Hayden] [Party Quest] Rogue Sorcerer: I will block your water!");
        out = killInvaders();
        assertSaw(out, "Water's blocked, my job here is done.");
        // Killing the sorcerer leaves cobblestone where the water was blocked.
        assertEquals(Material.COBBLESTONE, block(-2247, 66, -1874));
        assertSaw(seconds(3), "[Hayden] [Party Quest] Knight Daltar: Close the gate! They're here!");

        // The second gate's castle bomber burns the mended gate, and the gate falls back.
        out = killInvaders();
        assertSaw(out, "[Hayden] [Party Quest] Knight Daltar: The front gate has been breached! FALL BACK!!");
        assertEquals(Material.FIRE, block(-2224, 60, -1816));
        seconds(3);
        out = killInvaders();
        assertSaw(out, "[Hayden] [Party Quest] Priest Hon: NO! We can't let them get any further!");
        // The second breach sets fire further inside the town.
        assertEquals(Material.FIRE, block(-2163, 90, -1881));

        // Madman Jack guards the Golems and the Goblins, whose bonus wave comes since the Bomber fell back.
        seconds(3);
        // Exactly one Madman Jack guards the next stages.
        assertEquals(1, mobs("Jack1").size());
        killInvaders();
        seconds(3);
        killInvaders();
        seconds(2);
        // After two more waves are cleared, one raider remains standing.
        assertEquals(1, mobs("HayesRaider").size());
        killInvaders();
        out = seconds(5);
        assertSaw(out, "[Hayden] [Party Quest] Rayth: You will not hold this town!");
        // Rayth's arrival adds a second raider while Jack still holds.
        assertEquals(2, mobs("HayesRaider").size());

        killInvaders();
        seconds(3);
        // get(0) needs Jack alive here; killing him by command gives his fallback line that names
        // Rayth.
        out = run("kill " + mobs("Jack1").get(0).getEntityId());
        assertSaw(out, "[Hayden] [Party Quest] Madman Jack: Can't hold Rayth off from this position anymore! RUN, FOOLS!!");
        killInvaders();
        out = seconds(2);
        // Winning after Jack fell back before Rayth pays 10 Gratitude, read back from the
        // MagicSpells variable as 10.0.
        assertSaw(out, "[Hayden] - +10 Hayesbury Gratitude (Rayth Fallback Victory)");
        assertEquals(10.0, MagicSpells.getVariableManager().getValue("Gratitude", player("Hayden")));
    }

    @Test
    void jackFallingBackAtTheGolemsKeepsRaythAway() throws InterruptedException {
        start();
        run("tick 40");
        // The opening delay is in real milliseconds: it is passed by moving its stored end.
        setField(plugin.getHayesburyDefense(), "spawnerCooldown", 0);
        // Rounds run until Jack spawns, up to 30; if he never does, get(0) below throws and the
        // test fails.
        for (int i = 0; i < 30 && mobs("Jack1").isEmpty(); i++) {
            killInvaders();
            seconds(1);
        }
        List<String> out = run("kill " + mobs("Jack1").get(0).getEntityId());
        // Rayth has not come yet, so Jack's fallback line is the one without Rayth's name.
        assertSaw(out, "[Hayden] [Party Quest] Madman Jack: Can't hold 'em off from this position anymore! RUN, IDIOTS!!");

        // The Goblins take over the fallen-back stage, and Rayth never comes.
        out = new ArrayList<>();
        for (int i = 0; i < 30 && plugin.getHayesburyDefense() != null; i++) {
            killInvaders();
            out.addAll(seconds(1));
        }
        // This victory without Rayth pays 6 Gratitude, not the 10 of the Rayth victory.
        assertSaw(out, "[Hayden] - +6 Hayesbury Gratitude (Fallback Victory)");
    }

    @Test
    void aRestartWithinHalfAnHourRefusesTheDefenseAndTheScroll() {
        // The restart is set 1,000,000 ms ahead, about 16.7 minutes, which falls inside the
        // 30-minute window that both the NPC and the scroll refuse.
        setField(plugin, "restartTime", System.currentTimeMillis() + 1_000_000);
        List<String> out = start();
        out.addAll(run("give Hayden paper Rare 1.5x Party Quest Experience | Duration: 30 minutes", "interact Hayden right"));
        assertSaw(out, "[Hayden] [Party] You cannot enter the Party Quest since a restart is happening within 30 minutes.");
        assertSaw(out, "[Hayden] [Party] You cannot use this scroll since a restart is happening within 30 minutes.");
        // The refusal must leave no defense running.
        assertNull(plugin.getHayesburyDefense());
    }

    @Test
    void fallBackToTheMinesAndLose() throws InterruptedException {
        start();
        run("tick 40");
        Entity daltar1 = mobs("Daltar1").get(0);
        // A hit from a player neither starts a fallback nor costs Daltar1 health; he stays at
        // 20.0.
        List<String> out = run("attack Hayden " + daltar1.getEntityId());
        assertNotSaw(out, "FALL BACK");
        assertEquals(20.0, ((org.bukkit.entity.LivingEntity) daltar1).getHealth());

        out = run("kill " + daltar1.getEntityId());
        // Daltar1's death is the first fallback and Daltar2's is the second, which moves the
        // defense to the mines.
        assertSaw(out, "[Hayden] [Party Quest] Knight Daltar: We have been overrun! FALL BACK!!");
        out = run("kill " + mobs("Daltar2").get(0).getEntityId());
        assertSaw(out, "TO THE MINES!! FAALLL BAAAACCK!!!!");
        // The fall to the mines is carried out by console commands that allow one mob at MinesGate
        // and none at FrontGate.
        assertSaw(out, "[console] mm s set MinesGate MaxMobs 1");
        assertSaw(out, "[console] mm s set FrontGate MaxMobs 0");
        assertEquals(-2181, mobs("Daltar3").get(0).getLocation().getBlockX());

        setField(plugin.getHayesburyDefense(), "spawnerCooldown", 0);
        seconds(1);
        // The wave that follows spawns at the mines' height, y 40, not at the front gate.
        assertEquals(40, mobs("HayesRaider").get(0).getLocation().getBlockY());

        // Losing the last Daltar fails the quest within 30 ticks and pays no rewards.
        out = run("kill " + mobs("Daltar3").get(0).getEntityId(), "tick 30");
        assertSaw(out, "[Hayden] [Party Quest] Knight Daltar: I am so sorry, adventurers.. We have failed.");
        assertSaw(out, "[Hayden] Hayesbury has fallen. You have failed the Party Quest.");
        assertNotSaw(out, "Rewards:");
    }

    @Test
    void leavingAndDyingEndTheDefenseWhenNoOneIsLeft() {
        start("Bryn");
        // A member who leaves the party is sent straight back to the main world.
        List<String> out = run("Bryn: /party leave");
        assertSaw(out, "[Bryn] You have left Hayden's party!");
        assertEquals("world", player("Bryn").getWorld().getName());

        // Hayden's death leaves no one in the defense, so it ends and Bryn can start a new one
        // with a party of one.
        out = run("kill Hayden", "tick");
        assertSaw(out, "[Hayden] You have died and failed to defend Hayesbury.");
        out = run("tp Bryn -1721 69 622", "Bryn: /party create", "npc Bryn 223", "click Bryn 0");
        assertSaw(out, "[Bryn] You have entered the Party Quest: Hayesbury Defense!");

        // When Bryn quits, the defense again has no one in it, so Hayden's new attempt is not
        // refused as already running.
        out = run("quit Bryn", "tick", "Hayden: /party leave", "tp Hayden -1720 69 622", "Hayden: /party create", "npc Hayden 223", "click Hayden 0");
        assertNotSaw(out, "There is already a party attempting");
        assertSaw(out, "[Hayden] You have entered the Party Quest: Hayesbury Defense!");
    }

    @Test
    void onlyAReadyLeaderMayStartThreeTimesADay() {
        run("join Alice", "tp Alice -1721 69 622");
        // A player who is not in a party gets no Party Quest dialogue from the NPC.
        List<String> out = run("npc Alice 223");
        assertNotSaw(out, "[Party Quest]");

        out = start("Alice");
        // Each member's own progress is checked; Alice lacks Castle Raid and blocks the start.
        assertSaw(out, "[Hayden] [Party] You cannot enter the Party Quest since Alice has not completed Castle Raid.");
        out = run("Hayden: /party kick Alice", "join Bryn", "Hayden: /party invite Bryn", "Bryn: /party join Hayden",
                "npc Bryn 223", "click Bryn 0", "npc Hayden 223", "click Hayden 0");
        assertSaw(out, "[Bryn] You are not the party leader!");
        // A click from a non-leader only tells Bryn so, and because Bryn was never teleported to
        // Hayesbury, Bryn blocks Hayden's start.
        assertSaw(out, "[Hayden] [Party] You cannot enter the Party Quest since Bryn is not in Hayesbury.");
        out = run("Bryn: /party leave", "tp Bryn -1721 69 622", "npc Bryn 223", "click Bryn 0");
        assertSaw(out, "[Bryn] You are not in a party.");

        // Each pass starts a defense with Hayden alone and shows Bryn's solo party that the quest
        // is taken; leaving Hayden's party then ends it. Three passes use up the day's attempts.
        for (int i = 0; i < 3; i++) {
            out = run("tp Hayden -1720 69 622", "npc Hayden 223", "click Hayden 0",
                    "Bryn: /party create", "npc Bryn 223", "click Bryn 0", "Bryn: /party leave");
            assertSaw(out, "[Hayden] You have entered the Party Quest: Hayesbury Defense!");
            assertSaw(out, "[Bryn] There is already a party attempting this Party Quest. Try again later.");
            run("Hayden: /party leave", "Hayden: /party create");
        }
        out = run("tp Hayden -1720 69 622", "npc Hayden 223", "click Hayden 0");
        // The fourth start on the same day is refused.
        assertSaw(out, "[Hayden] [Party] You cannot enter the Party Quest since Hayden has ran out of attempts for the day.");
    }

    @Test
    void withoutItsFileTheDefenseDoesNotStartAndUsesNoAttempt() {
        // Deleting the quest's config makes the start fail.
        dir.resolve("plugins/DesolatePlugin/hayesburydefense.yml").toFile().delete();
        start();
        assertNull(plugin.getHayesburyDefense());
        // A failed start leaves the Hayesbury Defense entry at 0, so it costs no daily attempt.
        assertEquals(0, plugin.getDesolatePlayer(player("Hayden")).getEntry("Hayesbury Defense"));
    }

    @Test
    @Timeout(value = 20, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void aWaveWhosePoolIsUsedUpStopsSpawning() throws Exception {
        File yml = dir.resolve("plugins/DesolatePlugin/hayesburydefense.yml").toFile();
        YamlConfiguration file = YamlConfiguration.loadConfiguration(yml);
        // The InitialGate raider pool is limited to one mob in total before the defense starts.
        file.set("spawners.InitialGate.spawner-mobs.raider.total-amount", 1);
        file.save(yml);
        start();
        run("tick 40");
        setField(plugin.getHayesburyDefense(), "spawnerCooldown", 0);
        seconds(3);
        // Only that one raider spawns, even with the cooldown zeroed; the timeout runs on its own
        // thread, so a spawning loop that never ends fails the test instead of hanging it.
        assertEquals(1, mobs("HayesRaider").size());
    }

    @Test
    void gateOpensAndClosesForTheConsoleOnly() {
        // The console closes the gate. A player's /gate is refused and an unknown argument only
        // shows the usage, and both leave the fence in place.
        List<String> out = run("console: gate close", "join Alice", "Alice: /gate open", "console: gate ajar");
        assertSaw(out, "The Hayesbury gate is now closed.");
        assertEquals(Material.IRON_FENCE, block(-2194, 61, -1818));
        assertSaw(out, "[Alice] You do not have permission to do this.");
        assertSaw(out, "Usage: /gate <open|close>");
        assertEquals(Material.IRON_FENCE, block(-2194, 61, -1818));
        run("console: gate open");
        // Opening turns the fence back into air.
        assertEquals(Material.AIR, block(-2194, 61, -1818));
    }

    @Test
    void everyWaveKilledInTheMinesWinsTheDefense() throws Exception {
        start();
        run("tick 40");
        // Killing both Daltars in turn moves the defense to the mines before any wave is fought.
        run("kill " + mobs("Daltar1").get(0).getEntityId());
        run("kill " + mobs("Daltar2").get(0).getEntityId());
        List<String> out = new ArrayList<>();
        for (int i = 0; i < 40 && plugin.getHayesburyDefense() != null; i++) {
            // The mines delays are in real milliseconds: they are passed by moving their stored end.
            setField(plugin.getHayesburyDefense(), "spawnerCooldown", 0);
            killInvaders();
            out.addAll(seconds(1));
        }
        // Clearing every mines wave wins the defense.
        assertSaw(out, "[Hayden] [Party Quest] Knight Daltar: We've.. done it. It's over. WE SURVIVED!");
        // A win in the mines pays 3 Gratitude.
        assertSaw(out, "[Hayden] - +3 Hayesbury Gratitude (Last Stand)");
    }
}
