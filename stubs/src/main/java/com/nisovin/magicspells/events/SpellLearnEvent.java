// Stand-in for the MagicSpells plugin: fired before a player learns a spell; cancelling stops it.
package com.nisovin.magicspells.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

import com.nisovin.magicspells.Spell;

public class SpellLearnEvent extends Event implements Cancellable {
    public enum LearnSource { TEACH, TOME, SCROLL, SPELLBOOK, OTHER }

    private final Spell spell;
    private final Player learner;
    private final LearnSource source;
    private boolean cancelled;

    public SpellLearnEvent(Spell spell, Player learner, LearnSource source) {
        this.spell = spell;
        this.learner = learner;
        this.source = source;
    }

    public Spell getSpell() {
        return spell;
    }

    public Player getLearner() {
        return learner;
    }

    public LearnSource getSource() {
        return source;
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
