// Stand-in for the 1.8 server API: a snapshot of a block's type and data.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.material.MaterialData;

public class BlockState {
    protected Material type;
    protected byte data;

    public BlockState(Block block) {
        this.type = block.getType();
        this.data = block.getData();
    }

    @SuppressWarnings("deprecation")
    public MaterialData getData() {
        if (type == Material.WALL_SIGN || type.name().equals("SIGN_POST")) {
            return new org.bukkit.material.Sign(type, data);
        }
        return new MaterialData(type, data);
    }
}
