/*
 * Console command and shared helper that give an archer-class player the untradeable quiver arrow
 * in inventory slot 17, moving whatever is there to the first free slot. onCommand finds an online
 * player by case-insensitive name and calls updateProjectile, which repeats the checks and
 * placement of ProjectileSystem.onPlayerJoin without its NPC check.
 */
package com.norvitor.desolateplugin.misc;

import com.norvitor.desolateplugin.DesolateMain;

import java.util.LinkedList;
import java.util.List;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ProjectileCommand implements CommandExecutor {

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Only non-player senders such as the console can use this; players get a denial message,
        // and a console call with no arguments does nothing. Every path returns true, so Bukkit
        // never shows the usage text.
        if (!(sender instanceof Player)) {
            if (args.length >= 1) {
                Player player = null;
                boolean foundPlayer = false;
                for (Player online : DesolateMain.getInstance().getServer().getOnlinePlayers()) {
                    if (online.getName().toLowerCase().equals(args[0].toLowerCase())) { player = online; foundPlayer = true; break; }
                }
                if (!foundPlayer) {
                    sender.sendMessage(ChatColor.RED + "Player not found.");
                    return true;
                }
                // The result is ignored, since both outcomes return true.
                if (updateProjectile(player)) return true;
                return true;
            }
        } else {
            sender.sendMessage(ChatColor.RED + "You do not have permission to do this.");
        }
        return true;
    }

    public static boolean updateProjectile(Player player) {
        // Returns true as "nothing to do" for anyone without the Archer permission or with the
        // Crossbowman or Rogue one.
        if (!player.hasPermission("ils.use.Archer") || player.hasPermission("ils.use.Crossbowman") ||
                player.hasPermission("ils.use.Rogue")) return true;

        Inventory inv = player.getInventory();

        if (!inv.getType().equals(InventoryType.PLAYER)) { return true; }

        // Slot 17 is the right end of the top storage row, and any arrow already there, quiver or
        // not, leaves it unchanged.
        ItemStack item = inv.getItem(17);
        if (item != null && item.getType().equals(Material.ARROW)) { return true; }

        // A single arrow named "Archer's Quiver"; ProjectileSystem cancels clicks on arrows with
        // this name.
        ItemStack arrowItem = new ItemStack(Material.ARROW);
        ItemMeta meta = arrowItem.getItemMeta();
        meta.setDisplayName(ChatColor.WHITE + "Archer's Quiver");
        List<String> lore = new LinkedList<>();
        lore.add(ChatColor.DARK_GRAY + "Untradeable");
        meta.setLore(lore);
        arrowItem.setItemMeta(meta);

        if (item == null) {
            inv.setItem(17, arrowItem);
        } else {
            // With no free slot the occupying item stays put and the player is only warned;
            // firstEmpty cannot return 17 here because that slot is occupied.
            if (inv.firstEmpty() == -1) {
                player.sendMessage(ChatColor.RED + "WARNING: Please make sure the top-right corner of your inventory is empty.");
                player.sendMessage(ChatColor.RED + "You will not be able to fire your bow until it is. Relog once you have emptied it.");
            } else {
                inv.setItem(inv.firstEmpty(), item);
                inv.setItem(17, arrowItem);
            }
        }
        // False means the quiver was placed or the warning was sent.
        return false;
    }
}
