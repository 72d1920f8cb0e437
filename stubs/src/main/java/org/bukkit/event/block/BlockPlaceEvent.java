// Stand-in for the 1.8 server API: a player places a block.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

/**
 * No hand item or replaced state, unlike the server's event.
 */
public class BlockPlaceEvent extends BlockEvent implements Cancellable {
    private final Player player;
    private boolean cancel;

    public BlockPlaceEvent(Block placedBlock, Player thePlayer) {
        super(placedBlock);
        this.player = thePlayer;
    }

    public Player getPlayer() {
        return player;
    }

    public boolean isCancelled() {
        return cancel;
    }

    public void setCancelled(boolean cancel) {
        this.cancel = cancel;
    }
}
