package com.norvitor.desolateplugin;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.junit.jupiter.api.Test;

/** The smaller listeners: NPC menus, the banker, the tab list, the nickname cooldown and arrows on hit. */
class MiscEventsTest extends ConsoleTest {

    @Test
    void firstJoinWelcomesAndSendsTheTabList() {
        List<String> out = run("join Alice", "tick");
        assertSaw(out, "[Alice] Welcome, Alice, to Desolate Lands!");
        assertSaw(out, "[console] lp user Alice permission set phatloots.loot.*");
        assertSaw(out, "packet PLAYER_LIST_HEADER_FOOTER");
        out = run("quit Alice", "join Alice", "tick");
        assertNotSaw(out, "Welcome, Alice");
    }

    @Test
    void npcMenusAndTheBankerCastTheirSpells() {
        List<String> out = run("join Alice", "npc Alice 350", "npc Alice 40");
        assertSaw(out, "[console] c forcecast Alice grandmenu");
        assertSaw(out, "[Alice] The Grand Exchange opens.");
        assertNotSaw(out, "vaultmenu");
        out = run("spawnmob Banker 2 60 2");
        String banker = out.get(0).substring(out.get(0).lastIndexOf(' ') + 1);
        out = run("entity Alice " + banker);
        assertSaw(out, "[Alice] Your bank opens.");
    }

    @Test
    void nicknameChangesHaveACooldown() {
        List<String> out = run("join Alice", "Alice: /nick Al", "perm Alice essentials.nick", "Alice: /nick", "Alice: /nick Al", "Alice: /nick Ally");
        assertSaw(out, "[Alice] You cannot change your nickname yet. (Cooldown:");
        assertNotSaw(out, "nick Ally");
    }

    private LivingEntity entity(String id) {
        for (Entity e : console.getServer().getWorld("world").getEntities()) {
            if (String.valueOf(e.getEntityId()).equals(id)) {
                return (LivingEntity) e;
            }
        }
        return null;
    }

    @Test
    void aProjectileHittingAMarkFlagCastsItsCollisionSpell() {
        List<String> out = run("join Alice", "tp Alice 0 60 0", "spawnmob EmberDummy 10 60 0");
        String bandit = out.get(out.size() - 1).substring(out.get(out.size() - 1).lastIndexOf(' ') + 1);
        run("tp Alice 3 60 0", "cast Alice emberbolt");
        assertEquals(1, entity(bandit).getLastDamage());
        out = run("spawnmob EmberDummy 9 60 0");
        bandit = out.get(0).substring(out.get(0).lastIndexOf(' ') + 1);
        run("tp Alice 0 60 0", "cast Alice embermark", "tp Alice 3 60 0", "cast Alice emberbolt");
        assertEquals(5, entity(bandit).getLastDamage());
    }
}
