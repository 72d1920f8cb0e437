/*
 * Builds a per-player profile menu in up to 27 slots, using only columns 1 to 7 of each row. It
 * places one icon per existing profile, then green panes for open profile slots, then red locked
 * panes. A click on a green pane opens the ClassSelection screen through GUIHandler. Any other
 * click maps the slot back to a profile index and asks ProfileHandler to load it. The menu is
 * rebuilt on every load.
 */
package com.norvitor.desolateplugin.ui.guis;

import com.norvitor.desolateplugin.player.PlayerClass;
import com.norvitor.desolateplugin.player.Profile;
import com.norvitor.desolateplugin.player.ProfileHandler;
import com.norvitor.desolateplugin.ui.GUIHandler;
import com.norvitor.desolateplugin.ui.InventoryBuilder;
import com.norvitor.desolateplugin.util.ErrorUtil;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class ProfileGUI implements ItemGUI {

    /**
     * Title of every menu built, and what matches compares clicked inventory titles against.
     */
    private String name;
    private ProfileHandler profileHandler;
    private GUIHandler guiHandler;

    public ProfileGUI(String name, ProfileHandler profileHandler, GUIHandler guiHandler) {
        this.name = name;
        this.profileHandler = profileHandler;
        this.guiHandler = guiHandler;
    }

    @Override
    public void loadInventory(Player player) {
        InventoryBuilder gui = new InventoryBuilder(name, 27);
        List<Profile> profiles = profileHandler.getProfiles(player);
        // Starting at 1 and jumping from 8 to 10 leaves columns 0 and 8 empty, giving slots 1–7,
        // 10–16 and 19–25.
        int slot = 1;
        for (Profile prof : profiles) {
            PlayerClass baseClass = prof.getCurrentClass();
            String name = ChatColor.WHITE + baseClass.getName() + ChatColor.GRAY + " (Lvl. " + prof.getLevel() + ")";
            gui.addItem(baseClass.getDisplayMaterial(), name, ChatColor.GRAY + "Click to Play",
            slot, 1, baseClass.getDisplayData());
            slot++;
            if ((slot + 1) % 9 == 0)
                slot += 2;
        }
        int slots = profileHandler.getOpenSlots(player);
        int totLvl = profileHandler.getTotalLevel(player);
        // lockNum starts at profiles.size() - 3 and rises once per filled slot, and the level
        // shown is lockNum × 150. With 4 profiles and no open slots, the first locked pane shows
        // /150 and the next /300.
        int lockNum = profiles.size() - 4 + 1;
        List<String> lodDesc = new ArrayList<String>();
        // The two blank entries are placeholders; the third is rewritten with the level
        // requirement before each locked pane.
        lodDesc.add(ChatColor.GRAY + "You need a higher total level to unlock this slot!");
        lodDesc.add("");
        lodDesc.add("");
        while (slot < 27) {
            if (slots > 0) {
                // Add a GUI item to display to the player that a Profile Slot can be filled
                gui.addItem(Material.STAINED_GLASS_PANE, ChatColor.GREEN + "Create New Profile", ChatColor.GRAY + "Click to play a new class!",
                        slot, 1, (short)5);
                slots--;
            } else {
                // Add a GUI item to display to the player that a Profile Slot can not be filled
                lodDesc.set(2, ChatColor.RED + "Total Level: " + ChatColor.GRAY + totLvl + "/" + lockNum * 150);
                gui.addItem(Material.STAINED_GLASS_PANE, ChatColor.DARK_RED + "" + ChatColor.BOLD + "LOCKED",
                        lodDesc, slot, 1, (short)14);
                // No more slots to add to inventory, resize if empty bottom inventory row
                if ((slot + 2) % 9 == 0) {
                    gui.setSlots(slot + 2);
                    break;
                }
            }
            slot++;
            lockNum++;
            if ((slot + 1) % 9 == 0)
                slot += 2;
        }
        // Load Profile GUI
        gui.loadInventory(player);
    }

    @Override
    public boolean matches(String name) {
        return this.name.equals(name);
    }

    @Override
    public void handleClick(Player player, int slot, ItemStack clickedItem) {
        // Inverts the layout by subtracting 1 for the skipped column 0 and 2 per earlier row. Slot
        // 1 gives 0, slot 7 gives 6, and slot 10 gives 10 - 2*1 - 1 = 7.
        int index = slot - 2*((slot + 1)/9) - 1;
        Material mat = clickedItem.getType();
        // Durability 5 marks the green create pane. Locked panes (14) and profile icons fall
        // through to loadProfile, whose result decides whether anything happens.
        if (mat == Material.STAINED_GLASS_PANE && clickedItem.getDurability() == 5) {
            createClassSelectionGUI(player);
        } else {
            if (profileHandler.loadProfile(player, index)) {
                player.sendMessage(ChatColor.GREEN + "Loaded profile " + index + "!");
                player.closeInventory();
            }
        }
    }

    private void createClassSelectionGUI(Player player) {
        // Class Selection GUI Creation
        player.closeInventory();
        if (!guiHandler.openGUI(player, "ClassSelection")) 
            ErrorUtil.error("Failed to load class selection GUI");
    }

}
