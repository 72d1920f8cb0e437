// Stand-in for the MagicSpells plugin: a spell that acts on the nearest entity in range (beneficial ones: the nearest other player, not an NPC, else the caster).
package com.nisovin.magicspells.spells;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

import com.nisovin.magicspells.Spell;

public class TargetedEntitySpell extends Spell {
    public TargetedEntitySpell(String internalName, ConfigurationSection config) {
        super(internalName, config);
    }

    @Override
    protected boolean perform(Player caster, float power) {
        LivingEntity target = nearestTarget(caster, caster.getLocation(), 0);
        if (target == null && beneficial) {
            target = caster;
        }
        return target != null && castAtEntity(caster, target, power);
    }

    /** Fires SpellTargetEvent and, unless cancelled, applies the effect; no mana or cooldown. */
    public boolean castAtEntity(Player caster, LivingEntity target, float power) {
        return target(caster, target, power);
    }
}
