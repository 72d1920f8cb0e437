/*
 * Plays duels end to end through console lines and inspects both players' open menus, the plugin's
 * duel and timer objects, inventories, mana and potion effects. openMenu brings Dawn and Dirk into
 * melontown and completes a request and its acceptance, after which tests click raw slots of the
 * shared menu. slot reads what a top-inventory slot shows, so each player's own view and the
 * opponent's mirrored view can be compared. Time advances through tick lines, and setField moves
 * an invitation timer, the restart time or the duel timer so that expiry branches are reached
 * without waiting.
 */
package com.norvitor.desolateplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

import com.nisovin.magicspells.MagicSpells;

/**
 * Duels: /duel challenges and accepts from inside a town region (melontown in the example
 * regions), the shared "Dueling |" menu, and the duel in the duelarena region. Dawn (clan
 * Dawnguard, 10 honor) and Dirk (clan Dirkhold, 3 honor) are clan leaders in the example data.
 * Whoever accepts is player1 and is sent to z 1749, the challenger to z 1693.
 */
class DuelTest extends ConsoleTest {

    /** Both join and run the given lines, then in melontown Dirk challenges and Dawn accepts, so both menus are open. */
    private List<String> openMenu(String... before) {
        // The joins come first so that the extra lines, such as perm and give, act on players who
        // are already online.
        run("join Dawn", "join Dirk");
        run(before);
        // Both stand inside melontown, since a request from outside a town is refused; Dirk sends
        // the request and Dawn's reply accepts it, which makes Dawn player1.
        return run("tp Dawn 120 64 120", "tp Dirk 121 64 121", "Dirk: /duel Dawn", "Dawn: /duel Dirk");
    }

    /** The stripped display name (or type) and amount of a slot of the menu the player has open. */
    private String slot(String name, int slot) {
        // This reads whatever top inventory the player has open, so it only reflects the duel menu
        // while that menu is still open; an empty slot gives null.
        ItemStack item = player(name).getOpenInventory().getTopInventory().getItem(slot);
        if (item == null) {
            return null;
        }
        // Colour codes are stripped so assertions compare plain text; an item without a display
        // name shows its material, so slot 4 during the countdown reads "IRON_FENCE x2".
        String shown = item.hasItemMeta() && item.getItemMeta().hasDisplayName() ? ChatColor.stripColor(item.getItemMeta().getDisplayName()) : item.getType().name();
        return shown + " x" + item.getAmount();
    }

    @Test
    void challengeAndAcceptOpenTheSharedMenuAndTakeTheArena() {
        // Alice stands in town but Bob is not teleported into the same spot; the request still
        // goes out.
        List<String> out = run("join Alice", "join Bob", "join Carl", "tp Alice 120 64 120", "tp Bob 130 64 130", "tp Carl 140 64 140",
                "Alice: /duel Bob");
        assertSaw(out, "[Alice] You have sent a duel request to Bob.");
        assertSaw(out, "[Bob] Type /duel Alice to accept!");
        out = run("Alice: /duel Bob");
        assertSaw(out, "[Alice] You have already sent a duel request to Bob!");

        out = run("Bob: /duel Alice");
        assertSaw(out, "[Bob] opened \"Dueling | Alice\"");
        assertSaw(out, "[Alice] opened \"Dueling | Bob\"");
        // Acceptance opens a menu titled with the opponent's name for each side and has the
        // console forcecast duelmark on Bob, the accepting player.
        assertSaw(out, "[console] cast forcecast Bob duelmark");

        out = run("Carl: /duel Alice");
        // Only one duel holds the arena at a time, so Carl's request is refused while Alice and
        // Bob's is open.
        assertSaw(out, "[Carl] The duel arena is already in use! Please wait until the current match ends.");
    }

    @Test
    void duelCommandRefusals() {
        // Alice's first /duel runs before the tp, from outside any town, which produces the
        // refusal asserted first; the later lines run inside melontown.
        List<String> out = run("join Alice", "join Bob", "Alice: /duel Bob", "tp Alice 120 64 120", "tp Bob 120 64 120",
                "Alice: /duel", "Alice: /duel Nobody", "Alice: /duel Alice");
        assertSaw(out, "[Alice] You cannot start a duel from here.");
        assertSaw(out, "[Alice] Usage: /duel (player)");
        assertSaw(out, "[Alice] Nobody is not an online player!");
        assertSaw(out, "[Alice] You can't duel yourself, idiot!");

        // An invitation older than its 30 seconds can no longer be accepted, and is gone after.
        run("Alice: /duel Bob");
        // The invitation timer is looked up by "[Duel] " plus the challenger's name and the
        // target's name; moving its time one millisecond into the past makes it expired.
        setField(plugin.getTimer("[Duel] Alice", "Bob"), "time", System.currentTimeMillis() - 1);
        out = run("Bob: /duel Alice");
        assertSaw(out, "[Bob] That invitation has expired.");
        // Accepting an expired invitation starts no duel and also removes its timer.
        assertNull(plugin.getDuel());
        assertNull(plugin.getTimer("[Duel] Alice", "Bob"));

        // Less than ten minutes before a restart no duel starts.
        setField(plugin, "restartTime", System.currentTimeMillis() + 300_000);
        out = run("Bob: /duel Alice");
        assertSaw(out, "[Bob] You cannot start a duel since a restart is happening within 10 minutes.");
    }

    @Test
    void bothReadyStartTheDuelInTheArena() {
        openMenu();
        // Dawn readies with her slot 3, and Dirk's menu mirrors it in his slot 5.
        run("click Dawn 3");
        assertEquals("Opponent Ready x1", slot("Dirk", 5));
        // Sixty ticks after both are ready the duel has still not begun and slot 4 shows two
        // fences; forty more ticks start it.
        List<String> out = run("click Dirk 3", "tick 60");
        assertNotSaw(out, "official duel");
        assertEquals("IRON_FENCE x2", slot("Dirk", 4));
        out = run("tick 40");
        assertSaw(out, "[Dawn] An official duel has begun between Dawn and Dirk!");
        assertEquals(1749, player("Dawn").getLocation().getBlockZ());
        assertEquals(1693, player("Dirk").getLocation().getBlockZ());
    }

    @Test
    void stakedItemsShowToBothAndLeaveOnlyWhenTheDuelStarts() {
        openMenu("perm Dawn magicspells.king", "give Dirk DIAMOND:0 2 &bGem", "give Dirk NAME_TAG &fPass | &8Untradeable");
        // Dirk's hotbar slots 0 and 1 are raw slots 63 and 64 of the 36-slot menu; the untradeable pass is not staked.
        run("click Dirk 64");
        assertEquals("Click an item in your inventory to stake x1", slot("Dirk", 1));
        run("click Dirk 63");
        assertEquals("Gem x2", slot("Dirk", 1));
        assertEquals("Gem x2", slot("Dawn", 6));
        // Clicking Dirk's own stake slot takes the gem back, restoring the placeholder and
        // clearing Dawn's mirrored slot 6.
        run("click Dirk 1");
        assertEquals("Click an item in your inventory to stake x1", slot("Dirk", 1));
        assertNull(slot("Dawn", 6));
        run("click Dirk 63", "click Dawn 3", "click Dirk 3", "tick 60");
        // During the countdown the staked diamonds are still in Dirk's inventory; they leave only
        // once the duel begins forty ticks later.
        assertTrue(player("Dirk").getInventory().first(org.bukkit.Material.DIAMOND) >= 0);
        run("tick 40");
        assertEquals(-1, player("Dirk").getInventory().first(org.bukkit.Material.DIAMOND));
    }

    @Test
    void termsAndHonorStakesShowToTheOpponent() {
        openMenu("perm Dawn magicspells.king");
        // Dirk clicks slots 12, 21, 29, 28 twice, then 27 twice and once with a right click;
        // Dawn's mirrored slots show the results, and in these cases the stack size matches the
        // value, with +0% shown as one item.
        run("click Dirk 12", "click Dirk 21", "click Dirk 29", "click Dirk 28", "click Dirk 28", "click Dirk 27", "click Dirk 27 right");
        assertEquals("Enemy Potions x1", slot("Dawn", 14));
        assertEquals("Enemy Mana Crystals x1", slot("Dawn", 23));
        assertEquals("Enemy Skill Damage: 2x x2", slot("Dawn", 33));
        assertEquals("Enemy Swiftness: +2 x2", slot("Dawn", 34));
        assertEquals("Enemy Cooldown Reduction: +0% x1", slot("Dawn", 35));
        // Honor: Dirkhold holds 3, so a fourth left click does nothing; a right click takes one back.
        run("click Dirk 0", "click Dirk 0", "click Dirk 0", "click Dirk 0", "click Dirk 0 right");
        assertEquals("Staked Honor: 2 x2", slot("Dirk", 0));
        assertEquals("Enemy Staked Honor: 2 x2", slot("Dawn", 8));
    }

    @Test
    void changingTheTermsWhenBothAreReadyStopsTheCountdown() {
        openMenu();
        // Forty ticks into the countdown Dirk changes a term with slot 12, which sets both players
        // back to not ready.
        run("click Dawn 3", "click Dirk 3", "tick 40", "click Dirk 12");
        assertEquals("Not Ready x1", slot("Dirk", 3));
        assertEquals("Opponent Not Ready x1", slot("Dawn", 5));
        List<String> out = run("tick 100");
        assertNotSaw(out, "official duel");
        // After a further hundred ticks Dawn's slot 4 still shows a single fence, so the countdown
        // did not continue.
        assertEquals("IRON_FENCE x1", slot("Dawn", 4));
    }

    @Test
    void closingTheMenuCancelsTheDuel() {
        openMenu();
        // Closing either player's menu cancels the duel for both and closes the other menu too.
        List<String> out = run("close Dirk");
        assertSaw(out, "[Dawn] Duel cancelled.");
        assertSaw(out, "[Dirk] Duel cancelled.");
        assertNull(plugin.getDuel());
        assertFalse(player("Dawn").getOpenInventory().getTopInventory().getName().contains("Dueling |"));
        // With the duel cleared, a new request goes out normally.
        out = run("Dirk: /duel Dawn");
        assertSaw(out, "[Dirk] You have sent a duel request to Dawn.");
    }

    @Test
    void deathEndsTheDuelAndTheWinnerTakesStakesAndHonor() {
        openMenu("give Dawn GOLD_INGOT 5 &6Coin", "give Dirk DIAMOND_SWORD &bBlade");
        // Dirk's hotbar slot 0 is raw slot 54 of the 27-slot menu.
        run("click Dirk 54", "click Dawn 54", "click Dirk 0", "click Dirk 0", "click Dawn 3", "click Dirk 3", "tick 100");
        List<String> out = run("kill Dirk", "tick 2");
        assertSaw(out, "[Dirk] Dawn has defeated Dirk in an official duel!");
        assertSaw(out, "[Dawn] - Blade x 1");
        assertSaw(out, "[Dawn] - Clan Honor x 1");
        // Dirkhold's 3 honor fall by the 2 staked to 1, while Dawnguard's 10 rise only to 11, as
        // the winner's list shows Clan Honor x 1.
        assertSaw(out, "Dirk has lost the clan 2 honor in a duel!");
        assertSaw(out, "[console] cast forcecast Dawn recall_duel");
        assertNull(plugin.getDuel());
        // Dawn gets back her own staked coins besides Dirk's blade.
        assertSaw(run("inv Dawn"), "5 x GOLD_INGOT");
        assertTrue(player("Dawn").getInventory().first(org.bukkit.Material.DIAMOND_SWORD) >= 0);
        // Honor is read back from clans.yml in the test directory, so the change must already be
        // written to disk by this point.
        YamlConfiguration clans = YamlConfiguration.loadConfiguration(dir.resolve("plugins/DesolatePlugin/clans.yml").toFile());
        assertEquals(11, clans.getInt("clans.Dawnguard.honor"));
        assertEquals(1, clans.getInt("clans.Dirkhold.honor"));
    }

    @Test
    void quittingEndsTheDuelForTheOtherPlayer() {
        openMenu();
        run("click Dawn 3", "click Dirk 3", "tick 100");
        // Quitting counts as a defeat for the player who quits, and the duel is cleared.
        List<String> out = run("quit Dawn");
        assertSaw(out, "[Dirk] Dirk has defeated Dawn in an official duel!");
        assertNull(plugin.getDuel());
    }

    @Test
    void potionCrystalManaAndSpeedRulesHoldInTheDuel() {
        openMenu();
        // Dawn allows herself potions and crystals, Dirk does not.
        run("click Dawn 12", "click Dawn 21", "click Dawn 3", "click Dirk 3", "tick 100",
                "give Dawn POTION:8261", "give Dirk POTION:8261", "give Dawn INK_SACK:4 2", "give Dirk INK_SACK:4 2");
        List<String> out = run("interact Dirk right", "interact Dawn right");
        assertSaw(out, "[Dirk] You cannot use potions during this duel!");
        assertNotSaw(out, "[Dawn] You cannot use potions");

        // Both cast duelcost to reach the same mana, then hold hotbar slot 1, where the ink sacks
        // went after the potions.
        run("cast Dawn duelcost", "cast Dirk duelcost", "hold Dawn 1", "hold Dirk 1");
        out = run("interact Dirk right", "interact Dawn right");
        assertSaw(out, "[Dirk] You cannot use crystals during this duel!");
        assertNotSaw(out, "[Dawn] You cannot use crystals");
        // Dirk's refused crystal leaves his mana at 50, while Dawn's use leaves her 20 higher at
        // 70.
        assertEquals(50, MagicSpells.getManaHandler().getMana(player("Dirk")));
        assertEquals(70, MagicSpells.getManaHandler().getMana(player("Dawn")));
    }

    @Test
    void swiftnessIsGivenOnlyInTheArena() {
        openMenu("perm Dawn magicspells.king");
        // Two clicks on slot 28 set swiftness to +2, which appears as a SPEED effect with
        // amplifier 1, since Bukkit amplifiers count from zero.
        run("click Dawn 28", "click Dawn 28", "click Dawn 3", "click Dirk 3", "tick 100", "tick 20");
        PotionEffect speed = speed(player("Dawn"));
        // A missing effect is mapped to -1, so a failure shows whether the effect was absent or at
        // the wrong level.
        assertEquals(1, speed == null ? -1 : speed.getAmplifier());
        assertNull(speed(player("Dirk")));
        // Once Dawn leaves the arena, her speed is removed within forty ticks.
        run("tp Dawn 0 64 0", "tick 40");
        assertNull(speed(player("Dawn")));
    }

    @Test
    void afterTenMinutesTheDuelEndsWithNoVictorAndStakesGoBack() {
        openMenu("give Dirk DIAMOND_SWORD &bBlade");
        run("click Dirk 54", "click Dawn 3", "click Dirk 3", "tick 100");
        // The staked sword is taken from Dirk once the duel has begun.
        assertEquals(-1, player("Dirk").getInventory().first(org.bukkit.Material.DIAMOND_SWORD));
        List<String> out = run("tick 20");
        assertNotSaw(out, "Out of time!");
        // Moving the duel timer into the past ends the duel at the next check.
        setField(plugin.getDuel(), "timer", System.currentTimeMillis() - 1);
        out = run("tick 20");
        assertSaw(out, "[Dawn] Out of time! Duel ended with no victor.");
        assertSaw(out, "[Dirk] Out of time! Duel ended with no victor.");
        assertSaw(out, "[console] cast forcecast Dirk recall_duel");
        assertNull(plugin.getDuel());
        // A draw returns the stake to its owner.
        assertTrue(player("Dirk").getInventory().first(org.bukkit.Material.DIAMOND_SWORD) >= 0);
    }

    private static PotionEffect speed(Player p) {
        // Gives the first active SPEED effect, or null when there is none.
        return p.getActivePotionEffects().stream().filter(e -> e.getType() == PotionEffectType.SPEED).findFirst().orElse(null);
    }
}
