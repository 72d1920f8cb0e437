// Stand-in for the 1.8 server API: a click in an open inventory view. It only holds state;
// the console performs the move itself when the event is not cancelled.
package org.bukkit.event.inventory;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryInteractEvent {
    private final InventoryType.SlotType slotType;
    private final int rawSlot;
    private final int whichSlot;
    private final ClickType click;
    private final InventoryAction action;
    private final int hotbarKey;

    public InventoryClickEvent(InventoryView view, InventoryType.SlotType type, int slot, ClickType click, InventoryAction action) {
        this(view, type, slot, click, action, -1);
    }

    /** A number-key click: key is the hotbar slot (0-8) swapped with the clicked slot. */
    public InventoryClickEvent(InventoryView view, InventoryType.SlotType type, int slot, ClickType click, InventoryAction action, int key) {
        super(view);
        this.hotbarKey = key;
        this.slotType = type;
        this.rawSlot = slot;
        this.whichSlot = slot < 0 ? slot : view.convertSlot(slot);
        this.click = click;
        this.action = action;
    }

    public Inventory getClickedInventory() {
        if (rawSlot < 0) {
            return null;
        }
        Inventory top = transaction.getTopInventory();
        return rawSlot < top.getSize() ? top : transaction.getBottomInventory();
    }

    public InventoryType.SlotType getSlotType() {
        return slotType;
    }

    /** The item in the clicked slot of the view; an empty slot is air, as on the server. */
    public ItemStack getCurrentItem() {
        return transaction.getItem(rawSlot);
    }

    public void setCurrentItem(ItemStack stack) {
        Inventory inv = getClickedInventory();
        if (inv != null) {
            inv.setItem(whichSlot, stack);
        }
    }

    /** The view's cursor; an empty cursor is air, never null, as on the server. */
    public ItemStack getCursor() {
        return transaction.getCursor();
    }

    /** Sets the view's cursor, as on the server, so it holds even when the click is cancelled. */
    public void setCursor(ItemStack stack) {
        transaction.setCursor(stack);
    }

    public int getSlot() {
        return whichSlot;
    }

    public int getRawSlot() {
        return rawSlot;
    }

    public ClickType getClick() {
        return click;
    }

    /** The hotbar slot of a number-key click, else -1. */
    public int getHotbarButton() {
        return hotbarKey;
    }

    public InventoryAction getAction() {
        return action;
    }

    public boolean isLeftClick() {
        return click == ClickType.LEFT || click == ClickType.SHIFT_LEFT || click == ClickType.DOUBLE_CLICK
                || click == ClickType.WINDOW_BORDER_LEFT || click == ClickType.CREATIVE;
    }
}
