// Stand-in for the WorldEdit 6 API: reads and writes blocks of one world, with a block limit.
package com.sk89q.worldedit;

import com.sk89q.worldedit.bukkit.BukkitWorld;
import org.bukkit.Material;
import org.bukkit.block.Block;

public class EditSession {
    private final BukkitWorld world;
    private final int maxBlocks;
    private int changed;

    /** maxBlocks -1 means no limit. */
    public EditSession(BukkitWorld world, int maxBlocks) {
        this.world = world;
        this.maxBlocks = maxBlocks;
    }

    Block block(Vector pos) {
        return world.getWorld().getBlockAt(pos.getBlockX(), pos.getBlockY(), pos.getBlockZ());
    }

    @SuppressWarnings("deprecation")
    void setBlock(Vector pos, Material type, byte data) throws MaxChangedBlocksException {
        if (maxBlocks >= 0 && changed >= maxBlocks) {
            throw new MaxChangedBlocksException(maxBlocks);
        }
        Block block = block(pos);
        block.setType(type);
        block.setData(data);
        changed++;
    }
}
