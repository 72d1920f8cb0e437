// Stand-in for the 1.8 server API: the kinds of entity, each knowing how to make one.
package org.bukkit.entity;

import java.util.function.Function;

import org.bukkit.Location;

public enum EntityType {
    PLAYER(null),
    ARMOR_STAND(ArmorStand::new),
    VILLAGER(Villager::new),
    ITEM_FRAME(ItemFrame::new),
    PAINTING(Painting::new),
    FIREWORK(Firework::new),
    ARROW(Arrow::new),
    WOLF(Wolf::new),
    HORSE(true),
    DROPPED_ITEM(Item::new),
    EXPERIENCE_ORB(false),
    PRIMED_TNT(false),
    FALLING_BLOCK(false),
    ZOMBIE(true),
    SKELETON(true),
    SPIDER(true),
    CAVE_SPIDER(true),
    CREEPER(true),
    ENDERMAN(true),
    BLAZE(true),
    WITCH(true),
    SLIME(true),
    MAGMA_CUBE(true),
    GIANT(true),
    PIG_ZOMBIE(true),
    SILVERFISH(true),
    ENDERMITE(true),
    GHAST(true),
    GUARDIAN(true),
    IRON_GOLEM(true),
    SNOWMAN(true),
    ENDER_DRAGON(true),
    WITHER(true),
    BAT(true),
    PIG(true),
    COW(true),
    MUSHROOM_COW(true),
    SHEEP(true),
    CHICKEN(true),
    RABBIT(true),
    OCELOT(true),
    SQUID(true);

    private final Function<Location, Entity> factory;

    EntityType(Function<Location, Entity> factory) {
        this.factory = factory;
    }

    EntityType(boolean alive) {
        this.factory = alive ? loc -> new LivingEntity(this, loc) : loc -> new Entity(this, loc);
    }

    // stand-in
    /** Makes a new entity of this type at the location (not yet added to the world). Players cannot be made here. */
    public Entity create(Location location) {
        if (factory == null) {
            throw new IllegalArgumentException("Cannot spawn a " + this + " this way");
        }
        return factory.apply(location);
    }
}
