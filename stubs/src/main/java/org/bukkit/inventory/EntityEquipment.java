// Stand-in for the 1.8 server API: what a living entity wears and holds (a player's comes from their inventory).
package org.bukkit.inventory;

import java.util.Map;
import java.util.WeakHashMap;

import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.LivingEntity;

public class EntityEquipment {
    /** Mobs' gear, per entity: slots 0-3 boots to helmet, 4 the held item. */
    private static final Map<LivingEntity, ItemStack[]> MOB_GEAR = new WeakHashMap<>();

    private final LivingEntity holder;

    public EntityEquipment(LivingEntity holder) {
        this.holder = holder;
    }

    /** Boots, leggings, chestplate, helmet (null for empty). */
    public ItemStack[] getArmorContents() {
        if (holder instanceof HumanEntity) {
            return ((HumanEntity) holder).getInventory().getArmorContents();
        }
        ItemStack[] armor = new ItemStack[4];
        System.arraycopy(gear(), 0, armor, 0, 4);
        return armor;
    }

    public void setArmorContents(ItemStack[] items) {
        if (holder instanceof HumanEntity) {
            ((HumanEntity) holder).getInventory().setArmorContents(items);
            return;
        }
        ItemStack[] gear = gear();
        for (int i = 0; i < 4; i++) {
            ItemStack item = items != null && i < items.length ? items[i] : null;
            gear[i] = Inventory.isEmpty(item) ? null : item.clone();
        }
    }

    public void setItemInHand(ItemStack item) {
        if (holder instanceof HumanEntity) {
            ((HumanEntity) holder).getInventory().setItemInHand(item);
        } else {
            gear()[4] = Inventory.isEmpty(item) ? null : item.clone();
        }
    }

    private ItemStack[] gear() {
        synchronized (MOB_GEAR) {
            return MOB_GEAR.computeIfAbsent(holder, h -> new ItemStack[5]);
        }
    }
}
