// Stand-in for the MagicSpells plugin: fired after a cast that was not cancelled, whatever its state.
package com.nisovin.magicspells.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

import com.nisovin.magicspells.Spell;

public class SpellCastedEvent extends Event {
    private final Spell spell;
    private final Player caster;
    private final Spell.SpellCastState state;

    public SpellCastedEvent(Spell spell, Player caster, Spell.SpellCastState state) {
        this.spell = spell;
        this.caster = caster;
        this.state = state;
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
}
