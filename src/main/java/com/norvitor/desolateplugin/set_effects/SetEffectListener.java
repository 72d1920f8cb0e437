/*
 * Keeps set bonuses and set spells in step with equipment changes by watching inventory clicks,
 * right-clicks with armour and hotbar switches. Each handler works out which set gains or loses a
 * piece, reads that set's current count and passes it plus or minus one to sendEffectMessage and
 * checkForSpells, because the inventory still holds its state from before the change. Handlers run
 * at LOW priority and return early on anything they do not treat as an equip or unequip.
 */
package com.norvitor.desolateplugin.set_effects;

import com.norvitor.desolateplugin.item.ItemManager;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class SetEffectListener implements Listener {
	
	@EventHandler (priority = EventPriority.LOW)
	public void playerClickArmor( InventoryClickEvent event ) {
		if ( event.isCancelled() ) return;
		ItemStack clickedItem = event.getCurrentItem();
		ItemStack cursorItem = event.getCursor();
		String itemType = ItemManager.checkItemType( clickedItem );
		String itemTypeCursor = ItemManager.checkItemType( cursorItem );
		boolean equipped = false, swapped = false;
		if ( event.getSlotType() == InventoryType.SlotType.ARMOR ) {
			// Placing onto an empty armour slot needs a tiered armour piece on the cursor.
			if ( clickedItem == null || clickedItem.getType().equals( Material.AIR ) ) {
				if ( (itemTypeCursor != "T1Arm" && itemTypeCursor != "T2Arm" && itemTypeCursor != "T3Arm") ) {
					return;
				}
				int cursorSlot = ItemManager.armorType(cursorItem);
				PlayerInventory inventory = ((Player) event.getWhoClicked()).getInventory();
				// Armour slots 39 to 36 are helmet to boots and need armorType 4 to 1. A mismatched
				// piece is ignored.
				if ( event.getSlot() == 39 && inventory.getHelmet() == null ) {
					if ( cursorSlot != 4 ) {
						return;
					}
				} else if ( event.getSlot() == 38 && inventory.getChestplate() == null ) {
					if ( cursorSlot != 3 ) {
						return;
					}
				} else if ( event.getSlot() == 37 && inventory.getLeggings() == null ) {
					if ( cursorSlot != 2 ) {
						return;
					}
				} else if ( event.getSlot() == 36 && inventory.getBoots() == null ) {
					if ( cursorSlot != 1 ) {
						return;
					}
				}
				equipped = true;
			} 
			// Equal positive armorType on both sides is a swap of like pieces; two different
			// non-empty items are ignored, and other clicks on a filled slot with an empty cursor
			// leave both flags false and are handled as a removal.
			if ( ItemManager.armorType(clickedItem) == ItemManager.armorType(cursorItem) && ItemManager.armorType(cursorItem) > 0 ) {
				equipped = true;
				swapped = true;
			} else if ( cursorItem != null && !cursorItem.getType().equals( Material.AIR ) ) {
				if ( clickedItem != null && !clickedItem.getType().equals( Material.AIR ) ) {
					return;
				}
			}
		} else {
			// Outside armour slots, clicking the held set weapon with armorType 0 moves it out of
			// the hand: a different set on the cursor gains one, with the cursor item as fallback
			// cast item, and the weapon's set loses one. No message is sent and the handler stops
			// here.
			if ( !(itemType == "T1Arm" || itemType == "T2Arm" || itemType == "T3Arm") ) {
				if ( clickedItem != null ) {
					if ( ItemManager.armorType(clickedItem) == 0 ) {
						if ( ItemManager.getSetEffect( clickedItem ) != null ) {
							Player player = (Player) event.getWhoClicked();
							if ( !player.getItemInHand().equals( clickedItem ) ) return;
							SetEffect effect = ItemManager.getSetEffect(clickedItem);
							if ( cursorItem != null ) {
								if ( ItemManager.getSetEffect( cursorItem ) != null ) {
									if ( ItemManager.getSetEffect( cursorItem ).equals(effect) ) {
										return;
									}
									SetEffect effect2 = ItemManager.getSetEffect( cursorItem );
									int total2 = effect2.getTotalAmount(player, 0);
									effect2.checkForSpells(player, total2 + 1, cursorItem);
								}	
							}
							int total = effect.getTotalAmount(player, 0);
							effect.checkForSpells(player, total - 1);
						}
					}
				}
				return;
			}
			// Tiered armour outside armour slots counts only as a shift-click into an empty slot
			// of its kind.
			if ( event.getClick() != ClickType.SHIFT_LEFT && event.getClick() != ClickType.SHIFT_RIGHT ) {
				return;
			}
			if ( ItemManager.hasArmor((Player) event.getWhoClicked(), ItemManager.armorType(clickedItem)) ) {
				return;
			}
			equipped = true;
		}
		Player player = (Player) event.getWhoClicked();
		// Swap: the removed piece's set is told it lost one and the placed piece's set that it
		// gained one, each with its own message.
		if ( swapped ) {
			if ( ItemManager.getSetEffect( clickedItem ) != null ) {
				SetEffect effect = ItemManager.getSetEffect( clickedItem );
				int total = effect.getTotalAmount(player, 0);
				effect.sendEffectMessage(player, total - 1, ItemManager.armorType(clickedItem), false);
				effect.checkForSpells(player, total - 1);
			}
			if ( ItemManager.getSetEffect( cursorItem ) != null ) {
				SetEffect effect = ItemManager.getSetEffect( cursorItem );
				int total = effect.getTotalAmount(player, 0);
				effect.sendEffectMessage(player, total + 1, ItemManager.armorType(cursorItem), true);
				effect.checkForSpells(player, total + 1);
			}
		} else if ( equipped ) {
			// Equip: the clicked item's set is credited first; on a click into an empty slot the
			// piece is on the cursor, so its set is used instead.
			if ( ItemManager.getSetEffect( clickedItem ) != null ) {
				SetEffect effect = ItemManager.getSetEffect( clickedItem );
				int total = effect.getTotalAmount(player, 0);
				effect.sendEffectMessage(player, total + 1, ItemManager.armorType(clickedItem), true);
				effect.checkForSpells(player, total + 1);
			} else if ( ItemManager.getSetEffect( cursorItem ) != null ) {
				SetEffect effect = ItemManager.getSetEffect( cursorItem );
				int total = effect.getTotalAmount(player, 0);
				effect.sendEffectMessage(player, total + 1, ItemManager.armorType(cursorItem), true);
				effect.checkForSpells(player, total + 1);
			}
		} else {
			// Anything else reaching here is treated as taking the clicked piece off.
			if ( ItemManager.getSetEffect( clickedItem ) != null ) {
				SetEffect effect = ItemManager.getSetEffect( clickedItem );
				int total = effect.getTotalAmount(player, 0);
				effect.sendEffectMessage(player, total - 1, ItemManager.armorType(clickedItem), false);
				effect.checkForSpells(player, total - 1);
			}
		}
	}

	@EventHandler (priority = EventPriority.LOW)
	public void onInteract( PlayerInteractEvent event ) {
		Player player = event.getPlayer();
		if ( player.hasMetadata("NPC") ) return;
		ItemStack clickedItem = event.getItem();
		if ( clickedItem == null || clickedItem.getType().equals(Material.AIR) ) {
			return;
		}
		if ( ItemManager.hasArmor(player, ItemManager.armorType(clickedItem)) ) {
			return;
		}
		String itemType = ItemManager.checkItemType( clickedItem );
		if ( itemType == "T1Arm" || itemType == "T2Arm" || itemType == "T3Arm" ) {
			if (event.getAction().equals(Action.LEFT_CLICK_AIR) 
					|| event.getAction().equals(Action.LEFT_CLICK_BLOCK)) {
				return;
			}
			if ( ItemManager.getSetEffect(clickedItem) != null ) {
				SetEffect effect = ItemManager.getSetEffect(clickedItem);
				int total = effect.getTotalAmount(player, 0);
				effect.sendEffectMessage(player, total + 1, ItemManager.armorType(clickedItem), true);
				effect.checkForSpells(player, total + 1);
			}
		}
	}

	@EventHandler (priority = EventPriority.LOW)
	public void onPlayerSwitch( PlayerItemHeldEvent event ) {
		int oldSlot = event.getPreviousSlot();
		int newSlot = event.getNewSlot();
		if ( oldSlot == newSlot ) return;
		Player player = event.getPlayer();
		PlayerInventory inventory = player.getInventory();
		ItemStack oldItem = inventory.getItem(oldSlot);
		ItemStack newItem = inventory.getItem(newSlot);
		if ( oldItem != null ) {
			// Leaving a set weapon for anything but another set weapon takes one from the old set
			// and stops.
			if ( ItemManager.getSetEffect(oldItem) != null && ItemManager.armorType(oldItem) == 0 ) {
				if ( newItem == null || ItemManager.getSetEffect(newItem) == null || ItemManager.armorType(newItem) != 0 ) {
					SetEffect effect = ItemManager.getSetEffect(oldItem);
					int total = effect.getTotalAmount(player, 0);
					effect.checkForSpells(player, total - 1);
					return;
				}
			}
		}			
		if ( newItem == null ) {
			return;
		}
		if ( ItemManager.armorType(newItem) != 0 ) {
			return;
		}
		if ( ItemManager.getSetEffect(newItem) != null ) {
			if ( oldItem != null ) {
				if ( ItemManager.getSetEffect(oldItem) != null && ItemManager.armorType(oldItem) == 0 ) {
					// Moving between weapons of the same set changes nothing; a different set
					// loses one before the new set gains one.
					if ( ItemManager.getSetEffect(oldItem).equals(ItemManager.getSetEffect(newItem)) ) {
						return;
					}
					SetEffect effect = ItemManager.getSetEffect(oldItem);
					int total = effect.getTotalAmount(player, 0);
					effect.checkForSpells(player, total - 1);
				}
			}
			SetEffect effect = ItemManager.getSetEffect(newItem);
			int total = effect.getTotalAmount(player, 0);
			// The message is skipped for players holding desolate.set.weapon unless they also hold
			// desolate.admin; spells are always updated, binding to newItem since the hand has not
			// switched yet.
			if ( !player.hasPermission("desolate.set.weapon") || player.hasPermission("desolate.admin") ) {
				effect.sendEffectMessage(player, total + 1, -1, true);
			}
			effect.checkForSpells(player, total + 1, newItem);
		}
	}
}
