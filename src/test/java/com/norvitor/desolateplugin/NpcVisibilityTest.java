package com.norvitor.desolateplugin;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Per-player NPC visibility (hidden-npcs.yml, stages that show NPCs, EntityHider) and NPC markers. */
class NpcVisibilityTest extends ConsoleTest {

    @Test
    void hiddenNpcIsShownToThePlayerWhoseStageShowsIt() {
        List<String> out = run("join Alice", "join Bob");
        assertSaw(out, "[Alice] packet ENTITY_DESTROY");
        assertSaw(out, "[Bob] packet ENTITY_DESTROY");
        run("console: quest give Alice Old Shrine");
        for (int i = 0; i < 3; i++) {
            run("console: quest nextstage Alice Old Shrine");
        }
        out = run("interact Alice right 302 64 300");
        assertSaw(out, "[Alice] packet NAMED_ENTITY_SPAWN");
        assertNotSaw(out, "[Bob] packet");
        out = run("quit Alice", "join Alice", "quit Bob", "join Bob");
        assertNotSaw(out, "[Alice] packet ENTITY_DESTROY");
        assertSaw(out, "[Bob] packet ENTITY_DESTROY");
    }

    @Test
    void markerShowsOverAnNpcWithAnAvailableQuestOnly() {
        List<String> out = run("join Alice", "tp Alice 202 64 0", "tick 20");
        assertSaw(out, "[Alice] particle HAPPY_VILLAGER at 200,66,0");
        assertNotSaw(out, "at 205,66,0");
    }
}
