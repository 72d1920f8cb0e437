// Stand-in for the 1.8 server API: a player emptys a bucket on a block.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class PlayerBucketEmptyEvent extends PlayerBucketEvent {
    public PlayerBucketEmptyEvent(Player who, Block blockClicked) {
        super(who, blockClicked);
    }
}
