// Stand-in for the 1.8 server API: a player uses a bucket on a block (shared base of empty and fill).
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public abstract class PlayerBucketEvent extends PlayerEvent implements Cancellable {
    private final Block blockClicked;
    private boolean cancel;

    public PlayerBucketEvent(Player who, Block blockClicked) {
        super(who);
        this.blockClicked = blockClicked;
    }

    public Block getBlockClicked() {
        return blockClicked;
    }

    public boolean isCancelled() {
        return cancel;
    }

    public void setCancelled(boolean cancel) {
        this.cancel = cancel;
    }
}
