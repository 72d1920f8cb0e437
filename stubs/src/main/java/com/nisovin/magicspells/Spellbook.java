// Stand-in for the MagicSpells plugin: a player's spellbook (known spells and the items bound to them), saved to plugins/MagicSpells/spellbooks.
package com.nisovin.magicspells;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

import com.nisovin.magicspells.util.CastItem;

public class Spellbook {
    private final Player player;
    private final Set<Spell> spells = new LinkedHashSet<>();
    private final Map<Spell, Set<CastItem>> bindings = new LinkedHashMap<>();

    /** Always-granted spells, then what the player's saved file lists (spell, then its cast items, tab separated). */
    Spellbook(Player player) {
        this.player = player;
        // Only always-granted spells and the saved file fill the book here; real MagicSpells also
        // grants spells through magicspells.grant permissions.
        for (Spell spell : MagicSpells.spells()) {
            if (spell.isAlwaysGranted()) {
                spells.add(spell);
            }
        }
        File file = file();
        if (file.exists()) {
            try {
                for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                    String[] parts = line.split("\t");
                    Spell spell = MagicSpells.getSpellByInternalName(parts[0]);
                    addSpell(spell);
                    for (int i = 1; i < parts.length; i++) {
                        addCastItem(spell, new CastItem(parts[i]));
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public Collection<Spell> getSpells() {
        return spells;
    }

    /** A spell in this book by in-game name, or else internal name; null when the book lacks it. */
    public Spell getSpellByName(String spellName) {
        for (Spell spell : getSpells()) {
            if (spell.getName().equalsIgnoreCase(spellName) || spell.getInternalName().equalsIgnoreCase(spellName)) {
                return spell;
            }
        }
        return null;
    }

    public boolean hasSpell(Spell spell) {
        return getSpells().contains(spell);
    }

    public void addSpell(Spell spell) {
        if (spell != null) {
            spells.add(spell);
        }
    }

    public void removeSpell(Spell spell) {
        spells.remove(spell);
        bindings.remove(spell);
    }

    public void addCastItem(Spell spell, CastItem castItem) {
        if (spell != null) {
            bindings.computeIfAbsent(spell, s -> new LinkedHashSet<>()).add(castItem);
        }
    }

    public boolean removeCastItem(Spell spell, CastItem castItem) {
        Set<CastItem> items = bindings.get(spell);
        return items != null && items.remove(castItem);
    }

    public Set<CastItem> getAllCustomBindings(Spell spell) {
        Set<CastItem> items = bindings.get(spell);
        return items == null ? new LinkedHashSet<>() : items;
    }

    /** Spells bound to this item, or null when none. */
    public List<Spell> getAllCustomBindings(ItemStack item) {
        CastItem castItem = new CastItem(item);
        List<Spell> found = new ArrayList<>();
        for (Map.Entry<Spell, Set<CastItem>> e : bindings.entrySet()) {
            if (e.getValue().contains(castItem)) {
                found.add(e.getKey());
            }
        }
        return found.isEmpty() ? null : found;
    }

    public void removeAllCustomBindings() {
        bindings.clear();
    }

    public void save() {
        StringBuilder out = new StringBuilder();
        for (Spell spell : spells) {
            if (spell.isAlwaysGranted() && !bindings.containsKey(spell)) {
                continue;
            }
            out.append(spell.getInternalName());
            for (CastItem item : getAllCustomBindings(spell)) {
                out.append('\t').append(item);
            }
            out.append('\n');
        }
        try {
            File file = file();
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), out.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private File file() {
        return new File(MagicSpells.getFolder(), "spellbooks/" + player.getUniqueId() + ".txt");
    }
}
