// Stand-in for the MythicMobs plugin: fired after a mythic mob is spawned.
package net.elseland.xikage.MythicMobs.API.Bukkit.Events;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Event;

import net.elseland.xikage.MythicMobs.Mobs.MythicMob;

public class MythicMobSpawnEvent extends Event {
    private final MythicMob mobType;
    private final LivingEntity entity;

    public MythicMobSpawnEvent(MythicMob mobType, LivingEntity entity) {
        this.mobType = mobType;
        this.entity = entity;
    }

    public MythicMob getMobType() {
        return mobType;
    }

    public LivingEntity getEntity() {
        return entity;
    }
}
