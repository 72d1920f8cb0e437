// Stand-in for the MagicSpells plugin: acts on every living entity within "radius" of the caster (players only if beneficial).
package com.nisovin.magicspells.spells.targeted;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

import com.nisovin.magicspells.Spell;

public class AreaEffectSpell extends Spell {
    private final double radius;

    public AreaEffectSpell(String internalName, ConfigurationSection config) {
        super(internalName, config);
        radius = config.getDouble("radius", 5);
    }

    @Override
    protected boolean perform(Player caster, float power) {
        boolean any = false;
        for (Entity e : caster.getNearbyEntities(radius, radius, radius)) {
            if (e instanceof LivingEntity && !e.isDead() && (!beneficial || e instanceof Player && !e.hasMetadata("NPC"))
                    && e.getLocation().distanceSquared(caster.getLocation()) <= radius * radius) {
                target(caster, (LivingEntity) e, power);
                any = true;
            }
        }
        return any;
    }
}
