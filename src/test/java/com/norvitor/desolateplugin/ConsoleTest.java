package com.norvitor.desolateplugin;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.Console;
import standin.Host;

/**
 * Boots the stand-in server on a copy of the example server folder with the plugin loaded from
 * the class path, as the console does with the jar, and drives it with console lines.
 */
public abstract class ConsoleTest {
    @TempDir
    protected Path dir;
    protected Console console;
    protected DesolateMain plugin;

    @BeforeEach
    void boot() throws IOException {
        FileUtils.copyDirectory(new File("server"), dir.toFile());
        Host.output.clear();
        start();
        run("tick 5");
    }

    private void start() {
        console = new Console(dir.toFile());
        plugin = (DesolateMain) Bukkit.getServer().loadPlugin(getClass().getClassLoader());
    }

    /** Stops the server and starts it again on the same folder, before its first tick. */
    protected void restart() {
        run("stop");
        start();
    }

    @AfterEach
    void shutDown() {
        if (!console.isStopped()) {
            run("stop");
        }
    }

    /**
     * Runs the lines and returns what was printed meanwhile, colour codes removed; fails the test
     * when a handler, task, command or console action threw.
     */
    protected List<String> run(String... lines) {
        int from = Host.output.size();
        for (String line : lines) {
            console.run(line);
        }
        List<String> out = new ArrayList<>();
        for (String s : new ArrayList<>(Host.output.subList(from, Host.output.size()))) {
            out.add(ChatColor.stripColor(s));
        }
        out.stream().filter(l -> l.startsWith("[ERROR] ") || l.startsWith("[console] error: ")).findFirst()
                .ifPresent(l -> fail("thrown: " + l + "\nin:\n" + String.join("\n", out)));
        return out;
    }

    /** Runs "spawnmob ARGS" (TYPE x y z [world]) and returns the entity id the console printed. */
    protected String spawnmob(String args) {
        String line = run("spawnmob " + args).stream().filter(l -> l.startsWith("[console] spawned ")).findFirst().orElseThrow();
        return line.substring(line.lastIndexOf(' ') + 1);
    }

    protected Player player(String name) {
        return plugin.getServer().getPlayerExact(name);
    }

    /** The living entity of the main world with that id, as spawnmob prints it; null if none. */
    protected LivingEntity entity(String id) {
        for (Entity e : plugin.getServer().getWorld("world").getEntities()) {
            if (String.valueOf(e.getEntityId()).equals(id)) {
                return (LivingEntity) e;
            }
        }
        return null;
    }

    /** Moves a stored moment: the code compares wall-clock times that a test cannot wait for. */
    protected static void setField(Object target, String name, long value) {
        try {
            Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            f.setLong(target, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    protected static void assertSaw(List<String> out, String fragment) {
        assertTrue(out.stream().anyMatch(l -> l.contains(fragment)), () -> "expected \"" + fragment + "\" in:\n" + String.join("\n", out));
    }

    protected static void assertNotSaw(List<String> out, String fragment) {
        assertTrue(out.stream().noneMatch(l -> l.contains(fragment)), () -> "did not expect \"" + fragment + "\" in:\n" + String.join("\n", out));
    }
}
