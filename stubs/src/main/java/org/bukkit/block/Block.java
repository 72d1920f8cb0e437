// Stand-in for the 1.8 server API: one block of a world (type and data byte), kept in the world's block map.
package org.bukkit.block;

import java.util.Arrays;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public class Block {
    private final World world;
    private final int x;
    private final int y;
    private final int z;
    private Material type = Material.AIR;
    private byte data;
    private String[] signLines = {"", "", "", ""};

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    public Chunk getChunk() {
        return world.getChunkAt(this);
    }

    public Material getType() {
        return type;
    }

    /** The stand-in numbers materials by their order in the Material enum. */
    public int getTypeId() {
        return type.ordinal();
    }

    public byte getData() {
        return data;
    }

    /**
     * Unlike the server, which applies physics to neighbouring blocks by default, this only stores
     * the type with data 0.
     */
    public void setType(Material type) {
        setTypeAndData(type, (byte) 0);
    }

    public void setData(byte data) {
        this.data = data;
    }

    public boolean setTypeAndData(Material type, byte data) {
        this.type = type == null ? Material.AIR : type;
        this.data = data;
        if (!isSign()) {
            signLines = new String[] {"", "", "", ""};
        }
        return true;
    }

    public Block getRelative(int modX, int modY, int modZ) {
        return world.getBlockAt(x + modX, y + modY, z + modZ);
    }

    public Block getRelative(BlockFace face) {
        return getRelative(face.getModX(), face.getModY(), face.getModZ());
    }

    public BlockState getState() {
        return isSign() ? new Sign(this) : new BlockState(this);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Block)) {
            return false;
        }
        Block b = (Block) o;
        return b.world == world && b.x == x && b.y == y && b.z == z;
    }

    @Override
    public int hashCode() {
        return ((y << 24) ^ x ^ (z << 12)) * 31 + world.hashCode();
    }

    @Override
    public String toString() {
        return "Block{" + world.getName() + "," + x + "," + y + "," + z + "," + type + ":" + data + "}";
    }

    // stand-in
    public boolean isSign() {
        return type == Material.WALL_SIGN || type.name().equals("SIGN_POST");
    }

    /** The four lines of a sign block (a copy). */
    public String[] getSignLines() {
        return signLines.clone();
    }

    public void setSignLines(String[] lines) {
        signLines = Arrays.copyOf(lines, 4);
        for (int i = 0; i < 4; i++) {
            if (signLines[i] == null) {
                signLines[i] = "";
            }
        }
    }
}
