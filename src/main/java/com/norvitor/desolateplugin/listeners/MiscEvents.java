/*
 * Enforces a set of server rules and conveniences by reacting to player, inventory, entity, spell
 * and mob events. Handlers read and update per-player state through DesolateMain's DesolatePlayer
 * records (login time, potion and nickname cooldowns, saved profiles, spell lists) and through the
 * shared donor map. Several handlers defer work by one or two ticks with the scheduler and recheck
 * that the player is still online before acting. ProtocolLib packets change only what the client
 * sees: the tab-list header and footer, and the shown count of a hotbar stack. Two handlers listen
 * to InventoryClickEvent and two to PlayerInteractEvent, and none of them checks whether another
 * has already cancelled the event.
 */
package com.norvitor.desolateplugin.listeners;

import com.codisimus.plugins.phatloots.PhatLootsAPI;
import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.ProtocolManager;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.WrappedChatComponent;
import com.norvitor.desolateplugin.DesolateMain;
import com.norvitor.desolateplugin.DesolatePlayer;
import com.norvitor.desolateplugin.item.ItemManager;
import com.norvitor.desolateplugin.misc.Donor;
import com.norvitor.desolateplugin.misc.ProjectileCollision;
import com.norvitor.desolateplugin.util.MiscUtil;
import com.nisovin.magicspells.MagicSpells;
import com.nisovin.magicspells.Spell;
import com.nisovin.magicspells.Spellbook;
import com.nisovin.magicspells.events.SpellCastEvent;
import com.nisovin.magicspells.events.SpellCastedEvent;
import com.nisovin.magicspells.events.SpellLearnEvent;
import com.nisovin.magicspells.spells.PassiveSpell;
import com.nisovin.magicspells.spells.instant.MarkSpell;
import com.nisovin.magicspells.util.CastItem;
import com.nisovin.magicspells.util.MagicLocation;
import com.nisovin.magicspells.variables.VariableManager;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.citizensnpcs.api.event.NPCRightClickEvent;
import net.citizensnpcs.api.npc.NPC;
import net.elseland.xikage.MythicMobs.API.Bukkit.Events.MythicMobSpawnEvent;
import net.elseland.xikage.MythicMobs.API.IMobsAPI;
import net.elseland.xikage.MythicMobs.Mobs.ActiveMob;
import net.elseland.xikage.MythicMobs.Mobs.MythicMob;
import net.elseland.xikage.MythicMobs.MythicMobs;
import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemStack;
import org.bukkit.entity.AnimalTamer;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.Player;
import org.bukkit.entity.Tameable;
import org.bukkit.entity.Villager;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.hanging.HangingBreakByEntityEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Holds no instance fields; the only shared value is the static potion cooldown length, so one
 * registered instance serves all players.
 */
public class MiscEvents implements Listener{

	/**
	 * Blocks number-key swaps on armor slots and chest containers.
	 * 
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	public void playerClickArmor(InventoryClickEvent event) {

		//Cancel number-key clicks on armor slots and chest slots
		if (((event.getSlotType() == InventoryType.SlotType.ARMOR) || (event.getSlotType() == InventoryType.SlotType.CONTAINER && event.getInventory().getType().equals(InventoryType.CHEST))) && event.getClick() == ClickType.NUMBER_KEY)
			event.setCancelled(true);
	}

	/**
	 * Custom login
	 *   
	 */
	@EventHandler
	public void playerJoin(PlayerJoinEvent event) {
		final org.bukkit.entity.Player player = event.getPlayer();
		final DesolateMain plugin = DesolateMain.getInstance();

		//Player data
		final DesolatePlayer desolatePlayer = plugin.getDesolatePlayer(player.getUniqueId());

		//Last login
		final long loginTime = System.currentTimeMillis();
		// The stored last login is read here, before updateLastLogin below overwrites it.
		final long lastLogin = desolatePlayer.getLastLogin();

		//No profile select on first login
		if (!player.hasPlayedBefore()) {

			//Welcome the new player!
			for (org.bukkit.entity.Player otherPlayer : Bukkit.getServer().getOnlinePlayers()) {
				// Each online player gets one welcome line naming the newcomer.
				otherPlayer.sendMessage(net.md_5.bungee.api.ChatColor.AQUA + "Welcome, " + net.md_5.bungee.api.ChatColor.DARK_AQUA + player.getName() +  "," + net.md_5.bungee.api.ChatColor.AQUA +  " to Desolate Lands!");
			}

			//Give permissions
			Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
				@Override
				public void run() {

					// Runs one tick after the join, and the online check by name skips the console
					// command if the player already left in that tick.
					if(Bukkit.getPlayer(player.getName()) != null) {
						// The console sender dispatches the lp command, so the grant does not
						// depend on the joining player's own permissions.
						plugin.getServer().dispatchCommand(plugin.getServer().getConsoleSender(), "lp user " + player.getName() + " permission set phatloots.loot.*");
					}
				}
			}, 1L);

			//Players with the pranks permission skip profile select
		} else {
			// Returning players without desolate.pranks go to profile selection, and new players
			// never see it on their first join.
			if(!player.hasPermission("desolate.pranks")) 
				plugin.getProfileHandler().profileSelect(player);
		}

		//Set last login
		desolatePlayer.updateLastLogin();

		//Donors
		if(player.hasPermission("magicspells.noble")) {
			// Only holders of magicspells.noble reach this block, so the rank chain below always
			// ends in a match, NOBLE at the lowest, and every donor record gets a rank.
			final UUID playerId = player.getUniqueId();
			// Existing records are refreshed and new ones are created. Both paths end by storing
			// the record and calling saveLords, so this runs on every donor's join even when
			// nothing changed.
			if(DesolateMain.getInstance().getDonors().containsKey(playerId)) {
				Donor donor = DesolateMain.getInstance().getDonors().get(playerId);

				//Update name incase changed
				if(donor.getName() != player.getName())
					donor.setName(player.getName());

				//Update particles incase changed
				if(player.hasPermission("desolate.shopparticles.none"))
					donor.setShopParticles(Donor.ShopParticles.NONE);
				else if(player.hasPermission("desolate.shopparticles.king"))
					donor.setShopParticles(Donor.ShopParticles.ERUPTION);
				else 
					donor.setShopParticles(Donor.ShopParticles.SPARKLE);

				//Update rank incase changed
				if(player.hasPermission("magicspells.king"))
					donor.setRank(Donor.DonorRank.KING);

				else if(player.hasPermission("magicspells.lord"))
					donor.setRank(Donor.DonorRank.LORD);

				else if(player.hasPermission("magicspells.duke"))
					donor.setRank(Donor.DonorRank.DUKE);

				else if(player.hasPermission("magicspells.noble"))
					donor.setRank(Donor.DonorRank.NOBLE);

				DesolateMain.getInstance().addDonor(playerId, donor);
				DesolateMain.getInstance().saveLords();
			} else {
				Donor donor = new Donor();
				donor.setName(player.getName());

				// Particles come from the first matching permission, and "none" is checked before
				// "king": a player holding both gets NONE, and a player holding neither gets
				// SPARKLE.
				if(player.hasPermission("desolate.shopparticles.none"))
					donor.setShopParticles(Donor.ShopParticles.NONE);
				else if(player.hasPermission("desolate.shopparticles.king"))
					donor.setShopParticles(Donor.ShopParticles.ERUPTION);
				else 
					donor.setShopParticles(Donor.ShopParticles.SPARKLE);

				// The rank is the highest of king, lord, duke and noble that the player holds,
				// checked in that order.
				if(player.hasPermission("magicspells.king"))
					donor.setRank(Donor.DonorRank.KING);

				else if(player.hasPermission("magicspells.lord"))
					donor.setRank(Donor.DonorRank.LORD);

				else if(player.hasPermission("magicspells.duke"))
					donor.setRank(Donor.DonorRank.DUKE);

				else if(player.hasPermission("magicspells.noble"))
					donor.setRank(Donor.DonorRank.NOBLE);

				DesolateMain.getInstance().addDonor(playerId, donor);
				DesolateMain.getInstance().saveLords();
			}

		}

		//Tab list
		ProtocolManager pm = ProtocolLibrary.getProtocolManager();
		// A PLAYER_LIST_HEADER_FOOTER packet sets the text above and below the tab list, and it is
		// sent only to the joining player.
		PacketContainer pc = pm.createPacket(PacketType.Play.Server.PLAYER_LIST_HEADER_FOOTER);

		// Ampersand codes are translated to section-sign color codes before wrapping, so "&4&l"
		// becomes dark red bold.
		String header = "&4&lDesolate &8&lLands";
		String footer = "&cwww.play-server.example\n&f\n&7Join the discord! &f&l/discord";

		// In this packet, chat component 0 is the header and component 1 is the footer.
		pc.getChatComponents()
		.write(0, WrappedChatComponent.fromText(ChatColor.translateAlternateColorCodes('&', header)))
		.write(1, WrappedChatComponent.fromText(ChatColor.translateAlternateColorCodes('&', footer)));

		// A failed send only prints the stack trace; the rest of the join is already done.
		try {
			pm.sendServerPacket(player, pc);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Custom logout.
	 * Save profiles on quit
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	public void playerQuit(PlayerQuitEvent event) {

		//Player data
		final org.bukkit.entity.Player player = event.getPlayer();
		final DesolateMain plugin = DesolateMain.getInstance();
		// The record is looked up by Player here, unlike the UUID lookups elsewhere. HIGHEST
		// priority puts this save after lower-priority quit listeners.
		final DesolatePlayer dp = plugin.getDesolatePlayer(player);

		//Save profiles
		dp.saveProfile();
	}

	/**
	 * Maps fixed Citizens NPC ids to menu spells, force-cast for the clicking player through a
	 * console "c forcecast" command; any other id does nothing. LOWEST priority runs this before
	 * other listeners of the event.
	 */
	@EventHandler(priority = EventPriority.LOWEST)
	public void npcClickEvent(NPCRightClickEvent event) {
		NPC npc = event.getNPC();
		org.bukkit.entity.Player player = event.getClicker();

		// Each id selects exactly one menu spell name, so a new menu NPC needs its own branch with
		// its id.
		if (npc.getId() == 350) {
			DesolateMain.getInstance().getServer().dispatchCommand(DesolateMain.getInstance().getServer().getConsoleSender(), "c forcecast " + player.getName() + " grandmenu");
		} else if (npc.getId() == 185) {
			DesolateMain.getInstance().getServer().dispatchCommand(DesolateMain.getInstance().getServer().getConsoleSender(), "c forcecast " + player.getName() + " rerollmenu");
		} else if (npc.getId() == 352) {
			DesolateMain.getInstance().getServer().dispatchCommand(DesolateMain.getInstance().getServer().getConsoleSender(), "c forcecast " + player.getName() + " shopmenu");
		} else if (npc.getId() == 351) {
			DesolateMain.getInstance().getServer().dispatchCommand(DesolateMain.getInstance().getServer().getConsoleSender(), "c forcecast " + player.getName() + " vaultmenu");
		} else if (npc.getId() == 414) {
			DesolateMain.getInstance().getServer().dispatchCommand(DesolateMain.getInstance().getServer().getConsoleSender(), "c forcecast " + player.getName() + " halloweenshop");
		} else if (npc.getId() == 539) {
			DesolateMain.getInstance().getServer().dispatchCommand(DesolateMain.getInstance().getServer().getConsoleSender(), "c forcecast " + player.getName() + " wintershop");
		}
	}

	/**
	 * Stops players without magicspells.builder from breaking hanging entities, except in worlds
	 * whose name contains "island". Removers that are not players are never blocked.
	 */
	@EventHandler
	public void onEntityDestroy(HangingBreakByEntityEvent event) {
		Entity entity = event.getRemover();
		if(entity instanceof Player) {
			Player player = (Player) entity; 
			if (!player.hasPermission("magicspells.builder") && !player.getWorld().getName().contains("island")) {
				event.setCancelled(true);
				return;
			}
		}
	}

	/**
	 * Handles player hits in two steps: item frames and armor stands get the same builder/island
	 * protection as hanging entities, then durability-tracked sticks and bones warn when low. The
	 * durability step runs even if the hit was just cancelled.
	 */
	@EventHandler
	public void onEntityDamage(EntityDamageByEntityEvent event) {
		if(!(event.getDamager() instanceof Player)) return;
		Player player = (Player) event.getDamager();

		if(event.getEntity() instanceof ItemFrame || event.getEntity() instanceof ArmorStand) {
			if(!player.hasPermission("magicspells.builder") && !player.getWorld().getName().contains("island")) {
				event.setCancelled(true);
			}
		}

		ItemStack item = player.getItemInHand();
		if(item.equals(null)) return;

		// Only sticks and bones that carry lore are read; the first lore line containing
		// "Durability: " decides, and the loop stops after it.
		if(!(item.getType() == Material.STICK || item.getType() == Material.BONE)) return;
		if(!item.hasItemMeta()) return;
		ItemMeta meta = item.getItemMeta();

		if(!meta.hasLore()) return;

		for(String line : meta.getLore()) {
			if(!ChatColor.stripColor(line).contains("Durability: ")) continue;
			// After the prefix the text must be "current/max", e.g. "Durability: 10/100" gives
			// dura 10 and duraMax 100.
			String duraString = ChatColor.stripColor(line).substring("Durability: ".length()).trim();

			double dura = Double.parseDouble(duraString.split("/")[0]);
			double duraMax = Double.parseDouble(duraString.split("/")[1]);

			// The upper three thresholds need exact equality: 10/100 gives 0.1 and the 10%
			// warning, while 11/100 gives 0.11 and sends nothing. Anything under 0.01, such as
			// 0/100, warns on every hit.
			double ratio = (dura/duraMax);

			if(ratio == 0.1) {
				player.sendMessage(ChatColor.RED + "WARNING: " + meta.getDisplayName() + ChatColor.RED + " is at 10% durability!");
			} else if(ratio == 0.05) {
				player.sendMessage(ChatColor.RED + "WARNING: " + meta.getDisplayName() + ChatColor.RED + " is at 5% durability!");
			} else if(ratio == 0.02) {
				player.sendMessage(ChatColor.RED + "WARNING: " + meta.getDisplayName() + ChatColor.RED + " is at 2% durability!");
			} else if(ratio < 0.01) {
				player.sendMessage(ChatColor.RED + "WARNING: " + meta.getDisplayName() + ChatColor.RED + " has less than 1% durability!");
			}

			break;
		}


	}

	/**
	 * Prevents players from moving plain saddles and iron horse armor.
	 */
	@EventHandler
	public void onHorseClick(InventoryClickEvent event) { 
		// Runs on every inventory click, not only in horse inventories. Plain saddles and iron
		// horse armor without item meta are locked in place for players lacking desolate.admin,
		// while items with meta can still be moved.
		if(event.getCurrentItem() == null) return;
		if(event.getCurrentItem().hasItemMeta()) return;

		if(event.getCurrentItem().getType().equals(Material.SADDLE) || event.getCurrentItem().getType().equals(Material.IRON_BARDING)) {
			if(event.getWhoClicked() instanceof Player) {

				if(event.getWhoClicked().hasPermission("desolate.admin")) return;

				event.setCancelled(true);
			}
		}
	}

	/**
	 * Cancels spectator teleports.
	 */
	@EventHandler
	public void onPlayerTeleport(PlayerTeleportEvent event) {
		// Every teleport with cause SPECTATE is cancelled, whatever the player's permissions.
		if(event.getCause() == PlayerTeleportEvent.TeleportCause.SPECTATE) {
			event.setCancelled(true);
			event.getPlayer().sendMessage(ChatColor.DARK_RED + "Nice try, criminal.");
		}
	}

	/**
	 * Prevent non-builders from using item frames outside of island worlds
	 * and open the bank menu for banker villagers.
	 */
	@EventHandler
	public void onPlayerEntityInteract(PlayerInteractEntityEvent event) {
		Player player = event.getPlayer();

		// Citizens NPCs carry "NPC" metadata and are skipped.
		if(player.hasMetadata("NPC"))
			return;

		// In island worlds none of the rules below apply, so item frames and bankers behave
		// normally there.
		if(player.getWorld().getName().contains("island"))
			return;

		// Non-builders cannot interact with item frames outside island worlds.
		if(event.getRightClicked() instanceof ItemFrame) {
			if(!player.hasPermission("magicspells.builder")) {
				event.setCancelled(true);
			}
		}



		if(event.getRightClicked() instanceof Villager) {
			Villager villager = (Villager) event.getRightClicked();

			// A villager whose name, with colors stripped, contains "Banker" opens the
			// BankMenuOpen spell instead of its trade window; unnamed villagers trade as usual.
			if(villager.getCustomName() != null && ChatColor.stripColor(villager.getCustomName()).contains("Banker")) {
				event.setCancelled(true);
				MiscUtil.forceCastSpell(player, "BankMenuOpen");
			}
		}

	}



	/**
	 * The length is in seconds and is multiplied by 1000 when stored as a millisecond deadline.
	 */
	private static int POTION_COOLDOWN = 30;

	/**
	 * Start a cooldown on potions
	 */
	@EventHandler
	public void onPotionUse(PlayerItemConsumeEvent event) {
		final Player player = event.getPlayer();
		final ItemStack item = event.getItem();

		if(player == null || item == null)
			return;

		if(item.getType() != Material.POTION)
			return;

		DesolateMain plugin = DesolateMain.getInstance();
		DesolatePlayer dp = plugin.getDesolatePlayer(player.getUniqueId());
		// The cooldown is an absolute time in milliseconds, and drinking is refused while it lies
		// in the future.
		if(dp.getPotionCooldown() > System.currentTimeMillis()) {
			player.sendMessage(ChatColor.RED + "You cannot use a potion yet.");
			event.setCancelled(true);
		} else {
			// Drinking at time T sets the deadline to T + 30,000 ms.
			dp.setPotionCooldown(System.currentTimeMillis() + 1000 * POTION_COOLDOWN);
			Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(DesolateMain.getInstance(), new Runnable() {
				@Override
				public void run() {
					// One tick after the drink, when the empty bottle is in the inventory,
					// ItemManager.removeItem is asked to take a glass bottle, provided the player
					// is still online.
					if(Bukkit.getPlayer(player.getName()) != null) {
						ItemManager.removeItem(player, new ItemStack(Material.GLASS_BOTTLE));
					}
				}}, 1L);
		}
	}

	/**
	 * Override right clicking potions to give a message
	 */
	@EventHandler
	public void onPotionInteract(PlayerInteractEvent event) {
		final Player player = event.getPlayer();
		final ItemStack item = event.getItem();

		if(player == null)
			return;

		if(player.hasMetadata("NPC"))
			return;

		// A click with a potion during the cooldown is cancelled and shows the remaining whole
		// seconds: 12,500 ms left shows "12s". Execution then continues to the chest checks.
		if(item != null && item.getType() == Material.POTION) {
			DesolateMain plugin = DesolateMain.getInstance();
			DesolatePlayer dp = plugin.getDesolatePlayer(player.getUniqueId());
			if(dp.getPotionCooldown() > System.currentTimeMillis()) {
				long time = dp.getPotionCooldown() - System.currentTimeMillis();
				int seconds = (int) (time / 1000L);
				player.sendMessage(ChatColor.RED + "You cannot use a potion yet." + " (" + seconds + "s)");
				event.setCancelled(true);
			} 
		}

		if(!event.hasBlock())
			return;

		// Island worlds, and the plot world below, skip the chest rule.
		if(player.getWorld().getName().contains("island"))
			return;

		Block block = event.getClickedBlock();

		//Plot world is exempt
		if (player.getWorld().getName().equals("plotworld"))
			return;

		//Builders cannot open chests outside of Kingsview unless admin or PhatLoots chest.
		if (block != null) {
			// Chests, trapped chests and hoppers outside the kingsview region are blocked only for
			// magicspells.builder holders without desolate.admin, and only if PhatLoots does not
			// report the block as a loot chest. Other players open them normally.
			if (block.getType() == Material.CHEST || block.getType() == Material.TRAPPED_CHEST || block.getType() == Material.HOPPER) {
				//Allow open outside of Kingsview if admin or chest is a reward chest
				if (!MiscUtil.isInRegion("kingsview", player.getLocation()) && !PhatLootsAPI.isPhatLootChest(block) && !player.hasPermission("desolate.admin")) {
					if (player.hasPermission("magicspells.builder")) {
						event.setCancelled(true);
						player.sendMessage(ChatColor.RED +"Chests are currently disabled outside of Kingsview.");
					}
				}
			}
		}
	}

	/**
	 * Prevent right clicking cakes and block ender chests shortly before a restart
	 */
	@EventHandler
	public void onPlayerCake(PlayerInteractEvent event) {
		//Player right-clicked a block
		if (event.getAction() == Action.RIGHT_CLICK_BLOCK) { 
			Block block = event.getClickedBlock();
			if (block != null) {
				// Every right click on a cake block is cancelled, in every world and for every
				// player.
				if (block.getType() == Material.CAKE_BLOCK) { 
					event.setCancelled(true);
				}
			}

			//Enderchests disabled during restart timer
			if (block != null && DesolateMain.getInstance().getTimeToRestart() < 120L && DesolateMain.getInstance().getTimeToRestart() >= 0L) {
				// Ender chests are blocked only while getTimeToRestart is between 0 and 119
				// inclusive; negative values and values of 120 or more leave them usable.
				if (block.getType() == Material.ENDER_CHEST) {
					final Player player = event.getPlayer();
					event.setCancelled(true);
					player.sendMessage(ChatColor.RED + "You cannot open this right before a restart.");
					// The inventory is closed now and again one tick later by the scheduled task,
					// so a view open on that next tick is closed too.
					player.closeInventory();
					Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(DesolateMain.getInstance(), new Runnable() {
						@Override
						public void run() {
							player.closeInventory();
						}}, 1L);
				}
			}
		}
	}

	/**
	 * Apply a cooldown to nickname changes
	 */
	@EventHandler
	public void onCommand(PlayerCommandPreprocessEvent event) {
		Player player = event.getPlayer();

		//Exclude NPC
		if (player.hasMetadata("NPC"))
			return;

		//Only players with essentials permissions
		if (!player.hasPermission("essentials.nick"))
			return;

		String msg = event.getMessage();
		DesolatePlayer dp = DesolateMain.getInstance().getDesolatePlayer(player.getUniqueId());

		if (dp == null) 
			return;

		//Check for /nick or /nickname command and remove non admin from changing it if it's on cooldown
		if (msg.equals("/nick") || msg.equals("/nickname")) {

		} else if (msg.contains("/nick") || msg.contains("/essentials:nick")) {
			// Reached for messages containing "/nick" or "/essentials:nick" other than a bare
			// "/nick" or "/nickname", which fall into the empty branch above and pass untouched;
			// desolate.admin holders are never limited.
			if (!player.hasPermission("desolate.admin")) {
				long cooldown = dp.getNickCooldown();

				if (cooldown > System.currentTimeMillis()) {
					// The remaining time becomes whole minutes, then hours and days by integer
					// division. 90,000,000 ms left is 1500 min, 25 h and 1 d, so "1d" is shown;
					// 3,000,000 ms shows "50 min".
					int cooldownMins = (int) (((cooldown - System.currentTimeMillis())/1000)/60);
					int cooldownHours = (cooldownMins/60);
					int cooldownDays = (cooldownHours/24);
					String cdMessage;

					if (cooldownDays >= 1) {
						cdMessage = cooldownDays + "d";
					} else if(cooldownHours >= 1) {
						cdMessage = cooldownHours + "h";
					} else {
						cdMessage = cooldownMins + " min";
					}

					player.sendMessage(ChatColor.RED + "You cannot change your nickname yet. (Cooldown: " + cdMessage + ")");
					event.setCancelled(true);
				} else {
					// Messages containing "&" or longer than 26 characters pass without starting
					// the cooldown. Only shorter, code-free nick commands set it and call
					// saveData, e.g. "/nick Steve" at 11 characters.
					if (msg.contains("&") || msg.length() > 26) {
						return;
					} else {
						dp.setNickCooldown();
						dp.saveData();
					}
				}
			}
		}
	}


	/**
	 * Makes tame mobs properly tame when they are spawned with the MM spawner system
	 */
	@EventHandler
	public void onMobSpawn(MythicMobSpawnEvent event) {
		Entity mob = event.getEntity();
		MythicMob mmMob = event.getMobType();

		if(mob == null || mmMob == null)
			return;

		// Only wolves whose MythicMobs type name contains NecromancerZombie or CandyWarriorsZombie
		// are handled.
		if(mob.getType() != EntityType.WOLF)
			return;

		if(!(mmMob.getInternalName().contains("NecromancerZombie") || mmMob.getInternalName().contains("CandyWarriorsZombie")))
			return;

		// The search reaches 10 blocks each way horizontally and 5 vertically around the new wolf.
		List<Entity> nearbyEntities = mob.getNearbyEntities(10.0D, 5.0D, 10.0D);

		IMobsAPI api = MythicMobs.inst().getAPI().getMobAPI();

		for (Entity entity : nearbyEntities) {
			if(entity instanceof Tameable) {
				if(api.isMythicMob(entity)) {
					ActiveMob activeMob = api.getMythicMobInstance(entity);
					String internalName = activeMob.getType().getInternalName();

					// A source must be a NecromancerGraveyard type, or a CandyWarriors type
					// without "Zombie", so spawned wolves never count as sources.
					if(internalName.contains("NecromancerGraveyard") || (internalName.contains("CandyWarriors") && !internalName.contains("Zombie"))) {
						Tameable tameEntity = (Tameable) entity;
						AnimalTamer tamer = tameEntity.getOwner();

						// The loop does not stop at a match, so with several qualifying player
						// owners nearby, the last one in the list ends up owning the wolf.
						if(tamer instanceof Player) {
							Tameable spawnedEntity = (Tameable) mob;
							spawnedEntity.setOwner(tamer);
							spawnedEntity.setTamed(true);
						}
					}
				}
			}
		}

	}


	/**
	 * Keeps rooted players (slowness amplifier 25) in place
	 */
	@SuppressWarnings("deprecation")
	@EventHandler
	public void onMovePreventBinds(PlayerMoveEvent event) {
		Player player = event.getPlayer();

		//Exclude NPC
		if (player.hasMetadata("NPC"))
			return;

		Location groundLocation;
		Location locationFrom = event.getFrom();
		Location locationTo = event.getTo();

		if (locationFrom == null || locationTo == null)
			return;

		if (!locationFrom.getWorld().equals(locationTo.getWorld()))
			return;

		// Block X and Z are compared, but Y is compared exactly, so any vertical motion, even a
		// fraction of a block, triggers the check; turning the head alone never does.
		if (locationFrom.getBlockX() != locationTo.getBlockX() || locationFrom.getY() != locationTo.getY() || locationFrom.getBlockZ() != locationTo.getBlockZ()) {
			for (PotionEffect effect : player.getActivePotionEffects()) {
				// Rooting is recognised only by SLOW at amplifier exactly 25; other slowness
				// levels move freely.
				if (effect.getAmplifier() == 25 && effect.getType().equals(PotionEffectType.SLOW)) {

					//Find the ground and rounded it to prevent subtle variance in player position
					groundLocation = player.getLocation().clone();
					// Probing starts one block below the player's current location, not below the
					// from location.
					groundLocation.setY(groundLocation.getY() - 1.0D);
					// Steps down 0.5 at a time until a non-air block or the bottom of the world, rounding each step. Standing
					// at y 70 over a solid block 67, the probes go 69.0, 68.5, 68.0, 67.5, and the
					// last rounded value is 68, the top of block 67. On solid ground the loop
					// never runs and the from Y stays as it was.
					while (groundLocation.getBlock().getType() == Material.AIR && groundLocation.getY() >= 0.0D) {
						groundLocation.setY(groundLocation.getY() - 0.5D);

						locationFrom.setY(Math.round(groundLocation.getY()));
					}
					// From and to become the same point carrying the new yaw and pitch, so the
					// player stays put but can still look around.
					locationFrom.setYaw(locationTo.getYaw());
					locationFrom.setPitch(locationTo.getPitch());
					event.setFrom(locationFrom);
					event.setTo(locationFrom);
					return;
				}
			}
		}

	}



	/**
	 * Makes throwing stars behave the way they should.
	 */
	@SuppressWarnings("deprecation")

	@EventHandler
	public void onSpellCastHandleStars(SpellCastEvent event){
		final Player caster = event.getCaster();
		final Spell spell = event.getSpell();
		final Spell.SpellCastState state = event.getSpellCastState();

		//Only handle normal casts
		DesolateMain.getInstance();
		// Any cast state other than NORMAL is ignored.
		if (state != Spell.SpellCastState.NORMAL)
			return;

		if(caster == null) return;

		//Filter for star spell name
		if(!spell.getInternalName().equals("PoisonStarCharge")) {
			return;
		}

		ItemStack item = caster.getItemInHand();

		//Find the shears in the hotbar and their slot
		PlayerInventory inventory = caster.getInventory();
		// The first shears in hotbar slots 0 to 8 are used even when something else is held; slot
		// stays -1 if none is found.
		int slot = -1;
		for (int i = 0; i < 9; i++)
		{
			ItemStack hotBarItem = inventory.getItem(i);
			if (hotBarItem != null)
			{
				if (hotBarItem.getType() == Material.SHEARS)
				{
					item = hotBarItem;
					slot = i;
					break;
				}
			}
		}

		// With no hotbar shears, item is still the held item, which is itself in a hotbar slot and
		// so is not shears either; this return therefore also covers slot -1.
		if(item.getType() != Material.SHEARS) {
			return;
		}

		// The star count comes from the caster's ThrowingStars variable and is truncated to an
		// int, so 3.7 becomes 3.
		VariableManager manager = MagicSpells.getVariableManager();

		//Duration (amount of stars)
		double stars = manager.getValue("ThrowingStars", caster);
		int durationAmount = item.getAmount();

		//Set amount to hold number
		int starAmount = (int) stars;

		//Create packet and reference slot number
		PacketContainer container = ProtocolLibrary.getProtocolManager().createPacket(PacketType.Play.Server.SET_SLOT);
		// Window 0 is the player inventory, where hotbar slot i is slot 36 + i; slot 2 becomes 38.
		container.getIntegers().write(0, 0);
		container.getIntegers().write(1, slot + 36);

		//Write amount of stars to hold and set the container
		net.minecraft.server.v1_8_R3.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
		// The count is set on an NMS copy, so the server-side stack keeps its amount and only the
		// client shows the star count.
		nmsStack.count = starAmount;
		CraftItemStack stack = CraftItemStack.asCraftMirror(nmsStack);
		container.getItemModifier().write(0, stack);

		//Send the slot update to the caster
		try {
			ProtocolLibrary.getProtocolManager().sendServerPacket(caster, container);
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Spawns a flag at the position they are marked at and removes it after the collision duration.
	 */
	@EventHandler
	public void onSpellCastMark(SpellCastedEvent event) {

		Spell spell = event.getSpell();
		Player player = event.getCaster();

		DesolateMain plugin = DesolateMain.getInstance();

		// Only spells listed in the collision map are handled, and each is cast to MarkSpell, so
		// every entry must be a mark spell.
		Map<String, ProjectileCollision> collisions = plugin.getCollisionMap();
		String internalName = spell.getInternalName();


		//Verify it is in map and if it is continue
		if (!collisions.containsKey(internalName)) {
			return;
		}
		ProjectileCollision collision = collisions.get(internalName);

		MarkSpell mSpell = (MarkSpell) spell;
		// Marks are keyed by the caster's lowercase name.
		HashMap<String, MagicLocation> map = mSpell.getMarks();
		//If the player has a mark
		if (map.containsKey(player.getName().toLowerCase())) {
			Location loc = map.get((player.getName().toLowerCase())).getLocation();
			// The armor stand goes half a block above the mark, is invisible, has no gravity or
			// base plate, and is named with the spell's internal name.
			loc.setY(loc.getY() + 0.5D);

			final ArmorStand flagEntity = (ArmorStand)player.getWorld().spawnEntity(loc, EntityType.ARMOR_STAND);
			flagEntity.setGravity(false);
			flagEntity.setBasePlate(false);
			flagEntity.setVisible(false);
			flagEntity.setRemoveWhenFarAway(true);
			flagEntity.setMarker(false);
			flagEntity.setCustomName(internalName);


			// It is removed after the collision's getDurationTicks delay, unless it is already
			// dead.
			Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(DesolateMain.getInstance(), new Runnable() {
				@Override
				public void run() {
					//Remove the entity if it hasn't already been removed
					if(!flagEntity.isDead()) {
						flagEntity.remove();
					}
				}
			}, collision.getDurationTicks());
		}


	}

	/**
	 * Rebinds upgraded spells to the item the older version was bound to.
	 */
	@EventHandler
	public void onSpellLearn(SpellLearnEvent event) {
		//Only handle spells learned from tomes
		if(event.getSource() != SpellLearnEvent.LearnSource.TOME) return;

		final Player player = event.getLearner();
		Spellbook spellbook = MagicSpells.getSpellbook(player);
		final Spell spell = event.getSpell();

		//Find older versions of spell
		String spellName = spell.getName();
		// Tiers are read from Roman numerals in the display name: "Blast III" becomes "Blast II",
		// "Blast II" becomes "Blast", and "Blast IV" becomes "Blast III". The first replacement
		// turns the leading "II" of "III" into "I".
		if(spellName.contains("II") || spellName.contains("IV")) {

			if(spellName.contains("III"))
				spellName = spellName.replaceFirst("II", "I");
			else if(spellName.contains("II")) {
				spellName = spellName.replaceFirst("II", "").trim();
			} else if(spellName.contains("IV")) {
				spellName = spellName.replaceFirst("IV", "III");
			}

			// The previous tier is looked up by in-game name, and nothing happens unless the
			// player knows it.
			Spell oldSpell = MagicSpells.getSpellByInGameName(spellName);
			if(oldSpell != null) {
				if(spellbook.hasSpell(oldSpell)) {

					//Loop through inv to find slot
					PlayerInventory inventory = player.getInventory();

					//Remove the old spell from the profile
					final DesolatePlayer dp = DesolateMain.getInstance().getDesolatePlayer(player.getUniqueId());
					// The previous tier leaves the profile before the binding search, whether or
					// not the rebind succeeds.
					dp.removeProfileSpell(spellName);

					//Bind the new spell to the item the old one was bound to
					boolean found = false;
					for(int i = 0; i < 9; i++) {

						ItemStack hotBarItem = inventory.getItem(i);

						if(hotBarItem == null) continue;

						List<Spell> activeSpells = spellbook.getAllCustomBindings(hotBarItem);

						if(activeSpells == null) continue;

						// A hotbar item qualifies when any of its custom bindings has the previous
						// tier's name; the first qualifying slot from 0 to 8 is used.
						for(Spell activeSpell : activeSpells) {
							if(activeSpell.getName().equals(spellName)) {
								found = true;
								break;
							}
						}

						if(found) {
							//Bind new spell to old bind
							final ItemStack hotBarItemFinal = hotBarItem;

							//Wait 2 ticks before binding
							Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(DesolateMain.getInstance(), new Runnable() {
								@Override
								public void run() {
									// Two ticks later, if the player is online, a freshly fetched
									// spellbook binds the new spell to that item and saves.
									if(Bukkit.getPlayer(player.getName()) != null) {
										Spellbook spellbook = MagicSpells.getSpellbook(player);
										spellbook.addCastItem(spell, new CastItem(hotBarItemFinal));
										spellbook.save();
									}
								}
							}, 2L);
							break;
						}
					}

					//Do not let passive spells pass
					if(!found && !(oldSpell instanceof PassiveSpell)) {

						String spellNameFixed = spellName.replaceAll("III", "");
						spellNameFixed = spellNameFixed.replaceAll("II", "").trim();

						// When no slot matched and the previous tier is not a PassiveSpell, the
						// player is told to rebind by hand with /bind.
						player.sendMessage(ChatColor.RED + "Automatic rebind of your skill failed! :(");
						player.sendMessage(ChatColor.GRAY + "You may need to type "+ ChatColor.GOLD +"/bind" + ChatColor.GRAY + " to re-bind the ability to an item.");
						player.sendMessage("");
					}

				}
			}
		}
	}

}
