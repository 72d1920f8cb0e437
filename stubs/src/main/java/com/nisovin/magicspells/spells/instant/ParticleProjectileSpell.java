// Stand-in for the MagicSpells plugin: a projectile that hits the nearest living entity within range of where it starts.
package com.nisovin.magicspells.spells.instant;

import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

import com.nisovin.magicspells.Spell;

public class ParticleProjectileSpell extends Spell {
    public ParticleProjectileSpell(String internalName, ConfigurationSection config) {
        super(internalName, config);
    }

    @Override
    protected boolean perform(Player caster, float power) {
        LivingEntity hit = nearestTarget(caster, caster.getLocation(), 0);
        if (hit != null) {
            target(caster, hit, power);
        }
        return true;
    }

    /** Fires from the location (not the caster); entities within half a block of it are not hit. */
    public boolean castAtLocation(Player caster, Location from, float power) {
        LivingEntity hit = nearestTarget(caster, from, 0.5);
        return hit != null && target(caster, hit, power);
    }
}
