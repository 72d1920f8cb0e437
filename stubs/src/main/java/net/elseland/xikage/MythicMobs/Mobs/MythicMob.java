// Stand-in for the MythicMobs plugin: a mob type read from mobs.yml.
package net.elseland.xikage.MythicMobs.Mobs;

import org.bukkit.entity.EntityType;

public class MythicMob {
    private final String internalName;
    private final String displayName;
    private final EntityType entityType;
    private final double health;
    private final String faction;

    public MythicMob(String internalName, String displayName, EntityType entityType, double health, String faction) {
        this.internalName = internalName;
        this.displayName = displayName;
        this.entityType = entityType;
        this.health = health;
        this.faction = faction;
    }

    public String getInternalName() {
        return internalName;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** The faction from mobs.yml, null when none. */
    public String getFaction() {
        return faction;
    }

    // stand-in
    public EntityType getEntityType() {
        return entityType;
    }

    public double getHealth() {
        return health;
    }
}
