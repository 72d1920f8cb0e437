package com.norvitor.desolateplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

/**
 * Elite spawners (example data): three Goblin kills spawn a GoblinChief at once, with a warning
 * one kill before; one CryptSkeleton kill wakes the CryptLord boss five seconds later.
 */
class EliteTest extends ConsoleTest {

    /** Spawns the mob, lets Alice kill it, and returns what was printed. */
    private List<String> kill(String type) {
        return run("attack Alice " + spawnmob(type + " 1 64 1"));
    }

    private long alive(String name) {
        return plugin.getServer().getWorld("world").getEntities().stream()
                .filter(e -> name.equals(org.bukkit.ChatColor.stripColor(e.getCustomName()))).count();
    }

    @Test
    void killsWarnThenSpawnTheElite() {
        run("join Alice", "tp Alice 0 64 0");
        // above the spawner's max-level a kill does not count
        player("Alice").setLevel(51);
        kill("Goblin");
        assertEquals(0, plugin.getSpawners().get(0).currentKills);
        player("Alice").setLevel(50);
        assertNotSaw(kill("Goblin"), "goblins");
        assertSaw(kill("Goblin"), "[Alice] The goblins grow restless...");
        List<String> out = kill("Goblin");
        assertSaw(out, "[Alice] A Goblin Chief appears!");
        assertSaw(out, "[discord #game-log] Spawned mob GoblinChief for player Alice");
        assertEquals(1, alive("Goblin Chief"));

        // during the cooldown the count holds one short of the target
        kill("Goblin");
        kill("Goblin");
        assertNotSaw(kill("Goblin"), "appears");
        assertEquals(2, plugin.getSpawners().get(0).currentKills);
    }

    @Test
    void bossAppearsAfterItsEffect() {
        run("join Alice", "tp Alice 0 64 0");
        assertSaw(kill("CryptSkeleton"), "[Alice] The Crypt Lord awakens!");
        run("tick 80");
        assertEquals(0, alive("Crypt Lord"));
        run("tick 20");
        assertEquals(1, alive("Crypt Lord"));
    }

    @Test
    void killCountsAreSavedAtStopAndRestoredAtStart() {
        run("join Alice", "tp Alice 0 64 0");
        kill("Goblin");
        restart();
        File saves = dir.resolve("plugins/DesolatePlugin/saves/spawner-saves.yml").toFile();
        assertEquals(1, YamlConfiguration.loadConfiguration(saves).getInt("spawner-saves.goblins"));

        run("tick 5", "join Alice", "tp Alice 0 64 0");
        assertSaw(kill("Goblin"), "[Alice] The goblins grow restless...");
        assertSaw(kill("Goblin"), "[Alice] A Goblin Chief appears!");
    }
}
