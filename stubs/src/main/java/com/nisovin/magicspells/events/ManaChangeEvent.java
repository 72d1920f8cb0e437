// Stand-in for the MagicSpells plugin: fired when a player's mana changes; listeners may change the new amount.
package com.nisovin.magicspells.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

import com.nisovin.magicspells.mana.ManaChangeReason;

/**
 * No handler list is declared, unlike a real Bukkit event, which must provide getHandlers and a
 * static getHandlerList.
 */
public class ManaChangeEvent extends Event {
    private final Player player;
    private final int oldAmount;
    private int newAmount;
    private final ManaChangeReason reason;

    public ManaChangeEvent(Player player, int oldAmount, int newAmount, ManaChangeReason reason) {
        this.player = player;
        this.oldAmount = oldAmount;
        this.newAmount = newAmount;
        this.reason = reason;
    }

    public Player getPlayer() {
        return player;
    }

    public int getOldAmount() {
        return oldAmount;
    }

    public int getNewAmount() {
        return newAmount;
    }

    public void setNewAmount(int amount) {
        newAmount = amount;
    }

    public ManaChangeReason getReason() {
        return reason;
    }
}
