// Stand-in for the 1.8 server API: a living entity with health and potion effects, kept in memory.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class LivingEntity extends Entity {
    private double health = 20;
    private double maxHealth = 20;
    private Player killer;
    private boolean removeWhenFarAway = true;
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();

    public LivingEntity(EntityType type, Location location) {
        super(type, location);
    }

    protected LivingEntity(EntityType type, Location location, UUID uuid) {
        super(type, location, uuid);
    }

    public double getHealth() {
        return health;
    }

    public void setHealth(double health) {
        // Clamps rather than throwing as the server API does: with max 20, 25 gives 20 and -3
        // gives 0.
        this.health = Math.max(0, Math.min(health, maxHealth));
    }

    public double getMaxHealth() {
        return maxHealth;
    }

    public void setMaxHealth(double maxHealth) {
        this.maxHealth = maxHealth;
        if (health > maxHealth) {
            health = maxHealth;
        }
    }

    public void damage(double amount) {
        damage(amount, null);
    }

    public void damage(double amount, Entity source) {
        if (isDead()) {
            return;
        }
        if (source instanceof Projectile && ((Projectile) source).getShooter() != null) {
            source = ((Projectile) source).getShooter();
        }
        if (source instanceof Player) {
            killer = (Player) source;
        }
        setHealth(health - amount);
    }

    public Player getKiller() {
        return killer;
    }

    @Override
    public boolean isDead() {
        return super.isDead() || health <= 0;
    }

    public EntityEquipment getEquipment() {
        return new EntityEquipment(this);
    }

    public void setRemoveWhenFarAway(boolean remove) {
        removeWhenFarAway = remove;
    }

    public boolean addPotionEffect(PotionEffect effect) {
        return addPotionEffect(effect, false);
    }

    public boolean addPotionEffect(PotionEffect effect, boolean force) {
        PotionEffect old = effects.get(effect.getType());
        // Without force the server API refuses any type already present; here a higher amplifier,
        // or an equal amplifier with no shorter duration, replaces it: II for 100 ticks stays
        // against II for 80.
        if (old != null && !force && (old.getAmplifier() > effect.getAmplifier()
                || (old.getAmplifier() == effect.getAmplifier() && old.getDuration() > effect.getDuration()))) {
            return false;
        }
        effects.put(effect.getType(), effect);
        return true;
    }

    public Collection<PotionEffect> getActivePotionEffects() {
        return new ArrayList<>(effects.values());
    }

    // stand-in
    /** Sets who gets the credit for this entity's death. */
    public void setKiller(Player killer) {
        this.killer = killer;
    }

    /** Lets game time pass: potion effects run down by the given number of ticks. */
    public void tick(int ticks) {
        for (Iterator<PotionEffect> it = effects.values().iterator(); it.hasNext();) {
            if (it.next().getDuration() <= ticks) {
                it.remove();
            }
        }
        effects.replaceAll((t, e) -> new PotionEffect(t, e.getDuration() - ticks, e.getAmplifier(), e.isAmbient()));
    }
}
