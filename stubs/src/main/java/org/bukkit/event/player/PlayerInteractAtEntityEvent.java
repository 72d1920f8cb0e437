// Stand-in for the 1.8 server API: a player right-clicks a point on an entity (such as an armor stand).
package org.bukkit.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class PlayerInteractAtEntityEvent extends PlayerInteractEntityEvent {
    public PlayerInteractAtEntityEvent(Player who, Entity clickedEntity) {
        super(who, clickedEntity);
    }
}
