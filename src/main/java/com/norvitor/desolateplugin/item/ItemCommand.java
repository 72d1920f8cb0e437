/*
 * Reports how ItemManager classifies the held item: its type id, then health for armour ids or
 * damage for weapon ids, and an untradeable note. Only players with the desolate.disabled
 * permission get output, and console senders get nothing.
 */
package com.norvitor.desolateplugin.item;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class ItemCommand implements CommandExecutor{
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (sender instanceof Player) {
        	Player player = (Player) sender;
            if (player.hasPermission("desolate.disabled")) {
            	ItemStack item = player.getItemInHand();
                String id = ItemManager.checkItemType(item);
                player.sendMessage(ChatColor.GRAY + "Your held item is marked as: " + ChatColor.GOLD + id);
                if(id == "T2Arm" || id == "T1Arm" || id == "T3Arm"){
                	int hp = ItemManager.checkItemHealth(item);
                	player.sendMessage(ChatColor.RED + "Your held item has " + hp + " Health");
                }
                if(id == "T2Wep" || id == "T1Wep" || id == "T3Wep"){
                	String damage = ItemManager.checkItemDamage(item);
                	player.sendMessage(ChatColor.RED + "Your held item has " + damage + " Damage");
                }
                if(ItemManager.isUntradeable(item)){
                	player.sendMessage(ChatColor.DARK_PURPLE + "This item is Untradeable.");
                }
            }
        }
        // Returning true in every case means Bukkit never prints the command's usage text.
        return true;
    }
}
