/*
 * Drives the quest system from server events. NPC right-clicks run treasure-hunt hint dialogue,
 * then quest dialogue or delivery stages, then open an options menu. Clicks in that menu, the
 * quest journal and the rewards menu start quests, set compass targets or hand out rewards. Mob
 * kills, block moves, deaths, right-clicks and entity clicks advance, complete or roll back the
 * player's current stage. Every handler reads the same per-player record from the plugin
 * singleton: current stage index per quest, stage progress data, completed, redoable and reward
 * lists. A stage is finished by calling completeQuest when the index is the quest's last,
 * otherwise nextStage.
 */
package com.norvitor.desolateplugin;

import com.codisimus.plugins.phatloots.PhatLootsAPI;
import com.codisimus.plugins.phatloots.loot.LootBundle;
import com.norvitor.desolateplugin.QuestStage.StageType;
import com.norvitor.desolateplugin.clan.ClanUtil;
import com.norvitor.desolateplugin.item.ItemManager;
import com.norvitor.desolateplugin.party.Party;
import com.norvitor.desolateplugin.random_events.EventPlayer;
import com.norvitor.desolateplugin.random_events.TreasureHunt;
import com.norvitor.desolateplugin.random_events.TreasureHunt.TreasureDifficulty;
import com.norvitor.desolateplugin.ui.InventoryBuilder;
import com.norvitor.desolateplugin.util.MiscUtil;
import com.norvitor.desolateplugin.util.QuestUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.event.NPCRightClickEvent;
import net.citizensnpcs.api.event.NPCSpawnEvent;
import net.citizensnpcs.api.npc.NPC;
import net.elseland.xikage.MythicMobs.API.Bukkit.Events.MythicMobDeathEvent;
import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Listener with no fields of its own. All state lives in the plugin singleton and in the
 * per-player records it stores, which onPlayerJoin creates and registers.
 */
public class QuestEvents implements Listener {

	/**
	 * LOWEST priority runs this before other listeners of the NPC click. Each click walks three
	 * tiers in order and returns at the first that handles it: active treasure-hunt hint dialogue,
	 * then the player's current quest stages on this NPC, then the options menu.
	 */
	@EventHandler(priority = EventPriority.LOWEST)
	public void npcClickEvent(NPCRightClickEvent event) {
        // The clicked NPC is compared by reference against stage and quest NPCs below, so quests
        // must hold the same NPC objects the Citizens registry hands out.
        NPC npc = event.getNPC();
        Player p = event.getClicker();
        
        // Treasure Hunt event check
        if(DesolateMain.getInstance().getActiveHunt() != null) {
        	TreasureHunt hunt = DesolateMain.getInstance().getActiveHunt();
        	
        	// Only medium and hard hunts give hints through NPC dialogue. Easy hunts skip to quest
        	// handling.
        	if(hunt.getDifficulty() == TreasureDifficulty.MEDIUM || hunt.getDifficulty() == TreasureDifficulty.HARD) {
        		// MEDIUM/HARD HUNT CHECK
        		if(hunt.getNpcIds().contains(npc.getId())) {
        			// First-hint dialogue applies only when the hunt has no custom NPC dialogue
        			// and this player has found no hint yet. Once the hint is recorded at step 4,
        			// this check fails and later clicks fall through.
        			if(hunt.getNpcDialogue().isEmpty() && DesolateMain.getInstance().getEventPlayer(p.getName()).getFoundHints().isEmpty()) {
        				EventPlayer ePlayer = DesolateMain.getInstance().getEventPlayer(p.getName());
        				
        				// Check what the current hint # is
        				if(!ePlayer.getCurrentDialogue().containsKey(npc.getId())) {
        					p.sendMessage(ChatColor.GRAY + "[1/4] " + ChatColor.BLUE + ChatColor.stripColor(npc.getFullName()) + 
        							ChatColor.WHITE + ": Hey! Did you hear about the Treasure Hunt going on?");
        					
        					// The map is changed and then written back through the setter, so the
        					// record holds the update whether the getter returned a live map or a
        					// copy.
        					Map<Integer, Integer> dialogue = ePlayer.getCurrentDialogue();
        					dialogue.put(npc.getId(), 1);
        					ePlayer.setCurrentDialogue(dialogue);
        					return;
        				}
        				else {
        					// Example: the first click stores 1 and shows [1/4]. The second shows
        					// [2/4] and stores 2. The third shows the hint and stores 3. The
        					// fourth shows [4/4] and stores 4. At 4 no branch below matches, so
        					// the click falls through to the hard-hunt and quest checks.
        					int currentHint = ePlayer.getCurrentDialogue().get(npc.getId());
        					
        					Map<Integer, Integer> dialogue = ePlayer.getCurrentDialogue();
        					if(currentHint == 1) {
        						p.sendMessage(ChatColor.GRAY + "[2/4] " + ChatColor.BLUE + ChatColor.stripColor(npc.getFullName()) + 
            							ChatColor.WHITE + ": I think I found a clue.. It says:");
        						
        						dialogue.replace(npc.getId(), 2);
        						ePlayer.setCurrentDialogue(dialogue);
        						return;
        					}
        					else if(currentHint == 2) {
        						// The hint text comes from the first sub hunt. When that sub hunt
        						// has no hint of its own, it comes from the sub hunt nested one
        						// level below. It is shown wrapped in quotes.
        						String newHint = "";
            					if(hunt.getSubHunts().get(0).getHint() != null)
            						newHint = "\"" + hunt.getSubHunts().get(0).getHint() + "\"";
            					else
            						newHint = "\"" + hunt.getSubHunts().get(0).getSubHunts().get(0).getHint() + "\"";
        						
        						p.sendMessage(ChatColor.GRAY + "[3/4] " + ChatColor.BLUE + ChatColor.stripColor(npc.getFullName()) + 
            							ChatColor.WHITE + ": " + ChatColor.GRAY + ChatColor.ITALIC + newHint);
        						
        						dialogue.replace(npc.getId(), 3);
        						ePlayer.setCurrentDialogue(dialogue);
        						return;
        					}
        					else if(currentHint == 3) {
        						p.sendMessage(ChatColor.GRAY + "[4/4] " + ChatColor.BLUE + ChatColor.stripColor(npc.getFullName()) + 
            							ChatColor.WHITE + ": I'm not sure what it means, but maybe you can figure it out. Good luck!");
        						dialogue.replace(npc.getId(), 4);
        						ePlayer.setCurrentDialogue(dialogue);
        						
        						// The raw hint, without quotes, is added to the player's found
        						// hints. From then on the guard above fails for this player, so
        						// this NPC tier is done.
        						List<String> foundHints = ePlayer.getFoundHints();
        						if(hunt.getSubHunts().get(0).getHint() != null)
        							foundHints.add(hunt.getSubHunts().get(0).getHint());
        						else
        							foundHints.add(hunt.getSubHunts().get(0).getSubHunts().get(0).getHint());
        						ePlayer.setFoundHints(foundHints);
        						return;
        					}
        				}
        			}
        		}
        		
        		// HARD HUNT CHECK (SUB HUNT)
        		if(hunt.getDifficulty() == TreasureDifficulty.HARD) {
            		TreasureHunt subHunt = hunt.getSubHunts().get(0);
            		TreasureHunt hintHunt = hunt.getNextHintHunt();
            		
            		if(subHunt.getNpcIds().contains(npc.getId()) && hintHunt != null) {
            			// This tier runs while the player holds fewer than two found hints. The
            			// step map is the same one used above, keyed by NPC id, so an NPC in both
            			// hunts shares one step counter.
            			if(subHunt.getNpcDialogue().isEmpty() && DesolateMain.getInstance().getEventPlayer(p.getName()).getFoundHints().size() < 2) {
            				EventPlayer ePlayer = DesolateMain.getInstance().getEventPlayer(p.getName());
            				
            				// Check what the current hint # is
            				if(!ePlayer.getCurrentDialogue().containsKey(npc.getId())) {
            					p.sendMessage(ChatColor.GRAY + "[1/4] " + ChatColor.BLUE + ChatColor.stripColor(npc.getFullName()) + 
            							ChatColor.WHITE + ": Hey! Did you hear about the Treasure Hunt going on?");
            					
            					Map<Integer, Integer> dialogue = ePlayer.getCurrentDialogue();
            					dialogue.put(npc.getId(), 1);
            					ePlayer.setCurrentDialogue(dialogue);
            					return;
            				}
            				else {
            					// Same four-step sequence as the first tier. Steps 1 and 2 send
            					// intro lines, step 3 quotes the hint and step 4 records it.
            					int currentHint = ePlayer.getCurrentDialogue().get(npc.getId());
            					
            					Map<Integer, Integer> dialogue = ePlayer.getCurrentDialogue();
            					if(currentHint == 1) {
            						p.sendMessage(ChatColor.GRAY + "[2/4] " + ChatColor.BLUE + ChatColor.stripColor(npc.getFullName()) + 
                							ChatColor.WHITE + ": I think I found a clue.. It says:");

            						dialogue.replace(npc.getId(), 2);
            						ePlayer.setCurrentDialogue(dialogue);
            						return;
            					}
            					else if(currentHint == 2) {
            						// Unlike the first tier, the hint is taken from the next-hint
            						// hunt as returned, with no fallback to a deeper sub hunt.
            						String newHint = "\"" + hintHunt.getHint() + "\"";
                					
            						p.sendMessage(ChatColor.GRAY + "[3/4] " + ChatColor.BLUE + ChatColor.stripColor(npc.getFullName()) + 
                							ChatColor.WHITE + ": " + ChatColor.GRAY + ChatColor.ITALIC + newHint);

            						dialogue.replace(npc.getId(), 3);
            						ePlayer.setCurrentDialogue(dialogue);
            						return;
            					}
            					else if(currentHint == 3) {
            						p.sendMessage(ChatColor.GRAY + "[4/4] " + ChatColor.BLUE + ChatColor.stripColor(npc.getFullName()) + 
                							ChatColor.WHITE + ": I'm not sure what it means, but maybe you can figure it out. Good luck!");
            						dialogue.replace(npc.getId(), 4);
            						ePlayer.setCurrentDialogue(dialogue);
            						
            						List<String> foundHints = ePlayer.getFoundHints();
            						// Adding this hint raises the player's found-hint count. Once
            						// it reaches two, the size check above stops this dialogue.
            						foundHints.add(hintHunt.getHint());
            						ePlayer.setFoundHints(foundHints);
            						return;
            					}
            				}
            			}
            		}
        		}
        	}
        }
        
		// Quest tier. The player record is used without a null check, so it must already be
		// registered by onPlayerJoin.
		UUID uuid = p.getUniqueId();
		DesolatePlayer dPlayer = DesolateMain.getInstance().getDesolatePlayer(uuid);
		List<Quest> quests = DesolateMain.getInstance().getQuests();
		Set<String> deliverMessages = new HashSet<>();
        
        // For each quest the player has in progress, the stored value is an index into that
        // quest's stage list.
        for(Quest q : quests) {
        	if(dPlayer.currentQuests.containsKey(q.name)) {
        		QuestStage stage = q.stages.get(dPlayer.currentQuests.get(q.name));
        		
        		// If NPC matches & dialogue stage (or deliver item stage)
        		if(stage.npc == npc && stage.type == StageType.NPC_DIALOGUE) {
        			stage.processDialogue(p, dPlayer); // Handle dialogue
        			return; // exit events
        		}
            	else if(stage.npc == npc && stage.type == StageType.DELIVER_ITEMS) {
            		// An empty result means the delivery succeeded and the click is done. A
            		// present value is a requirement message. Messages go into a set, so identical
            		// messages from several quests are shown once.
            		Optional<String> deliverFailure = stage.processDeliverItems(p, dPlayer);              		
            		if(!deliverFailure.isPresent())
            			return;
            		else
            			deliverMessages.add(deliverFailure.get());
            	}
        	}
        }
        
        // Display deliver requirements messages IF there are any
        for(String msg : deliverMessages) {
        	// Failure messages are sent only after every quest was checked, so any successful
        	// delivery on another quest returns first and suppresses them.
        	p.sendMessage(msg);
        }
            	
        // Sets up quest selection menu
		InventoryBuilder inventory = new InventoryBuilder("Options | " + npc.getName(), 9);
		
        // Without an available quest, the loop below explains why. The first matching quest with a
        // message set sends it and ends the click.
        if(!DesolateMain.getInstance().hasAvailableQuest(npc, dPlayer)) {
        	
        	for(Quest q : quests) {
        		// Quest offered by this NPC that the player has not taken or completed and whose
        		// requirements fail. With no failedRequirements text set, the loop goes on to the
        		// next quest.
        		if(npc == q.startNPC && !dPlayer.checkRequirements(q) && !dPlayer.completedQuests.contains(q.name) && !dPlayer.currentQuests.containsKey(q.name)) {
        			if(q.failedRequirements != null) {
        				p.sendMessage(ChatColor.translateAlternateColorCodes('&', q.failedRequirements));
        				return;
        			}
        			
        		}
        		else if(npc == q.startNPC && dPlayer.completedQuests.contains(q.name) && !dPlayer.currentQuests.containsKey(q.name)) {
                    // The player has already completed the quest..
            		if(q.redoDelay > 0 && dPlayer.checkRequirements(q)) {
            			QuestUtil.sendRedoDelayMessages(p, dPlayer, q.name);
            			break;
            		}
            		else if(q.finishedMessage != null) {
            			p.sendMessage(ChatColor.translateAlternateColorCodes('&', q.finishedMessage));
                		return;
            		}
            	}
        		else if(q.endNPC != null && q.endNPC == npc && dPlayer.completedQuests.contains(q.name) && !dPlayer.currentQuests.containsKey(q.name)) {
                    // The player has already completed the quest..
            		if(q.finishedMessage != null) {
            			p.sendMessage(ChatColor.translateAlternateColorCodes('&', q.finishedMessage));
                		return;
            		}
            	}
        	}
        	
            // Cast spells start here
            
            if(npc.getId() == 368) {
                if(dPlayer.completedQuests.contains("Lost Mine (Option 1)") || dPlayer.completedQuests.contains("Lost Mine (Option 2)")) {
                    DesolateMain.getInstance().getServer().dispatchCommand(DesolateMain.getInstance().getServer().getConsoleSender(), "c forcecast " + p.getName() + " levtiashop");
                }
            }
            else if(npc.getId() == 387) {
                if(dPlayer.completedQuests.contains("Muzz Kit")) {
                    DesolateMain.getInstance().getServer().dispatchCommand(DesolateMain.getInstance().getServer().getConsoleSender(), "c forcecast " + p.getName() + " muzzkitshop");
                }
            }
            else if(npc.getId() == 236) {
            	if(dPlayer.completedQuests.contains("War on Hayesbury"))
            		DesolateMain.getInstance().getServer().dispatchCommand(DesolateMain.getInstance().getServer().getConsoleSender(), "c forcecast " + p.getName() + " hayesburyshop");
            }
            else if(npc.getId() == 359) {
            	if(dPlayer.completedQuests.contains("Warm Jumping Bodies"))
            		DesolateMain.getInstance().getServer().dispatchCommand(DesolateMain.getInstance().getServer().getConsoleSender(), "c forcecast " + p.getName() + " FruitMenu");
            	else
            		p.sendMessage(ChatColor.BLUE + "Bruce" + ChatColor.WHITE + ": What are you doing here? Speak to Ryan if you want to browse my inventory.");
            }
            
        }
        else {
        	// Menu entries: quests this NPC starts that the player is not on, whose requirements
        	// pass, and that are either never completed or listed as redoable. The redo time
        	// itself is checked only when the entry is clicked.
        	for(Quest q : quests) {
        		if(q.startNPC == npc && !dPlayer.currentQuests.containsKey(q.name) && dPlayer.checkRequirements(q) &&
        				(!dPlayer.completedQuests.contains(q.name) || dPlayer.redoableQuests.containsKey(q.name))) {
        			// createGUIItem may return null. That quest then gets no entry and the menu
        			// may stay empty.
        			ItemStack display = q.createGUIItem(); 
        			
        			if(display != null)
        				inventory.addItem(display);
        		}
        	}
        	
        	/*
        	 * Adds a "[Party Quest] [Quest Name]" item if the player meets the requirements
        	 */
        	if(npc.getId() == 223 && dPlayer.completedQuests.contains("Castle Raid")) {
        		// Shows Party Quest option
        		ItemStack partyItem = new ItemStack(Material.DIAMOND_AXE); 
        		ItemMeta meta = partyItem.getItemMeta();
        		// After colours are stripped, this name must equal "[Party Quest] Hayesbury
        		// Defense" exactly, because the click handler compares the whole string. Its
        		// bracket keeps it out of the quest-start branch there.
        		meta.setDisplayName(ChatColor.LIGHT_PURPLE + "[Party Quest] " + ChatColor.YELLOW + "Hayesbury Defense");
        		// The enchantment together with HIDE_ENCHANTS makes the item glow without showing
        		// an enchantment line. HIDE_ATTRIBUTES hides the axe's damage lines.
        		meta.addEnchant(Enchantment.DAMAGE_ALL, 1, true);
        		meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
        		meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        		
        		List<String> lore = new ArrayList<>();
        		lore.add(ChatColor.GRAY + "Requires the Castle Raid quest");
        		lore.add("");
        		lore.add(ChatColor.DARK_RED + "Warning:");
        		lore.add(ChatColor.RED + "Make sure all players are in the area.");
        		meta.setLore(lore);
        		
        		partyItem.setItemMeta(meta);
        		inventory.addItem(partyItem);
        	}
        }
        
        // Clan island shop/access
        if(npc.getId() == 590 || npc.getId() < 24) {
        	// NPC 590 and every NPC id below 24 also offer clan island entries. The click handler
        	// routes them by the "[Clan Islands]" and "[Shop]" name prefixes.
        	List<String> description = new LinkedList<>();
        	description.add(ChatColor.GRAY + "" + ChatColor.ITALIC + "Host your clan's own personal island");
        	
        	inventory.addItem(Material.GRASS, ChatColor.DARK_AQUA + "[Clan Islands] " + ChatColor.AQUA + "Access Clan Islands", description);
        	inventory.addItem(Material.CHEST, ChatColor.GOLD + "[Shop] " + ChatColor.AQUA + "Clan Islands", ChatColor.GRAY + "" + ChatColor.ITALIC + "Purchase blocks/items for islands");
        }
        
        // Options must be loaded at end of finding all available quests
        if(!inventory.isEmpty())
        	inventory.loadInventory(p);
        
	}
	
	/**
	 * HIGH priority. Builds the player's record from disk, resumes any cinematic stage, applies
	 * NPC hiding, and only then registers the record, which every other handler looks up.
	 */
	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerJoin(PlayerJoinEvent event) {
		Player p = event.getPlayer(); // Get player
		// A fresh record is built on each join, so any earlier in-memory record for this player is
		// replaced when it is registered at the end.
		DesolatePlayer dPlayer = new DesolatePlayer();
		
		dPlayer.id = p.getUniqueId();
		
		// Each player's data lives in "data/<uuid>.yml" under the plugin folder. The id must be
		// set before this path and loadData or saveData are used.
		File file = new File(DesolateMain.getInstance().getDataFolder(), "data" + File.separator + dPlayer.id + ".yml");
		// Load data 
		if(file.exists()) {
			// An existing file is loaded. A first join writes a file straight away, so the next
			// join takes the load path.
			dPlayer.loadData();
		}
		else {
			dPlayer.saveData();
		}
		
		// Checks if any quests are still on cinematic
		for(Quest q : DesolateMain.getInstance().getQuests()) {
			if(dPlayer.currentQuests.containsKey(q.name)) {
				QuestStage stage = q.stages.get(dPlayer.currentQuests.get(q.name));
				
				if(stage.type == StageType.CINEMATIC_DIALOGUE) {
					stage.startCinematicDialogue(dPlayer, q);
					break;
				}
			}
		}
		
		// Hide all NPCs that have been toggled as hidden
		for(int id : DesolateMain.getInstance().getHiddenNPCs()) {
			NPC npc = CitizensAPI.getNPCRegistry().getById(id);
			if(npc != null && npc.getEntity() != null)
				if(!dPlayer.shownNPCs.contains(id)) // Skip NPCs shown to this player
					DesolateMain.getInstance().hideEntity(p, npc.getEntity());
		}
		
		// Hide player's personal hidden NPCs
		for(int id : dPlayer.hiddenNPCs) {
			NPC npc = CitizensAPI.getNPCRegistry().getById(id);
			if(npc != null && npc.getEntity() != null) {
				if(!dPlayer.shownNPCs.contains(id)) // Skip NPCs shown to this player
					DesolateMain.getInstance().hideEntity(p, npc.getEntity());
			}
		}
		
		// Add to main storage
		DesolateMain.getInstance().addDesolatePlayer(p.getUniqueId(), dPlayer);
		
	}
	
	/*
	 * Whenever an NPC spawns, it must be hidden from the world if that
	 * NPC has been "toggled" as hidden
	 */
	@EventHandler
	public void onNPCSpawn(NPCSpawnEvent event) {
		// A spawned NPC is hidden from each online player who has it hidden, globally or
		// personally, unless that player's shownNPCs list holds its id. Every online player must
		// already have a registered record.
		for(Player p : Bukkit.getOnlinePlayers()) {
			NPC npc = event.getNPC();
			
			if(npc != null && npc.getEntity() != null) {
				DesolatePlayer dPlayer = DesolateMain.getInstance().getDesolatePlayer(p.getUniqueId());
				int id = npc.getId(); 
				
				if(!dPlayer.shownNPCs.contains(id)) {
					if(DesolateMain.getInstance().getHiddenNPCs().contains(id) || dPlayer.hiddenNPCs.contains(id))
						DesolateMain.getInstance().hideEntity(p, npc.getEntity());
				}					
			}
		}
	}
	
	/**
	 * Handles the "Options | ", "Quests Journal" and "Rewards | " menus. The menus are recognised
	 * by title substrings, so the titles built elsewhere must keep these exact texts, and by
	 * their holder, the player they were made for, so a chest renamed to such a title is none.
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
    public void onInventoryClickEvent(final InventoryClickEvent evt) {
        // Clicks in any other inventory pass untouched. Here only the player's own menus go on.
        if ( !evt.getInventory().getName().contains("Options | ") &&
        	 !evt.getInventory().getName().contains("Quests Journal") &&
        	 !evt.getInventory().getName().contains("Rewards | ")) return;
        if (evt.getInventory().getHolder() != evt.getWhoClicked()) return;
        
        // Shift-clicks and drops are cancelled before any slot checks, so menu items cannot be
        // moved into the player's inventory or thrown out.
        InventoryAction ac = evt.getAction();
        if(ac.equals(InventoryAction.MOVE_TO_OTHER_INVENTORY) || ac.equals(InventoryAction.DROP_ALL_SLOT) ||
        	ac.equals(InventoryAction.DROP_ONE_SLOT)) {
        	evt.setCancelled(true);
        	return;
        }
        else if(ac.equals(InventoryAction.DROP_ALL_CURSOR) || ac.equals(InventoryAction.DROP_ONE_CURSOR)) {
        	evt.setCancelled(true);
        	return;
        }
        
        // Raw slots at or above the menu size belong to the player's own inventory. For a 9-slot
        // menu, raw slot 9 and up are cancelled here, like empty slots and items without meta.
        if (evt.getCurrentItem() == null || evt.getRawSlot() >= evt.getInventory().getSize() 
                || evt.getCurrentItem().getType() == Material.AIR || evt.getCurrentItem().getItemMeta() == null) {
            evt.setCancelled(true);
            return;
        }
        
        Player p = (Player) evt.getWhoClicked();
        DesolatePlayer dPlayer = DesolateMain.getInstance().getDesolatePlayer(p.getUniqueId());
        ItemStack clicked = evt.getCurrentItem();
        // The clicked option is identified by its display name. All matching below works on that
        // text with colours stripped.
        String itemName = clicked.getItemMeta().getDisplayName();
    
        // Quest journal
        if(evt.getInventory().getName().contains("Quests Journal")) {        	
        	// Journal entries match a quest by the stripped name of its GUI item or by the plain
        	// quest name. Only the first matching quest is used, because of the break further
        	// down.
        	for(Quest q : DesolateMain.getInstance().getQuests()) {
        		if(ChatColor.stripColor(itemName).equals(ChatColor.stripColor(q.guiItem.getItemMeta().getDisplayName()))
        				|| ChatColor.stripColor(itemName).equals(q.name)) {
        			
        			if(dPlayer.currentQuests.containsKey(q.name)) {
        				QuestStage stage = q.stages.get(dPlayer.currentQuests.get(q.name));
        				
        				// Stages without allowTracking get no compass change. The click is only
        				// cancelled, and the menu stays open.
        				if(stage.allowTracking) {
        					// Dialogue and delivery stages point the compass at the stage NPC's
        					// stored location. Other stages use the stage's location string, if it
        					// has one.
        					if(stage.type == StageType.NPC_DIALOGUE || stage.type == StageType.DELIVER_ITEMS) {
                				Location location = stage.npc.getStoredLocation();
        						String npcName = stage.npc.getFullName();
        						
                            	// Reset compass target
        						p.setCompassTarget(location);
        						p.sendMessage(ChatColor.GREEN + "Changed compass target to " + npcName + ".");

        						// Both locations are compared in readLocation's form. When the
        						// target read back differs, a copy moved one block down on X is
        						// what gets saved, so the NPC's own stored location is never
        						// changed.
        						if(!MiscUtil.readLocation(p.getCompassTarget()).equals(MiscUtil.readLocation(location))) {
        							location = location.clone();
        							location.setX(location.getX() - 1);
        						}
        						
        						// setCompass records the target name and location in the player
        						// record.
        						dPlayer.setCompass(npcName, location);
        						
                            	// Close inventory
                            	evt.setCancelled(true);
                            	p.closeInventory();
        					}
        					else if(stage.locationToReach != null) {
        						// The stage location is stored as text and parsed here. The text
        						// is also the fallback label when no location name is set.
        						Location location = MiscUtil.readLocation(stage.locationToReach);

                            	// Reset compass target
        						p.setCompassTarget(location);
        						
        						// A location name may contain '&' colour codes, which are
        						// translated for the message. The raw name is what gets stored.
        						if(stage.locationName != null) {
        							p.sendMessage(ChatColor.GREEN + "Changed compass target to " + ChatColor.translateAlternateColorCodes('&', stage.locationName));
        							dPlayer.setCompass(stage.locationName, location);
        						}
        						else {
        							p.sendMessage(ChatColor.GREEN + "Changed compass target to " + stage.locationToReach + ".");
        							dPlayer.setCompass(stage.locationToReach, location);
        						}
        	                	// Close inventory
        	                	evt.setCancelled(true);
        	                	p.closeInventory();
        					}
        				}
        			}
        			else if(q.startNPC != null) {
        				// A quest not yet started points the compass at its start NPC, with the
        				// same read-back check and one-block copy as the stage NPC case.
        				Location location = q.startNPC.getStoredLocation();
        				String npcName = q.startNPC.getFullName();
        				
                    	// Reset compass target
        				p.setCompassTarget(location);
            			
						if(!MiscUtil.readLocation(p.getCompassTarget()).equals(MiscUtil.readLocation(location))) {
							location = location.clone();
							location.setX(location.getX() - 1);
						}
						dPlayer.setCompass(npcName, location);
						
        				p.sendMessage(ChatColor.GREEN + "Changed compass target to " + npcName + ".");
                    	// Close inventory
                    	evt.setCancelled(true);
                    	p.closeInventory();
        			}
        			
        			// Only the first matching quest is acted on.
        			break;
        		}
        	}

        	// Every journal click is cancelled, whether or not it matched a quest.
        	evt.setCancelled(true); // Disable moving items in the journal
        }
        else if(evt.getInventory().getName().contains("Rewards | ")) {
        	// Disable moving items in the rewards menu
        	evt.setCancelled(true);
        	
            // The quest name is taken from after "| " in the title, so "Rewards | Castle Raid"
            // gives "Castle Raid". Pattern.quote is needed because a bare "|" in a regex means
            // alternation.
            String name = ChatColor.stripColor(evt.getInventory().getName().split(Pattern.quote("| "))[1]);
            
        	for(Quest q : DesolateMain.getInstance().getQuests()) {
        		if(ChatColor.stripColor(q.name).equals(ChatColor.stripColor(name))) {
        			// Reward items carry "#n]" in their name. For example "Reward #2]" splits on
        			// "#" into "2]", which parses to 2. A quest must still be in rewardQuests,
        			// which is cleared once a reward is paid out, so each quest pays one reward.
        			if(itemName.contains("#") && dPlayer.rewardQuests.contains(q.name)) {
        				int rewardNumber = Integer.parseInt(itemName.split(Pattern.quote("#"))[1].replace("]", ""));
        				
        				// The reward number is 1-based, so #2 reads the second optional reward
        				// string.
        				if(!q.optionalRewards.isEmpty()) {
                			String reward = q.optionalRewards.get(rewardNumber - 1);
                        	List<ItemStack> items = new LinkedList<>();
                        	
                    		// An optional reward is either the name of a PhatLoots loot table,
                    		// rolled once per claim, or "ITEMS: " followed by a shop item list
                    		// that ItemManager parses.
                    		if(!reward.contains("ITEMS: ")) {
        	                	LootBundle loot = PhatLootsAPI.getPhatLoot(reward).rollForLoot();
        	                	items.addAll(loot.getItemList());
                    		}
                    		else {
                    			items.addAll(ItemManager.parseShopItemList(reward.replaceFirst("ITEMS: ", "")));
                    		}
                    		
                    		if(!items.isEmpty()) {
                    			// Stage rewards
        	                	int slotCount = 0;
        	                	// The check compares the number of reward stacks with the number
        	                	// of empty slots. Partly filled stacks do not count. For example,
        	                	// three stacks and two empty slots are refused, and the reward
        	                	// stays claimable.
        	                	int rewardCount = items.size();
        	                	
        	                	// getContents lists the player's slots. Each null entry counts as
        	                	// one free slot.
        	                	for(ItemStack i : p.getInventory().getContents())
        	                		if(i == null)
        	                			slotCount++;

        	                	if(rewardCount > slotCount) {
        	                		p.sendMessage(ChatColor.RED + "You do not have enough inventory space to obtain this reward.");
        	                		p.sendMessage(ChatColor.RED + "Please have at least " + rewardCount + " slots available before trying again.");
        	                		p.closeInventory();
        	                		return;
        	                	}
        	                	
        	                	// Items are given one stack at a time. The quest is removed from
        	                	// rewardQuests only after all of them are handed out.
        	                	for(ItemStack i : items)
        	                		ItemManager.addItem(p, i);
        	                    
        	                    // Once removed, the same quest can no longer pass the rewardQuests
        	                    // check above, so a second click cannot claim another reward.
        	                    dPlayer.rewardQuests.remove(q.name);
        	                    p.sendMessage(ChatColor.GREEN + "You have claimed Reward #" + rewardNumber + " for the quest " + q.name);
                    		}
                		}

        				// Reached whether or not a reward was paid, for example when the rolled
        				// loot was empty. Only the first quest matching the title is handled.
        				p.closeInventory();
    	                break;
        			}
        		}
        	}
        }
        // Quest menu
        else if(evt.getInventory().getName().contains("Options | ")) {        	
        	// Check if quests exist or functions
        	if(ChatColor.stripColor(itemName).contains("[Quest]") || ChatColor.stripColor(itemName).contains("[Tutorial]") || !ChatColor.stripColor(itemName).contains("[")) {
        		itemName = ChatColor.stripColor(itemName);
        		itemName = itemName.replace("[Quest] ", "");
        		itemName = itemName.replace("[Tutorial] ", "");
        		
				for(Quest q : DesolateMain.getInstance().getQuests()) {
					// A quest the player has never completed starts at once. Its name must match
					// the GUI item name or the colour-stripped option name.
					if((itemName.equals(ChatColor.stripColor(q.guiItem.getItemMeta().getDisplayName())) || itemName.equals(MiscUtil.fullColorRemove(q.optionName))) && !dPlayer.completedQuests.contains(q.name)) {
						evt.setCancelled(true);
		            	q.startQuest(dPlayer);
		            	p.closeInventory();
		            	break;
					}
					else if((itemName.equals(ChatColor.stripColor(q.guiItem.getItemMeta().getDisplayName())) || itemName.equals(MiscUtil.fullColorRemove(q.optionName))) && dPlayer.redoableQuests.containsKey(q.name)) {
						// The redoable map stores the epoch millisecond from which the quest can
						// be taken again. Starting is allowed once the current time reaches it.
						long time = dPlayer.redoableQuests.get(q.name);
						if(System.currentTimeMillis() >= time) {
							evt.setCancelled(true);
			            	q.startQuest(dPlayer);
			            	p.closeInventory();
						}
						else {
							long timeLeft = time - System.currentTimeMillis();
							// Remaining time is shown in units chosen by size. 7,200,000 ms is
							// 7200 s, inside 300 to 10800, so 7200 / 60 = 120 minutes. 250,000 s
							// falls in the hours band: 250000 / 3600 = 69 hours. 300 s or less is
							// shown in seconds.
							long timeLeftSec = Math.round(timeLeft / 1000);
							
							if(timeLeftSec > 300 && timeLeftSec <= 10800)
								p.sendMessage(ChatColor.RED + "You cannot take this quest for another " + Math.round(timeLeftSec / 60) + " minutes.");
							else if(timeLeftSec > 10800 && timeLeftSec <= 259200)
								p.sendMessage(ChatColor.RED + "You cannot take this quest for another " + Math.round(timeLeftSec / 3600) + " hours.");
							else if(timeLeftSec > 259200)
								p.sendMessage(ChatColor.RED + "You cannot take this quest for another " + Math.round(timeLeftSec / 86400) + " days.");
							else
								p.sendMessage(ChatColor.RED + "You cannot take this quest for another " + timeLeftSec + " seconds.");
							
							// The menu closes after the message. A completed quest that is not in
							// the redoable map matches neither branch, and the click is only
							// cancelled.
							p.closeInventory();
						}
						break;
					}				
				}
            } // Check if it is a party quest
            else if(ChatColor.stripColor(itemName).contains("[Party Quest]")) {
            	// Only a party leader can start a party quest. Leadership is checked by comparing
            	// the stored leader name with the player's name.
            	DesolateMain plugin = DesolateMain.getInstance();
            	
            	if(!plugin.isInParty(p)) {
            		p.sendMessage(ChatColor.RED + "You are not in a party.");
            		p.closeInventory();
            		evt.setCancelled(true);
            		return;
            	}
            	
            	// Checks if player is party leader
            	Party party = plugin.getParty(p);
            	if(!party.getLeader().equals(p.getName())) {
            		p.sendMessage(ChatColor.RED + "You are not the party leader!");
            		p.closeInventory();
            		evt.setCancelled(true);
            		return;
            	}
            	
            	
            	// Load party quest (start teleporting etc)
            	if(ChatColor.stripColor(itemName).equals("[Party Quest] Hayesbury Defense")) {
            		// The plugin holds at most one running defense. A non-null value means another
            		// party has it, and this party gets refused.
            		if(plugin.getHayesburyDefense() == null)
            			plugin.loadHayesburyDefense(party);
               		else
               			p.sendMessage(ChatColor.RED + "There is already a party attempting this Party Quest. Try again later.");
            		
            		p.closeInventory();
            	}
        	}
            // Clan island shop
            else if(ChatColor.stripColor(itemName).contains("[Shop]")) {
            	// Only the "Clan Islands" shop is handled. Other "[Shop]" entries do nothing apart
            	// from the cancel below.
            	if(ChatColor.stripColor(itemName).contains("Clan Islands"))
            		ClanUtil.openIslandsShop(p);
          
            }
            // Islands menu
            else if(ChatColor.stripColor(itemName).contains("[Clan Islands]")) {
            	// Opens the islands menu with the player's record.
            	ClanUtil.openIslandsMenu(p, dPlayer);
            }
            // Every options-menu click ends cancelled, including those that opened another menu or
            // started a quest.
            evt.setCancelled(true); // Disable moving the "options" item around
        }
       
    }
	
	
	@EventHandler
	public void onEntityDeathEvent(MythicMobDeathEvent event) {
		// Only kills by a player count. The mob is matched by its MythicMobs internal type name.
		if(event.getKiller() instanceof Player) {
			Player p = (Player) event.getKiller();
			String name = event.getMobInstance().getType().getInternalName();
			
			DesolatePlayer dPlayer = DesolateMain.getInstance().getDesolatePlayer(p.getUniqueId());
			
			// Stage changes for the killer are collected here and applied after the sharing pass,
			// so none of the killer's quests changes stage while the quest list is still being
			// walked.
			List<Quest> toComplete = new LinkedList<>();
			List<Quest> toNextStage = new LinkedList<>();
			
			for(Quest q : DesolateMain.getInstance().getQuests()) {
				// Quests are picked by having progress data, but the stage is read by index from
				// currentQuests, so both maps must hold the quest.
				if(dPlayer.dataQuests.containsKey(q.name)) {
					QuestStage stage = q.stages.get(dPlayer.currentQuests.get(q.name));
					
					if(stage.type == StageType.KILL_MOBS) {
						boolean finished = true;
						
						// Kill stage keys have the form "mobA,mobB;Display", and each maps to a
						// required count. data.mobsToKill holds the player's count under the same
						// key, so every key must be present there.
						for(String s : stage.killMobs.keySet()) {
							// Key format: mobName1,mobName2;displayName
							String split = s.split(";")[0];
							String[] separated = split.split(",");
							String s2 = "";
							
							// loops through possible monsters
							for(String string : separated) {
								// The kill counts for a key only if the internal name equals one
								// of the names listed before ';'.
								if(string.equals(name)) {
									s2 = string;
									break;
								}
							}
							
							// Killed mob counts towards this objective
							if(s2 != "") {
								QuestData data = dPlayer.dataQuests.get(q.name);
								int currentAmount = data.mobsToKill.get(s);
								// With 5 required, a count of 3 becomes 4 and the stage is not
								// finished. A count of 4 becomes 5 and this key no longer blocks
								// finishing. A count already at 5 stays as it is.
								if(currentAmount < stage.killMobs.get(s) - 1) {
									data.mobsToKill.put(s, currentAmount + 1);
									finished = false;
									p.sendMessage(ChatColor.GRAY + "[Quest] " + ChatColor.WHITE + new StringBuilder().append(
											ChatColor.translateAlternateColorCodes('&', s.split(";")[1])).append(ChatColor.RESET).append(" ").append(ChatColor.GRAY).append((currentAmount + 1)).append("/").append(stage.killMobs.get(s)));
								}
								else if(currentAmount == stage.killMobs.get(s) - 1) {
									data.mobsToKill.put(s, currentAmount + 1);
									p.sendMessage(ChatColor.GRAY + "[Quest] " + ChatColor.WHITE + new StringBuilder().append(
											ChatColor.translateAlternateColorCodes('&', s.split(";")[1])).append(ChatColor.RESET).append(" ").append(ChatColor.GRAY).append((currentAmount + 1)).append("/").append(stage.killMobs.get(s)));
								}
								// Data is written back and saved to disk after each key that
								// matched, so progress survives a restart.
								dPlayer.dataQuests.put(q.name, data);
								dPlayer.saveData();
							}
							// Otherwise only check whether this objective is complete
							else {
								QuestData data = dPlayer.dataQuests.get(q.name);
								int currentAmount = data.mobsToKill.get(s);
								// Keys this kill does not match must already be at their required
								// count for the stage to finish.
								if(currentAmount < stage.killMobs.get(s)) 
									finished = false;
							}
						}
						
						// If stage finished
						if(finished) {
	            			// The last stage has index size minus one. Finishing it completes the
	            			// quest. Any other stage moves to the next one.
	            			int index = q.stages.size() - 1;
	            			if(dPlayer.currentQuests.get(q.name) == index) 
	            				toComplete.add(q);
	            			else
	            				toNextStage.add(q);
	                	}
					}
				}
			}
			
			// If player has friends nearby, share the kill with them too
			for(Player friends : Bukkit.getOnlinePlayers()) {
				// Kills are shared with real players (Citizens NPCs carry "NPC" metadata) in the
				// same world within 32 blocks. The world check comes first because distance needs
				// both locations in one world.
				if(friends.getWorld().equals(p.getWorld()) && !friends.hasMetadata("NPC")) {
					if(friends.getLocation().distance(p.getLocation()) <= 32.0) {
						// not the same player
						if(friends.getUniqueId() != p.getUniqueId()) {
							DesolatePlayer friendPlayer = DesolateMain.getInstance().getDesolatePlayer(friends.getUniqueId());
							
							for(Quest q : DesolateMain.getInstance().getQuests()) {
								if(friendPlayer.dataQuests.containsKey(q.name)) {
									QuestStage stage = q.stages.get(friendPlayer.currentQuests.get(q.name));
									
									// A nearby player gets the kill when in the killer's clan or
									// party, or when that player's stage allows sharing kills
									// outside the clan.
									if((DesolateMain.getInstance().sameClan(p, friends) || stage.shareKillsOutsideClan || DesolateMain.getInstance().sameParty(p, friends))
											&& stage.type == StageType.KILL_MOBS) {
										boolean finished = true;
										
										for(String s : stage.killMobs.keySet()) {
											// Key format: mobName1,mobName2;displayName
											String split = s.split(";")[0];
											String[] separated = split.split(",");
											String s2 = "";
											
											// loops through possible monsters
											for(String string : separated) {
												if(string.equals(name)) {
													s2 = string;
													break;
												}
											}
											
											// Killed mob counts towards this objective
											if(s2 != "") {
												// Same counting as the killer's, but the message and
												// save go to the nearby player's record.
												QuestData data = friendPlayer.dataQuests.get(q.name);
												
												int currentAmount = data.mobsToKill.get(s);
												if(currentAmount < stage.killMobs.get(s) - 1) {
													data.mobsToKill.put(s, currentAmount + 1);
													finished = false;
													friends.sendMessage(ChatColor.GRAY + "[Quest] " + ChatColor.WHITE + new StringBuilder().append(
															ChatColor.translateAlternateColorCodes('&', s.split(";")[1])).append(ChatColor.RESET).append(" ").append(ChatColor.GRAY).append((currentAmount + 1)).append("/").append(stage.killMobs.get(s)));
												}
												else if(currentAmount == stage.killMobs.get(s) - 1) {
													data.mobsToKill.put(s, currentAmount + 1);
													friends.sendMessage(ChatColor.GRAY + "[Quest] " + ChatColor.WHITE + new StringBuilder().append(
															ChatColor.translateAlternateColorCodes('&', s.split(";")[1])).append(ChatColor.RESET).append(" ").append(ChatColor.GRAY).append((currentAmount + 1)).append("/").append(stage.killMobs.get(s)));
												}
												friendPlayer.dataQuests.put(q.name, data);
												friendPlayer.saveData();
											}
											// Otherwise only check whether this objective is complete
											else {
												QuestData data = friendPlayer.dataQuests.get(q.name);
												int currentAmount = data.mobsToKill.get(s);
												if(currentAmount < stage.killMobs.get(s)) 
													finished = false;
											}
										}
										
										// A nearby player's finished stage is advanced right away
										// through nextStage, unlike the killer's, which is
										// deferred.
										if(finished) 
											q.nextStage(friendPlayer);
									}
		                		}
							}
						}
					}
				}
			}
			
			// Completions are applied first, then stage advances, each for the killer only.
			for(Quest q : toComplete) {
				q.completeQuest(dPlayer);
			}
			
			for(Quest q : toNextStage) {
				q.nextStage(dPlayer);
			}
		}
	}
	
	@EventHandler
	public void onPlayerMove(PlayerMoveEvent e) {
		// Moves inside the same block, such as turning the head, are ignored. This keeps the
		// per-move work to block changes.
		if((e.getTo().getBlockX() == e.getFrom().getBlockX() && e.getTo().getBlockY() == e.getFrom().getBlockY() && 
				e.getTo().getBlockZ() == e.getFrom().getBlockZ()))
			return;
		
		Player p = e.getPlayer();
		DesolatePlayer dPlayer = DesolateMain.getInstance().getDesolatePlayer(p.getUniqueId());
		
		// Each progress entry may carry a target location string and a radius set by its stage.
		for(String s : dPlayer.dataQuests.keySet()) {
			QuestData data = dPlayer.dataQuests.get(s);
			if(data.reachLocation != null) {
				Location loc = MiscUtil.readLocation(data.reachLocation);
				// The world check must come before distance, because Bukkit's Location.distance
				// throws for locations in different worlds.
				if(loc.getWorld().equals(p.getWorld())) {
					// When the player is within reachDistance, the quest with that name advances.
					// The return means at most one quest advances per move.
					if(loc.distance(p.getLocation()) <= data.reachDistance) {
						for(Quest q : DesolateMain.getInstance().getQuests()) {
							if(q.name.equals(s)) {
								q.nextStage(dPlayer);
								return;
							}
						}
						// Also returns when no quest has that name, so later entries are not
						// checked on this move.
						return;
					}
				}
			}
		}
	}
	
	/*
	 * Whenever a player dies, bring back to a previous stage if required
	 */
	@EventHandler
	public void onPlayerDeath(PlayerDeathEvent e) {
		Player p = e.getEntity();
		
		// Citizens NPCs also fire death events and carry "NPC" metadata, so they are skipped.
		if(p.hasMetadata("NPC"))
			return;
		
		DesolatePlayer dPlayer = DesolateMain.getInstance().getDesolatePlayer(p.getUniqueId());
		// Players with no quest in progress need no stage rollback.
		if(dPlayer.currentQuests.isEmpty())
			return;
		
		// Check for current quests
		for(Quest q : DesolateMain.getInstance().getQuests()) {
			if(dPlayer.currentQuests.containsKey(q.name)) {
				int currentStage = dPlayer.currentQuests.get(q.name);
	            QuestStage stage = q.stages.get(currentStage);
	            
	    		// A stage with deathFailStages above zero sends the player back. With current
	    		// stage 5 and deathFailStages 2, the index is set to 5 - (1 + 2) = 2, progress
	    		// data is cleared, and nextStage runs from there.
	    		if(stage.deathFailStages > 0) {
	                // Take the player back to the intended stage
	    			dPlayer.currentQuests.replace(q.name, currentStage - (1 + stage.deathFailStages));
	    			
	                // Clears past data for the stage
	                if(dPlayer.dataQuests.containsKey(q.name))
	                	dPlayer.dataQuests.remove(q.name);
	                
	                q.nextStage(dPlayer);
	    		}
			}
		}
	}
	
	/*
	 * Handles right clicking on items or specific block locations.
	 */
	@EventHandler
	public void onPlayerUse(PlayerInteractEvent e) {
		// Only right clicks, on a block or in the air, can fulfil use-item or interact stages.
		if(e.getAction() != Action.RIGHT_CLICK_BLOCK && e.getAction() != Action.RIGHT_CLICK_AIR)
			return;
		
		Player p = e.getPlayer();
		
		// Citizens NPC players carry "NPC" metadata and have no quest record, so they are skipped.
		if(p.hasMetadata("NPC"))
			return;
		
		DesolatePlayer dPlayer = DesolateMain.getInstance().getDesolatePlayer(p.getUniqueId());
		// Players with no quest in progress have nothing to check here.
		if(dPlayer.currentQuests.isEmpty())
			return;
		
		// Search to see if any quests are sending player to specific location
		for(Quest q : DesolateMain.getInstance().getQuests()) {
			if(dPlayer.currentQuests.containsKey(q.name)) {
				QuestStage stage = q.stages.get(dPlayer.currentQuests.get(q.name));
				
				// A use-item stage with a location needs the player in that world and within
				// reachDistance. A stage without a location accepts the use anywhere.
				if(stage.type == StageType.USE_ITEM) {
					if(stage.locationToReach != null) {
						Location loc = MiscUtil.readLocation(stage.locationToReach);
						if(loc.getWorld().equals(p.getWorld())) {
							if(p.getLocation().distance(loc) <= stage.reachDistance) {
								ItemStack clickedItem = e.getItem();
								// An empty hand skips this quest and moves on to the next.
								if(clickedItem == null)
									continue;
								
				    			// Loop through requirements & check if the clicked item matches
				    			ItemStack foundItem = null;
				    			String foundItemName = "";
				    			// A required item matches on exact display name, colours included,
				    			// when the held stack is at least as large. The first match wins.
				    			for(ItemStack stageItem : stage.deliverItems) {
				    				if(stageItem.getItemMeta().getDisplayName().equals(clickedItem.getItemMeta().getDisplayName())
				    						&& clickedItem.getAmount() >= stageItem.getAmount()) {
				    					foundItemName = stageItem.getItemMeta().getDisplayName();
				    					foundItem = stageItem; // Same display name and at least the required amount
				    					break;
				    				}
				    			}
				    			
				    			// If found item, check if the player has possession of the item
				    			if(foundItemName != "" && ItemManager.hasItem(p, foundItem)) {
				    				// Otherwise the stage only requires the player to have the item
				    				if(stage.takeItems) { // If must turn in item
				    					// Checks each item in the inventory & takes as much as it needs from each slot
				    					int amountLeft = foundItem.getAmount();
				    					
				    					// getContents returns slots in index order, so slotNumber
				    					// follows the index that setItem needs.
				    					int slotNumber = 0;
				    					Inventory inv = p.getInventory();
				    					// possible lag spot
				    					for(ItemStack invItem : inv.getContents()) {
				    						if(invItem != null) {
				    							// Stacks are taken from slots of the same type and
				    							// durability. Names are compared with colours
				    							// stripped when both items have one. Both unnamed
				    							// also matches. Named against unnamed never matches.
				    							if(invItem.getType().equals(foundItem.getType()) && invItem.getDurability() == foundItem.getDurability()) {
					    							if(invItem.getItemMeta().hasDisplayName() && foundItem.getItemMeta().hasDisplayName()) {
					    								if(ChatColor.stripColor(invItem.getItemMeta().getDisplayName()).equals(ChatColor.stripColor(foundItem.getItemMeta().getDisplayName()))) {
					    									// take off item amount possible from the slot
					    									if(invItem.getAmount() > amountLeft) {
				    											// Example with 5 needed: a slot of 8 drops to 3 and
				    											// nothing more is needed. A slot of 3 is cleared and
				    											// 2 are still needed from later slots.
				    											invItem.setAmount(invItem.getAmount() - amountLeft);
				    											amountLeft = 0;
				    										}
				    										else if(invItem.getAmount() <= amountLeft) {
				    											inv.setItem(slotNumber, null);
				    											amountLeft = amountLeft - invItem.getAmount();
				    										}
					    								}
					    							}
					    							else if(!invItem.getItemMeta().hasDisplayName() && !foundItem.getItemMeta().hasDisplayName()) {
				    									if(invItem.getAmount() > amountLeft) {
				    										invItem.setAmount(invItem.getAmount() - amountLeft);
				    										amountLeft = 0;
				    									}
				    									else if(invItem.getAmount() <= amountLeft) {
				    										inv.setItem(slotNumber, null);
				    										amountLeft = amountLeft - invItem.getAmount();
				    									}
				    								}
				    							}
				    							
				    							// Once enough has been removed, stop searching
				    							if(amountLeft < 1)
			    									break;
				    						}
	
			    							// Incremented for null slots too, so the index stays
			    							// in step. The break above skips it only when the loop
			    							// is ending anyway.
			    							slotNumber++;
				    					}
				    				}
				    				
				    				// Reached whether or not items were taken. When takeItems is
				    				// off, holding a matching item is enough to advance.
				    				if(dPlayer.currentQuests.get(q.name) == q.stages.size() - 1) // if last stage, end quest
					    				q.completeQuest(dPlayer);
					    			else
					    				q.nextStage(dPlayer);
				    			}
							}
						}
						
						// With a location set, the locationless handling below is always skipped,
						// even when the player was too far away.
						continue;
					}
					
					// For items without location to reach
					ItemStack clickedItem = e.getItem();
					if(clickedItem == null)
						continue;
					
					// Loop through requirements & check if the clicked item matches
	    			ItemStack foundItem = null;
	    			String foundItemName = "";
	    			for(ItemStack stageItem : stage.deliverItems) {
	    				if(stageItem.getItemMeta().getDisplayName().equals(clickedItem.getItemMeta().getDisplayName())
	    						&& clickedItem.getAmount() >= stageItem.getAmount()) {
	    					foundItemName = stageItem.getItemMeta().getDisplayName();
	    					foundItem = stageItem; // Same display name and at least the required amount
	    					break;
	    				}
	    			}
	    			
	    			// If found item, check if the player has possession of the item
	    			if(foundItemName != "" && ItemManager.hasItem(p, foundItem)) {
	    				// Otherwise the stage only requires the player to have the item
	    				if(stage.takeItems) { // If must turn in item
	    					// Checks each item in the inventory & takes as much as it needs from each slot
	    					int amountLeft = foundItem.getAmount();
	    					
	    					// Index into the player's inventory, kept in step with getContents for
	    					// setItem.
	    					int slotNumber = 0;
	    					Inventory inv = p.getInventory();
	    					// possible lag spot
	    					for(ItemStack invItem : inv.getContents()) {
	    						if(invItem != null) {
	    							// Same type, durability and name rules as the located case.
	    							if(invItem.getType().equals(foundItem.getType()) && invItem.getDurability() == foundItem.getDurability()) {
		    							if(invItem.getItemMeta().hasDisplayName() && foundItem.getItemMeta().hasDisplayName()) {
		    								if(ChatColor.stripColor(invItem.getItemMeta().getDisplayName()).equals(ChatColor.stripColor(foundItem.getItemMeta().getDisplayName()))) {
		    									// take off item amount possible from the slot
		    									if(invItem.getAmount() > amountLeft) {
	    											// A larger stack is reduced in place. A smaller or
	    											// equal one is cleared and its amount subtracted
	    											// from what is still needed.
	    											invItem.setAmount(invItem.getAmount() - amountLeft);
	    											amountLeft = 0;
	    										}
	    										else if(invItem.getAmount() <= amountLeft) {
	    											inv.setItem(slotNumber, null);
	    											amountLeft = amountLeft - invItem.getAmount();
	    										}
		    								}
		    							}
		    							else if(!invItem.getItemMeta().hasDisplayName() && !foundItem.getItemMeta().hasDisplayName()) {
	    									if(invItem.getAmount() > amountLeft) {
	    										invItem.setAmount(invItem.getAmount() - amountLeft);
	    										amountLeft = 0;
	    									}
	    									else if(invItem.getAmount() <= amountLeft) {
	    										inv.setItem(slotNumber, null);
	    										amountLeft = amountLeft - invItem.getAmount();
	    									}
	    								}
	    							}
	    							
	    							// Once enough has been removed, stop searching
	    							if(amountLeft < 1)
    									break;
	    						}

    							// Advances on every slot, empty or not.
    							slotNumber++;
	    					}
	    				}
	    				
	    				// The last stage completes the quest, any other stage moves on.
	    				if(dPlayer.currentQuests.get(q.name) == q.stages.size() - 1) // if last stage, end quest
		    				q.completeQuest(dPlayer);
		    			else
		    				q.nextStage(dPlayer);
	    			}
				} // If stage type is interacting at a specified location
				else if(stage.type == StageType.INTERACT) {
					// Interact stages need a clicked block. Distance is measured from that block
					// to the stage location, not from the player.
					if(stage.locationToReach != null && e.hasBlock()) {
						Location loc = MiscUtil.readLocation(stage.locationToReach);
						if(loc.getWorld().equals(p.getWorld())) {
							if(e.getClickedBlock().getLocation().distance(loc) <= stage.reachDistance) {
								// For interactions with no items required
		    					if(stage.deliverItems.isEmpty()) {
									// An INTERACT stage without required items advances on any
									// right click near the location.
									if(dPlayer.currentQuests.get(q.name) == q.stages.size() - 1) 
					    				q.completeQuest(dPlayer);
					    			else
					    				q.nextStage(dPlayer);
		    					}
		    					else if(e.hasItem()) { // All other required items
		    						// e.getItem is the item used in the click, which hasItem
		    						// confirms the player still holds.
		    						ItemStack clickedItem = e.getItem();
									
							    	// Loop through requirements & check if the clicked item matches
							    	ItemStack foundItem = null;
							    	String foundItemName = "";
							    	// Matching rule as in the use-item stages: same display name
							    	// and a stack at least the required size.
							    	for(ItemStack stageItem : stage.deliverItems) {
							    		if(stageItem.getItemMeta().getDisplayName().equals(clickedItem.getItemMeta().getDisplayName())
							    				&& clickedItem.getAmount() >= stageItem.getAmount()) {
							    			foundItemName = stageItem.getItemMeta().getDisplayName();
							    			foundItem = stageItem; // Same display name and at least the required amount
							    			break;
							    		}
							    	}
							    			
							    	// If found item, check if the player has possession of the item
							    	if(foundItemName != "" && ItemManager.hasItem(p, foundItem)) {
							    		// Otherwise the stage only requires the player to have the item
							    		if(stage.takeItems) { // If must turn in item
							    			// Checks each item in the inventory & takes as much as it needs from each slot
							    			int amountLeft = foundItem.getAmount();
							    		
							    			// Removal walks the inventory slots in order until the
							    			// required amount is taken.
							    			int slotNumber = 0;
							    			Inventory inv = p.getInventory();
							    			// possible lag spot
							    			for(ItemStack invItem : inv.getContents()) {
							    				if(invItem != null) {
							    					// Type, durability and name rules match those of the
							    					// use-item stages.
							    					if(invItem.getType().equals(foundItem.getType()) && invItem.getDurability() == foundItem.getDurability()) {
								    					if(invItem.getItemMeta().hasDisplayName() && foundItem.getItemMeta().hasDisplayName()) {
								    						if(ChatColor.stripColor(invItem.getItemMeta().getDisplayName()).equals(ChatColor.stripColor(foundItem.getItemMeta().getDisplayName()))) {
								    							// take off item amount possible from the slot
								    							if(invItem.getAmount() > amountLeft) {
							    									// Partial stacks are reduced and smaller stacks
							    									// cleared, as in the use-item stages.
							    									invItem.setAmount(invItem.getAmount() - amountLeft);
							    									amountLeft = 0;
								    							}
								    							else if(invItem.getAmount() <= amountLeft) {
								    								inv.setItem(slotNumber, null);
								    								amountLeft = amountLeft - invItem.getAmount();
								    							}
								    						}
								    					}
								    					else if(!invItem.getItemMeta().hasDisplayName() && !foundItem.getItemMeta().hasDisplayName()) {
							    							if(invItem.getAmount() > amountLeft) {
							    								invItem.setAmount(invItem.getAmount() - amountLeft);
							    								amountLeft = 0;
							    							}
							    							else if(invItem.getAmount() <= amountLeft) {
							    								inv.setItem(slotNumber, null);
							    								amountLeft = amountLeft - invItem.getAmount();
							    							}
							    						}
							    					}
							    				
								    				// Once enough has been removed, stop searching
								    				if(amountLeft < 1)
							    						break;
							    				}
	
							    				// Counts every slot so setItem clears the right one.
							    				slotNumber++;
							    			}
							    		}
							    		
				    					// Advances or completes only after a matching item was
				    					// found and held.
				    					if(dPlayer.currentQuests.get(q.name) == q.stages.size() - 1)  
				    		    			q.completeQuest(dPlayer);
				    		    		else
				    		    			q.nextStage(dPlayer);
							    	}
		    					}
							}
						}
					}
				}
			}
		}
	}
	
	/*
	 * Handles right clicking on entities near quest locations.
	 */
	@EventHandler
	public void onPlayerEntityInteract(PlayerInteractAtEntityEvent e) {
		// Item frames and armor stands can only be used by builders or in worlds whose name
		// contains "island". That cancel does not stop the quest checks below.
		Player p = e.getPlayer();
		
		if(p.hasMetadata("NPC"))
			return;
		
		if(e.getRightClicked().equals(null))
			return;
		
		// Part for not allowing item frames, armor stands, etc.
		if(e.getRightClicked() instanceof ItemFrame || e.getRightClicked() instanceof ArmorStand) 
			if(!(p.hasPermission("magicspells.builder") || p.getWorld().getName().contains("island"))) 
				e.setCancelled(true);
			
		
		// Players with no quest in progress are done once frame protection is applied.
		DesolatePlayer dPlayer = DesolateMain.getInstance().getDesolatePlayer(p.getUniqueId());
		if(dPlayer.currentQuests.isEmpty())
			return;
		
		// Search to see if any quests are sending player to specific location
		for(Quest q : DesolateMain.getInstance().getQuests()) {
			if(dPlayer.currentQuests.containsKey(q.name)) {
				QuestStage stage = q.stages.get(dPlayer.currentQuests.get(q.name));
				
				// If stage type is interacting at a specified location
				if(stage.type == StageType.INTERACT) {
					if(stage.locationToReach != null) {
						Location loc = MiscUtil.readLocation(stage.locationToReach);
						if(loc.getWorld().equals(p.getWorld())) {
							// Distance is measured from the clicked entity to the stage location,
							// within the stage's reachDistance.
							if(e.getRightClicked().getLocation().distance(loc) <= stage.reachDistance) {
								// For interactions with no items required
		    					
		    					if(stage.deliverItems.isEmpty()) {
									if(dPlayer.currentQuests.get(q.name) == q.stages.size() - 1) 
					    				q.completeQuest(dPlayer);
					    			else
					    				q.nextStage(dPlayer);
		    					}
		    					else if(!p.getInventory().getItemInHand().equals(null) && !p.getItemInHand().equals(null) && !p.getItemInHand().getType().equals(null)) { // All other required items
		    						// An empty hand (AIR) cannot satisfy a required item, so this
		    						// quest is skipped.
		    						if(p.getItemInHand().getType().equals(Material.AIR))
		    							continue;
		    						
		    						// The item in the player's hand stands in for the clicked
		    						// item, since entity clicks carry none.
		    						ItemStack clickedItem = p.getItemInHand();
									
							    	// Loop through requirements & check if the held item matches
							    	ItemStack foundItem = null;
							    	// A boolean records the match instead of the name string used
							    	// in the other handlers.
							    	boolean found = false;
							    	for(ItemStack stageItem : stage.deliverItems) {
							    		if(stageItem.getItemMeta().getDisplayName().equals(clickedItem.getItemMeta().getDisplayName())
							    				&& clickedItem.getAmount() >= stageItem.getAmount()) {
							    			found = true;
							    			foundItem = stageItem; // Same display name and at least the required amount
							    			break;
							    		}
							    	}
							    			
							    	// If found item, check if the player has possession of the item
							    	if(found && ItemManager.hasItem(p, foundItem)) {
							    		// Otherwise the stage only requires the player to have the item
							    		if(stage.takeItems) { // If must turn in item
							    			// Checks each item in the inventory & takes as much as it needs from each slot
							    			int amountLeft = foundItem.getAmount();
							    		
							    			// Items are removed slot by slot as in the
							    			// block-interaction handler.
							    			int slotNumber = 0;
							    			Inventory inv = p.getInventory();
							    			// possible lag spot
							    			for(ItemStack invItem : inv.getContents()) {
							    				if(invItem != null) {
							    					// Same type, durability and name rules as the other
							    					// removal loops.
							    					if(invItem.getType().equals(foundItem.getType()) && invItem.getDurability() == foundItem.getDurability()) {
								    					if(invItem.getItemMeta().hasDisplayName() && foundItem.getItemMeta().hasDisplayName()) {
								    						if(ChatColor.stripColor(invItem.getItemMeta().getDisplayName()).equals(ChatColor.stripColor(foundItem.getItemMeta().getDisplayName()))) {
								    							// take off item amount possible from the slot
								    							if(invItem.getAmount() > amountLeft) {
							    									// A larger stack is reduced, a smaller or equal one
							    									// is cleared.
							    									invItem.setAmount(invItem.getAmount() - amountLeft);
							    									amountLeft = 0;
								    							}
								    							else if(invItem.getAmount() <= amountLeft) {
								    								inv.setItem(slotNumber, null);
								    								amountLeft = amountLeft - invItem.getAmount();
								    							}
								    						}
								    					}
								    					else if(!invItem.getItemMeta().hasDisplayName() && !foundItem.getItemMeta().hasDisplayName()) {
							    							if(invItem.getAmount() > amountLeft) {
							    								invItem.setAmount(invItem.getAmount() - amountLeft);
							    								amountLeft = 0;
							    							}
							    							else if(invItem.getAmount() <= amountLeft) {
							    								inv.setItem(slotNumber, null);
							    								amountLeft = amountLeft - invItem.getAmount();
							    							}
							    						}
							    					}
							    				
								    				// Once enough has been removed, stop searching
								    				if(amountLeft < 1)
							    						break;
							    				}
	
							    				// The slot index advances for every slot, including
							    				// empty ones.
							    				slotNumber++;
							    			}
							    		}
							    		
				    					// The stage advances, or the quest completes on its last
				    					// stage, once the held item matched and is owned.
				    					if(dPlayer.currentQuests.get(q.name) == q.stages.size() - 1)  
				    		    			q.completeQuest(dPlayer);
				    		    		else
				    		    			q.nextStage(dPlayer);
							    	}
		    					}
							}
						}
					}
				}
			}
		}
	}
	
}
