// Stand-in for the MagicSpells plugin: fired when a spell is about to act on an entity; cancelling spares it.
package com.nisovin.magicspells.events;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

import com.nisovin.magicspells.Spell;

public class SpellTargetEvent extends Event implements Cancellable {
    private final Spell spell;
    private final Player caster;
    private final LivingEntity target;
    private float power;
    private boolean cancelled;

    public SpellTargetEvent(Spell spell, Player caster, LivingEntity target, float power) {
        this.spell = spell;
        this.caster = caster;
        this.target = target;
        this.power = power;
    }

    public Spell getSpell() {
        return spell;
    }

    public Player getCaster() {
        return caster;
    }

    public LivingEntity getTarget() {
        return target;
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
