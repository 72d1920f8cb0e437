// Stand-in for the MagicSpells plugin: a spell read from spells.yml, with per-player cooldowns; its subclasses do the effects.
package com.nisovin.magicspells;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

import com.nisovin.magicspells.events.SpellCastEvent;
import com.nisovin.magicspells.events.SpellCastedEvent;
import com.nisovin.magicspells.events.SpellTargetEvent;
import com.nisovin.magicspells.mana.ManaChangeReason;

public class Spell {
    public enum SpellCastState { NORMAL, ON_COOLDOWN, MISSING_REAGENTS, CANT_CAST }

    protected final String internalName;
    protected final String name;
    protected final String permission;
    protected final float cooldown;
    protected final int manaCost;
    protected final boolean beneficial;
    protected final boolean alwaysGranted;
    protected final double range;
    protected final double damage;
    protected final double healAmount;
    protected final List<String> subSpells;
    protected final String castMessage;
    private final Map<UUID, Long> cooldowns = new HashMap<>();

    public Spell(String internalName, ConfigurationSection config) {
        this.internalName = internalName;
        name = config.getString("name", internalName);
        permission = config.getString("permission", null);
        cooldown = (float) config.getDouble("cooldown", 0);
        manaCost = config.getInt("mana-cost", 0);
        beneficial = config.getBoolean("beneficial", isBeneficialByDefault());
        alwaysGranted = config.getBoolean("always-granted", false);
        range = config.getDouble("range", 20);
        damage = config.getDouble("damage", 0);
        healAmount = config.getDouble("heal-amount", 0);
        subSpells = config.getStringList("spells");
        castMessage = config.getString("str-cast-self", null);
    }

    protected boolean isBeneficialByDefault() {
        return false;
    }

    public String getName() {
        return name;
    }

    public String getInternalName() {
        return internalName;
    }

    public boolean isBeneficial() {
        return beneficial;
    }

    public boolean isAlwaysGranted() {
        return alwaysGranted;
    }

    /** Seconds left on the player's cooldown, 0 when none. */
    public float getCooldown(Player player) {
        Long end = cooldowns.get(player.getUniqueId());
        return end == null ? 0 : Math.max(0, (end - System.currentTimeMillis()) / 1000F);
    }

    public void setCooldown(Player player, float seconds) {
        if (seconds <= 0) {
            cooldowns.remove(player.getUniqueId());
        } else {
            cooldowns.put(player.getUniqueId(), System.currentTimeMillis() + (long) (seconds * 1000));
        }
    }

    public boolean onCooldown(Player player) {
        return getCooldown(player) > 0;
    }

    /** Casts as the player: SpellCastEvent, then (unless cancelled) the effect, mana cost, cooldown and SpellCastedEvent. */
    public SpellCastState cast(Player player) {
        return cast(player, false);
    }

    SpellCastState cast(Player player, boolean force) {
        SpellCastState state = SpellCastState.NORMAL;
        if (!force) {
            if (permission != null && !player.hasPermission(permission)) {
                state = SpellCastState.CANT_CAST;
            } else if (onCooldown(player)) {
                state = SpellCastState.ON_COOLDOWN;
            } else if (MagicSpells.getManaHandler().getMana(player) < manaCost) {
                state = SpellCastState.MISSING_REAGENTS;
            }
        }
        SpellCastEvent event = new SpellCastEvent(this, player, state, 1F);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return state;
        }
        if (state == SpellCastState.NORMAL) {
            if (perform(player, event.getPower())) {
                if (!force) {
                    // Mana is the only cost charged here; real MagicSpells can also charge
                    // reagents such as items, health or hunger.
                    if (manaCost != 0) {
                        MagicSpells.getManaHandler().addMana(player, -manaCost, ManaChangeReason.SPELL_COST);
                    }
                    setCooldown(player, cooldown);
                }
                MagicSpells.sendMessage(player, castMessage);
            } else {
                MagicSpells.sendMessage(player, "No target found.");
            }
        } else if (state == SpellCastState.ON_COOLDOWN) {
            // These cast messages are fixed text in this stub; real MagicSpells reads them from
            // its configuration as str-on-cooldown, str-missing-reagents and str-cant-cast.
            MagicSpells.sendMessage(player, "You cannot cast " + name + " for another " + Math.round(getCooldown(player)) + " seconds.");
        } else if (state == SpellCastState.MISSING_REAGENTS) {
            MagicSpells.sendMessage(player, "You do not have enough mana to cast " + name + ".");
        } else {
            MagicSpells.sendMessage(player, "You are not allowed to cast " + name + ".");
        }
        Bukkit.getPluginManager().callEvent(new SpellCastedEvent(this, player, state));
        return state;
    }

    /** The spell's effect; false when it found nothing to act on. Plain spells only show their cast message. */
    protected boolean perform(Player caster, float power) {
        return true;
    }

    /** Damage, healing and sub-spells ("spells") of this spell applied to one target. */
    protected void affect(Player caster, LivingEntity target, float power) {
        // Damage, healing and sub-spells are applied by this shared base method for every spell
        // type here, rather than by each real spell class.
        if (damage > 0) {
            target.damage(damage * power, caster);
        }
        if (healAmount > 0 && !target.isDead()) {
            target.setHealth(Math.min(target.getMaxHealth(), target.getHealth() + healAmount * power));
        }
        for (String sub : subSpells) {
            Spell spell = MagicSpells.getSpellByInternalName(sub);
            if (spell != null) {
                spell.affect(caster, target, power);
            }
        }
    }

    /** Fires SpellTargetEvent and, unless cancelled, applies the effect with the event's power. */
    protected boolean target(Player caster, LivingEntity target, float power) {
        SpellTargetEvent event = new SpellTargetEvent(this, caster, target, power);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return false;
        }
        affect(caster, target, event.getPower());
        return true;
    }

    /**
     * The nearest living entity within range of the point, other than the caster and anything closer than minDistance.
     * Beneficial spells look at players only (not NPCs).
     */
    protected LivingEntity nearestTarget(Player caster, Location from, double minDistance) {
        LivingEntity best = null;
        double bestSq = range * range;
        for (Entity e : from.getWorld().getEntities()) {
            if (!(e instanceof LivingEntity) || e == caster || e.isDead() || (beneficial && (!(e instanceof Player) || e.hasMetadata("NPC")))) {
                continue;
            }
            double sq = e.getLocation().distanceSquared(from);
            if (sq >= minDistance * minDistance && sq <= bestSq) {
                best = (LivingEntity) e;
                bestSq = sq;
            }
        }
        return best;
    }

    @Override
    public String toString() {
        return internalName;
    }
}
