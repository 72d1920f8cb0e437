// Stand-in for the MythicMobs plugin: fired when a mythic mob dies (the console builds it: mob, killer, drops).
package net.elseland.xikage.MythicMobs.API.Bukkit.Events;

import java.util.List;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

import net.elseland.xikage.MythicMobs.Mobs.ActiveMob;

public class MythicMobDeathEvent extends Event {
    private final ActiveMob mob;
    private final LivingEntity killer;
    private final List<ItemStack> drops;

    public MythicMobDeathEvent(ActiveMob mob, LivingEntity killer, List<ItemStack> drops) {
        this.mob = mob;
        this.killer = killer;
        this.drops = drops;
    }

    public ActiveMob getMobInstance() {
        return mob;
    }

    /** The mob's own entity. */
    public LivingEntity getEntity() {
        return mob.getLivingEntity();
    }

    public LivingEntity getKiller() {
        return killer;
    }
}
