// Stand-in for the 1.8 server API: liquid (or a dragon egg) moves from one block to another.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;

public class BlockFromToEvent extends BlockEvent implements Cancellable {
    private final Block to;
    private boolean cancel;

    public BlockFromToEvent(Block block, Block toBlock) {
        super(block);
        this.to = toBlock;
    }

    public Block getToBlock() {
        return to;
    }

    public boolean isCancelled() {
        return cancel;
    }

    public void setCancelled(boolean cancel) {
        this.cancel = cancel;
    }
}
