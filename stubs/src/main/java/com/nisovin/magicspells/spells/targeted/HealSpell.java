// Stand-in for the MagicSpells plugin: a beneficial targeted spell healing "heal-amount" times the power.
package com.nisovin.magicspells.spells.targeted;

import org.bukkit.configuration.ConfigurationSection;

import com.nisovin.magicspells.spells.TargetedEntitySpell;

public class HealSpell extends TargetedEntitySpell {
    public HealSpell(String internalName, ConfigurationSection config) {
        super(internalName, config);
    }

    @Override
    protected boolean isBeneficialByDefault() {
        return true;
    }
}
