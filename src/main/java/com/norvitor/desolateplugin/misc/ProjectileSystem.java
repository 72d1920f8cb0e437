/*
 * Keeps archer-class players supplied with the named quiver arrow in inventory slot 17 and stops
 * them from moving it. Joining places a single quiver, each bow shot by an archer refills the
 * slot, and clicks on the quiver are cancelled. Every arrow that hits something is removed. The
 * class check and the quiver item are built the same way in each handler and in ProjectileCommand.
 */
package com.norvitor.desolateplugin.misc;

import java.util.LinkedList;
import java.util.List;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ProjectileSystem implements Listener {

    @EventHandler
    public void onPlayerShot(EntityShootBowEvent event) {
        // Mobs and other non-player shooters are ignored.
        if (!(event.getEntity() instanceof Player)) return;
        Player player = (Player) event.getEntity();
        //If player isn't an Archer, return
        if (!player.hasPermission("ils.use.Archer") || player.hasPermission("ils.use.Crossbowman") ||
                player.hasPermission("ils.use.Rogue")) return;

        Inventory inv = player.getInventory();

        if (!inv.getType().equals(InventoryType.PLAYER)) { return; }

        // Slot 17 is rebuilt on every shot rather than counted down.
        ItemStack item = inv.getItem(17);
        ItemStack arrowItem = new ItemStack(Material.ARROW);
        ItemMeta meta = arrowItem.getItemMeta();
        meta.setDisplayName(ChatColor.WHITE + "Archer's Quiver");
        List<String> lore = new LinkedList<>();
        lore.add(ChatColor.DARK_GRAY + "Untradeable");
        meta.setLore(lore);
        arrowItem.setItemMeta(meta);

        // An empty slot gets 63 arrows, and an existing arrow stack, named or not, is replaced by
        // 64 named ones.
        if (item == null) {
            arrowItem.setAmount(63);
            inv.setItem(17, arrowItem);
        } else if (item.getType().equals(Material.ARROW)) {
            arrowItem.setAmount(64);
            inv.setItem(17, arrowItem);
        } else {
            // Any other item moves to the first free slot before the quiver goes in; with a full
            // inventory it stays and the player is warned instead.
            if (inv.firstEmpty() != -1) {
                inv.setItem(inv.firstEmpty(), item);
                inv.setItem(17, arrowItem);
            } else {
                player.sendMessage(ChatColor.RED + "WARNING: Please make sure the top-right corner of your inventory is empty.");
                player.sendMessage(ChatColor.RED + "You will not be able to fire your bow until it is. Relog once you have emptied it.");
            }
        }
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // Players carrying "NPC" metadata are skipped.
        if (player.hasMetadata("NPC")) return;
        if (!player.hasPermission("ils.use.Archer") || player.hasPermission("ils.use.Crossbowman") ||
                player.hasPermission("ils.use.Rogue")) return;

        Inventory inv = player.getInventory();

        if (!inv.getType().equals(InventoryType.PLAYER)) { return; }

        ItemStack item = inv.getItem(17);
        // Any arrow already in slot 17 is left as it is; a new quiver is a single arrow that the
        // first shot tops up.
        if (item != null && item.getType().equals(Material.ARROW)) { return; }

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
            if (inv.firstEmpty() == -1) {
                player.sendMessage(ChatColor.RED + "WARNING: Please make sure the top-right corner of your inventory is empty.");
                player.sendMessage(ChatColor.RED + "You will not be able to fire your bow until it is. Relog once you have emptied it.");
            } else {
                inv.setItem(inv.firstEmpty(), item);
                inv.setItem(17, arrowItem);
            }
        }
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Empty or air clicks are ignored, and so are clicks on armour slots.
        if (event.getCurrentItem() == null || event.getCurrentItem().getType() == Material.AIR) { return; }
        if (event.getSlotType() == InventoryType.SlotType.ARMOR) { return; }

        Inventory inventory = event.getInventory();
        if (!(event.getWhoClicked() instanceof Player)) { return; }

        Player player = (Player) event.getWhoClicked();
        if (player.hasMetadata("NPC")) { return; }

        //If player isn't an Archer, return
        if (!player.hasPermission("ils.use.Archer") || player.hasPermission("ils.use.Crossbowman") ||
                player.hasPermission("ils.use.Rogue")) return;

        ItemStack item = event.getCurrentItem();

        // Only an arrow whose colour-stripped display name is exactly "Archer's Quiver" is locked,
        // in any inventory view, so other arrows stay movable.
        if (item.hasItemMeta()) {
            if (item.getType().equals(Material.ARROW) && ChatColor.stripColor(item.getItemMeta().getDisplayName()).
                    equals("Archer's Quiver")) {
                event.setCancelled(true);
            }
        }
    }

    @EventHandler
    public void onArrowHit(ProjectileHitEvent e) {
        // This applies to every arrow from any shooter, not only archers.
        if (e.getEntityType().equals(EntityType.ARROW)) {
            e.getEntity().remove();
        }
    }
}
