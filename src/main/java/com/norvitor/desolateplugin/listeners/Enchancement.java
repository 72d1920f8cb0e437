/*
 * Turns a click with a scroll on the cursor onto a tiered weapon or armor item in the inventory
 * named container.crafting into an enhancement or protection attempt. The handler filters the
 * click and reads the item's type through ItemManager. It matches the scroll's display name
 * against the item's tier, then reads and writes the item's "enchant" star count and "itemprot"
 * flag in its NBT tag. Each completed outcome except destruction rebuilds the item as a new stack,
 * clears the clicked slot, adds the new stack back to the player's inventory and takes one scroll
 * off the cursor; a refused attempt leaves the scroll in place. isProtectionScrollClick decides
 * whether a scroll that enhances nothing here is the protection scroll for the item's tier.
 */
package com.norvitor.desolateplugin.listeners;

import com.norvitor.desolateplugin.DesolateMain;
import com.norvitor.desolateplugin.item.ItemManager;

import java.util.ArrayList;

import net.md_5.bungee.api.ChatColor;
import net.minecraft.server.v1_8_R3.NBTTagCompound;

import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemStack;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class Enchancement implements Listener {
	
	/**
	 * Runs at HIGHEST priority, so handlers at lower priorities see the click before this one may
	 * cancel it.
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	public void playerUseEnhance(InventoryClickEvent e) {
		// Empty slots, air and jack-o'-lanterns are never targets; such clicks pass through
		// untouched.
		if (e.getCurrentItem() == null || e.getCurrentItem().getType() == Material.AIR || e.getCurrentItem().getType() == Material.JACK_O_LANTERN) return;
		if (e.getCursor() == null || e.getCursor().getType() == Material.AIR) return;
		if (e.getSlotType() == InventoryType.SlotType.ARMOR) return;
		if (!e.getInventory().getName().equalsIgnoreCase("container.crafting")) return;
		
		ItemStack cursor = e.getCursor();
		ItemMeta cursorMeta = cursor.getItemMeta();
		// Only empty maps count as scrolls; which scroll it is gets told apart by display name
		// alone.
		if (cursor.getType() != Material.EMPTY_MAP) return;
		ItemStack slot = e.getCurrentItem();
		// The returned id sets the tier and whether the item is a weapon (T1Wep to T3Wep) or armor
		// (T1Arm to T3Arm).
		String id = ItemManager.checkItemType(slot);
		DesolateMain plugin = DesolateMain.getInstance();
		
		// Rods and items typed None are skipped without cancelling, so the normal click happens
		// for them.
		if (id != "T2Rod" && id != "T1Rod" && id != "None" && id != "T3Rod") {
			// Cancelling here keeps the scroll from being swapped into the slot on every later
			// path, refusals included.
			e.setCancelled(true);
			
			// Untradeable items are refused before the scroll name is read, and the scroll stays
			// on the cursor.
			if (ItemManager.isUntradeable(slot)) {
				e.getWhoClicked().sendMessage(ChatColor.RED + "You cannot use enhancement scrolls on untradeable items.");
				return;
			}
			
			if (!cursorMeta.hasDisplayName()) {
				e.getWhoClicked().sendMessage(ChatColor.RED + "You cannot use that enhancement scroll on this item.");
				return;
			}
			
			// An enhancement scroll works only on its own tier, e.g. the green Stone scroll on a
			// T2Wep; a mismatch falls through to the protection check further down.
			if ((id == "T1Wep" && cursorMeta.getDisplayName().equalsIgnoreCase((ChatColor.WHITE + "" + ChatColor.BOLD + "Scroll: " + ChatColor.RESET + "" + ChatColor.WHITE + "Enhance Wooden Weapon"))) || 
				(id == "T2Wep" && cursorMeta.getDisplayName().equalsIgnoreCase((ChatColor.WHITE + "" + ChatColor.BOLD + "Scroll: " + ChatColor.RESET + "" + ChatColor.GREEN + "Enhance Stone Weapon"))) || 
				(id == "T3Wep" && cursorMeta.getDisplayName().equalsIgnoreCase((ChatColor.WHITE + "" + ChatColor.BOLD + "Scroll: " + ChatColor.RESET + "" + ChatColor.AQUA + "Enhance Iron Weapon")))) {
				
				int enchants = 0;
				// The tag is read and edited on this copy, not on the clicked stack, so the copy
				// is later turned back into a new Bukkit stack.
				net.minecraft.server.v1_8_R3.ItemStack nmsItem = CraftItemStack.asNMSCopy(slot);
				
				if (nmsItem.getTag().hasKey("enchant")) {
					enchants = nmsItem.getTag().getInt("enchant");
				}
				
				boolean protection = false;
				if (nmsItem.getTag().hasKey("itemprot")) {
					protection = nmsItem.getTag().getBoolean("itemprot");
				}
				
				// Star count picks the outcome: 0 stars always succeeds, 1 to 4 stars roll for
				// failure, and 5 or more is refused without using the scroll.
				boolean fail = false;
				if (enchants == 0) {
					// No failure chance with 0 stars
					fail = false;
				} else {
					if (enchants >= 5) {
						e.getWhoClicked().sendMessage(ChatColor.RED + "This item has +5 Stars, so it cannot be enhanced any more.");
						e.setCancelled(true);
						return;
					}
					
					// nextInt(100) yields 0 to 99, so a fail chance of N fails on exactly N of the
					// 100 outcomes; at 2 stars, rolls 0 to 29 fail.
					int win_chance = plugin.getRandom().nextInt(100);
					int fail_chance = 0;
					
					if (enchants >= 1) {
						switch (enchants) {
							case 1:
								fail_chance = 15;
								break;
							case 2:
								fail_chance = 30;
								break;
							case 3:
								fail_chance = 45;
								break;
							case 4:
								fail_chance = 60;
								break;
							case 5:
								fail_chance = 75;
								break;
						}
						if (win_chance < fail_chance) {
							fail = true;
						} else if (win_chance >= fail_chance) {
							fail = false;
						}
						
					}
				}
				
				// On failure one scroll is used up whether or not the item survives.
				if (fail) {
					e.setCancelled(true);
					
					if (cursor.getAmount() == 1) {
						e.setCursor(new ItemStack(Material.AIR));
					} else {
						ItemStack newStack = cursor.clone();
						newStack.setAmount(newStack.getAmount() - 1);
						e.setCursor(newStack);
					}
					
					// A protected item survives with its star count unchanged, but the protection
					// is spent.
					if (protection == true) {
						ItemMeta slotMeta = slot.getItemMeta();
						String itemName = slotMeta.getDisplayName();
						ArrayList<String> lore = (ArrayList<String>) slotMeta.getLore();
						// Protected weapons carry two added lines, a blank line and PROTECTED, so
						// both trailing lines are dropped.
						lore.remove(lore.size() - 1);
						lore.remove(lore.size() - 1);
						
						NBTTagCompound nbt = nmsItem.getTag();
						nbt.setInt("enchant", enchants);
						nbt.setBoolean("itemprot", false);
						nmsItem.setTag(nbt);
						ItemStack newItem = CraftItemStack.asBukkitCopy(nmsItem);
						ItemMeta meta = newItem.getItemMeta();
						meta.setDisplayName(itemName);
						meta.setLore(lore);
						newItem.setItemMeta(meta);
						
						// The slot is emptied and the rebuilt item goes in through addItem, which
						// may place it in a different slot than before.
						e.getCurrentItem().setType(Material.AIR);
						e.setCurrentItem(new ItemStack(Material.AIR));
					
						e.getWhoClicked().getInventory().addItem(newItem);

						e.getWhoClicked().sendMessage(ChatColor.RED + "" + ChatColor.BOLD + "FAILURE! " + ChatColor.RESET + "" + ChatColor.GRAY + "[Item Protected]");
						// Runs a console command naming the player and the key ench_fail; success
						// paths send ench_success the same way.
						e.getWhoClicked().getServer().dispatchCommand(e.getWhoClicked().getServer().getConsoleSender(), "cast forcecast " + e.getWhoClicked().getName() + " ench_fail");
						return;
					} else {
						e.getWhoClicked().sendMessage(ChatColor.RED + "" + ChatColor.BOLD + "FAILURE! " + ChatColor.RESET + "" + ChatColor.GRAY + "[Item Destroyed]");
						e.getWhoClicked().getServer().dispatchCommand(e.getWhoClicked().getServer().getConsoleSender(), "cast forcecast " + e.getWhoClicked().getName() + " ench_fail");
						// Without protection the item is simply removed.
						e.setCurrentItem(new ItemStack(Material.AIR));
						return;
					}
				} else {
					ItemMeta slotMeta = slot.getItemMeta();
					String itemName = slotMeta.getDisplayName();
					ArrayList<String> lore = (ArrayList<String>) slotMeta.getLore();
					String newName;
					// The first star adds a reset, white colour and a space before the star; later
					// stars are appended directly, so 2 stars read "Name ★★".
					if (enchants == 0) {
						newName = itemName + ChatColor.RESET + "" + ChatColor.WHITE + " ★";
					} else {
						newName = itemName + "★";
					}
										
					// checkItemDamage is expected to return "min-max"; e.g. "20-30" parses to 20
					// and 30.
					String damageString = ItemManager.checkItemDamage(slot);
					int minValue = Integer.parseInt(damageString.split("-")[0]);
					int maxValue = Integer.parseInt(damageString.split("-")[1]);
					double doubleMin = 0.0;
					double doubleMax = 0.0;
					// From 3 stars up the bounds grow by 10 percent, below that by 5 percent. The
					// percentage is integer division, so 25 at 5 percent adds 125/100 = 1, giving
					// 26.
					if (enchants >= 3) {
						doubleMin = minValue + ((10 * minValue) / 100);
						doubleMax = maxValue + ((10 * maxValue) / 100);
					} else {
						doubleMin = minValue + ((5 * minValue) / 100);
						doubleMax = maxValue + ((5 * maxValue) / 100);
					}
					// The values are already whole, so rounding keeps them; the +1 adds a flat
					// point, so 26 becomes 27 and each bound grows by at least one.
					int finalMin = (int) Math.round(doubleMin) + 1;
					int finalMax = (int) Math.round(doubleMax) + 1;
										
					// i runs one ahead of the index, so i-1 is the matching line; only the first
					// Damage line is rewritten.
					int i = 0;
					for (String line : lore) {
						i++;
						if (ChatColor.stripColor(line).startsWith("Damage: +")) {
							lore.set(i-1, ChatColor.GRAY + "Damage: " + ChatColor.WHITE + "+" + finalMin + "-" + finalMax);
							break;
						}
					}
					
					// Success also spends protection: the two weapon protection lines go and
					// itemprot is set false below.
					if (protection) {
						lore.remove(lore.size() - 1);
						lore.remove(lore.size() - 1);
					}
					
					NBTTagCompound nbt = nmsItem.getTag();
					// The raised count feeds both the failure chance and the boost size on the
					// next attempt.
					nbt.setInt("enchant", enchants + 1);
					nbt.setBoolean("itemprot", false);
					nmsItem.setTag(nbt);
					ItemStack newItem = CraftItemStack.asBukkitCopy(nmsItem);
					ItemMeta meta = newItem.getItemMeta();
					meta.setDisplayName(newName);
					meta.setLore(lore);
					newItem.setItemMeta(meta);
					
					e.getCurrentItem().setType(Material.AIR);
					e.setCurrentItem(new ItemStack(Material.AIR));
					
					e.getWhoClicked().getInventory().addItem(newItem);

					// With one scroll left the cursor becomes air; otherwise a copy one smaller
					// replaces it.
					if (cursor.getAmount() == 1) {
						e.setCursor(new ItemStack(Material.AIR));
					} else {
						ItemStack newStack = cursor.clone();
						newStack.setAmount(newStack.getAmount() - 1);
						e.setCursor(newStack);
					}

					e.getWhoClicked().sendMessage(ChatColor.GREEN + "" + ChatColor.BOLD + "SUCCESS! " + ChatColor.RESET + "" + ChatColor.GRAY + "[Item Enhanced]");
					e.getWhoClicked().getServer().dispatchCommand(e.getWhoClicked().getServer().getConsoleSender(), "cast forcecast " + e.getWhoClicked().getName() + " ench_success");
					return;
				}
			} else if ((id == "T1Arm" && cursorMeta.getDisplayName().equalsIgnoreCase((ChatColor.WHITE + "" + ChatColor.BOLD + "Scroll: " + ChatColor.RESET + "" + ChatColor.WHITE + "Enhance Leather Armor"))) || 
						(id == "T2Arm" && cursorMeta.getDisplayName().equalsIgnoreCase((ChatColor.WHITE + "" + ChatColor.BOLD + "Scroll: " + ChatColor.RESET + "" + ChatColor.GREEN + "Enhance Chain Armor"))) || 
						(id == "T3Arm" && cursorMeta.getDisplayName().equalsIgnoreCase((ChatColor.WHITE + "" + ChatColor.BOLD + "Scroll: " + ChatColor.RESET + "" + ChatColor.AQUA + "Enhance Iron Armor")))) {
				
				// Armor follows the same star limits and chances as weapons, but boosts health and
				// carries a single protection lore line.
				int enchants = 0;
				
			    net.minecraft.server.v1_8_R3.ItemStack nmsItem = CraftItemStack.asNMSCopy(slot);

				if (nmsItem.getTag().hasKey("enchant")) {
					enchants = nmsItem.getTag().getInt("enchant");
				}
				
				boolean protection = false;
				if (nmsItem.getTag().hasKey("itemprot")) {
					protection = nmsItem.getTag().getBoolean("itemprot");
				}
				
				boolean fail = false;
				if (enchants == 0) {
					// No failure chance with 0 stars
					fail = false;
				} else {
					if (enchants >= 5) {
						e.getWhoClicked().sendMessage(ChatColor.RED + "This item has +5 Stars, so it cannot be enhanced any more.");
						e.setCancelled(true);
						return;
					}
					
					int win_chance = plugin.getRandom().nextInt(100);
					int fail_chance = 0;
					
					if (enchants >= 1) {
						switch (enchants) {
							case 1:
								fail_chance = 15;
								break;
							case 2:
								fail_chance = 30;
								break;
							case 3:
								fail_chance = 45;
								break;
							case 4:
								fail_chance = 60;
								break;
							case 5:
								fail_chance = 75;
								break;
						}
						if (win_chance < fail_chance) {
							fail = true;
						} else if (win_chance >= fail_chance) {
							fail = false;
						}
					}
				}
				
				if (fail) {
					e.setCancelled(true);

					if (cursor.getAmount() == 1) {
						e.setCursor(new ItemStack(Material.AIR));
					} else {
						ItemStack newStack = cursor.clone();
						newStack.setAmount(newStack.getAmount() - 1);
						e.setCursor(newStack);
					}

					if (protection == true) {
						ItemMeta slotMeta = slot.getItemMeta();
						String itemName = slotMeta.getDisplayName();
						ArrayList<String> lore = (ArrayList<String>) slotMeta.getLore();
						// Armor protection adds only the PROTECTED line, so one line is dropped.
						lore.remove(lore.size() - 1);
						
						NBTTagCompound nbt = nmsItem.getTag();
						nbt.setInt("enchant", enchants);
						nbt.setBoolean("itemprot", false);
						nmsItem.setTag(nbt);
						ItemStack newItem = CraftItemStack.asBukkitCopy(nmsItem);
						ItemMeta meta = newItem.getItemMeta();
						meta.setDisplayName(itemName);
						meta.setLore(lore);
						newItem.setItemMeta(meta);
						
						e.getCurrentItem().setType(Material.AIR);
						e.setCurrentItem(new ItemStack(Material.AIR));
					
						e.getWhoClicked().getInventory().addItem(newItem);

						e.getWhoClicked().sendMessage(ChatColor.RED + "" + ChatColor.BOLD + "FAILURE! " + ChatColor.RESET + "" + ChatColor.GRAY + "[Item Protected]");
						e.getWhoClicked().getServer().dispatchCommand(e.getWhoClicked().getServer().getConsoleSender(), "cast forcecast " + e.getWhoClicked().getName() + " ench_fail");
						return;
					} else {
						e.getWhoClicked().sendMessage(ChatColor.RED + "" + ChatColor.BOLD + "FAILURE! " + ChatColor.RESET + "" + ChatColor.GRAY + "[Item Destroyed]");
						e.getWhoClicked().getServer().dispatchCommand(e.getWhoClicked().getServer().getConsoleSender(), "cast forcecast " + e.getWhoClicked().getName() + " ench_fail");
						e.setCurrentItem(new ItemStack(Material.AIR));
						return;
					}
				} else {
					ItemMeta slotMeta = slot.getItemMeta();
					String itemName = slotMeta.getDisplayName();
					ArrayList<String> lore = (ArrayList<String>) slotMeta.getLore();
					String newName;
					if (enchants == 0) {
						newName = itemName + ChatColor.RESET + "" + ChatColor.WHITE + " ★";
					} else {
						newName = itemName + "★";
					}
										
					int health = ItemManager.checkItemHealth(slot);
					double doubleHealth = 0.0;
					// Same integer step as damage: health 50 at 3 stars gives 50 + 500/100 = 55,
					// then 56 after the +1.
					if (enchants >= 3) {
						doubleHealth = health + ((10 * health) / 100);
					} else {
						doubleHealth = health + ((5 * health) / 100);
					}
					int finalHealth = (int) Math.round(doubleHealth) + 1;
										
					int i = 0;
					for (String line : lore) {
						i++;
						if (ChatColor.stripColor(line).startsWith("Health: +")) {
							lore.set(i-1, ChatColor.GRAY + "Health: " + ChatColor.WHITE + "+" + finalHealth);
							break;
						}
					}
					
					if (protection) {
						lore.remove(lore.size() - 1);
					}
					
					NBTTagCompound nbt = nmsItem.getTag();
					nbt.setInt("enchant", enchants + 1);
					nbt.setBoolean("itemprot", false);
					nmsItem.setTag(nbt);
					ItemStack newItem = CraftItemStack.asBukkitCopy(nmsItem);
					ItemMeta meta = newItem.getItemMeta();
					meta.setDisplayName(newName);
					meta.setLore(lore);
					newItem.setItemMeta(meta);
					
					e.getCurrentItem().setType(Material.AIR);
					e.setCurrentItem(new ItemStack(Material.AIR));
					
					e.getWhoClicked().getInventory().addItem(newItem);

					if (cursor.getAmount() == 1) {
						e.setCursor(new ItemStack(Material.AIR));
					} else {
						ItemStack newStack = cursor.clone();
						newStack.setAmount(newStack.getAmount() - 1);
						e.setCursor(newStack);
					}

					e.getWhoClicked().sendMessage(ChatColor.GREEN + "" + ChatColor.BOLD + "SUCCESS! " + ChatColor.RESET + "" + ChatColor.GRAY + "[Item Enhanced]");
					e.getWhoClicked().getServer().dispatchCommand(e.getWhoClicked().getServer().getConsoleSender(), "cast forcecast " + e.getWhoClicked().getName() + " ench_success");
					return;
				}
			} else if (!isProtectionScrollClick(id, cursor)) {
				e.getWhoClicked().sendMessage(ChatColor.RED + "You cannot use that enhancement scroll on this item.");
				return;
			} else {
				int enchants = 0;
									
			    net.minecraft.server.v1_8_R3.ItemStack nmsItem = CraftItemStack.asNMSCopy(slot);

				if (nmsItem.getTag().hasKey("enchant")) {
					enchants = nmsItem.getTag().getInt("enchant");
				}

				// Protection needs 1 to 4 stars; at 0 no failure can happen, and at 5 no further
				// enhancing is allowed.
				if (enchants >= 5) {
					e.getWhoClicked().sendMessage(ChatColor.RED + "This item has +5 Stars, so it cannot be protected any more.");
					e.setCancelled(true);
					return;
				} else if (enchants < 1) {
					e.getWhoClicked().sendMessage(ChatColor.RED + "This item has no stars, so it cannot be protected.");
					e.setCancelled(true);
					return;
				}

				// A missing itemprot key counts as unprotected.
				if (nmsItem.getTag().hasKey("itemprot")) {
					if (nmsItem.getTag().getBoolean("itemprot") == true) {
						e.getWhoClicked().sendMessage(ChatColor.RED + "This item is already protected.");
						e.setCancelled(true);
						return;
					}
				}

				ItemMeta slotMeta = slot.getItemMeta();
				String itemName = slotMeta.getDisplayName();
				ArrayList<String> lore = (ArrayList<String>) slotMeta.getLore();
				
				// Weapons get a blank spacer before PROTECTED, which is why weapon paths remove
				// two lines and armor paths one.
				if (id == "T1Wep" || id == "T2Wep" || id == "T3Wep") {
					lore.add("");
				}
				
				// The PROTECTED colour follows the tier: white for tier 1, green for tier 2, aqua
				// otherwise.
				if (id == "T1Arm" || id == "T1Wep") {
					lore.add(ChatColor.WHITE + "" + ChatColor.BOLD + "PROTECTED");
				} else if (id == "T2Arm" || id == "T2Wep") {
					lore.add(ChatColor.GREEN + "" + ChatColor.BOLD + "PROTECTED");
				} else {
					lore.add(ChatColor.AQUA + "" + ChatColor.BOLD + "PROTECTED");
				}

				NBTTagCompound nbt = nmsItem.getTag();
				nbt.setInt("enchant", enchants);
				// The star count is written back unchanged; only the flag turns on.
				nbt.setBoolean("itemprot", true);
				nmsItem.setTag(nbt);
				ItemStack newItem = CraftItemStack.asBukkitCopy(nmsItem);
				ItemMeta meta = newItem.getItemMeta();
				meta.setDisplayName(itemName);
				meta.setLore(lore);
				newItem.setItemMeta(meta);
				
				e.getCurrentItem().setType(Material.AIR);
				e.setCurrentItem(new ItemStack(Material.AIR));
				
				e.getWhoClicked().getInventory().addItem(newItem);

				if (cursor.getAmount() == 1) {
					e.setCursor(new ItemStack(Material.AIR));
				} else {
					ItemStack newStack = cursor.clone();
					newStack.setAmount(newStack.getAmount() - 1);
					e.setCursor(newStack);
				}

				e.getWhoClicked().sendMessage(ChatColor.GREEN + "" + ChatColor.BOLD + "SUCCESS! " + ChatColor.RESET + "" + ChatColor.GRAY + "[Item Protected]");
				e.getWhoClicked().getServer().dispatchCommand(e.getWhoClicked().getServer().getConsoleSender(), "cast forcecast " + e.getWhoClicked().getName() + " ench_success");
				return;
			}
		}
	}

	/**
	 * True only when the scroll's name is the protection scroll of the item's own tier, e.g. T2Arm
	 * and T2Wep need the green Tier 2 name; any other id gives false.
	 */
	private boolean isProtectionScrollClick(String id, ItemStack scroll) {
		// A stack without meta has no display name, so it can't match.
		if (!scroll.hasItemMeta()) return false;
		if (id == "T1Arm" || id == "T1Wep") {
			if (scroll.getItemMeta().getDisplayName().equalsIgnoreCase((ChatColor.WHITE + "" + ChatColor.BOLD + "Scroll: " + ChatColor.RESET + "" + ChatColor.WHITE + "Protect Tier 1 Equipment"))) {
				return true;
			}
		} else if (id == "T2Arm" || id == "T2Wep") {
			if (scroll.getItemMeta().getDisplayName().equalsIgnoreCase((ChatColor.WHITE + "" + ChatColor.BOLD + "Scroll: " + ChatColor.RESET + "" + ChatColor.GREEN + "Protect Tier 2 Equipment"))) {
				return true;
			}
		} else if (id == "T3Arm" || id == "T3Wep") {
			if (scroll.getItemMeta().getDisplayName().equalsIgnoreCase((ChatColor.WHITE + "" + ChatColor.BOLD + "Scroll: " + ChatColor.RESET + "" + ChatColor.AQUA + "Protect Tier 3 Equipment"))) {
				return true;
			}
		}
		
		return false;
	}
}
