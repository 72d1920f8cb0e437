package com.norvitor.desolateplugin.util;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.WrappedChatComponent;

import java.lang.reflect.InvocationTargetException;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class MessageUtil {
    /**
     * Shows text above the hotbar. In 1.8 this is a chat packet with position 2.
     */
    public static void sendActionMessage(Player player, String text) {
        PacketContainer container = ProtocolLibrary.getProtocolManager().createPacket(PacketType.Play.Server.CHAT);
        container.getChatComponents().write(0, WrappedChatComponent.fromText(text));
        // Position 0 is chat, 1 is system message and 2 is the action bar.
        container.getBytes().write(0, (byte) 2);

        try {
            ProtocolLibrary.getProtocolManager().sendServerPacket(player, container);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends text in chat to every online player.
     */
    public static void sendMessageToAllPlayers(String text) {
        for (Player player : Bukkit.getServer().getOnlinePlayers()) {
            player.sendMessage(text);
        }
    }
}
