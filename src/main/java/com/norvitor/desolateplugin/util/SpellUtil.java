/*
 * Wraps MagicSpells spellbook queries and changes for a player. Always-granted spells are left out
 * of the learned list and are kept by the reset.
 */
package com.norvitor.desolateplugin.util;

import com.nisovin.magicspells.MagicSpells;
import com.nisovin.magicspells.Spell;
import com.nisovin.magicspells.Spellbook;
import com.nisovin.magicspells.util.CastItem;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.bukkit.entity.Player;

public class SpellUtil {
    public static List<String> getLearnedSpells(Player player) {
        List<String> learnedSpellNames = new ArrayList<>();

        Spellbook book = MagicSpells.getSpellbook(player);

        for (Spell spell : book.getSpells()) {
            if (!spell.isAlwaysGranted()) {
                learnedSpellNames.add(spell.getName());
            }
        }

        return learnedSpellNames;
    }

    /**
     * Returns an empty list when the player's spellbook has no spell by that name.
     */
    public static List<String> getBindings(Player player, String spellName) {
        ArrayList<String> binds = new ArrayList<>();

        Spellbook book = MagicSpells.getSpellbook(player);

        Spell spell = book.getSpellByName(spellName);

        if (spell != null) {
            Set<CastItem> bindSet = book.getAllCustomBindings(spell);

            for (CastItem castItem : bindSet) {
                binds.add(castItem.toString());
            }
        }

        return binds;
    }

    public static String removeSpellNumerals(String spellName) {
        if (spellName.endsWith("II") || spellName.endsWith("IV")) {
            // replaceFirst removes the first occurrence anywhere in the name, not necessarily the
            // trailing one.
            if (spellName.contains("III")) {
                spellName = spellName.replaceFirst("III", "");
            } else if (spellName.contains("II")) {
                spellName = spellName.replaceFirst("II", "");
            } else if (spellName.contains("IV")) {
                spellName = spellName.replaceFirst("IV", "");
            }
        }
        if (spellName.endsWith("2") || spellName.endsWith("3") || spellName.endsWith("4") || spellName.endsWith("5") || spellName.endsWith("I")) {
            spellName = spellName.substring(0, spellName.length() - 1);
        }
        return spellName.trim();
    }

    public static void teachSpell(Player player, String spellName) {
        MagicSpells.teachSpell(player, spellName);
    }

    public static void removeSpells(Player player) {
        Spellbook spellbook = MagicSpells.getSpellbook(player);
        // Spells are collected first so the spellbook is not changed while its own spell
        // collection is being iterated.
        List<Spell> toRemove = new LinkedList<>();
        for (Spell spell : spellbook.getSpells()) {
            if (!spell.isAlwaysGranted()) {
                toRemove.add(spell);
            }
        }
        for (Spell spell : toRemove) {
            spellbook.removeSpell(spell);
        }
        // Custom bindings are all cleared and the spellbook is saved, so the reset persists.
        spellbook.removeAllCustomBindings();
        spellbook.save();
    }

    public static boolean hasSpell(Player player, String spellName) {
        // Looks up by in-game name, unlike getBindings, which looks up by name within the player's
        // book. An unknown name gives false.
        Spell spell = MagicSpells.getSpellByInGameName(spellName);
        if (spell != null) {
            return MagicSpells.getSpellbook(player).hasSpell(spell);
        }
        return false;
    }
}
