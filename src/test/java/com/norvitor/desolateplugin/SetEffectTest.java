/*
 * Puts Wanderer set pieces on and takes them off by right-click, shift-click, cursor clicks and
 * the held slot, then checks the set count message and whether Wanderer Strike can be bound. In
 * the inventory listing, armour 0 is the boots and armour 3 the helmet.
 */
package com.norvitor.desolateplugin;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Set pieces put on, taken off and held send the set message and teach or remove the set's spells. */
class SetEffectTest extends ConsoleTest {

    @Test
    void equippingAndHoldingSetPiecesTeachesAndRemovesTheSpell() {
        List<String> out = run("join Alice", "give Alice LEATHER_HELMET &eWanderers Cap | &7Level: 10",
                "give Alice WOOD_SWORD &eWanderers Knife | &7Level: 5", "interact Alice right", "inv Alice");
        assertSaw(out, "[Alice] Wanderer Set Equipped [1/5] [hover: Wanderer Set");
        assertSaw(out, "armour 3: 1 x LEATHER_HELMET \"Wanderers Cap\"");
        // Holding the knife makes it a second piece, and with two pieces the spell is learned and
        // can be bound.
        out = run("hold Alice 1", "Alice: /bind Wanderer Strike");
        assertSaw(out, "[Alice] Wanderer Set Equipped [2/5]");
        assertSaw(out, "[Alice] You have learned Wanderer Strike.");
        assertSaw(out, "[Alice] Bound Wanderer Strike to your held item.");
        // Holding another slot removes the knife from the count, and the spell with it.
        out = run("hold Alice 2", "Alice: /bind Wanderer Strike");
        assertSaw(out, "[Alice] You have not learned the skill Wanderer Strike.");
        // Raw slot 5 is the helmet slot; taking the helmet off leaves the held knife as the only
        // piece, too few for the spell.
        out = run("hold Alice 1", "click Alice 5", "Alice: /bind Wanderer Strike");
        assertSaw(out, "[Alice] Wanderer Set Equipped [1/5]");
        assertSaw(out, "[Alice] You have not learned the skill Wanderer Strike.");
    }

    @Test
    void shiftClickPutsOnAPieceAndOtherItemsSendNothing() {
        // Shift-clicking the two hotbar slots (raw 36 and 37) moves each item to its armour slot,
        // and the plain boots add nothing to the count.
        List<String> out = run("join Alice", "give Alice LEATHER_HELMET &eWanderers Cap | &7Level: 10", "give Alice LEATHER_BOOTS Plain Boots | &7Level: 10",
                "click Alice 37 shift", "click Alice 36 shift", "inv Alice");
        assertSaw(out, "[Alice] Wanderer Set Equipped [1/5]");
        assertSaw(out, "armour 3: 1 x LEATHER_HELMET \"Wanderers Cap\"");
        assertSaw(out, "armour 0: 1 x LEATHER_BOOTS \"Plain Boots\"");
        assertNotSaw(out, "[2/5]");
    }

    @Test
    void aPiecePlacedFromTheCursorCountsOnlyInItsOwnSlot() {
        // The helmet goes from raw slot 36 onto the cursor, and clicking the boots slot (raw 8)
        // gives no set message.
        List<String> out = run("join Alice", "give Alice LEATHER_HELMET &eWanderers Cap | &7Level: 5", "click Alice 36", "click Alice 8");
        assertNotSaw(out, "Wanderer Set Equipped");
        // Clicking the helmet slot (raw 5) wears it and counts it.
        out = run("click Alice 5", "inv Alice");
        assertSaw(out, "[Alice] Wanderer Set Equipped [1/5]");
        assertSaw(out, "armour 3: 1 x LEATHER_HELMET \"Wanderers Cap\"");
    }
}
