/*
 * Holds one quest's configuration and walks a player through it. load reads the quest's section of
 * the configuration into requirement, reward and stage fields and builds its menu item. startQuest
 * puts the player on stage index 0, and nextStage moves the index stored in the player's
 * currentQuests map forward, skipping stages whose requirements fail, until the last stage hands
 * over to completeQuest. Along the way these methods update the player's progress maps (current,
 * completed and redoable quests, per-stage data, shown and hidden NPCs) and save them.
 * completeQuest either pays out rewards or, for an options quest, opens a menu of follow-up
 * quests, and it sets the redo time in both cases.
 */
package com.norvitor.desolateplugin;

import com.codisimus.plugins.phatloots.PhatLootsAPI;
import com.codisimus.plugins.phatloots.loot.LootBundle;
import com.norvitor.desolateplugin.QuestStage.StageType;
import com.norvitor.desolateplugin.clan.Clan;
import com.norvitor.desolateplugin.clan.ClanPerkLevel;
import com.norvitor.desolateplugin.item.ItemManager;
import com.norvitor.desolateplugin.shop.ShopItem;
import com.norvitor.desolateplugin.util.MiscUtil;
import com.norvitor.desolateplugin.util.QuestUtil;
import com.nisovin.magicspells.util.MessageBlocker;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.npc.NPC;
import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class Quest {
	
	/**
	 * Quest name as read from the configuration; it is the key used in all of the player's quest
	 * maps, in the statistics calls and in the reward menu title.
	 */
	public String name;
	public String description;
	public String finishedMessage;
	/**
	 * When set, the option menu shows this (with & colour codes) as the item name instead of the
	 * quest name.
	 */
	public String optionName;

	/**
	 * Redo delay in seconds; completeQuest multiplies it by 1000 to get a millisecond deadline,
	 * and 0 means no redo entry is written.
	 */
	public long redoDelay = 0;
	/**
	 * An options quest gives no rewards on completion; it opens a menu of the end NPC's quests
	 * instead.
	 */
	public boolean hasOptions = false;
	public boolean hideComplete = false;
	public boolean hideStart = false;
	public boolean tutorial = false;
	/**
	 * Compared by reference (==) against endNPC when the option menu is built, so both must be the
	 * same registry object.
	 */
	NPC startNPC;
	NPC endNPC;
	//Item to show when selecting quests/options
	public ItemStack guiItem = null;
	public String failedRequirements;
	
	public ItemStack getGUIItem() {
		return guiItem;
	}
	
	public enum VariableRequirementType {
		EQUAL, LESS_THAN, GREATER_THAN
	}
	
	//Requirement properties
	List<String> permissionsRequirements = new LinkedList<String>();
	List<String> deniedPermissions = new LinkedList<String>();
	int lvlReq = 0;
	List<String> requiredQuests = new LinkedList<String>();
	List<String> deniedQuests = new LinkedList<String>();
	List<String> deniedCurrentQuests = new LinkedList<String>();
	/**
	 * Variable name mapped to comparison kinds and their values, filled by QuestUtil from the
	 * requirement strings.
	 */
	Map<String, EnumMap<VariableRequirementType, Integer>> variableRequirements = new HashMap<String, EnumMap<VariableRequirementType, Integer>>();
	
	//Reward properties
	int expReward = 0;
	/**
	 * Reward variable keys may hold & colour codes, spaces and the marker %hide%; the value is the
	 * amount added.
	 */
	Map<String, Integer> variables = new HashMap<String, Integer>();
	/**
	 * Item id mapped to the amount given; each entry needs one free inventory slot whatever its
	 * amount.
	 */
	Map<String, Integer> items = new HashMap<String, Integer>();
	List<String> fakeRewards = new LinkedList<String>();
	List<String> phatLoots = new LinkedList<String>();
	List<String> commands = new LinkedList<String>();
	/**
	 * Each entry is either a PhatLoot name or a string starting with "ITEMS: " followed by an item
	 * list.
	 */
	public List<String> optionalRewards = new LinkedList<String>();
	
	//Stages properties
	List<QuestStage> stages = new LinkedList<QuestStage>();
	/**
	 * Statistic key suffix used to count how often this quest is chosen as an option; null turns
	 * the counting off.
	 */
	private String optionTag;
	
	public String getOptionTag() {
		return optionTag;
	}
	
	/**
	 * Hands out the quest's rewards, or the option menu, after first checking that there is room
	 * for the items. Until that check passes nothing about the player changes, so a refused
	 * completion can simply be tried again, and it rolls new loot then.
	 */
	public void completeQuest(DesolatePlayer questPlayer) {
		Player player = questPlayer.getPlayer();
		int rewardCount = 0;
		// Counts empty slots. Example: two PhatLoots rolling 2 and 1 items plus two item entries
		// need 5 slots, so a player with 4 empty slots is refused.
		int slotCount = 0;
		// Each PhatLoot is rolled once here; the same items are counted now and handed out
		// further down.
		LinkedList<ItemStack> rolledLoot = new LinkedList<ItemStack>();
		for (String s : phatLoots) {
			LootBundle loot = PhatLootsAPI.getPhatLoot(s).rollForLoot();
			if (! loot.getItemList().isEmpty()) {
				rewardCount += loot.getItemList().size();
				rolledLoot.addAll(loot.getItemList());
			}
		}
		// Only the number of item ids counts here, not their amounts.
		rewardCount += items.keySet().size();
		// getContents reports an empty slot as null, so each null is one free slot.
		for (ItemStack i : player.getInventory().getContents()) {
			if (i == null) {
				slotCount++;
			}
		}
		if (rewardCount > slotCount) {
			player.sendMessage(ChatColor.RED + "You do not have enough inventory space to complete this quest.");
			player.sendMessage(ChatColor.RED + "Please have at least " + rewardCount + " slots available before trying again.");
			return;
		}
		// Progress is written and saved before any reward is given, so the quest counts as
		// completed even if a later reward step fails.
		questPlayer.currentQuests.remove(name);
		// Guards against a duplicate entry when a redoable quest is finished again.
		if (! questPlayer.completedQuests.contains(name)) {
			questPlayer.completedQuests.add(name);
		}
		questPlayer.dataQuests.remove(name);
		questPlayer.saveData();
		//Clear compass
		questPlayer.clearCompass();
		if (hasOptions == false) {
			player.sendMessage(ChatColor.WHITE + "" + ChatColor.BOLD + "QUEST COMPLETE: " + ChatColor.RESET + "" + ChatColor.YELLOW + name);
			player.sendMessage("");
			player.sendMessage(ChatColor.WHITE + "" + ChatColor.BOLD + "Rewards:");
			//Give experience
			if (expReward > 0) {
				player.giveExp(expReward);
				player.sendMessage(ChatColor.GRAY + "- " + ChatColor.GREEN + expReward + " Experience");
			}
			//Give variables
			for (String variable : variables.keySet()) {
				String variableName = ChatColor.translateAlternateColorCodes('&', variable);
				// A key containing %hide% still changes the variable but is left out of the reward
				// list.
				if (! variable.contains("%hide%")) {
					player.sendMessage(ChatColor.GRAY + "- " + ChatColor.LIGHT_PURPLE + "" + variables.get(variable) + " " + variableName);
				}
				variableName = ChatColor.stripColor(variableName);
				variableName = variableName.replaceAll(" ", "");
				variableName = variableName.replaceFirst("%hide%", "");
				DesolateMain.getInstance().getServer().dispatchCommand(DesolateMain.getInstance().getServer().getConsoleSender(), "c modifyvariable " + variableName + " " + player.getName() + " +" + variables.get(variable));
			}
			//Give quest reward sound
			DesolateMain.getInstance().getServer().dispatchCommand(DesolateMain.getInstance().getServer().getConsoleSender(), "jukebox sound " + player.getName() + " https://audio.jukehost.co.uk/msaBA6or9pmKHgb9QLHJUc6tTzEdYygP");
			//Give PhatLoots
			LinkedList<ItemStack> lootItems = new LinkedList<ItemStack>();
			lootItems.addAll(rolledLoot);
			for (ItemStack i : rolledLoot) {
				// Gives the loot rolled at the start of the method, so the items counted against
				// free space are exactly the ones given.
				ItemManager.addItem(player, i);
			}
			//Give Items
			for (String loot : items.keySet()) {
				ShopItem item = DesolateMain.getInstance().getItem(loot);
				if (item != null) {
					// An unknown item id is reported to the player and skipped; the other rewards
					// still go through.
					ItemStack stack = item.createItemStack(items.get(loot));
					ItemManager.addItem(player, stack);
					lootItems.add(stack);
				}
				else {
					player.sendMessage(ChatColor.RED + "There was an error receiving a ShopItem.");
				}
			}
			//Show received items
			for (ItemStack i : lootItems) {
				if (i.hasItemMeta() && i.getItemMeta().hasDisplayName()) {
					player.sendMessage(ChatColor.GRAY + "- " + ChatColor.WHITE + i.getItemMeta().getDisplayName() + ChatColor.RESET + "" + ChatColor.GRAY + " x " + i.getAmount());
				}
				else {
					player.sendMessage(ChatColor.GRAY + "- " + ChatColor.WHITE + ItemManager.getItemName(i) + ChatColor.RESET + "" + ChatColor.GRAY + " x " + i.getAmount());
				}
			}
			//Give Commands
			for (String s : commands) {
				// <player> in a reward command is replaced with the player's name before the
				// console runs it.
				s = s.replaceAll("<player>", player.getName());
				DesolateMain.getInstance().getServer().dispatchCommand(DesolateMain.getInstance().getServer().getConsoleSender(), s);
			}
			//Display fake rewards
			for (String s : fakeRewards) {
				player.sendMessage(ChatColor.GRAY + "- " + ChatColor.WHITE + ChatColor.translateAlternateColorCodes('&', s));
			}
			//Rewards choice GUI for optionalRewards
			if (! optionalRewards.isEmpty()) {
				//Rewards GUI
				Inventory inventory = Bukkit.getServer().createInventory(player, 9, "Rewards" + " | " + name);
				int count = 0;
				for (String s : optionalRewards) {
					List<ItemStack> items = new ArrayList<ItemStack>();
					// count goes up even for an entry that rolls nothing, so "Reward #n" always
					// matches the entry's place in the list.
					count++;
					if (! s.contains("ITEMS: ")) {
						// This roll only builds the preview shown in the menu.
						LootBundle loot = PhatLootsAPI.getPhatLoot(s).rollForLoot();
						items.addAll(loot.getItemList());
					}
					else {
						items.addAll(ItemManager.parseShopItemList(s.replaceFirst("ITEMS: ", "")));
					}
					if (! items.isEmpty()) {
						//Create item for GUI
						ItemStack firstItem = items.get(0);
						// The display stack copies only type, amount and durability from the first
						// item, so the real item's metadata is not carried over unless the
						// single-item branch below copies it.
						ItemStack displayItem = new ItemStack(firstItem.getType());
						displayItem.setAmount(firstItem.getAmount());
						displayItem.setDurability(firstItem.getDurability());
						ItemMeta displayMeta = displayItem.getItemMeta();
						displayMeta.setDisplayName(ChatColor.DARK_PURPLE + "Reward #" + count);
						LinkedList<String> lore = new LinkedList<String>();
						for (ItemStack i : items) {
							String itemName = (i.hasItemMeta() && i.getItemMeta().hasDisplayName()) ? i.getItemMeta().getDisplayName() : ItemManager.getItemName(i);
							lore.add(ChatColor.GRAY + "- " + itemName + ChatColor.RESET + " " + ChatColor.GRAY + "x " + i.getAmount());
						}
						// With a single item the choice shows that item's own lore and name plus
						// the reward number; with several items the lore lists each item and its
						// amount instead.
						if (items.size() == 1 && firstItem.hasItemMeta()) {
							//Transfer ItemMeta from reward item
							ItemMeta firstMeta = firstItem.getItemMeta();
							// Skull and leather armour metadata replace the new metadata whole so
							// that skin or colour data shows in the menu.
							if (firstMeta instanceof SkullMeta || firstMeta instanceof LeatherArmorMeta) {
								displayMeta = firstMeta;
							}
							if (firstMeta.hasLore()) {
								displayMeta.setLore(firstMeta.getLore());
							}
							if (firstMeta.hasDisplayName()) {
								displayMeta.setDisplayName(firstMeta.getDisplayName() + ChatColor.DARK_PURPLE + " [Reward #" + count + "]");
							}
							else {
								displayMeta.setDisplayName(ChatColor.DARK_PURPLE + "Reward #" + count);
							}
						}
						else {
							displayMeta.setLore(lore);
						}
						displayItem.setItemMeta(displayMeta);
						inventory.addItem(displayItem);
					}
				}
				// Marks the player as owing a reward choice for this quest; the clickable line
				// runs /reward with the quest name so the menu can be reopened.
				questPlayer.rewardQuests.add(name);
				//Show line of chat before opening the rewards inventory
				TextComponent msg = new TextComponent("§7- §b§l§nClick to Choose your Reward");
				msg.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/reward " + name));
				player.spigot().sendMessage(msg);
				player.openInventory(inventory);
			}
			//Add honor to players clan
			if (DesolateMain.getInstance().isOnlineClanPlayer(player.getUniqueId())) {
				Clan clan = DesolateMain.getInstance().getClan(player.getUniqueId());
				// Honor comes from a per-quest source; a quest with 0 or less adds none and sends
				// no clan message.
				int amount = DesolateMain.getInstance().getHonorSources().getQuestSource(name);
				if (amount > 0) {
					if (clan.getPerkLevel("&bHonor Boost") > 0) {
						ClanPerkLevel level = DesolateMain.getInstance().getPerkLevel("&bHonor Boost", clan.getPerkLevel("&bHonor Boost"));
						// Example: 40 honor with a boost stat of 25 adds (int)(40 * 0.25) = 10,
						// giving 50; the cast drops fractions.
						amount += (int) (amount * (level.getStatValue("Honor Boost") / 100.0));
					}
					clan.changeHonor(amount);
					clan.sendMessage("&7" + player.getName() + " completed " + name + " &7for " + amount + " honor.");
					clan.saveData(false);
				}
			}
		}
		else {
			// The menu lists quests that start at this quest's end NPC, that the player is not
			// already doing and whose requirements they meet: never completed ones, or completed
			// ones that have an entry in redoableQuests.
			if (endNPC != null && DesolateMain.getInstance().hasAvailableQuest(endNPC, questPlayer)) {
				Inventory inventory = Bukkit.getServer().createInventory(player, 9, "Options" + " | " + endNPC.getName());
				int counter = 0;
				for (Quest q : DesolateMain.getInstance().getQuests()) {
					if (q.startNPC == endNPC && ! questPlayer.currentQuests.containsKey(q.name)) {
						if (questPlayer.checkRequirements(q)) {
							//Check if redoing or not done
							if (! questPlayer.completedQuests.contains(q.name)) {
								if (q.guiItem != null) {
									ItemStack display = q.getGUIItem();
									if (q.optionName != null) {
										ItemMeta meta = display.getItemMeta();
										meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', q.optionName));
										List<String> lore = meta.getLore();
										lore.set(0, ChatColor.GRAY + "Choose this option?");
										meta.setLore(lore);
										display.setItemMeta(meta);
									}
									// Slots fill from 0 in the order of the quest list; quests
									// without a GUI item take no slot.
									inventory.setItem(counter, display);
									counter++;
								}
							}
							else {
								if (questPlayer.redoableQuests.containsKey(q.name)) {
									//quest is redoable
									if (q.guiItem != null) {
										ItemStack display = q.getGUIItem();
										if (q.optionName != null) {
											ItemMeta meta = display.getItemMeta();
											meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', q.optionName));
											List<String> lore = meta.getLore();
											lore.set(0, ChatColor.GRAY + "Choose this option?");
											meta.setLore(lore);
											display.setItemMeta(meta);
										}
										inventory.setItem(counter, display);
										counter++;
									}
								}
							}
						}
					}
				}
				player.openInventory(inventory);
			}
		}
		// Runs on both branches. Example: a delay of 3600 stores now plus 3,600,000 ms as the time
		// the quest may be redone.
		if (redoDelay > 0) {
			long time = System.currentTimeMillis() + (redoDelay * 1000);
			questPlayer.redoableQuests.put(name, time);
			//Overwrite old save
			questPlayer.saveData();
		}
	}
	
	/**
	 * Starts the quest at stage index 0; the stage list must not be empty because stage 0 is read
	 * without a check.
	 */
	public void startQuest(DesolatePlayer questPlayer) {
		questPlayer.currentQuests.put(name, 0);
		//If quest is redoable
		if (questPlayer.completedQuests.contains(name)) {
			// Starting a quest again removes its redo entry.
			questPlayer.redoableQuests.remove(name);
		}
		
		if (optionTag != null) {
			DesolateMain plugin = DesolateMain.getInstance();
			Player player = questPlayer.getPlayer();
			// Adds one choice for this quest under the option tag, then shows the share of players
			// who chose it. A share of 50% or more is shown in green, anything lower in red,
			// rounded to a whole percent.
			plugin.updateStatistic("quest-" + optionTag, name, 1);
			double percent = (plugin.getPercentStatistic("quest-" + optionTag, name)) * 100;
			if (percent >= 50) {
				player.sendMessage(ChatColor.GREEN + "" + Math.round(percent) + "% " + ChatColor.YELLOW + "of players also chose this option!");
			}
			else {
				player.sendMessage(ChatColor.RED + "" + Math.round(percent) + "% " + ChatColor.YELLOW + "of players also chose this option!");
			}
		}
		
		QuestStage initialStage = stages.get(0);
		//Make sure requirements for first stage are checked too
		if (! initialStage.checkRequirements(questPlayer)) {
			nextStage(questPlayer);
			return;
		}
		
		//Toggle NPCs for first stage
		for (int i : initialStage.hideNPCs) {
			questPlayer.hiddenNPCs.add(i);
			if (questPlayer.shownNPCs.contains(i)) {
				questPlayer.shownNPCs.remove((Integer) i);
			}
			//Hide NPC stage
			NPC npc = CitizensAPI.getNPCRegistry().getById(i);
			if (npc != null && npc.getEntity() != null) {
				DesolateMain.getInstance().hideEntity(questPlayer.getPlayer(), npc.getEntity());
			}
		}
		// Runs after hiding, so an id present in both lists ends up shown.
		for (int i : initialStage.showNPCs) {
			questPlayer.shownNPCs.add(i);
			if (questPlayer.hiddenNPCs.contains(i)) {
				questPlayer.hiddenNPCs.remove((Integer) i);
			}
			//Show NPC stage
			NPC npc = CitizensAPI.getNPCRegistry().getById(i);
			if (npc != null && npc.getEntity() != null) {
				DesolateMain.getInstance().showEntity(questPlayer.getPlayer(), npc.getEntity());
			}
		}
		questPlayer.saveData();
		
		//Run start commands
		if (! initialStage.startCommands.isEmpty()) {
			// With blockCommandOutput set, the player is added to the blocker before the commands
			// and removed after them.
			MessageBlocker blocker = new MessageBlocker();
			if (initialStage.blockCommandOutput) {
				blocker.addPlayer(questPlayer.getPlayer());
			}
			for (String s : initialStage.startCommands) {
				s = s.replaceAll("<player>", questPlayer.getPlayer().getName());
				DesolateMain.getInstance().getServer().dispatchCommand(DesolateMain.getInstance().getServer().getConsoleSender(), s);
			}
			if (initialStage.blockCommandOutput) {
				blocker.removePlayer(questPlayer.getPlayer());
			}
		}
		
		questPlayer.getPlayer().sendMessage("");
		//Show first dialogue message if needed
		if (initialStage.type == QuestStage.StageType.NPC_DIALOGUE) {
			// Sends the first dialogue line. With more lines, currentDialogue stores 1 as the
			// index of the next line; a one-line dialogue moves straight to the next stage.
			String message = initialStage.dialogue.get(0);
			message = message.replaceAll("<player>", questPlayer.getPlayer().getName());
			questPlayer.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', message));
			if (initialStage.dialogue.size() > 1) {
				questPlayer.currentDialogue.put(name, 1);
			}
			else {
				nextStage(questPlayer);
			}
		}
		
	}
		
	/**
	 * Moves the player from the stage index in currentQuests to the next one, or completes the
	 * quest when the index is already the last. Stages whose requirements fail are skipped through
	 * recursion, and a stage that needs free slots stops progress until there is room.
	 */
	public void nextStage(DesolatePlayer questPlayer) {
		int stageNumber = questPlayer.currentQuests.get(name);
		//Last stage reached, so the quest is complete
		if (stageNumber == stages.size() - 1) {
			completeQuest(questPlayer);
			return;
		}
		QuestStage oldStage = stages.get(stageNumber);
		QuestStage newStage = stages.get(stageNumber + 1);
		//Check if player has enough inventory slots open
		if (newStage.slotsRequired > 0) {
			Player player = questPlayer.getPlayer();
			int slotCount = 0;
			for (ItemStack i : player.getInventory().getContents()) {
				if (i == null) {
					slotCount++;
				}
			}
			if (slotCount < newStage.slotsRequired) {
				player.sendMessage(ChatColor.RED + "You do not have enough inventory slots to continue. You need at least " + newStage.slotsRequired + " slots available. Please try again after making room.");
				return;
			}
		}
		//Move into next stage
		questPlayer.currentQuests.replace(name, stageNumber + 1);
		//Clear quest data of the previous stage
		if (questPlayer.dataQuests.containsKey(name)) {
			questPlayer.dataQuests.remove(name);
		}
		//Check if requirements is true if not, go to next stage
		if (! newStage.checkRequirements(questPlayer)) {
			nextStage(questPlayer);
			return;
		}
		//Toggle NPCs for new stage
		for (int i : newStage.hideNPCs) {
			questPlayer.hiddenNPCs.add(i);
			if (questPlayer.shownNPCs.contains(i)) {
				questPlayer.shownNPCs.remove((Integer) i);
			}
			//Hide NPC stage
			NPC npc = CitizensAPI.getNPCRegistry().getById(i);
			if (npc != null && npc.getEntity() != null) {
				DesolateMain.getInstance().hideEntity(questPlayer.getPlayer(), npc.getEntity());
			}
		}
		for (int i : newStage.showNPCs) {
			questPlayer.shownNPCs.add(i);
			if (questPlayer.hiddenNPCs.contains(i)) {
				questPlayer.hiddenNPCs.remove((Integer) i);
			}
			//Show NPC stage
			NPC npc = CitizensAPI.getNPCRegistry().getById(i);
			if (npc != null && npc.getEntity() != null) {
				DesolateMain.getInstance().showEntity(questPlayer.getPlayer(), npc.getEntity());
			}
		}
		questPlayer.saveData();

		//Give sound for completed stage
		if (! (oldStage.type == StageType.CINEMATIC_DIALOGUE || oldStage.type == StageType.NPC_DIALOGUE)) {
			Player player = questPlayer.getPlayer();
			player.playSound(player.getLocation(), Sound.SUCCESSFUL_HIT, 1.0F, 1.0F);
		}

		//Run start commands
		if (! newStage.startCommands.isEmpty()) {
			MessageBlocker blocker = new MessageBlocker();
			if (newStage.blockCommandOutput) {
				blocker.addPlayer(questPlayer.getPlayer());
			}
			for (String s : newStage.startCommands) {
				s = s.replaceAll("<player>", questPlayer.getPlayer().getName());
				DesolateMain.getInstance().getServer().dispatchCommand(DesolateMain.getInstance().getServer().getConsoleSender(), s);
			}
			if (newStage.blockCommandOutput) {
				blocker.removePlayer(questPlayer.getPlayer());
			}
		}
		
		//Start tracking if eligible for the quest
		if (newStage.allowTracking && ! questPlayer.getPlayer().hasPermission("desolate.compass.autopoint")) {
			//don't clear compass, just update it to the other location
			if (newStage.type == StageType.NPC_DIALOGUE || newStage.type == StageType.DELIVER_ITEMS) {
				//Point compass to the location of the NPC
				Location npcLocation = newStage.npc.getStoredLocation();
				questPlayer.getPlayer().setCompassTarget(npcLocation);
				if (! MiscUtil.readLocation(questPlayer.getPlayer().getCompassTarget()).equals(MiscUtil.readLocation(npcLocation))) {
					//If the target was not applied, use a location shifted by one on X
					npcLocation = npcLocation.clone();
					npcLocation.setX(npcLocation.getX() - 1);
				}
				questPlayer.setCompass(newStage.npc.getFullName(), npcLocation);
			}
			else {
				// locationToReach is stored as a string and parsed back into a Location, and it
				// doubles as the compass label when there is no locationName.
				if (newStage.locationToReach != null) {
					Location location = MiscUtil.readLocation(newStage.locationToReach);
					questPlayer.getPlayer().setCompassTarget(location);
					if (newStage.locationName != null) {
						questPlayer.setCompass(newStage.locationName, location);
					}
					else {
						questPlayer.setCompass(newStage.locationToReach, location);
					}
				}
			}
		}
		
		//set new objective message for next stage
		//If the dialogue of a new NPC dialogue stage starts automatically, show the dialogue instead of the objective
		if ((oldStage.type != StageType.DELIVER_ITEMS && ! newStage.autoStartDialogue) || newStage.type != StageType.NPC_DIALOGUE) {
			if (newStage.type == StageType.NPC_DIALOGUE) {
				// In every stage type a fakeObjective replaces the generated objective text, and
				// startMessage is sent after it.
				if (newStage.fakeObjective != null) {
					questPlayer.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', newStage.fakeObjective));
				}
				else {
					questPlayer.getPlayer().sendMessage(ChatColor.RED + "(New Objective) " + ChatColor.GRAY + "Speak to " + newStage.npc.getFullName() + ".");
				}
				if (newStage.startMessage != null) {
					questPlayer.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', newStage.startMessage));
				}
			}	
			else if (newStage.type == StageType.DELIVER_ITEMS) {
				if (newStage.fakeObjective != null) {
					questPlayer.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', newStage.fakeObjective));
				}
				else {
					questPlayer.getPlayer().sendMessage(ChatColor.RED + "(New Objective) " + ChatColor.GRAY + "Bring items to " + newStage.npc.getFullName() + ":");
					for (ItemStack i : newStage.deliverItems) {
						questPlayer.getPlayer().sendMessage(ChatColor.GRAY + "- " + ItemManager.getItemName(i) + ChatColor.RESET + "" + ChatColor.GRAY + " x " + i.getAmount());
					}
				}
				if (newStage.startMessage != null) {
					questPlayer.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', newStage.startMessage));
				}
			}
			else if (newStage.type == StageType.KILL_MOBS) {
				//Init quest data
				QuestData data = new QuestData();
				// Each mob key starts at zero kills; the QuestData is stored and saved so progress
				// can be tracked against this stage.
				for (String s : newStage.killMobs.keySet()) {
					data.mobsToKill.put(s, 0);
				}
				questPlayer.dataQuests.put(name, data);
				questPlayer.saveData();
				if (newStage.fakeObjective != null) {
					questPlayer.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', newStage.fakeObjective));
				}
				else {
					questPlayer.getPlayer().sendMessage(ChatColor.RED + "(New Objective) " + ChatColor.GRAY + "Defeat Enemies:");
					for (String s : data.mobsToKill.keySet()) {
						// A mob key must contain ";" because the part after the first ";" is used
						// as the shown name; a key without one throws here.
						String mobName = s.split(";")[1];
						questPlayer.getPlayer().sendMessage(ChatColor.GRAY + "- " + ChatColor.WHITE + ChatColor.translateAlternateColorCodes('&', mobName) + ChatColor.RESET + "" + ChatColor.GRAY + " x " + newStage.killMobs.get(s));
					}
				}
				if (newStage.startMessage != null) {
					questPlayer.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', newStage.startMessage));
				}
			}
			else if (newStage.type == StageType.REACH_LOCATION) {
				//Init quest data
				QuestData data = new QuestData();
				// The target location and distance are copied into the player's data so progress
				// is checked against them.
				data.reachLocation = newStage.locationToReach;
				data.reachDistance = newStage.reachDistance;
				questPlayer.dataQuests.put(name, data);
				questPlayer.saveData();
				if (newStage.fakeObjective != null) {
					questPlayer.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', newStage.fakeObjective));
				}
				else if (newStage.locationName != null) {
					questPlayer.getPlayer().sendMessage(ChatColor.RED + "(New Objective) " + ChatColor.GRAY + "Go to " + ChatColor.translateAlternateColorCodes('&', newStage.locationName));
				}
				else {	
					questPlayer.getPlayer().sendMessage(ChatColor.RED + "(New Objective) " + ChatColor.GRAY + "Reach Location: [" + newStage.locationToReach + "]");
				}
				if (newStage.startMessage != null) {
					questPlayer.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', newStage.startMessage));
				}
			}
			else if (newStage.type == StageType.FAKE) {
				if (newStage.fakeObjective != null) {
					questPlayer.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', newStage.fakeObjective));
				}
				if (newStage.startMessage != null) {
					questPlayer.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', newStage.startMessage));
				}
			}
			else if (newStage.type == StageType.CINEMATIC_DIALOGUE) {
				if (newStage.fakeObjective != null) {
					questPlayer.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', newStage.fakeObjective));
				}
				if (newStage.startMessage != null) {
					questPlayer.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', newStage.startMessage));
				}
				//Start cinematic
				newStage.startCinematicDialogue(questPlayer, this);
			}
			else if (newStage.type == StageType.USE_ITEM) {
				if (newStage.fakeObjective != null) {
					questPlayer.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', newStage.fakeObjective));
				}
				else {
					questPlayer.getPlayer().sendMessage(ChatColor.RED + "(New Objective) " + ChatColor.GRAY + "Use one of the following items:");
					for (ItemStack i : newStage.deliverItems) {
						questPlayer.getPlayer().sendMessage(ChatColor.GRAY + "- " + ItemManager.getItemName(i) + ChatColor.RESET + "" + ChatColor.GRAY + " x " + i.getAmount());
					}
				}
				if (newStage.startMessage != null) {
					questPlayer.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', newStage.startMessage));
				}
			}
			else if (newStage.type == StageType.INTERACT) {
				if (newStage.fakeObjective != null) {
					questPlayer.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', newStage.fakeObjective));
				}
				else if (newStage.locationName != null) {
					questPlayer.getPlayer().sendMessage(ChatColor.RED + "(New Objective) " + ChatColor.GRAY + "Interact with blocks or entities at " + ChatColor.translateAlternateColorCodes('&', newStage.locationName));
				}
				else {	
					questPlayer.getPlayer().sendMessage(ChatColor.RED + "(New Objective) " + ChatColor.GRAY + "Interact with blocks or entities at location: [" + newStage.locationToReach + "]");
				}
				if (newStage.startMessage != null) {
					questPlayer.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', newStage.startMessage));
				}
			}
		}
		else {
			//Start the dialogue of the new NPC dialogue stage right away
			String message = newStage.dialogue.get(0);
			message = message.replaceAll("<player>", questPlayer.getPlayer().getName());
			questPlayer.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', message));
			if (newStage.dialogue.size() > 1) {
				questPlayer.currentDialogue.put(name, 1);
			}
			else {
				nextStage(questPlayer);
			}
		}
	}
	
	public int getLvlReq() {
		return lvlReq;
	}
	
	/**
	 * Reads the quest under "quests.<key>" in the configuration. Optional settings only change
	 * their field when present; the requirement and reward lists are cleared before being
	 * refilled.
	 */
	public void load(FileConfiguration config, String key) {
		
		name = config.getString("quests." + key + ".name");
		description = config.getString("quests." + key + ".description");
		finishedMessage = config.getString("quests." + key + ".finished-message");
		failedRequirements = config.getString("quests." + key + ".failed-requirements");
		startNPC = CitizensAPI.getNPCRegistry().getById(config.getInt("quests." + key + ".npc-id"));
		// Missing numbers read as 0, so no redo delay, level requirement or experience reward is
		// set.
		redoDelay = config.getInt("quests." + key + ".redo-delay");
		
		if (config.contains("quests." + key + ".tutorial")) {
			tutorial = config.getBoolean("quests." + key + ".tutorial");
		}
		
		if (config.contains("quests." + key + ".has-options")) {
			hasOptions = config.getBoolean("quests." + key + ".has-options");
		}
		
		if (config.contains("quests." + key + ".option-name")) {
			optionName = config.getString("quests." + key + ".option-name");
		}
		
		if (config.contains("quests." + key + ".end-npc-id")) {
			endNPC = CitizensAPI.getNPCRegistry().getById(config.getInt("quests." + key + ".end-npc-id"));
		}
		
		if (config.contains("quests." + key + ".hide-complete")) {
			hideComplete = config.getBoolean("quests." + key + ".hide-complete");
		}
		
		if (config.contains("quests." + key + ".hide-start")) {
			hideStart = config.getBoolean("quests." + key + ".hide-start");
		}
		
		if (config.contains("quests." + key + ".option-tag")) {
			optionTag = config.getString("quests." + key + ".option-tag");
		}
		
		//Just the Options GUI item
		guiItem = ItemManager.readItemStack(config.getString("quests." + key + ".gui-display"));
		ItemMeta meta = guiItem.getItemMeta();
		if (tutorial) {
			meta.setDisplayName(ChatColor.AQUA + name);
		}
		else {
			meta.setDisplayName(ChatColor.LIGHT_PURPLE + name);	
		}
		LinkedList<String> lines = new LinkedList<String>();
		lines.add(ChatColor.translateAlternateColorCodes('&', description));
		meta.setLore(lines);
		guiItem.setItemMeta(meta);
		
		//Initialize requirements to quest
		lvlReq = config.getInt("quests." + key + ".requirements.level");
		if (config.contains("quests." + key + ".requirements.permissions")) {
			permissionsRequirements.clear();
			permissionsRequirements.addAll(config.getStringList("quests." + key + ".requirements.permissions"));
		}
		if (config.contains("quests." + key + ".requirements.denied-permissions")) {
			deniedPermissions.clear();
			deniedPermissions.addAll(config.getStringList("quests." + key + ".requirements.denied-permissions"));
		}
		if (config.contains("quests." + key + ".requirements.variables")) {
			variableRequirements.clear();
			QuestUtil.fillVariableRequirements(name, config.getStringList("quests." + key + ".requirements.variables"), variableRequirements);
		}
		if (config.contains("quests." + key + ".requirements.required-quests")) {
			List<String> questList = new LinkedList<String>();
			// Quest references are checked against the name value of every quest in the file, not
			// against the section keys. An unknown name is logged but still kept in the list.
			for (String s : config.getConfigurationSection("quests").getKeys(false)) { 
				questList.add(config.getString("quests." + s + ".name"));
			}	
			for (String s : config.getStringList("quests." + key + ".requirements.required-quests")) {
				if (! questList.contains(s)) {
					Bukkit.getServer().getLogger().severe("" + s + " is an invalid Quest requirement in quest " + name + "!");
				}
			}
			requiredQuests.clear();
			requiredQuests.addAll(config.getStringList("quests." + key + ".requirements.required-quests"));
		}
		if (config.contains("quests." + key + ".requirements.denied-quests")) {
			List<String> questList = new LinkedList<String>();
			for (String s : config.getConfigurationSection("quests").getKeys(false)) { 
				questList.add(config.getString("quests." + s + ".name"));
			}	
			for (String s : config.getStringList("quests." + key + ".requirements.denied-quests")) {
				if (! questList.contains(s)) {
					Bukkit.getServer().getLogger().severe("" + s + " is an invalid Quest requirement in quest " + name + "!");
				}
			}
			deniedQuests.clear();
			deniedQuests.addAll(config.getStringList("quests." + key + ".requirements.denied-quests"));
		}
		if (config.contains("quests." + key + ".requirements.denied-current-quests")) {
			List<String> questList = new LinkedList<String>();
			for (String s : config.getConfigurationSection("quests").getKeys(false)) { 
				questList.add(config.getString("quests." + s + ".name"));
			}	
			for (String s : config.getStringList("quests." + key + ".requirements.denied-current-quests")) {
				if (! questList.contains(s)) {
					Bukkit.getServer().getLogger().severe("" + s + " is an invalid Quest requirement in quest " + name + "!");
				}
			}
			deniedCurrentQuests.clear();
			deniedCurrentQuests.addAll(config.getStringList("quests." + key + ".requirements.denied-current-quests"));
		}
		//Initialize rewards from quest
		expReward = config.getInt("quests." + key + ".rewards.exp");	
		if (config.contains("quests." + key + ".rewards.variables")) {
			for (String variable : config.getConfigurationSection("quests." + key + ".rewards.variables").getKeys(false)) {
				variables.put(variable, config.getInt("quests." + key + ".rewards.variables." + variable));
			}
		}
		if (config.contains("quests." + key + ".rewards.phat-loots")) {
			for (String loot : config.getStringList("quests." + key + ".rewards.phat-loots")) {
				// An unknown PhatLoot is logged but still added, so PhatLootsAPI.getPhatLoot
				// returns null for it when the reward is rolled.
				if (PhatLootsAPI.getPhatLoot(loot) == null) {
					Bukkit.getServer().getLogger().severe("" + loot + " is an invalid PhatLoot in quest " + name + "!");
				}
			}
			phatLoots.clear();
			phatLoots.addAll(config.getStringList("quests." + key + ".rewards.phat-loots"));
		}
		if (config.contains("quests." + key + ".rewards.items")) {
			items.clear();
			for (String loot : config.getStringList("quests." + key + ".rewards.items")) {
				// Example: "sword:3" gives 3 of "sword", "sword" alone gives 1, and "sword:x"
				// fails to parse, is logged and left out.
				if (loot.contains(":")) {
					try {
						items.put(loot.split(":")[0], Integer.parseInt(loot.split(":")[1]));
					}
					catch(Exception ex) {
						Bukkit.getServer().getLogger().severe("" + loot + " is an invalid ShopItem in quest " + name + "!");
					}
				}	
				else {
					items.put(loot, 1);
				}
			}
		}
		if (config.contains("quests." + key + ".rewards.optional-rewards")) {
			for (String loot : config.getStringList("quests." + key + ".rewards.optional-rewards")) {
				// Entries starting with ITEMS: are not PhatLoots, so they are not checked against
				// the loot registry.
				if (PhatLootsAPI.getPhatLoot(loot) == null && ! loot.contains("ITEMS: ")) {
					Bukkit.getServer().getLogger().severe("" + loot + " is an invalid PhatLoot in quest " + name + "!");
				}
			}
			optionalRewards.clear();
			optionalRewards.addAll(config.getStringList("quests." + key + ".rewards.optional-rewards"));
		}
		if (config.contains("quests." + key + ".rewards.commands")) {
			commands.clear();
			commands.addAll(config.getStringList("quests." + key + ".rewards.commands"));
		}
		if (config.contains("quests." + key + ".rewards.fake-rewards")) {
			fakeRewards.clear();
			fakeRewards.addAll(config.getStringList("quests." + key + ".rewards.fake-rewards"));
		}
		
		//Create stages
		for (String string : config.getConfigurationSection("quests." + key + ".stages").getKeys(false)) {
			QuestStage stage = new QuestStage();
			stage.load(config, key, string, this);
			stages.add(stage);
		}
		
	}
	
	/**
	 * Returns a copy of the menu item, so labelling it leaves the stored guiItem unchanged; it
	 * returns null with a warning when no item was built.
	 */
	public ItemStack createGUIItem() {
		if (guiItem == null) {
			Bukkit.getServer().getLogger().warning("GUI Item is null for quest " + name);
			return null;
		}
		ItemStack display = getGUIItem().clone();
		ItemMeta meta = display.getItemMeta();
		if (optionName != null) {
			meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', optionName));
			List<String> lore = meta.getLore();
			lore.set(0, ChatColor.GRAY + "Choose this option?");
			meta.setLore(lore);
		}
		else {
			// Without an option name the existing coloured name gets a [Tutorial] or [Quest]
			// prefix.
			if (tutorial) {
				meta.setDisplayName(ChatColor.BLUE + "[Tutorial] " + meta.getDisplayName());
			}
			else {
				meta.setDisplayName(ChatColor.DARK_PURPLE + "[Quest] " + meta.getDisplayName());
			}
		}
		display.setItemMeta(meta);
		return display;
	}

}
