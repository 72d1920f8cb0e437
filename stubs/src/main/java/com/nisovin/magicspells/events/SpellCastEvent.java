// Stand-in for the MagicSpells plugin: fired before a spell's effect runs; cancelling stops the cast.
package com.nisovin.magicspells.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

import com.nisovin.magicspells.Spell;

/**
 * Holds only spell, caster, state and power; the MagicSpells event also exposes cooldown, reagents
 * and cast time.
 */
public class SpellCastEvent extends Event implements Cancellable {
    private final Spell spell;
    private final Player caster;
    private final Spell.SpellCastState state;
    private float power;
    private boolean cancelled;

    public SpellCastEvent(Spell spell, Player caster, Spell.SpellCastState state, float power) {
        this.spell = spell;
        this.caster = caster;
        this.state = state;
        this.power = power;
    }

    public Spell getSpell() {
        return spell;
    }

    public Player getCaster() {
        return caster;
    }

    public Spell.SpellCastState getSpellCastState() {
        return state;
    }

    public float getPower() {
        return power;
    }

    public void setPower(float power) {
        this.power = power;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
