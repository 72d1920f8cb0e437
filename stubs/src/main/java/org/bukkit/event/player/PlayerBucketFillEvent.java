// Stand-in for the 1.8 server API: a player fills a bucket on a block.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class PlayerBucketFillEvent extends PlayerBucketEvent {
    public PlayerBucketFillEvent(Player who, Block blockClicked) {
        super(who, blockClicked);
    }
}
