// Stand-in for the MythicMobs plugin: a spawned mythic mob (its type and its entity).
package net.elseland.xikage.MythicMobs.Mobs;

import org.bukkit.entity.LivingEntity;

public class ActiveMob {
    private final MythicMob type;
    private final LivingEntity entity;

    public ActiveMob(MythicMob type, LivingEntity entity) {
        this.type = type;
        this.entity = entity;
    }

    public MythicMob getType() {
        return type;
    }

    public LivingEntity getEntity() {
        return entity;
    }

    public LivingEntity getLivingEntity() {
        return entity;
    }
}
