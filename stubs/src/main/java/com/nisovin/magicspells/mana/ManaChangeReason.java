// Stand-in for the MagicSpells plugin: why a player's mana changed.
package com.nisovin.magicspells.mana;

public enum ManaChangeReason {
    REGEN, POTION, SPELL_COST, OTHER
}
