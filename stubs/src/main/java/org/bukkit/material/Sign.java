// Stand-in for the 1.8 server API: sign data, which tells the way a wall sign or sign post faces.
package org.bukkit.material;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;

public class Sign extends MaterialData {
    private static final String[] ROTATIONS = {"SOUTH", "SOUTH_SOUTH_WEST", "SOUTH_WEST", "WEST_SOUTH_WEST",
            "WEST", "WEST_NORTH_WEST", "NORTH_WEST", "NORTH_NORTH_WEST", "NORTH", "NORTH_NORTH_EAST", "NORTH_EAST",
            "EAST_NORTH_EAST", "EAST", "EAST_SOUTH_EAST", "SOUTH_EAST", "SOUTH_SOUTH_EAST"};

    public Sign(Material type, byte data) {
        super(type, data);
    }

    public boolean isWallSign() {
        return getItemType() == Material.WALL_SIGN;
    }

    /** Wall signs: data 2 north, 3 south, 4 west, 5 east. Sign posts: 16 steps clockwise from south. */
    public BlockFace getFacing() {
        byte d = getData();
        if (isWallSign()) {
            switch (d) {
                case 2:
                    return BlockFace.NORTH;
                case 3:
                    return BlockFace.SOUTH;
                case 4:
                    return BlockFace.WEST;
                default:
                    return BlockFace.EAST;
            }
        }
        return BlockFace.valueOf(ROTATIONS[d & 0xF]);
    }
}
