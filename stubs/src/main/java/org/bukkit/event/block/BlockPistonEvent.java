// Stand-in for the 1.8 server API: a piston moves blocks (shared base of extend and retract).
package org.bukkit.event.block;

import java.util.List;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.event.Cancellable;

/**
 * Base holds moved blocks, unlike the server API, where only subclasses list them.
 */
public abstract class BlockPistonEvent extends BlockEvent implements Cancellable {
    private final List<Block> blocks;
    private final BlockFace direction;
    private boolean cancel;

    public BlockPistonEvent(Block piston, List<Block> blocks, BlockFace direction) {
        super(piston);
        this.blocks = blocks;
        this.direction = direction;
    }

    public List<Block> getBlocks() {
        return blocks;
    }

    public BlockFace getDirection() {
        return direction;
    }

    public boolean isCancelled() {
        return cancel;
    }

    public void setCancelled(boolean cancel) {
        this.cancel = cancel;
    }
}
