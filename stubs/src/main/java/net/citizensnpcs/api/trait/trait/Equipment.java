// Stand-in for the Citizens plugin: what the NPC wears and holds, put on its entity whenever it is spawned.
package net.citizensnpcs.api.trait.trait;

import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;

import net.citizensnpcs.api.trait.Trait;

public class Equipment extends Trait {
    public enum EquipmentSlot { HAND, HELMET, CHESTPLATE, LEGGINGS, BOOTS }

    private final ItemStack[] items = new ItemStack[EquipmentSlot.values().length];

    public void set(EquipmentSlot slot, ItemStack item) {
        items[slot.ordinal()] = item;
        onSpawn();
    }

    @Override
    public void onSpawn() {
        if (getNPC() == null || !getNPC().isSpawned() || !(getNPC().getEntity() instanceof LivingEntity)) {
            return;
        }
        EntityEquipment eq = ((LivingEntity) getNPC().getEntity()).getEquipment();
        eq.setItemInHand(items[EquipmentSlot.HAND.ordinal()]);
        eq.setArmorContents(new ItemStack[] {items[EquipmentSlot.BOOTS.ordinal()], items[EquipmentSlot.LEGGINGS.ordinal()],
                items[EquipmentSlot.CHESTPLATE.ordinal()], items[EquipmentSlot.HELMET.ordinal()]});
    }
}
