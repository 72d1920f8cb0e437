/*
 * Drives a scripted console session to check four things: the anvil menu, the gold-nugget charge
 * for repairs, salvaging, and the /salvage command. Each test starts with a join. Every later run
 * call works on the state the earlier calls left behind, so the order of the command strings
 * matters. Assertions only look at the output lines that each run returns.
 */
package com.norvitor.desolateplugin;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The anvil menu, repairing for gold nuggets and the salvage menu. */
class AnvilTest extends ConsoleTest {
    /**
     * Fifteen nuggets named "Gold Nugget" with an italic grey lore line; the 10-gold repair below
     * leaves 15 - 10 = 5 of them.
     */
    private static final String NUGGETS = "give Alice GOLD_NUGGET 15 &eGold Nugget | &7&oA small amount of gold.";

    @Test
    void anvilRepairsTheHeldWeaponForGoldNuggets() {
        List<String> out = run("join Alice", "place Alice 0 60 0 ANVIL", "give Alice LEATHER_HELMET Cap | &7Level: 10",
                "interact Alice right 0 60 0", "click Alice 0", "close Alice");
        assertSaw(out, "[Alice] opened \"Anvil\"");
        assertSaw(out, "slot 0: 1 x ANVIL \"Repair Held Item\"");
        assertSaw(out, "slot 1: 1 x BLAZE_POWDER \"Salvage Equipment\"");
        // Clicking repair with the helmet only in the inventory, not held, must not cast the
        // repair spell.
        assertNotSaw(out, "repair_oldknife");
        // Holding the sword given second puts it in hand, and with no nuggets yet the repair is
        // refused with its price.
        out = run("give Alice WOOD_SWORD Stick | &7Level: 5", "hold Alice 1", "interact Alice right 0 60 0", "click Alice 0");
        assertSaw(out, "[Alice] You need 10 gold to repair this item.");
        out = run(NUGGETS, "interact Alice right 0 60 0", "click Alice 0", "inv Alice");
        // A paid repair is carried out by a console forcecast of the repair spell on Alice.
        assertSaw(out, "[console] cast forcecast Alice repair_oldknife");
        assertSaw(out, "slot 2: 5 x GOLD_NUGGET \"Gold Nugget\"");
    }

    @Test
    void unnamedItemsAtTheAnvilAreRefusedAndTheirRepairIsPriced() {
        List<String> out = run("join Alice", "place Alice 0 60 0 ANVIL", "give Alice FISHING_ROD | &7A plain rod", "give Alice GOLD_NUGGET 15 | &7Plain",
                "give Alice DIRT", "interact Alice right 0 60 0", "click Alice 38", "click Alice 0", "inv Alice");
        assertSaw(out, "[Alice] You need 10 gold to repair this item.");
        // Dirt in slot 2 is left where it was by all the clicks.
        assertSaw(out, "slot 2: 1 x DIRT");
    }

    @Test
    void salvageTurnsEquipmentIntoNuggetsAndBooksIntoFragments() {
        List<String> out = run("join Alice", "give Alice LEATHER_HELMET Cap | &7Level: 10 | Rare", "give Alice WRITTEN_BOOK 2 &a[Mastery Book] Fire",
                "give Alice DIRT", "place Alice 0 60 0 ANVIL", "interact Alice right 0 60 0", "click Alice 1", "tick");
        assertSaw(out, "[Alice] opened \"Salvage Equipment\"");
        assertNotSaw(out, "charmenu");
        // books, helmet, the helmet again (refused), dirt (ignored), the helmet taken out of the menu and put back
        out = run("click Alice 55", "click Alice 54", "click Alice 54", "click Alice 56", "click Alice 1", "click Alice 54", "click Alice 8", "inv Alice");
        assertSaw(out, "[Alice] Items salvaged successfully.");
        // Two nuggets come from the helmet, and the two books give two fragments.
        assertSaw(out, "slot 0: 2 x GOLD_NUGGET \"Gold Nugget\"");
        assertSaw(out, "slot 1: 2 x PRISMARINE_SHARD \"T2 Mastery Fragment\"");
        assertSaw(out, "slot 2: 1 x DIRT");
        assertNotSaw(out, "LEATHER_HELMET");
        assertNotSaw(out, "WRITTEN_BOOK");
    }

    @Test
    void salvageCommandOpensTheMenuForPlayersOnly() {
        List<String> out = run("join Alice", "Alice: /salvage", "click Alice 8", "console: salvage");
        assertSaw(out, "[Alice] opened \"Salvage Equipment\"");
        assertSaw(out, "slot 8: 1 x BLAZE_POWDER \"Click to Salvage All\"");
        assertNotSaw(out, "salvaged successfully");
        // The console is not a player, so it is refused instead of getting a menu.
        assertSaw(out, "[CONSOLE] You cannot do this.");
    }
}
