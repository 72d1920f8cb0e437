// Stand-in for the MagicSpells plugin: a targeted spell that applies the spells listed under "spells" to its target.
package com.nisovin.magicspells.spells;

import org.bukkit.configuration.ConfigurationSection;

public class TargetedMultiSpell extends TargetedEntitySpell {
    public TargetedMultiSpell(String internalName, ConfigurationSection config) {
        super(internalName, config);
    }
}
