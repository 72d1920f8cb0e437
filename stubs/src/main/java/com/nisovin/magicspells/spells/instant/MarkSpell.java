// Stand-in for the MagicSpells plugin: remembers the caster's location, keyed by lower-case player name.
package com.nisovin.magicspells.spells.instant;

import java.util.HashMap;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

import com.nisovin.magicspells.Spell;
import com.nisovin.magicspells.util.MagicLocation;

public class MarkSpell extends Spell {
    private final HashMap<String, MagicLocation> marks = new HashMap<>();

    public MarkSpell(String internalName, ConfigurationSection config) {
        super(internalName, config);
    }

    @Override
    protected boolean perform(Player caster, float power) {
        marks.put(caster.getName().toLowerCase(), new MagicLocation(caster.getLocation()));
        return true;
    }

    public HashMap<String, MagicLocation> getMarks() {
        return marks;
    }
}
