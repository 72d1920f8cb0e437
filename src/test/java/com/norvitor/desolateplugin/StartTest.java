/*
 * Boots the plugin, joins a player, opens the quests journal, runs 20 ticks and stops, checking
 * the welcome line, that no exception is printed, and that statistics and spawner saves are
 * written.
 */
package com.norvitor.desolateplugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class StartTest extends ConsoleTest {
    @Test
    void bootsServesAPlayerAndSavesOnStop() {
        List<String> out = run("join Alice", "Alice: /quests", "tick 20", "stop");
        assertSaw(out, "[Alice] Welcome, Alice, to Desolate Lands!");
        assertSaw(out, "[Alice] opened \"Quests Journal\"");
        assertNotSaw(out, "Exception");
        assertTrue(dir.resolve("plugins/DesolatePlugin/statistics.yml").toFile().exists());
        assertTrue(dir.resolve("plugins/DesolatePlugin/saves/spawner-saves.yml").toFile().exists());
    }
}
