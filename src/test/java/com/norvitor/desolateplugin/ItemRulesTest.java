/*
 * Checks the rules on special items by clicking inventory window slots, usually in pairs: the
 * first click picks an item up and the second puts it on another slot. Slots 36 to 39 are hotbar
 * slots 0 to 3, and with a single chest open, 54 and 55 are hotbar slots 0 and 1. Results are read
 * back from the inventory listing.
 */
package com.norvitor.desolateplugin;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.junit.jupiter.api.Test;

/** Untradeable items, enhancement and protection scrolls, and the cursed pumpkin hat. */
class ItemRulesTest extends ConsoleTest {

    @Test
    void untradeableItemsCannotBeDroppedOrPutInChests() {
        // Dropping the held relic is refused. Shift-clicking both sticks toward the chest moves
        // only the tradeable twig, so it no longer shows in the inventory.
        List<String> out = run("join Alice", "give Alice STICK Relic | &8Untradeable", "give Alice STICK Twig | &7Plain", "drop Alice",
                "place Alice 5 60 5 CHEST", "interact Alice right 5 60 5", "click Alice 54 shift", "click Alice 55 shift", "close Alice", "inv Alice");
        assertSaw(out, "[Alice] You cannot drop this item.");
        assertSaw(out, "[Alice] opened \"container.chest\"");
        assertSaw(out, "slot 0: 1 x STICK \"Relic\"");
        assertNotSaw(out, "Twig");
    }

    @Test
    void banksAndVaultsTakeUntradeableItems() {
        run("join Alice", "give Alice STICK Relic | &8Untradeable", "give Alice STICK Idol | &8Untradeable");
        // the bank and vault windows are opened by other plugins
        Player alice = player("Alice");
        // The bank and vault windows are recognised by their coloured titles, so these titles are
        // built to match them exactly.
        alice.openInventory(plugin.getServer().createInventory(null, 27,
                ChatColor.YELLOW + "" + ChatColor.BOLD + "Bank " + ChatColor.DARK_GRAY + "- " + ChatColor.DARK_GREEN + "Level 1"));
        run("click Alice 54 shift", "close Alice");
        alice.openInventory(plugin.getServer().createInventory(null, 27, ChatColor.DARK_RED + "Vault #1"));
        // Both untradeable sticks leave the inventory, so banks and vaults accept them.
        List<String> out = run("click Alice 55 shift", "close Alice", "inv Alice");
        assertNotSaw(out, "Relic");
        assertNotSaw(out, "Idol");
    }

    @Test
    void aNumberKeyCannotSwapAnUntradeableItemIntoAHopper() {
        run("join Alice", "give Alice STICK Relic | &8Untradeable");
        player("Alice").openInventory(plugin.getServer().createInventory(null, InventoryType.HOPPER));
        // Pressing number key 1 over hopper slot 0 leaves the relic in hotbar slot 0.
        List<String> out = run("click Alice 0 1", "close Alice", "inv Alice");
        assertSaw(out, "slot 0: 1 x STICK \"Relic\"");
    }

    @Test
    void enhancementAndProtectionScrollsOnEquipment() {
        List<String> out = run("join Alice", "give Alice WOOD_SWORD Stick | &7Level: 5", "give Alice EMPTY_MAP 2 &f&lScroll: &r&fEnhance Wooden Weapon",
                "give Alice EMPTY_MAP &f&lScroll: &r&fProtect Tier 1 Equipment", "give Alice WOOD_SWORD Relic | &7Level: 5 | &8Untradeable",
                "click Alice 38", "click Alice 36", "click Alice 38");
        // The protection scroll on a starless sword is refused.
        assertSaw(out, "[Alice] This item has no stars, so it cannot be protected.");
        // The enhancement scroll is refused on the untradeable relic in slot 3 and raises the
        // stick to one star. Of the two scrolls, one is put back in slot 1.
        out = run("click Alice 37", "click Alice 39", "click Alice 36", "click Alice 37", "inv Alice");
        assertSaw(out, "[Alice] You cannot use enhancement scrolls on untradeable items.");
        assertSaw(out, "[Alice] SUCCESS! [Item Enhanced]");
        assertSaw(out, "slot 0: 1 x WOOD_SWORD \"Stick ★\"");
        assertSaw(out, "slot 1: 1 x EMPTY_MAP");
        // Once the sword has a star, protection succeeds and uses up the scroll.
        out = run("click Alice 38", "click Alice 36", "inv Alice");
        assertSaw(out, "[Alice] SUCCESS! [Item Protected]");
        assertNotSaw(out, "Protect Tier 1");
    }

    @Test
    void anUnnamedMapOnAWeaponIsRefused() {
        List<String> out = run("join Alice", "give Alice WOOD_SWORD Stick | &7Level: 5", "give Alice EMPTY_MAP", "click Alice 37", "click Alice 36",
                "inv Alice");
        // An empty map with no scroll name is refused, and the sword keeps its plain name.
        assertSaw(out, "[Alice] You cannot use that enhancement scroll on this item.");
        assertSaw(out, "slot 0: 1 x WOOD_SWORD \"Stick\"");
    }

    @Test
    void cursedPumpkinHatGoesOnAHelmetAndComesOff() {
        List<String> out = run("join Alice", "give Alice LEATHER_HELMET Cap | &7Level: 10", "give Alice IRON_CHESTPLATE Vest",
                "give Alice JACK_O_LANTERN &6&lCursed Pumpkin Hat", "click Alice 38", "click Alice 37", "inv Alice");
        // on a chestplate the click only swaps the two items
        assertSaw(out, "slot 1: 1 x JACK_O_LANTERN \"Cursed Pumpkin Hat\"");
        // Dropping the hat on the cap turns the helmet into a jack o'lantern that keeps the name
        // Cap, and the vest goes back to slot 1.
        out = run("click Alice 37", "click Alice 36", "inv Alice");
        assertSaw(out, "slot 0: 1 x JACK_O_LANTERN \"Cap\"");
        assertSaw(out, "slot 1: 1 x IRON_CHESTPLATE \"Vest\"");
        // A middle click on the hatted helmet takes the hat off and restores the leather cap, and
        // the hat is then placed in slot 2.
        out = run("click Alice 36 middle", "click Alice 38", "inv Alice");
        assertSaw(out, "slot 0: 1 x LEATHER_HELMET \"Cap\"");
        assertSaw(out, "slot 2: 1 x JACK_O_LANTERN \"Cursed Pumpkin Hat\"");
    }

    @Test
    void aStackOfCombinedPumpkinsGivesBackEveryHat() {
        // Two stacked hats put on two stacked caps come off as two hats, so removal gives back one
        // hat per item in the stack.
        List<String> out = run("join Alice", "give Alice LEATHER_HELMET Cap | &7Level: 10", "give Alice LEATHER_HELMET Cap | &7Level: 10",
                "give Alice JACK_O_LANTERN 2 &6&lCursed Pumpkin Hat", "click Alice 38", "click Alice 36", "click Alice 37",
                "click Alice 36 middle", "click Alice 38", "inv Alice");
        assertSaw(out, "slot 0: 2 x LEATHER_HELMET \"Cap\"");
        assertSaw(out, "slot 2: 2 x JACK_O_LANTERN \"Cursed Pumpkin Hat\"");
    }
}
