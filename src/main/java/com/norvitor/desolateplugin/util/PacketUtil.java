package com.norvitor.desolateplugin.util;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketContainer;

import java.lang.reflect.InvocationTargetException;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class PacketUtil {
    /**
     * Shows item in a slot of the player's own inventory window (window 0) on the client only; the
     * server-side inventory is unchanged. slot is the window slot: 0 is the crafting result, 1-4
     * the crafting grid, 5-8 armour, 9-35 the main inventory and 36-44 the hotbar.
     */
    public static void setSlot(Player player, int slot, ItemStack item) {
        PacketContainer container = ProtocolLibrary.getProtocolManager().createPacket(PacketType.Play.Server.SET_SLOT);
        container.getIntegers().write(0, 0);
        container.getIntegers().write(1, slot);
        container.getItemModifier().write(0, item);

        try {
            ProtocolLibrary.getProtocolManager().sendServerPacket(player, container);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }
}
