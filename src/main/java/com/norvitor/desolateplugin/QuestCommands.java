/*
 * Handles the /quest command by routing on the first argument and the argument count to either a
 * player's own views or admin actions. Player views read the sender's DesolatePlayer from the
 * DesolateMain singleton and print objectives or stats. Admin actions first find an online player
 * by case-insensitive name, then find a quest by case-insensitive name built from the remaining
 * arguments with concatArgArray. They then edit that player's currentQuests, completedQuests,
 * redoableQuests, dataQuests or currentDialogue, and either call saveData or hand off to the
 * Quest's completeQuest or nextStage. The reload branch reloads the config, calls clearData, then
 * runs each loader in a fixed sequence.
 */
package com.norvitor.desolateplugin;

import com.norvitor.desolateplugin.item.ItemManager;

import java.io.File;
import java.util.Objects;
import java.util.UUID;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * The class has no fields. Every handler reads current data through DesolateMain.getInstance(), so
 * reloads and resets show up on the next command.
 */
public class QuestCommands implements CommandExecutor {
	/**
	 * Dispatch is tiered. No arguments shows objectives, then come the one-word commands (reload,
	 * stats, help), then commands needing a player name (two or more arguments), then commands
	 * that also need a quest name (three or more). A missing permission gives no separate message:
	 * that branch fails and control falls through, usually to the usage line. Every path returns
	 * true, so Bukkit never prints the usage text from plugin.yml.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		
		if (args.length < 1 && sender instanceof Player) {
			Player player = (Player) sender;
			playerQuestInfo(player);
		}
		else if (args.length < 1) {
			sender.sendMessage(ChatColor.RED + "Usage: /quest (command)");
		}
		else if (args[0].equals("reload") && sender.hasPermission("desolate.reload")) {
			DesolateMain plugin = DesolateMain.getInstance();
			plugin.reloadConfig();
			// clearData sits between reloadConfig and the loaders. Any new loader belongs after
			// it, in this same sequence.
			plugin.clearData();
			plugin.loadQuests();
			plugin.loadSetEffects();
			plugin.loadLocks();
			plugin.loadClanConfig();
			plugin.loadHiddenNpcs();
			plugin.loadEliteSpawners();
			plugin.loadItems();
			plugin.loadLootGlowBlocks();
			plugin.loadCollisions();
			
			sender.sendMessage(ChatColor.RED + "Config for the Desolate Plugin has been reloaded.");
			return true;
		}
		else if (args[0].equals("stats") && args.length == 1 && sender instanceof Player) {
			Player player = (Player) sender;
			playerStats(player);
		}
		else if (args[0].equals("help") && sender instanceof Player) {
			Player player = (Player) sender;
			player.sendMessage(ChatColor.GRAY + "-" + ChatColor.GOLD + "" + ChatColor.BOLD + " Quest Help " + ChatColor.RESET + 
					"" + ChatColor.GRAY + "-");
			player.sendMessage(ChatColor.DARK_PURPLE + "/quest" + ChatColor.WHITE + ": Lists current quest objectives.");
			player.sendMessage(ChatColor.DARK_PURPLE + "/quest stats" + ChatColor.WHITE + ": Lists current and completed quests.");
			player.sendMessage(ChatColor.DARK_PURPLE + "/quests" + ChatColor.WHITE + ": Displays current and available quests in a GUI.");
		}
		else {
			
			// Here args[0] is any word not handled above, and every handler below reads args[1] as
			// a player name.
			if (args.length < 2) {
				sender.sendMessage(ChatColor.RED + "Usage: /quest (command)");
				return true;
			}
			
			if (args[0].equals("stats") && sender.hasPermission("desolate.quest.stats")) {
				adminStats(sender, args);
			}
			else if (args[0].equals("info") && sender.hasPermission("desolate.quest.info.player")) {
				adminInfoPlayer(sender, args);
			}
			else if (args[0].equals("reset") && sender.hasPermission("desolate.quest.reset")) {
				adminReset(sender, args);
			}
			else {
				
				// Commands in this tier read args[1] as the player and join args[2] onward into
				// the quest name, so a quest name with spaces needs no quoting.
				if (args.length < 3) {
					sender.sendMessage(ChatColor.RED + "Usage: /quest (command)");
					return true;
				}
				
				if (args[0].equals("remove") && sender.hasPermission("desolate.quest.remove")) {
					adminRemove(sender, args);
				}
				else if (args[0].equals("give") && sender.hasPermission("desolate.quest.give")) {
					adminGive(sender, args);
				}
				else if (args[0].equals("complete") && sender.hasPermission("desolate.quest.complete")) {
					adminComplete(sender, args);
				}
				else if (args[0].equals("quit") && sender.hasPermission("desolate.quest.quit")) {
					adminQuit(sender, args);
				}
				else if (args[0].equals("nextstage") && sender.hasPermission("desolate.quest.nextstage")) {
					adminNextStage(sender, args);
				}
				else if (args[0].equals("previousstage") && sender.hasPermission("desolate.quest.previousstage")) {
					adminPreviousStage(sender, args);
				}
				else
					sender.sendMessage(ChatColor.RED + "Usage: /quest (command)");
			}
		}
		
		return true;
	}
	
	/* QUEST TRACKER FUNCTIONS */
	
	private void playerQuestInfo(Player player) {
		// For each active quest key, this finds the Quest with the same name, prints a header,
		// then prints stage text chosen by stage type.
		DesolatePlayer questPlayer = DesolateMain.getInstance().getDesolatePlayer(player.getUniqueId());
		if (questPlayer.currentQuests.size() > 0) {
			player.sendMessage(ChatColor.GRAY + "- " + ChatColor.GOLD + "" + ChatColor.BOLD + "Quest Objectives" + ChatColor.RESET 
					+ ChatColor.GRAY + " -");
			player.sendMessage("");
			for (String s : questPlayer.currentQuests.keySet()) {
				
				Quest quest = null;
				boolean foundQuest = false;
				// Linear scan with exact, case-sensitive matching. An unmatched key is logged as
				// severe and the player gets an error line, and the loop goes on to the next key.
				for (Quest q : DesolateMain.getInstance().getQuests()) {
					if (Objects.equals(s, q.name)) {
						quest = q;
						foundQuest = true;
						break;
					}
				}
				
				if (!foundQuest) {
					DesolateMain.getInstance().getLogger().severe("Invalid quest " + s + " for player: " + player.getName());
					player.sendMessage(ChatColor.RED + "Error: Invalid quest. Please contact an admin.");
				}
				else {
					// For quests with an optionName, suffixes " (Option 1)" to " (Option 10)" are
					// stripped from the displayed name. " (Option 1)" cannot match inside "
					// (Option 10)" because its closing parenthesis must follow the 1. Example:
					// "Lost Ring (Option 2)" is shown as "Lost Ring:".
					if (quest.optionName != null) {
						String optionString = s;
						optionString = optionString.replace(" (Option 1)", "");
						optionString = optionString.replace(" (Option 2)", "");
						optionString = optionString.replace(" (Option 3)", "");
						optionString = optionString.replace(" (Option 4)", "");
						optionString = optionString.replace(" (Option 5)", "");
						optionString = optionString.replace(" (Option 6)", "");
						optionString = optionString.replace(" (Option 7)", "");
						optionString = optionString.replace(" (Option 8)", "");
						optionString = optionString.replace(" (Option 9)", "");
						optionString = optionString.replace(" (Option 10)", "");
						player.sendMessage(ChatColor.DARK_PURPLE + optionString + ":");
					}
					else
						player.sendMessage(ChatColor.DARK_PURPLE + s + ":");
					// The currentQuests value is an index into quest.stages, so 0 is the first
					// stage.
					QuestStage stage = quest.stages.get(questPlayer.currentQuests.get(quest.name));
					// When fakeObjective is set, it replaces all type-specific text. Its "(New
					// Objective) " marker is removed and its & colour codes are translated.
					if (stage.fakeObjective != null) {
						String message = stage.fakeObjective.replace("(New Objective) ", "");
						player.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
					}
					else if (stage.type == QuestStage.StageType.NPC_DIALOGUE) {
						player.sendMessage(ChatColor.GRAY + "Speak to " + stage.npc.getFullName());
					}
					else if (stage.type == QuestStage.StageType.DELIVER_ITEMS) {
						player.sendMessage(ChatColor.GRAY + "Bring items to " + stage.npc.getFullName());
						for (ItemStack i : stage.deliverItems) {
							player.sendMessage(ChatColor.GRAY + "- " + ItemManager.getItemName(i) + ChatColor.RESET + "" + ChatColor.GRAY + " x " + i.getAmount());
						}
					}
					else if (stage.type == QuestStage.StageType.KILL_MOBS) {
						QuestData data = questPlayer.dataQuests.get(quest.name);
						// Each mobsToKill key is split on ";" and its second part is the display
						// name, so every key must hold at least one ";". Progress shows the
						// player's count from data.mobsToKill over the target from stage.killMobs
						// for the same key, e.g. "3/10".
						for (String s2 : data.mobsToKill.keySet()) {
							String message = s2.split(";")[1];
							player.sendMessage(ChatColor.GRAY + "- " + ChatColor.WHITE + 
									ChatColor.translateAlternateColorCodes('&', message) + ChatColor.RESET + " " + ChatColor.GRAY 
									+ data.mobsToKill.get(s2) + "/" + stage.killMobs.get(s2));
						}
					}
					else if (stage.type == QuestStage.StageType.REACH_LOCATION) {
						// When locationName is present it is shown instead of the raw
						// locationToReach value.
						if (stage.locationName != null) {
							player.sendMessage(ChatColor.GRAY + "Go to " + ChatColor.translateAlternateColorCodes('&', stage.locationName));
						}
						else
							player.sendMessage(ChatColor.GRAY + "Reach location: [" + stage.locationToReach + "]");
					} 
					else if (stage.type == QuestStage.StageType.CINEMATIC_DIALOGUE) {
						player.sendMessage(ChatColor.GRAY + "Listen to " + stage.npc.getFullName());
					}
					else if (stage.type == QuestStage.StageType.USE_ITEM) {
						// USE_ITEM stages reuse the deliverItems list as the set of usable items.
						// Stage types with no branch here print only the quest header and the
						// trailing blank line.
						player.sendMessage(ChatColor.GRAY + "Use one of the following items:");
						for (ItemStack i : stage.deliverItems) {
							player.sendMessage(ChatColor.GRAY + "- " + ItemManager.getItemName(i) + ChatColor.RESET + "" + ChatColor.GRAY + " x " + i.getAmount());
						}
					}
					else if (stage.type == QuestStage.StageType.INTERACT) {
						if (stage.locationName != null) {
							player.sendMessage(ChatColor.GRAY + "Interact with blocks or entities at " + ChatColor.translateAlternateColorCodes('&', stage.locationName));
						}
						else
							player.sendMessage(ChatColor.GRAY + "Interact with blocks or entities at location: [" + stage.locationToReach + "]");
					}
				}
				// The blank line follows every quest block, including one whose lookup failed.
				player.sendMessage("");
			}
		}
		else
			player.sendMessage(ChatColor.YELLOW + "You have no active quests.");
	}
	
	/* ADMIN FUNCTIONS */
	
	private void adminInfoPlayer(CommandSender cs, String[] args) {
		// Admin view of another player's objectives. Unlike playerQuestInfo, quest names are shown
		// as stored (option suffixes kept), and REACH_LOCATION and INTERACT always show the raw
		// location, never locationName. The target must be online, and names compare
		// case-insensitively, so "steve" finds "Steve".
		UUID fakeId = null;
		boolean foundPlayer = false;
		
		for (Player p : DesolateMain.getInstance().getServer().getOnlinePlayers()) {
			if (p.getName().toLowerCase().equals(args[1].toLowerCase())) {
				Player target = p;
				fakeId = target.getUniqueId();
				foundPlayer = true;
				break;
			}
		}
		
		// Two cases give the same message: the player is not online, or is online but
		// getDesolatePlayer returns null.
		if (!foundPlayer) {
			cs.sendMessage(ChatColor.RED + "Player not found.");
			return;
		}
		
		DesolatePlayer questPlayer = DesolateMain.getInstance().getDesolatePlayer(fakeId);
		if (questPlayer == null) {
			cs.sendMessage(ChatColor.RED + "Player not found.");
			return;
		}
		
		if (questPlayer.currentQuests.size() > 0) {
			cs.sendMessage(ChatColor.GRAY + "- " + ChatColor.GOLD + "" + ChatColor.BOLD + questPlayer.getPlayer().getName() + 
					"'s Objectives" + ChatColor.RESET + ChatColor.GRAY + " -");
			cs.sendMessage("");
			for (String s : questPlayer.currentQuests.keySet()) {
				// The name is printed before the quest lookup, so a key with no matching Quest
				// still shows its name above the error.
				cs.sendMessage(ChatColor.DARK_PURPLE + s + ":");
				
				Quest quest = null;
				boolean foundQuest = false;
				for (Quest q : DesolateMain.getInstance().getQuests()) {
					if (Objects.equals(s, q.name)) {
						quest = q;
						foundQuest = true;
						break;
					}
				}
				
				if (!foundQuest) {
					DesolateMain.getInstance().getLogger().severe("Invalid quest " + s + " for player: " + questPlayer.getPlayer().getName());
					cs.sendMessage(ChatColor.RED + "Error: Invalid quest.");
				}
				else {
					QuestStage stage = quest.stages.get(questPlayer.currentQuests.get(quest.name));
					if (stage.fakeObjective != null) {
						String message = stage.fakeObjective.replace("(New Objective) ", "");
						cs.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
					}
					else if (stage.type == QuestStage.StageType.NPC_DIALOGUE) {
						cs.sendMessage(ChatColor.GRAY + "Speak to " + stage.npc.getFullName());
					}
					else if (stage.type == QuestStage.StageType.DELIVER_ITEMS) {
						cs.sendMessage(ChatColor.GRAY + "Deliver items to " + stage.npc.getFullName() + ":");
						for (ItemStack i : stage.deliverItems) {
							cs.sendMessage(ChatColor.GRAY + "- " + ItemManager.getItemName(i) + ChatColor.RESET + "" + ChatColor.GRAY + " x " + i.getAmount());
						}
					}
					else if (stage.type == QuestStage.StageType.KILL_MOBS) {
						QuestData data = questPlayer.dataQuests.get(quest.name);
						for (String s2 : data.mobsToKill.keySet()) {
							String message = s2.split(";")[1];
							cs.sendMessage(ChatColor.GRAY + "- " + ChatColor.WHITE + 
									ChatColor.translateAlternateColorCodes('&', message) + ChatColor.RESET + " " + ChatColor.GRAY 
									+ data.mobsToKill.get(s2) + "/" + stage.killMobs.get(s2));
						}
					}
					else if (stage.type == QuestStage.StageType.REACH_LOCATION) {
						cs.sendMessage(ChatColor.GRAY + "Reach location: [" + stage.locationToReach + "]");
					} 
					else if (stage.type == QuestStage.StageType.CINEMATIC_DIALOGUE) {
						cs.sendMessage(ChatColor.GRAY + "Listen to " + stage.npc.getFullName());
					} 
					else if (stage.type == QuestStage.StageType.USE_ITEM) {
						cs.sendMessage(ChatColor.GRAY + "Use one of the following items:");
						for (ItemStack i : stage.deliverItems) {
							cs.sendMessage(ChatColor.GRAY + "- " + ItemManager.getItemName(i) + ChatColor.RESET + "" + ChatColor.GRAY + " x " + i.getAmount());
						}
					}
					else if (stage.type == QuestStage.StageType.INTERACT) {
						cs.sendMessage(ChatColor.GRAY + "Interact with blocks or entities at location: [" + stage.locationToReach + "]");
					}
				}
				cs.sendMessage("");
			}
		}
		else
			cs.sendMessage(ChatColor.YELLOW + "Player has no active quests.");
	}
	
	/**
	 * Clears quest data for the specified player, creating fresh quest data.
	 */
	private void adminReset(CommandSender cs, String[] args) {
		// These permissions are checked on top of desolate.quest.reset, which onCommand already
		// required, so a sender needs both.
		if (cs.hasPermission("quests.admin.*") || cs.hasPermission("quests.admin.reset")) {
			UUID fakeId = null;
			boolean foundPlayer = false;
			
			for (Player p : DesolateMain.getInstance().getServer().getOnlinePlayers()) {
				if (p.getName().toLowerCase().equals(args[1].toLowerCase())) {
					Player target = p;
					fakeId = target.getUniqueId();
					foundPlayer = true;
					break;
				}
			}
			
			if (!foundPlayer) {
				cs.sendMessage(ChatColor.RED + "Player not found.");
				return;
			}
			
			DesolatePlayer questPlayer = DesolateMain.getInstance().getDesolatePlayer(fakeId);
			if (questPlayer == null) {
				cs.sendMessage(ChatColor.RED + "Player not found.");
				return;
			}
			
			UUID id = questPlayer.id;
			// The old record leaves the plugin's registry before the file work. A fresh record
			// under the same UUID is added back at the end.
			DesolateMain.getInstance().removeDesolatePlayer(id);	
			
			try {
				// saveData writes the old record before its file is deleted. The two confirmation
				// lines go out only if this block finishes. Any exception is logged as a missing
				// data file, and the reset still goes on below.
				questPlayer.saveData();
				
				// The per-player file is data/<uuid>.yml inside the plugin's data folder.
				File dataFolder = new File(DesolateMain.getInstance().getDataFolder(), "data" + File.separator);
				File found = new File(dataFolder, id.toString() + ".yml");
				found.delete();
				
				String msg = "Quest data for <player> has been reset.";
				msg = msg.replaceAll("<player>", ChatColor.GREEN + args[1] + ChatColor.GOLD);
				cs.sendMessage(ChatColor.GOLD + msg);
				cs.sendMessage(ChatColor.DARK_PURPLE + " UUID: " + ChatColor.DARK_AQUA + id.toString());
			} catch (Exception e) {
				DesolateMain.getInstance().getLogger().info("Data file does not exist for " + id.toString());
			}
			
			// The new record is given only the old UUID before it is saved and registered, so
			// later getDesolatePlayer calls return this empty record.
			questPlayer = new DesolatePlayer();
			questPlayer.id = id;
			questPlayer.saveData();
			DesolateMain.getInstance().addDesolatePlayer(id, questPlayer);
		
		}
		else
			cs.sendMessage(ChatColor.RED + "You do not have permission to do this.");
	}
	
	/**
	 * Takes a quest off the target's completed list and clears any redo deadline. adminGive only
	 * refuses a quest that is current or completed, so once removed, a quest not in progress can
	 * be given again.
	 */
	private void adminRemove(CommandSender cs, String[] args) {
		
		UUID fakeId = null;
		boolean foundPlayer = false;
		
		for (Player p : DesolateMain.getInstance().getServer().getOnlinePlayers()) {
			if (p.getName().toLowerCase().equals(args[1].toLowerCase())) {
				Player target = p;
				fakeId = target.getUniqueId();
				foundPlayer = true;
				break;
			}
		}
		
		if (!foundPlayer) {
			cs.sendMessage(ChatColor.RED + "Player not found.");
			return;
		}
		
		DesolatePlayer quester = DesolateMain.getInstance().getDesolatePlayer(fakeId);
		if (quester == null) {
			cs.sendMessage(ChatColor.RED + "Player not found.");
			return;
		}
		
		// Joins every word from args[2] to the end into one quest name.
		String apparentQuest = concatArgArray(args, 2, args.length - 1, ' ');
		
		Quest removeQuest = null;
		boolean foundQuest = false;
		for (Quest q : DesolateMain.getInstance().getQuests()) {
			// The match ignores case, but removeQuest.name is used as the key afterwards, so "lost
			// ring" acts on the stored "Lost Ring".
			if (apparentQuest.equalsIgnoreCase(q.name)) {
				removeQuest = q;
				foundQuest = true;
				break;
			}
		}
		
		if (!foundQuest) {
			cs.sendMessage(ChatColor.RED + "Quest not found.");
			return;
		}
		
		// The confirmation is sent before the lists change, and it is sent whether or not the
		// quest was in completedQuests.
		String msg = "<quest> has been removed from <player>'s completed quests.";
		msg = msg.replaceAll("<quest>", ChatColor.BLUE + removeQuest.name + ChatColor.AQUA);
		msg = msg.replaceAll("<player>", ChatColor.BLUE + args[1] + ChatColor.AQUA);
		cs.sendMessage(ChatColor.GOLD + msg);
		cs.sendMessage(ChatColor.DARK_PURPLE + " UUID: " + ChatColor.DARK_AQUA + quester.id.toString());
		
		try {
			quester.completedQuests.remove(removeQuest.name);
			if (quester.redoableQuests.containsKey(removeQuest.name))
				quester.redoableQuests.remove(removeQuest.name);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		// The edited record is written whether the try block finished or threw.
		quester.saveData();
	}
	
	/**
	 * Gives a quest at stage index 0 by writing currentQuests directly, without calling any Quest
	 * method, then saves. The command is refused when the quest is already current or already
	 * completed.
	 */
	private void adminGive(CommandSender cs, String[] args) {
		
		UUID fakeId = null;
		boolean foundPlayer = false;
		
		for (Player p : DesolateMain.getInstance().getServer().getOnlinePlayers()) {
			if (p.getName().toLowerCase().equals(args[1].toLowerCase())) {
				Player target = p;
				fakeId = target.getUniqueId();
				foundPlayer = true;
				break;
			}
		}
		
		if (!foundPlayer) {
			cs.sendMessage(ChatColor.RED + "Player not found.");
			return;
		}
		
		DesolatePlayer quester = DesolateMain.getInstance().getDesolatePlayer(fakeId);
		if (quester == null) {
			cs.sendMessage(ChatColor.RED + "Player not found.");
			return;
		}
		
		String apparentQuest = concatArgArray(args, 2, args.length - 1, ' ');
		
		Quest giveQuest = null;
		boolean foundQuest = false;
		for (Quest q : DesolateMain.getInstance().getQuests()) {
			if (apparentQuest.equalsIgnoreCase(q.name)) {
				giveQuest = q;
				foundQuest = true;
				break;
			}
		}
		
		if (!foundQuest) {
			cs.sendMessage(ChatColor.RED + "Quest not found.");
			return;
		}
		
		if (!quester.currentQuests.containsKey(giveQuest.name) && !quester.completedQuests.contains(giveQuest.name)) {
		
			String msg = "<quest> has been given to <player>.";
			msg = msg.replaceAll("<quest>", ChatColor.BLUE + giveQuest.name + ChatColor.AQUA);
			msg = msg.replaceAll("<player>", ChatColor.BLUE + args[1] + ChatColor.AQUA);
			cs.sendMessage(ChatColor.GOLD + msg);
			cs.sendMessage(ChatColor.DARK_PURPLE + " UUID: " + ChatColor.DARK_AQUA + quester.id.toString());
			
			try {
				// Stage 0 is the first entry of quest.stages.
				quester.currentQuests.put(giveQuest.name, 0);
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
			quester.saveData();
		}
		else
			cs.sendMessage(ChatColor.RED + "Player " + quester.getPlayer().getName() + " already has this quest or has already completed it!");

	}
	
	/**
	 * Completion logic lives in Quest.completeQuest, and this method calls no saveData itself. The
	 * quest must be active for the target.
	 */
	private void adminComplete(CommandSender cs, String[] args) {
		
		UUID fakeId = null;
		boolean foundPlayer = false;
		
		for (Player p : DesolateMain.getInstance().getServer().getOnlinePlayers()) {
			if (p.getName().toLowerCase().equals(args[1].toLowerCase())) {
				Player target = p;
				fakeId = target.getUniqueId();
				foundPlayer = true;
				break;
			}
		}
		
		if (!foundPlayer) {
			cs.sendMessage(ChatColor.RED + "Player not found.");
			return;
		}
		
		DesolatePlayer quester = DesolateMain.getInstance().getDesolatePlayer(fakeId);
		if (quester == null) {
			cs.sendMessage(ChatColor.RED + "Player not found.");
			return;
		}
		
		String apparentQuest = concatArgArray(args, 2, args.length - 1, ' ');
		
		Quest giveQuest = null;
		boolean foundQuest = false;
		for (Quest q : DesolateMain.getInstance().getQuests()) {
			if (apparentQuest.equalsIgnoreCase(q.name)) {
				giveQuest = q;
				foundQuest = true;
				break;
			}
		}
		
		if (!foundQuest) {
			cs.sendMessage(ChatColor.RED + "Quest not found.");
			return;
		}
		
		if (quester.currentQuests.containsKey(giveQuest.name)) {
		
			String msg = "<quest> has been completed for <player>.";
			msg = msg.replaceAll("<quest>", ChatColor.BLUE + giveQuest.name + ChatColor.AQUA);
			msg = msg.replaceAll("<player>", ChatColor.BLUE + args[1] + ChatColor.AQUA);
			cs.sendMessage(ChatColor.GOLD + msg);
			cs.sendMessage(ChatColor.DARK_PURPLE + " UUID: " + ChatColor.DARK_AQUA + quester.id.toString());
			
			giveQuest.completeQuest(quester);
		}
		else
			cs.sendMessage(ChatColor.RED + "Player " + quester.getPlayer().getName() + " does not have this quest!");

	}
	
	/**
	 * Drops an active quest for the target. If the quest is also in completedQuests and has a redo
	 * delay, a redo deadline is recorded.
	 */
	private void adminQuit(CommandSender cs, String[] args) {
		
		UUID fakeId = null;
		boolean foundPlayer = false;
		
		for (Player p : DesolateMain.getInstance().getServer().getOnlinePlayers()) {
			if (p.getName().toLowerCase().equals(args[1].toLowerCase())) {
				Player target = p;
				fakeId = target.getUniqueId();
				foundPlayer = true;
				break;
			}
		}
		
		if (!foundPlayer) {
			cs.sendMessage(ChatColor.RED + "Player not found.");
			return;
		}
		
		DesolatePlayer quester = DesolateMain.getInstance().getDesolatePlayer(fakeId);
		if (quester == null) {
			cs.sendMessage(ChatColor.RED + "Player not found.");
			return;
		}
		
		String apparentQuest = concatArgArray(args, 2, args.length - 1, ' ');
		
		Quest giveQuest = null;
		boolean foundQuest = false;
		for (Quest q : DesolateMain.getInstance().getQuests()) {
			if (apparentQuest.equalsIgnoreCase(q.name)) {
				giveQuest = q;
				foundQuest = true;
				break;
			}
		}
		
		if (!foundQuest) {
			cs.sendMessage(ChatColor.RED + "Quest not found.");
			return;
		}
		
		if (quester.currentQuests.containsKey(giveQuest.name)) {
		
			String msg = "<quest> has been force-quit for <player>.";
			msg = msg.replaceAll("<quest>", ChatColor.BLUE + giveQuest.name + ChatColor.AQUA);
			msg = msg.replaceAll("<player>", ChatColor.BLUE + args[1] + ChatColor.AQUA);
			cs.sendMessage(ChatColor.GOLD + msg);
			cs.sendMessage(ChatColor.DARK_PURPLE + " UUID: " + ChatColor.DARK_AQUA + quester.id.toString());
			
			try {
				// The deadline is epoch milliseconds. Example: redoDelay 3600 gives now +
				// 3,600,000 ms. The cast makes the multiplication run in long. Without both
				// conditions, redoableQuests is left unchanged.
				if (quester.completedQuests.contains(giveQuest.name)) {
					if (giveQuest.redoDelay > 0)
					{
						long time = System.currentTimeMillis() + ((long)giveQuest.redoDelay * 1000L);
						quester.redoableQuests.put(giveQuest.name, (Long)time);
					}
				}
				// Stage progress in dataQuests is dropped along with the active entry.
				// completedQuests is not touched.
				if (quester.dataQuests.containsKey(giveQuest.name))
					quester.dataQuests.remove(giveQuest.name);
				quester.currentQuests.remove(giveQuest.name);
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
			quester.saveData();
		}
		else
			cs.sendMessage(ChatColor.RED + "Player " + quester.getPlayer().getName() + " does not have this quest!");

	}
	
	/**
	 * Admin stats for an online player. Unlike playerStats, it lists every completed quest, with
	 * none hidden.
	 */
	private void adminStats(CommandSender cs, String[] args) {
		
		UUID fakeId = null;
		boolean foundPlayer = false;
		
		for (Player p : DesolateMain.getInstance().getServer().getOnlinePlayers()) {
			if (p.getName().toLowerCase().equals(args[1].toLowerCase())) {
				Player target = p;
				fakeId = target.getUniqueId();
				foundPlayer = true;
				break;
			}
		}
		
		if (!foundPlayer) {
			cs.sendMessage(ChatColor.RED + "Player not found.");
			return;
		}
		
		DesolatePlayer questPlayer = DesolateMain.getInstance().getDesolatePlayer(fakeId);
		if (questPlayer == null) {
			cs.sendMessage(ChatColor.RED + "Player not found.");
			return;
		}
		
		cs.sendMessage(ChatColor.GRAY + "- " + ChatColor.GOLD + "" + ChatColor.BOLD + questPlayer.getPlayer().getName() + 
				"'s Stats" + ChatColor.RESET + ChatColor.GRAY + " -");
		
		if (questPlayer.currentQuests.size() > 0) {
			cs.sendMessage(ChatColor.DARK_PURPLE + "Current Quests:");
			for (String s : questPlayer.currentQuests.keySet()) {
				cs.sendMessage(ChatColor.GRAY + "- " + ChatColor.GOLD + s);
			}
		}
		else
			cs.sendMessage(ChatColor.DARK_PURPLE + "Current Quests: " + ChatColor.GOLD + "None");
		
		if (questPlayer.completedQuests.size() > 0) {
			String completed = ChatColor.GOLD + "";
			int counter = 0;
			cs.sendMessage(ChatColor.DARK_PURPLE + "Completed Quests:");
			// The counter adds ", " after every name but the last, so completed quests A, B, C
			// print as "A, B, C", in completedQuests' iteration order.
			for (String s : questPlayer.completedQuests) {
				counter++;
				if (counter < questPlayer.completedQuests.size())
					completed += s + ", ";
				else
					completed += s;
			}
			cs.sendMessage(completed);
		}
		else
			cs.sendMessage(ChatColor.DARK_PURPLE + "Completed Quests: " + ChatColor.GOLD + "None");
	}
	
	/**
	 * The sender's own stats, which hide some completed quests.
	 */
	private void playerStats(Player player) {
		
		DesolatePlayer questPlayer = DesolateMain.getInstance().getDesolatePlayer(player.getUniqueId());
		player.sendMessage(ChatColor.GRAY + "- " + ChatColor.GOLD + "" + ChatColor.BOLD + "Quest Stats" + ChatColor.RESET + ChatColor.GRAY + " -");
		
		if (questPlayer.currentQuests.size() > 0) {
			player.sendMessage(ChatColor.DARK_PURPLE + "Current Quests:");
			for (String s : questPlayer.currentQuests.keySet()) {
				player.sendMessage(ChatColor.GRAY + "- " + ChatColor.GOLD + s);
			}
		}
		else
			player.sendMessage(ChatColor.DARK_PURPLE + "Current Quests: " + ChatColor.GOLD + "None");
		
		if (questPlayer.completedQuests.size() > 0) {
			String completed = ChatColor.GOLD + "";
			player.sendMessage(ChatColor.DARK_PURPLE + "Completed Quests:");
			for (String s : questPlayer.completedQuests) {
				// A completed quest is hidden when its Quest has hasOptions or hideComplete set. A
				// name with no loaded Quest stays visible, since options stays false.
				boolean options = false;
				for (Quest q : DesolateMain.getInstance().getQuests()) {
					if (Objects.equals(q.name, s)) {
						if (q.hasOptions || q.hideComplete)
							options = true;
						break;
					}
				}
				
				if (!options) {
				
					// A comma is added only once something has been appended, which is detected by
					// comparing to the gold-only starting string. If every completed quest is
					// hidden, the line under the heading reads "None".
					if (!completed.equals(ChatColor.GOLD + ""))
						completed += ", ";
					completed += s;
				}
			}
			if (completed.equals(ChatColor.GOLD + ""))
				completed += "None";
			player.sendMessage(completed);
		}
		else
			player.sendMessage(ChatColor.DARK_PURPLE + "Completed Quests: " + ChatColor.GOLD + "None");
	}
	
	/**
	 * Moves the target's active quest forward one stage, or completes it at the last stage. Unlike
	 * the other admin actions, it sends no UUID line.
	 */
	private void adminNextStage(CommandSender cs, String[] args) {
		
		UUID fakeId = null;
		boolean foundPlayer = false;
		
		for (Player p : DesolateMain.getInstance().getServer().getOnlinePlayers()) {
			if (p.getName().toLowerCase().equals(args[1].toLowerCase())) {
				Player target = p;
				fakeId = target.getUniqueId();
				foundPlayer = true;
				break;
			}
		}
		
		if (!foundPlayer) {
			cs.sendMessage(ChatColor.RED + "Player not found.");
			return;
		}
		
		DesolatePlayer quester = DesolateMain.getInstance().getDesolatePlayer(fakeId);
		if (quester == null) {
			cs.sendMessage(ChatColor.RED + "Player not found.");
			return;
		}
		
		String apparentQuest = concatArgArray(args, 2, args.length - 1, ' ');
		
		Quest giveQuest = null;
		boolean foundQuest = false;
		for (Quest q : DesolateMain.getInstance().getQuests()) {
			if (apparentQuest.equalsIgnoreCase(q.name)) {
				giveQuest = q;
				foundQuest = true;
				break;
			}
		}
		
		if (!foundQuest) {
			cs.sendMessage(ChatColor.RED + "Quest not found.");
			return;
		}
		
		if (quester.currentQuests.containsKey(giveQuest.name)) {
		
			String msg = "<quest> has advanced to the next stage for <player>.";
			msg = msg.replaceAll("<quest>", ChatColor.BLUE + giveQuest.name + ChatColor.AQUA);
			msg = msg.replaceAll("<player>", ChatColor.BLUE + args[1] + ChatColor.AQUA);
			cs.sendMessage(ChatColor.GOLD + msg);
			
			try {
				// Dialogue position and stage data for this quest are cleared first, so the next
				// stage starts without leftover dialogue state or kill counts from dataQuests.
				if (quester.currentDialogue.containsKey(giveQuest.name))
					quester.currentDialogue.remove(giveQuest.name);
				if (quester.dataQuests.containsKey(giveQuest.name))
					quester.dataQuests.remove(giveQuest.name);
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
			
			// At the last index the quest is completed instead of advanced. With 4 stages, index 3
			// calls completeQuest and index 1 calls nextStage.
			if (quester.currentQuests.get(giveQuest.name) == giveQuest.stages.size()-1)
				giveQuest.completeQuest(quester);
			else
				giveQuest.nextStage(quester);
			
		}
		else
			cs.sendMessage(ChatColor.RED + "Player " + quester.getPlayer().getName() + " does not have this quest!");

	}
	
	/**
	 * Moves the target's active quest back one stage, using the same clearing steps as
	 * adminNextStage.
	 */
	private void adminPreviousStage(CommandSender cs, String[] args) {
		
		UUID fakeId = null;
		boolean foundPlayer = false;
		
		for (Player p : DesolateMain.getInstance().getServer().getOnlinePlayers()) {
			if (p.getName().toLowerCase().equals(args[1].toLowerCase())) {
				Player target = p;
				fakeId = target.getUniqueId();
				foundPlayer = true;
				break;
			}
		}
		
		if (!foundPlayer) {
			cs.sendMessage(ChatColor.RED + "Player not found.");
			return;
		}
		
		DesolatePlayer quester = DesolateMain.getInstance().getDesolatePlayer(fakeId);
		if (quester == null) {
			cs.sendMessage(ChatColor.RED + "Player not found.");
			return;
		}
		
		String apparentQuest = concatArgArray(args, 2, args.length - 1, ' ');
		
		Quest giveQuest = null;
		boolean foundQuest = false;
		for (Quest q : DesolateMain.getInstance().getQuests()) {
			if (apparentQuest.equalsIgnoreCase(q.name)) {
				giveQuest = q;
				foundQuest = true;
				break;
			}
		}
		
		if (!foundQuest) {
			cs.sendMessage(ChatColor.RED + "Quest not found.");
			return;
		}
		
		if (quester.currentQuests.containsKey(giveQuest.name)) {
		
			int currentStage = quester.currentQuests.get(giveQuest.name);	
			// The guard keeps currentStage-2 at zero or above: index 1 would become -1, so indices
			// 0 and 1 are both refused.
			if (currentStage < 2) {
				cs.sendMessage(ChatColor.RED + "Error: Player is on the first stage of their quest.");
				return;
			}
			String msg = "<quest> has advanced to the previous stage for <player>.";
			msg = msg.replaceAll("<quest>", ChatColor.BLUE + giveQuest.name + ChatColor.AQUA);
			msg = msg.replaceAll("<player>", ChatColor.BLUE + args[1] + ChatColor.AQUA);
			cs.sendMessage(ChatColor.GOLD + msg);
			
			try {
				if (quester.currentDialogue.containsKey(giveQuest.name))
					quester.currentDialogue.remove(giveQuest.name);
				if (quester.dataQuests.containsKey(giveQuest.name))
					quester.dataQuests.remove(giveQuest.name);
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
			
			// Step back two stages so that nextStage lands on the previous one
			quester.currentQuests.replace(giveQuest.name, currentStage-2);
			// Example: a player at index 3 is stored as 1 just before nextStage runs.
			giveQuest.nextStage(quester);
		}
		else
			cs.sendMessage(ChatColor.RED + "Player " + quester.getPlayer().getName() + " does not have this quest!");

	}
	
	/**
	 * Joins args from startingIndex to endingIndex inclusive, adding the delimiter after each
	 * word, then trims the result and returns null if it is blank. Example:
	 * ["give","Bob","Lost","Ring"] with 2 and 3 builds "Lost Ring " and returns "Lost Ring". trim
	 * only strips whitespace, so a non-space delimiter would stay at the end. Every caller here
	 * passes ' '.
	 */
	public String concatArgArray(String[] args, int startingIndex, int endingIndex, char delimiter) {
		String s = "";
		for (int i=startingIndex; i<=endingIndex; i++)
			s += args[i] + delimiter;
		s = s.substring(0, s.length());
		return s.trim().equals("") ? null : s.trim();
	}
}
