// Stand-in for the MagicSpells plugin: a targeted spell dealing "damage" times the power, with a spell damage type.
package com.nisovin.magicspells.spells.targeted;

import org.bukkit.configuration.ConfigurationSection;

import com.nisovin.magicspells.spells.TargetedEntitySpell;

public class PainSpell extends TargetedEntitySpell {
    private final String spellDamageType;

    public PainSpell(String internalName, ConfigurationSection config) {
        super(internalName, config);
        spellDamageType = config.getString("spell-damage-type", null);
    }

    /** The configured damage type (e.g. "Fire"), null when none is set. */
    public String getSpellDamageType() {
        return spellDamageType;
    }
}
