// Stand-in for the 1.8 server API: a human (player-shaped) entity with an inventory, permissions and open window.
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

import standin.Host;

public class HumanEntity extends LivingEntity implements CommandSender, AnimalTamer, InventoryHolder {
    private final String name;
    private final PlayerInventory inventory;
    private InventoryView openView;
    private InventoryView craftingView;
    private boolean op;
    private final Set<String> permissions = new HashSet<>();
    private GameMode gameMode = GameMode.SURVIVAL;

    protected HumanEntity(EntityType type, String name, UUID uuid, Location location) {
        super(type, location, uuid);
        this.name = name;
        this.inventory = new PlayerInventory((Player) this);
    }

    @Override
    public String getName() {
        return name;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public void sendMessage(String message) {
        // Hands the line, prefixed with the bracketed name, to Host.print rather than to a client.
        Host.print("[" + name + "] " + message);
    }

    public void setOp(boolean value) {
        op = value;
    }

    public boolean hasPermission(String node) {
        // Being op grants every node here, while in the server API ops still lack nodes set false
        // or whose default excludes ops.
        return op || permissions.contains(node.toLowerCase());
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public ItemStack getItemInHand() {
        return inventory.getItemInHand();
    }

    public void setItemInHand(ItemStack item) {
        inventory.setItem(inventory.getHeldItemSlot(), item);
    }

    /**
     * No open event fires here, so nothing can cancel it; it prints the title and each non-empty
     * slot.
     */
    public InventoryView openInventory(Inventory top) {
        if (openView != null) {
            closeInventory();
        }
        openView = new InventoryView(top, inventory, (Player) this);
        Host.print("[" + name + "] opened \"" + top.getName() + "\"");
        ItemStack[] contents = top.getContents();
        for (int i = 0; i < contents.length; i++) {
            ItemStack item = contents[i];
            if (item == null || item.getType() == Material.AIR) {
                continue;
            }
            String line = "[" + name + "]   slot " + i + ": " + item.getAmount() + " x " + item.getType();
            if (item.hasItemMeta() && item.getItemMeta().hasDisplayName()) {
                line += " \"" + item.getItemMeta().getDisplayName() + "\"";
            }
            Host.print(line);
        }
        return openView;
    }

    public InventoryView getOpenInventory() {
        if (openView != null) {
            return openView;
        }
        if (craftingView == null) {
            craftingView = new InventoryView(Bukkit.createInventory(this, InventoryType.CRAFTING), inventory, (Player) this);
        }
        return craftingView;
    }

    public void closeInventory() {
        if (openView == null) {
            return;
        }
        InventoryView view = openView;
        Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(view));
        if (openView == view) {
            openView = null;
        }
    }

    // stand-in
    /** Gives this human a permission node. */
    public void grant(String node) {
        permissions.add(node.toLowerCase());
    }
}
