/*
 * Drives a scripted server through ConsoleTest's run and checks the packets, chat and particles
 * each player receives, to pin down per-player NPC visibility. A hidden NPC shows up as an
 * ENTITY_DESTROY packet to a player who should not see it, and as NAMED_ENTITY_SPAWN to a player
 * whose quest stage reveals it. One test calls ProtocolLib's updateEntity directly and counts the
 * spawn packets in Host.output. State carries across run calls within a test, so later steps build
 * on the joins, quests and files set up earlier.
 */
package com.norvitor.desolateplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

import com.comphenix.protocol.ProtocolLibrary;

import net.citizensnpcs.api.CitizensAPI;
import standin.Host;

/** Per-player NPC visibility (hidden-npcs.yml, stages that show NPCs, EntityHider) and NPC markers. */
class NpcVisibilityTest extends ConsoleTest {

    @Test
    void hiddenNpcIsShownToThePlayerWhoseStageShowsIt() {
        // The NPC starts hidden for both players, so each join sends that player a destroy packet.
        List<String> out = run("join Alice", "join Bob");
        assertSaw(out, "[Alice] packet ENTITY_DESTROY");
        assertSaw(out, "[Bob] packet ENTITY_DESTROY");
        // Giving Old Shrine and advancing it three stages puts Alice on the stage whose
        // interaction at 302 64 300 reveals the NPC.
        run("console: quest give Alice Old Shrine");
        for (int i = 0; i < 3; i++) {
            run("console: quest nextstage Alice Old Shrine");
        }
        out = run("interact Alice right 302 64 300");
        assertSaw(out, "[Alice] packet NAMED_ENTITY_SPAWN");
        // Only Alice gets the spawn packet, and Bob receives no packet at all from her
        // interaction.
        assertNotSaw(out, "[Bob] packet");
        // Quitting and rejoining checks that the reveal persists: Alice gets no destroy packet,
        // while Bob still gets one.
        out = run("quit Alice", "join Alice", "quit Bob", "join Bob");
        assertNotSaw(out, "[Alice] packet ENTITY_DESTROY");
        assertSaw(out, "[Bob] packet ENTITY_DESTROY");
    }

    @Test
    void theServerSendsAHiddenNpcToNoOne() {
        run("join Alice");
        Player alice = player("Alice");
        // Marks where the output currently ends, so only lines produced by the updates below are
        // counted.
        int from = Host.output.size();
        // the server sends the NPCs to a player in range: hidden NPC 42 is dropped, Rhea (40) goes out
        for (int id : new int[] {42, 40}) {
            ProtocolLibrary.getProtocolManager().updateEntity(CitizensAPI.getNPCRegistry().getById(id).getEntity(), List.of(alice));
        }
        List<String> out = Host.output.subList(from, Host.output.size());
        // Exactly one spawn line means NPC 40 went out and NPC 42 was filtered; the message
        // supplier dumps the captured lines only on failure.
        assertEquals(1, out.stream().filter(l -> l.startsWith("[Alice] packet NAMED_ENTITY_SPAWN")).count(), () -> String.join("\n", out));
    }

    @Test
    void npcSpawningWithItsChunkIsHiddenFromPlayersWhoseStagesHideIt() throws IOException {
        // Writes a player data file before any join, so that player starts with NPC 0 listed under
        // quests.hidden-npcs.
        Path data = dir.resolve("plugins/DesolatePlugin/data/faa5dca3-c3d4-354b-ae1b-dde9e5a14b3b.yml");
        Files.createDirectories(data.getParent());
        Files.writeString(data, "quests:\n  hidden-npcs: [0]\n");
        // Sets up what the island purchase needs: the Golden Chunk item, a clan and 500 honor
        // granted from the console after the clan exists.
        run("join Alice", "join Bob", "tick 10", "close Alice", "give Alice GOLD_NUGGET 1 &6Golden Chunk", "Alice: /clan create Foo",
                "tick 5", "console: clan honor Foo 500");
        // The same script runs twice: the first pass creates the island and the second travels to
        // it.
        String[] islands = {"npc Alice 590", "tick 2", "click Alice 0", "tick 2", "click Alice 0", "tick 25"};
        assertSaw(run(islands), "Successfully created your Clan Island!");
        // travelling there loads the island's chunk, and with it the island's Clan Master (NPC 0) spawns
        List<String> out = run(islands);
        assertSaw(out, "[Alice] [1/1] Clan Master: Welcome to your Clan Island");
        // Bob's destroy packet shows that the freshly spawned NPC was hidden from him, while Alice
        // keeps it.
        assertSaw(out, "[Bob] packet ENTITY_DESTROY");
        assertNotSaw(out, "[Alice] packet ENTITY_DESTROY");
    }

    @Test
    void markerShowsOverAnNpcWithAnAvailableQuestOnly() {
        List<String> out = run("join Alice", "tp Alice 202 64 0", "tick 20");
        assertSaw(out, "[Alice] particle HAPPY_VILLAGER at 200,66,0");
        assertNotSaw(out, "at 205,66,0");
    }
}
