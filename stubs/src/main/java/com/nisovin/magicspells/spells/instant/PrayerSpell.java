// Stand-in for the MagicSpells plugin: heals the caster by "heal-amount" times the power.
package com.nisovin.magicspells.spells.instant;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

import com.nisovin.magicspells.Spell;

public class PrayerSpell extends Spell {
    public PrayerSpell(String internalName, ConfigurationSection config) {
        super(internalName, config);
    }

    @Override
    protected boolean isBeneficialByDefault() {
        return true;
    }

    @Override
    protected boolean perform(Player caster, float power) {
        affect(caster, caster, power);
        return true;
    }
}
