package com.norvitor.desolateplugin;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Death drops (example data): in the region "wilds" (200..250, 200..250) the handler "wilds"
 * drops all inventory and armour; elsewhere in "world" the handler "safe" drops nothing. The
 * world keeps inventories, so what a handler leaves stays with the player.
 */
class DeathDropTest extends ConsoleTest {

    @Test
    void theRegionsHandlerDropsInventoryAndArmour() {
        run("join Alice", "join Bob");
        List<String> out = run("give Alice IRON_HELMET 1 &7Miner Cap", "interact Alice right", "give Alice DIAMOND 5",
                "give Alice COMPASS 1 &bOld Map", "give Alice NETHER_STAR 1", "tp Alice 210 64 210", "kill Alice", "inv Alice");
        assertSaw(out, "[Alice] ITEMS LOST:");
        assertSaw(out, "[Alice] - Old Map");
        assertSaw(out, "[Alice] - Miner Cap");
        assertSaw(out, "[discord #game-log] Handled death for Alice with handler wilds at 210,64,210");
        assertSaw(out, "[Alice]   slot 2: 1 x NETHER_STAR");
        assertNotSaw(out, "DIAMOND");
        assertNotSaw(out, "armour 3");

        out = run("give Bob DIAMOND 5", "kill Bob", "inv Bob", "tp Bob 0 0 0", "kill Bob");
        assertSaw(out, "[discord #game-log] Handled death for Bob with handler safe at 0,64,0");
        assertSaw(out, "[Bob]   slot 0: 5 x DIAMOND");
        assertNotSaw(out, "at 0,0,0");
    }
}
