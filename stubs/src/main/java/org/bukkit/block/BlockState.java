// Stand-in for the 1.8 server API: a snapshot of a block, written back by update().
package org.bukkit.block;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.material.MaterialData;

public class BlockState {
    protected final Block block;
    protected Material type;
    protected byte data;

    public BlockState(Block block) {
        this.block = block;
        this.type = block.getType();
        this.data = block.getData();
    }

    public Block getBlock() {
        return block;
    }

    public World getWorld() {
        return block.getWorld();
    }

    public Chunk getChunk() {
        return block.getChunk();
    }

    public int getX() {
        return block.getX();
    }

    public int getY() {
        return block.getY();
    }

    public int getZ() {
        return block.getZ();
    }

    public Location getLocation() {
        return block.getLocation();
    }

    public Material getType() {
        return type;
    }

    public void setType(Material type) {
        this.type = type;
    }

    public byte getRawData() {
        return data;
    }

    public void setRawData(byte data) {
        this.data = data;
    }

    @SuppressWarnings("deprecation")
    public MaterialData getData() {
        if (type == Material.WALL_SIGN || type.name().equals("SIGN_POST")) {
            return new org.bukkit.material.Sign(type, data);
        }
        return new MaterialData(type, data);
    }

    public boolean update() {
        return update(false);
    }

    public boolean update(boolean force) {
        return update(force, true);
    }

    public boolean update(boolean force, boolean applyPhysics) {
        if (block.getType() != type && !force) {
            return false;
        }
        block.setTypeAndData(type, data);
        return true;
    }
}
