/*
 * Opens a preview inventory of a quest's optional rewards for a player allowed to claim them. The
 * arguments are joined into a quest name and matched against the plugin's quest list. The player's
 * reward-quest set must contain that name. Each reward entry is then resolved into items, either
 * by rolling a PhatLoots table or by parsing an "ITEMS: " list. Each resolved entry becomes one
 * labelled display item in a 9-slot inventory.
 */
package com.norvitor.desolateplugin.commands;

import com.codisimus.plugins.phatloots.PhatLootsAPI;
import com.norvitor.desolateplugin.DesolateMain;
import com.norvitor.desolateplugin.DesolatePlayer;
import com.norvitor.desolateplugin.Quest;
import com.norvitor.desolateplugin.item.ItemManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class RewardCommand implements CommandExecutor {

	@SuppressWarnings({ "deprecation" })
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if (sender instanceof Player) {
			Player player = (Player) sender;
			if(args.length >= 1) {
				Quest quest = null;
				// Every argument is joined with spaces, so multi-word quest names work. For
				// example, ["Lost", "Sword"] becomes "Lost Sword". Matching against q.name is
				// exact and case-sensitive.
				String check = concatArgArray(args, 0, args.length-1, ' ');
				boolean found = false;
				for (Quest q : DesolateMain.getInstance().getQuests()) {
					if(check.equals(q.name)) {
						quest = q;
						found = true;
						break;
					}
				}
				
				DesolatePlayer pl = DesolateMain.getInstance().getDesolatePlayer(player.getUniqueId());
				if (found) {
					// The menu opens only when the player has this quest pending and the quest
					// defines optional rewards. Otherwise the player sees a refusal message.
					if (pl.rewardQuests.contains(quest.name) && !quest.optionalRewards.isEmpty()) {
						Inventory rewards = Bukkit.getServer().createInventory(player, 9, "Rewards" + ' ' + '|' + ' ' + quest.name);
						int i = 0;
						for (String reward : quest.optionalRewards) {
							List<ItemStack> list = new ArrayList<ItemStack>();
							// The counter advances before the empty check, so "Reward #n" always
							// matches the entry's position in optionalRewards, even when an
							// earlier entry produced no items.
							i++;

							// An entry without the "ITEMS: " marker is taken as a PhatLoots table
							// name and rolled now. A multi-item roll's preview lists only what
							// that particular roll produced.
							if (!reward.contains("ITEMS: ")) {
								list.addAll(PhatLootsAPI.getPhatLoot(reward).rollForLoot().getItemList());
							} else {
								list.addAll(ItemManager.parseShopItemList(reward.replaceFirst("ITEMS: ", "")));
							}

							if (!list.isEmpty()) {
								ItemStack toInsert = list.get(0);
								// The display item copies only the first item's type and amount.
								// Its meta is built fresh below.
								ItemStack item = new ItemStack(toInsert.getType());
								item.setAmount(toInsert.getAmount());
								ItemMeta it = item.getItemMeta();
								it.setDisplayName(ChatColor.DARK_PURPLE+"Reward #"+i);
								LinkedList<String> lore2 = new LinkedList<String>();
								for(ItemStack is : list) {
									lore2.add(ChatColor.GRAY+"- " + (is.hasItemMeta() && is.getItemMeta().hasDisplayName() ? is.getItemMeta().getDisplayName() : ItemManager.getItemName(is)) + ChatColor.RESET + " " +ChatColor.GRAY+ "x " + is.getAmount());
								}
								// A single item with meta shows its own lore and name, tagged with
								// the reward number. Skull and leather-armor meta objects are
								// reused wholesale, keeping the texture or colour. Rewards with
								// several items instead list each item and amount in the lore.
								if(list.size()==1 && toInsert.hasItemMeta()) {
									ItemMeta meta = toInsert.getItemMeta();
									if(meta instanceof SkullMeta) {
										it = (SkullMeta) meta;
									}
									if(meta instanceof LeatherArmorMeta) {
										it = (LeatherArmorMeta) meta;
									}
									if(meta.hasLore()) {
										it.setLore(meta.getLore());
									}
									if(meta.hasDisplayName()) {
										it.setDisplayName(meta.getDisplayName() + ChatColor.DARK_PURPLE + " [Reward #"+i+"]");
									} else {
										it.setDisplayName(ChatColor.DARK_PURPLE+"Reward #"+i);
									}
								} else {
									it.setLore(lore2);
								}

								item.setItemMeta(it);

								// Only nine slots exist. Bukkit's addItem does not place items
								// beyond the free space, so later entries are not shown.
								rewards.addItem(item);
							}		
						}
						
						player.openInventory(rewards);
					} else {
						player.sendMessage(ChatColor.RED + "You cannot claim this reward.");
					}
				} else {
					player.sendMessage(ChatColor.RED + "Unknown quest.");
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Joins args from startingIndex to endingIndex inclusive, with the separator after each one,
	 * then trims the result. A blank result is returned as null.
	 */
	private String concatArgArray(String[] args, int startingIndex, int endingIndex, char seperator) {
		String stringToReturn = "";
		
		for(int i = startingIndex; i <= endingIndex; i++) {
			stringToReturn += (args[i] + seperator);
		}
		
		stringToReturn = stringToReturn.substring(0, stringToReturn.length());
		if(stringToReturn.trim().equals("")) {
			return null;
		}
		return stringToReturn.trim();
	}
}
