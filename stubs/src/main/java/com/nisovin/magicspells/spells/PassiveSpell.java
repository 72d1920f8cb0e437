// Stand-in for the MagicSpells plugin: a passive spell; it is learned and listed but casting it does nothing.
package com.nisovin.magicspells.spells;

import org.bukkit.configuration.ConfigurationSection;

import com.nisovin.magicspells.Spell;

public class PassiveSpell extends Spell {
    public PassiveSpell(String internalName, ConfigurationSection config) {
        super(internalName, config);
    }
}
