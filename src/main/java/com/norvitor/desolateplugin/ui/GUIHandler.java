/*
 * Keeps a registry of ItemGUI screens under internal names. openGUI opens a screen by that key,
 * while getGUI finds one by asking each screen whether it matches a given name, such as an
 * inventory title.
 */
package com.norvitor.desolateplugin.ui;

import com.norvitor.desolateplugin.DesolateMain;
import com.norvitor.desolateplugin.ui.guis.ItemGUI;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;

public class GUIHandler {

    private DesolateMain plugin;
    private Map<String, ItemGUI> guis;

    public GUIHandler(DesolateMain plugin) {
        guis = new HashMap<String, ItemGUI>();
        this.plugin = plugin;
    }

    public boolean openGUI(Player player, String internalName) {
        // Returns false without opening anything when no screen is registered under the key.
        if (guis.containsKey(internalName)) {
            guis.get(internalName).loadInventory(player);
            return true;
        }
        return false;
    }

    /**
     * A second screen added under the same key replaces the first.
     */
    public void addGUI(String internalName, ItemGUI gui) {
        guis.put(internalName, gui);
    }

    public ItemGUI getGUI(String name) {
        // Linear scan of every screen; if several match, which one wins depends on HashMap
        // iteration order.
        for (ItemGUI gui : guis.values()) {
            if (gui.matches(name))
                return gui;
        }
        return null;
    }
}
