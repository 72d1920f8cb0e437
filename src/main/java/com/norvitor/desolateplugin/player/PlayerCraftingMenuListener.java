/*
 * Turns clicks on the first five raw slots of a player's own crafting view into menu actions. The
 * slot numbers follow the order in which PlayerCraftingMenu fills slots 0 to 4: profile switch,
 * game menu, quest journal, game guide and skills. Each handled click is cancelled so the shown
 * item is not picked up.
 */
package com.norvitor.desolateplugin.player;

import com.norvitor.desolateplugin.DesolateMain;
import com.norvitor.desolateplugin.DesolatePlayer;
import com.norvitor.desolateplugin.util.MiscUtil;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.InventoryView;

/**
 * The class that is responsible for handling the player crafting menu.
 */
public class PlayerCraftingMenuListener implements Listener {
    @EventHandler
    public void craftingMenuClick(InventoryClickEvent event) {
        int slot = event.getRawSlot();
        if (slot >= 0 && slot <= 4 && event.getWhoClicked() instanceof Player) {
            Player player = (Player) event.getWhoClicked();
            DesolateMain plugin = DesolateMain.getInstance();
            DesolatePlayer dp = plugin.getDesolatePlayer(player);
            InventoryView inv = event.getView();
            
            // Raw slots 0 to 4 also exist in other views, such as a chest, so only the player's
            // own crafting view is handled; other views return before the event is cancelled.
            if (inv == null || !inv.getType().equals(InventoryType.CRAFTING)) {
                return;
            }

            switch (slot) {
                case 0:
                    // Saving before opening selection keeps the current profile's data; with no
                    // profile loaded, the click is only cancelled.
                    if (dp.isProfileLoaded()) {
                        dp.saveProfile();
                        plugin.getProfileHandler().profileSelect(player);
                    }
                    break;
                case 1:
                    MiscUtil.forceCastSpell(player, "charmenu");
                    break;
                case 2:
                    player.performCommand("quests");
                    break;
                case 3:
                    player.performCommand("guide");
                    break;
                case 4:
                	MiscUtil.forceCastSpell(player, "skills");
            }
            event.setCancelled(true);
        }
    }
}
