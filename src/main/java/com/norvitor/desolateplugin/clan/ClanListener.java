/*
 * Reacts to player and plugin events to keep clan state in step with gameplay. On join it loads
 * the player's clan, updates the stored member name, announces the join and sends the message of
 * the day. Damage and death events pass through pvpEvent to block fights between party members,
 * clan members or players of different tiers. Kills outside arenas move honor between rival clans,
 * and MythicMobs kills add honor to the killer's clan. Every clan menu is told apart only by its
 * inventory title. onInventoryClickEvent reads the clicked item and then opens another menu,
 * changes clan data or starts a purchase; most menus are opened one tick later.
 */
package com.norvitor.desolateplugin.clan;

import com.norvitor.desolateplugin.DesolateMain;
import com.norvitor.desolateplugin.DesolatePlayer;
import com.norvitor.desolateplugin.clan.islands.ClanIsland;
import com.norvitor.desolateplugin.item.ItemManager;
import com.norvitor.desolateplugin.shop.ShopItem;
import com.norvitor.desolateplugin.ui.InventoryBuilder;
import com.norvitor.desolateplugin.util.MessageUtil;
import com.norvitor.desolateplugin.util.MiscUtil;
import com.nisovin.magicspells.MagicSpells;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import net.elseland.xikage.MythicMobs.API.Bukkit.Events.MythicMobDeathEvent;
import net.md_5.bungee.api.ChatColor;

import org.apache.commons.lang3.text.WordUtils;
import org.bukkit.Bukkit;
import org.bukkit.DyeColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.banner.Pattern;
import org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemStack;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.Cancellable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BannerMeta;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Registered as a Bukkit listener. It keeps no instance state: all clan, player and island data is
 * read through DesolateMain.getInstance() on each event.
 */
public class ClanListener implements Listener {

	/*
	 * Used to determine honor loss/gains on death
	 * Based on honor discrepancy and level discrepancy
	 * Max percentage of total honor lost at once
	 * 5% = 5
	 */
	private static final int MAX_PERCENT = 5;
	
	/*
	 * Level discrepancy needed to lose the maximum percentage of honor
	 */
	private static final int LVL_LIMIT = -50;
	
	/*
	 * General honor discrepancy needed for maximum percentage
	 */
	private static final int HONOR_LIMIT = -75;
	
	/*
	 * Factor for how much is lost vs. how much is gained
	 * 75% honor is gained from total lost
	 */
	private static final double SINK_FACTOR = 0.75;
	
	/**
	 * Percentage points taken off MAX_PERCENT for each level the killer stands above LVL_LIMIT
	 * relative to the victim.
	 */
	private static final double LVL_LOSS = 0.02;
	/**
	 * Percentage points taken off MAX_PERCENT for each percent of honor ratio above HONOR_LIMIT.
	 */
	private static final double HONOR_LOSS = 0.02;
	
	/**
	 * Runs at LOW priority. NPC players are skipped, then the clan is loaded if needed, the player
	 * is announced, and anyone who logs in inside an island world or still flagged as on an island
	 * is moved back to the main world.
	 */
	@EventHandler(priority = EventPriority.LOW)
	public void onPlayerJoin(PlayerJoinEvent e) {
		Player player = e.getPlayer();
		
		if (player.hasMetadata("NPC")) {
			return;
		}
		
		final UUID id = player.getUniqueId();
		
		/*
		 * If the player is not in an online clan, attempt to load clan
		 */
		if (!DesolateMain.getInstance().isOnlineClanPlayer(id)) {
			// loadClan is expected to add the player to the online clan list when a clan exists.
			// That is why membership is tested again right after, and a miss means the player has
			// no clan.
			DesolateMain.getInstance().loadClan(id);
			
			/*
			 * Re-check if clan list has player
			 */
			if (DesolateMain.getInstance().isOnlineClanPlayer(id)) {
				final Clan clan = DesolateMain.getInstance().getClan(id);
				
				ClanMember member = clan.getMember(id);
				// A player can change their account name while keeping the same UUID. This keeps
				// the stored member name in step with the current one.
				if (!member.getName().equals(player.getName())) {
					clan.changeMemberName(id, player.getName());
				}
				
				ClanUtil.sendJoinMessage(player, clan, true);
				
				// The message of the day is sent two ticks later so that it shows after the join
				// messages.
				DesolateMain.getInstance().getServer().getScheduler().scheduleSyncDelayedTask(DesolateMain.getInstance(), new Runnable() {
				     @Override
				     public void run() {
				    	 clan.sendMotd(player);
				     }
				}, 2L);
			} else {
				ClanUtil.sendJoinMessage(player, null, true);
			}
		} else {
			final Clan clan = DesolateMain.getInstance().getClan(id);
			
			ClanMember member = clan.getMember(id);
			if (!member.getName().equals(player.getName())) {
				clan.changeMemberName(id, player.getName());
			}
			
			ClanUtil.sendJoinMessage(player, clan, true);
			
			DesolateMain.getInstance().getServer().getScheduler().scheduleSyncDelayedTask(DesolateMain.getInstance(), new Runnable() {
			     @Override
			     public void run() {
			    	 clan.sendMotd(player);
			     }
			}, 2L);
		}
		
		DesolatePlayer dp = DesolateMain.getInstance().getDesolatePlayer(id);
		
		// A player can log out inside an island world, but the island may not be loaded at the
		// next login. Either the world name or the stored flag sends them to the fixed spawn point
		// and clears the flag.
		if (player.getWorld().getName().contains("island") || (dp != null && dp.isInIsland())) {
			Location location = new Location(Bukkit.getWorld("world"), -790, 37, 197, -15.1f, 9);
			player.teleport(location);
			if (dp != null) {
				dp.setInIsland(false);
			}
		}
		
	}
	
	@EventHandler
	public void onQuit(PlayerQuitEvent e) {
		Player player = e.getPlayer();
		if (player.hasMetadata("NPC")) {
			return;
		}
		
		if (DesolateMain.getInstance().isOnlineClanPlayer(player.getUniqueId())) {
			ClanUtil.sendJoinMessage(player, DesolateMain.getInstance().getClan(player.getUniqueId()), false);
		} else {
			ClanUtil.sendJoinMessage(player, null, false);
		}
	}
	
	/**
	 * Keeps DesolatePlayer's in-island flag in step with world changes. Any world whose name
	 * contains "island" counts as an island. The flag is only cleared when the player leaves an
	 * island world for a world that is not an island world.
	 */
	@EventHandler
	public void onTeleport(PlayerTeleportEvent e) {
		Player player = e.getPlayer();
		if (player.hasMetadata("NPC")) {
			return;
		}
		
		String fromName = e.getFrom().getWorld().getName();
		String toName = e.getTo().getWorld().getName();
		
		DesolatePlayer dp = DesolateMain.getInstance().getDesolatePlayer(player.getUniqueId());
		
		if (dp != null) {
			if (fromName.contains("island") && !toName.contains("island") && dp.isInIsland()) {
				dp.setInIsland(false);
			} else if (toName.contains("island") && !dp.isInIsland()) {
				dp.setInIsland(true);
			}
		}
	}
	
	/**
	 * Runs on the async chat thread. When clan chat or ally chat is toggled on, the normal message
	 * is cancelled and sent to the matching channel instead. Clan chat wins if both are on.
	 */
	@EventHandler
	public void onPlayerSpeak(AsyncPlayerChatEvent e) {
		Player player = e.getPlayer();

		if (player.hasMetadata("NPC")) {
			return;
		}
		
		UUID id = player.getUniqueId();
		
		if (!DesolateMain.getInstance().isOnlineClanPlayer(id)) {
			return;
		}
		
		Clan clan = DesolateMain.getInstance().getClan(id);
		ClanMember member = clan.getMember(id);
		
		if (!member.getClanChat() && !member.getAllyChat()) {
			return;
		}
		
		String message = e.getMessage();
		// Only holders of this permission get '&' colour codes turned into formatting. Everyone
		// else's text is passed on unchanged.
		if (player.hasPermission("magicspells.king")) {
			message = ChatColor.translateAlternateColorCodes('&', message);
		}
		
		// If another listener already cancelled the message, nothing is sent to the clan channel
		// either.
		if (!e.isCancelled()) {
			e.setCancelled(true);
			
			if (member.getClanChat()) {
				clan.sendClanMessage(member, message);
			} else {
				clan.sendAllyMessage(member, message);
			}
		}
	}
	
	/**
	 * Direct player hits and projectiles fired by players go through the same pvpEvent rules. The
	 * health readout is only sent to the attacker when the hit was not cancelled.
	 */
	@EventHandler
	public void onPlayerDamage(EntityDamageByEntityEvent e) {
		if (e.getEntity() instanceof Player && e.getDamager() instanceof Player) {
			Player attacked = (Player) e.getEntity();
			Player attacker = (Player) e.getDamager();
			
			/*
			 * Check PVP/clan conditions
			 */
			if (!pvpEvent(e, attacked, attacker)) {
				sendPvpActionMessage(attacked, attacker);
			}
		}
		
		//Apply the same conditions to projectiles shot by players
		if (e.getDamager() instanceof Projectile && e.getEntity() instanceof Player) {
			Projectile proj = (Projectile) e.getDamager();
			
			if (proj.getShooter() instanceof Player) {
				Player attacked = (Player) e.getEntity();
				Player attacker = (Player) proj.getShooter();
				
				/*
				 * Check PVP/clan conditions
				 */
				if (!pvpEvent(e, attacked, attacker)) {
					sendPvpActionMessage(attacked, attacker);
				}
			}
		}
	}
	
	/**
	 * Registers a PvP Event between two players, with tier and clan conditions checked
	 * @param e The event to cancel if needed
	 * @param attacked Player attacked
	 * @param attacker Player who attacked
	 * @return True if the event was cancelled
	 */
	public static boolean pvpEvent(Cancellable e, Player attacked, Player attacker) {
		// The checks run in a fixed order, and the first match decides. NPCs and the duel arena
		// bypass every rule. Party members are blocked everywhere else. arena1 and arena3 allow
		// anything past the party check. Island worlds only look at the island's PvP setting. All
		// other places block clan members, and they block a tier mismatch unless the victim stands
		// in arena2 or arena4. A true result always means e was cancelled and the attacker was
		// told why.
		if (attacker.hasMetadata("NPC") || attacked.hasMetadata("NPC")) {
			return false;
		}
		
		/*
		 * No conditions in duel arena
		 */
		if (MiscUtil.isInRegion("duelarena", attacked.getLocation())) {
			return false;
		}
		
		DesolateMain plugin = DesolateMain.getInstance();
		
		/*
		 * Check if they are in same party
		 */
		if (plugin.sameParty(attacked, attacker)) {
			e.setCancelled(true);
			attacker.sendMessage(ChatColor.RED + "You can't damage fellow party members!");
			return true;
		}
		
		/*
		 * No further checking in arena1
		 */
		if (MiscUtil.isInRegion("arena1", attacked.getLocation())) {
			return false;
		}
		
		/*
		 * No further checking in arena3
		 */
		if (MiscUtil.isInRegion("arena3", attacked.getLocation())) {
			return false;
		}
		
		/*
		 * Check pvp regions
		 */
		if (attacked.getWorld().getName().contains("island")) {
			// In island worlds the clan and tier checks are skipped, so clanmates can fight there
			// when the island allows PvP. If no ClanIsland matches the world name, the hit is
			// allowed.
			ClanIsland island = plugin.getClanIsland(attacked.getWorld().getName());
			if (island != null && !island.getSetting("PvP")) {
				e.setCancelled(true);
				attacker.sendMessage(ChatColor.RED + "PvP is disabled in this Clan Island.");
				return true;
			}
		} else {
			/*
			 * Check if they are in same clan
			 */
			if (plugin.sameClan(attacked, attacker)) {
				e.setCancelled(true);
				attacker.sendMessage(ChatColor.RED + "You can't damage fellow clan members!");
				return true;
			}
			
			/*
			 * Check for tier
			 */
			if (MiscUtil.getTier(attacked) != MiscUtil.getTier(attacker)) {
				if (MiscUtil.isInRegion("arena2", attacked.getLocation())
						|| MiscUtil.isInRegion("arena4", attacked.getLocation())) {
					return false;
				} else {
					e.setCancelled(true);
					attacker.sendMessage(ChatColor.RED + "You can only damage players within your tier.");
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Sends an Action Message back to the attacker of a PvP event
	 * @param attacked Player attacked.
	 * @param attacker Player who attacked
	 */
	public static void sendPvpActionMessage(final Player attacked,final Player attacker) {
		
		/*
		 * Send action message
		 */
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(DesolateMain.getInstance(), new Runnable() {
		     @Override
		     public void run() {
		    	 
		    	 // The readout runs one tick after the hit so that getHealth shows the damage just
		    	 // dealt. Either player may have logged out in that tick, so both are looked up by
		    	 // name first.
		    	 if (Bukkit.getPlayer(attacker.getName()) == null || Bukkit.getPlayer(attacked.getName()) == null) {
		    		 return;
		    	 }
		    	 
		    	 double health = attacked.getHealth();
		    	 double maxHealth = attacked.getMaxHealth();
					
		    	 String healthColor = ChatColor.GREEN + "";
					
		    	 // The colour bands are below 25% dark red, below 50% red, below 75% yellow, and
		    	 // otherwise green. For example 8/20 gives 0.4, which shows red.
		    	 if (health/maxHealth < 0.25) {
		    		 healthColor = ChatColor.DARK_RED + "";
		    	 } else if (health/maxHealth < 0.5) {
		    		 healthColor = ChatColor.RED + "";
		    	 } else if (health/maxHealth < 0.75) {
		    		 healthColor = ChatColor.YELLOW + "";
		    	 }
		    	 
		    	 String message = ChatColor.GRAY + attacked.getName() + " " + healthColor + ChatColor.BOLD + (int)Math.round(health) + ChatColor.GRAY + "" + ChatColor.BOLD + "/" + ChatColor.GREEN + "" + ChatColor.BOLD + (int)Math.round(maxHealth);
		    	 MessageUtil.sendActionMessage(attacker, message);
		    	 
		     }
		}, 1L);
	}
	
	/**
	 * Only kills by a player in the world named "world" count, and kills inside arena1, arena2,
	 * arena3 or the duel arena are ignored. Everything passing that is broadcast and logged even
	 * when neither player has a clan. Honor only moves when both players are in different,
	 * non-allied clans.
	 */
	@EventHandler
	public void onPlayerKill(PlayerDeathEvent e) {
		if (e.getEntity().getKiller() instanceof Player) {
			Player dead = e.getEntity();
			Player killer = e.getEntity().getKiller();
			
			/*
			 * Don't apply to NPCs
			 */
			if (dead.hasMetadata("NPC") || killer.hasMetadata("NPC")) {
				return;
			}
			
			if (!dead.getWorld().getName().equals("world")) {
				//Don't run if player not in world
				return;
			}
			
			/*
			 * Don't apply to players in an arena
			 */
			if (MiscUtil.isInRegion("arena1", dead.getLocation())) {
				return;
			}
			
			if (MiscUtil.isInRegion("arena2", dead.getLocation())) {
				return;
			}
			
			if (MiscUtil.isInRegion("arena3", dead.getLocation())) {
				return;
			}
			
			if (MiscUtil.isInRegion("duelarena", dead.getLocation())) {
				return;
			}
			
			MessageUtil.sendMessageToAllPlayers(ChatColor.GOLD + dead.getName() + ChatColor.GRAY + " has been slain by " + ChatColor.GOLD + killer.getName() + ChatColor.GRAY + "!");
			MiscUtil.sendDiscordMessage("chat-log", "**" + dead.getName() + " has been slain by " + killer.getName() + "!**");
			
			UUID deadId = dead.getUniqueId();
			UUID killerId = killer.getUniqueId();
			
			DesolateMain plugin = DesolateMain.getInstance();
			
			/*
			 * Check that players are/were online
			 */
			if (!plugin.isOnlineClanPlayer(deadId) || !plugin.isOnlineClanPlayer(killerId)) {
				return;
			}
			
			/*
			 * Check that players are in different clans
			 */
			if (plugin.sameClan(dead, killer)) {
				return;
			}
			
			//Get clans of players
			Clan deadClan = plugin.getClan(deadId);
			Clan killerClan = plugin.getClan(killerId);
			
			//If dead clan has killer clan as ally, don't apply death calculation
			if (deadClan.isAlly(killerClan.getInternalName())) {
				return;
			}
			
			/*
			 * Implement main HONOR ALGORITHM
			 */
			int deadHonor = deadClan.getHonor();
			int killerHonor = killerClan.getHonor();
			
			// Worked example with equal levels and both clans on 1000 honor. lvlDiff is 0, so
			// lvlAboveLimit = 0 - (-50) = 50. honorDiff = 100 - 100 = 0, so honorAboveLimit = 0 -
			// (-75) = 75. result = 5 - |0.02*50 + 0.02*75| = 5 - 2.5 = 2.5, so the victim loses
			// round(1000*0.025) = 25 and the killer gains round(25*0.75) = 19.
			int lvlDiff = killer.getLevel() - dead.getLevel();
			
			// The killer's honor as a percentage of the victim's, minus 100. For example 250
			// against 1000 gives 25 - 100 = -75. If deadHonor is 0 this double division gives
			// Infinity or NaN instead of throwing. result is then not above 0, so the fixed 2/1
			// values apply.
			double honorDiff = (((double)killerHonor)/((double)deadHonor) * 100) - 100; 
			
			int lvlAboveLimit = lvlDiff - LVL_LIMIT;
			double honorAboveLimit = honorDiff - HONOR_LIMIT;
			
			// The maximum 5% is only reached when both terms sit exactly at their limits. For
			// example a killer 50 levels below the victim with a quarter of its honor gives
			// lvlAboveLimit 0 and honorAboveLimit 0. Because of Math.abs, moving away from the
			// limits in either direction lowers result, and once it is 0 or below the fixed values
			// are used.
			double result = MAX_PERCENT - Math.abs((LVL_LOSS) * lvlAboveLimit + (HONOR_LOSS) * honorAboveLimit);
			
			int valueLost = 0;
			int valueGained = 0;
			
			if (result > 0) {
				valueLost = (int) Math.round((((double)deadHonor) * ((double)result/100)));
				valueGained = (int) Math.round(((double)valueLost) * SINK_FACTOR);
			} else {
				valueLost = 2;
				valueGained = 1;
			}
			
			/*
			 * If clan is an enemy clan, multiply by 1.25
			 */
			if (deadClan.isEnemy(killerClan.getInternalName())) {
				// Compound assignment on an int truncates the float product. For example 25
				// becomes 31 (from 31.25) and 19 becomes 23 (from 23.75), while the fixed 2 and 1
				// stay at 2 and 1.
				valueLost *= 1.25f;
				valueGained *= 1.25f;
			}
			
			/*
			 * This prevents honor from dropping below 0
			 */
			if (deadHonor - valueLost < 0) {
				// When the victim's clan cannot afford the full loss, the exchange is skipped.
				// Neither clan changes, so the killer gains nothing either.
				return;
			}
			
			// Each clan is changed, told and saved on its own, the victim's first.
			deadClan.changeHonor(valueLost * -1);
			deadClan.sendMessage("&7" + dead.getName() + " died to " + killer.getName() + " and lost &c" + valueLost + " &7honor!");
			deadClan.saveData(false);
			
			killerClan.changeHonor(valueGained);
			killerClan.sendMessage("&7" + killer.getName() + " has slain " + dead.getName() + " for &a" + valueGained + " &7honor!");
			killerClan.saveData(false);
		}
	}
	
	/**
	 * Honor for MythicMobs kills comes from the honor sources table, looked up by the mob type's
	 * internal name. Mobs that give no positive amount are ignored.
	 */
	@EventHandler
	public void onEntityDeathEvent(MythicMobDeathEvent e) {
		if (e.getKiller() instanceof Player) {
			Player player = (Player)e.getKiller();
			UUID id = player.getUniqueId();
			
			DesolateMain plugin = DesolateMain.getInstance();
			
			if (!plugin.isOnlineClanPlayer(id)) {
				return;
			}
			
			Clan clan = plugin.getClan(id);
			
			String name = e.getMobInstance().getType().getInternalName();
			
			int amount = plugin.getHonorSources().getMobSource(name);
			if (amount > 0) {
				if (clan.getPerkLevel("&bHonor Boost") > 0) {
					ClanPerkLevel level = DesolateMain.getInstance().getPerkLevel("&bHonor Boost", clan.getPerkLevel("&bHonor Boost"));
					// The Honor Boost perk adds a truncated percentage of the base amount. For
					// example 10 base honor with a stat value of 20 gives 10 + (int)(10*0.2) = 12.
					amount += (int) (amount * (level.getStatValue("Honor Boost") / 100.0));
				}
				
				clan.changeHonor(amount);
				clan.sendMessage("&7" + player.getName() + " slayed " + e.getMobInstance().getType().getDisplayName() + " &7for " + amount + " honor.");
				clan.saveData(false);
			}
		}
	}
	
	/**
	 * Runs at HIGH priority. It acts only when the title matches one of the clan menus, and every
	 * click in such a menu is cancelled so items can never be taken out. The title then picks a
	 * branch, and most branches check clan membership again before acting.
	 */
	@EventHandler(priority = EventPriority.HIGH)
	public void onInventoryClickEvent(InventoryClickEvent e) {
		String name = e.getInventory().getName();
		
		if (name.contains("Rank Permissions | ") || name.equals("Clan Permissions") || name.equals("Clan Flag Color Editor") || name.equals("Rank Order") 
				|| name.equals("Clan Perks") || name.equals("Clan Flag Menu") || name.equals("Clan Flag Editor")
				|| name.equals("Flag Addon Shop") || name.equals("Premium Addon Shop") || name.contains("Addon Editor #")
				|| name.contains("Addon #") || name.equals("Clan Skills") || name.contains("Clan Islands") ) {
			InventoryAction ac = e.getAction();
			
			// Shift-clicks and drops out of a clan menu are refused before any item lookup.
			if (ac.equals(InventoryAction.MOVE_TO_OTHER_INVENTORY) || ac.equals(InventoryAction.DROP_ALL_SLOT) || ac.equals(InventoryAction.DROP_ONE_SLOT)) {
				e.setCancelled(true);
				return;
			}
			
			if (ac.equals(InventoryAction.MOVE_TO_OTHER_INVENTORY) || ac.equals(InventoryAction.DROP_ALL_CURSOR) || ac.equals(InventoryAction.DROP_ONE_CURSOR)) {
				e.setCancelled(true);
				return;
			}
			
			
			// Clicks on empty slots or below the menu, in the player's own inventory, are refused
			// without any action.
			if (e.getCurrentItem() == null || e.getCurrentItem().getType() == Material.AIR || e.getRawSlot() >= e.getInventory().getSize()) {
				e.setCancelled(true);
				return;
			}
			
			e.setCancelled(true);
			
			// Goes on only when the raw and local slot indexes agree, so the click landed in the
			// menu's own slots.
			if (e.getRawSlot() != e.getSlot()) {
				return;
			}
			
			if (name.contains("Rank Permissions | ")) {
				final Player player = (Player) e.getWhoClicked();
				UUID id = player.getUniqueId();
				
				if (!DesolateMain.getInstance().isOnlineClanPlayer(id)) {
					return;
				}
				
				Clan clan = DesolateMain.getInstance().getClan(id);
				// The rank name is the part of the title after '|'. For example "Rank Permissions
				// | Officer" gives "Officer". The Leader rank and names the clan does not know are
				// left alone.
				String foundRank = name.split("\\|")[1].trim();
				
				if (foundRank.equals("Leader")) {
					return;
				}
				
				if (!clan.isRank(foundRank)) {
					return;
				}
				
				ClanRank rank = clan.getRank(foundRank);
				
				ItemStack clicked = e.getCurrentItem();
				// The nether star sets how much honor the rank may risk. A right-click lowers it
				// by one and any other click raises it by one. The stack in slot 0 is then rebuilt
				// in place so the open menu shows the new value without reopening.
				if (clicked.getType().equals(Material.NETHER_STAR)) {
					
					if (!clan.getLeader().getId().equals(id)) {
						player.sendMessage(ChatColor.RED + "Only clan leaders can edit riskable honor.");
						return;
					}
					
					int increase = 0;
					
					if (e.getClick().equals(ClickType.RIGHT)) {
						increase = -1;
					} else {
						increase = 1;
					}
					
					clan.changeRankHonor(rank, increase);
					
					ItemStack honorItem = ClanUtil.createHonorItem(rank);
					
					ItemStack changedItem = e.getInventory().getItem(0);
					changedItem.setItemMeta(honorItem.getItemMeta());
					changedItem.setAmount(honorItem.getAmount());
				} else if (clicked.getType().equals(Material.PAPER)) {
					// Paper leads to the Rank Order menu. It is filled with the clan's ordered
					// rank items and opened one tick after this one closes.
					List<ItemStack> items = clan.orderItems();
					final Inventory inventory = Bukkit.getServer().createInventory(player, 9, "Rank Order");
					
					for (int i = 0; i < items.size(); i++) {
						inventory.addItem(items.get(i));
					}
					
					player.closeInventory();
					DesolateMain.getInstance().getServer().getScheduler().scheduleSyncDelayedTask(DesolateMain.getInstance(), new Runnable() {
					     @Override
					     public void run() {
					    	 player.openInventory(inventory);
					     }
					}, 1L);
				} else {
					// Every other item carries its permission node in the "clanperm" NBT tag. The
					// editor must hold that node themselves before they can grant or revoke it.
					net.minecraft.server.v1_8_R3.ItemStack nmsItem = CraftItemStack.asNMSCopy(clicked);
					String permissionName = nmsItem.getTag().getString("clanperm");
					
					if (!clan.hasPermission(id, permissionName)) {
						player.sendMessage(ChatColor.RED + "You cannot edit permissions you do not have yourself!");
						return;
					}
					
					// Granting first clears inheritance links that the new node would affect, adds
					// the node, and marks the item with durability 5 and a green name.
					// checkForInheritance then links the rank to any rank whose permissions it now
					// covers.
					if (!clan.hasPermission(rank, permissionName)) {
						clan.checkForRemoveInheritance(rank);
						clan.addRankPermission(rank, permissionName);
						clicked.setDurability((short) 5);
						ItemMeta meta = clicked.getItemMeta();
						meta.setDisplayName(ChatColor.GREEN + ChatColor.stripColor(meta.getDisplayName()));
						clicked.setItemMeta(meta);
						clan.checkForInheritance(rank);
					} else {
						// When the rank holds the node directly it is removed. If the rank still
						// has it afterwards through inheritance, every inheritant that supplies it
						// is unlinked. Each unlinked inheritant's other permissions are copied
						// onto the rank, so only this one node is lost.
						if (rank.hasPermission(permissionName)) {
							clan.removeRankPermission(rank, permissionName);
							
							/*
							 * Uninherit any permissions
							 */
							if (clan.hasPermission(rank, permissionName)) {
								for (ClanRank inheritant : clan.getInheritants(rank)) {
									if (clan.hasPermission(inheritant, permissionName)) {
										rank.removeInheritance(inheritant);
										//Add any permissions from inheritant
										for (String perm : inheritant.getPermissions()) {
											if (!perm.equals(permissionName) && !rank.hasPermission(perm)) {
												rank.addPermission(perm);
											}
										}
									}
								}
							}
							
							clan.saveExternalData();
						} else {
							//Uninherit
							for (ClanRank inheritant : clan.getInheritants(rank)) {
								if (clan.hasPermission(inheritant, permissionName)) {
									rank.removeInheritance(inheritant);
									//Add any permissions from inheritant
									for (String perm : inheritant.getPermissions()) {
										if (!perm.equals(permissionName) && !rank.hasPermission(perm)) {
											rank.addPermission(perm);
										}
									}
								}
							}
							clan.saveExternalData();
						}
						
						// Either removal path marks the item with durability 14 and a red name,
						// the opposite of the granted look.
						clicked.setDurability((short) 14);
						ItemMeta meta = clicked.getItemMeta();
						meta.setDisplayName(ChatColor.RED + ChatColor.stripColor(meta.getDisplayName()));
						clicked.setItemMeta(meta);
					}
				}
				
			} else if (name.equals("Rank Order")) {
				final Player player = (Player) e.getWhoClicked();
				UUID id = player.getUniqueId();
				
				if (!DesolateMain.getInstance().isOnlineClanPlayer(id)) {
					return;
				}
				
				Clan clan = DesolateMain.getInstance().getClan(id);
				
				ItemStack clicked = e.getCurrentItem();
				if (clicked.getType().equals(Material.PAPER)) {
					// The paper's stripped display name is taken as the rank name. A lower order
					// number is a higher rank, and order 1 and below can never be moved.
					ClanRank clickedRank = clan.getRank(ChatColor.stripColor(clicked.getItemMeta().getDisplayName()));
					int clickedOrder = clickedRank.getOrder();
					
					if (clickedOrder <= 1) {
						return;
					}
					
					int userOrder = clan.getOrder(id);
					
					// A player may only reorder ranks below their own. For example a user at order
					// 2 can move ranks at order 3 and lower.
					if (clickedOrder <= userOrder) {
						player.sendMessage(ChatColor.RED + "You cannot edit the order of ranks higher than your own.");
						return;
					}
					
					// A right-click moves the rank down through increaseOrder, except when it is
					// already the lowest. The result is shown by rebuilding the menu and reopening
					// it one tick later.
					if (e.getClick().equals(ClickType.RIGHT)) {
						String lowestRank = clan.getLowestRank();
						if (lowestRank.equals(clickedRank.getName()) || lowestRank.equals(clickedRank.getColoredName())) {
							return;
						}
						
						clan.increaseOrder(clickedRank);
						
						player.closeInventory();
						List<ItemStack> items = clan.orderItems();
						final Inventory inventory = Bukkit.getServer().createInventory(player, 9, "Rank Order");
						for (int i = 0; i < items.size(); i++) {
							inventory.addItem(items.get(i));
						}
						DesolateMain.getInstance().getServer().getScheduler().scheduleSyncDelayedTask(DesolateMain.getInstance(), new Runnable() {
						     @Override
						     public void run() {
						    	 player.openInventory(inventory);
						     }
						}, 1L);
					} else {
						// A left-click moves the rank up. It is refused at order 2, which would
						// reach the top slot, and when the rank sits just below the user's own,
						// because the move would swap with the user's rank. For example a user at
						// order 2 cannot lift order 3.
						if (clickedOrder <= 2) {
							return;
						}
						
						if (clickedOrder - 1 == userOrder) {
							player.sendMessage(ChatColor.RED + "You cannot make order shifts that affect your own rank.");
							return;
						}
						
						clan.decreaseOrder(clickedRank);
						player.closeInventory();
						List<ItemStack> items = clan.orderItems();
						final Inventory inventory = Bukkit.getServer().createInventory(player, 9, "Rank Order");
						for (int i = 0; i < items.size(); i++) {
							inventory.addItem(items.get(i));
						}
						DesolateMain.getInstance().getServer().getScheduler().scheduleSyncDelayedTask(DesolateMain.getInstance(), new Runnable() {
						     @Override
						     public void run() {
						    	 player.openInventory(inventory);
						     }
						}, 1L);
					}
				}
			} else if (name.equals("Clan Perks")) {
				final Player player = (Player) e.getWhoClicked();
				UUID id = player.getUniqueId();
				
				if (!DesolateMain.getInstance().isOnlineClanPlayer(id)) {
					return;
				}
				
				Clan clan = DesolateMain.getInstance().getClan(id);
				// Clan members need the "perk" clan permission and admins need desolate.admin.
				// Perks are matched by the clicked item's coloured display name.
				if (!clan.hasPermission(id, "perk") && !player.hasPermission("desolate.admin")) {
					player.sendMessage(ChatColor.RED + "You do not have permission to change perks in your clan.");
					return;
				}
				
				ItemStack clicked = e.getCurrentItem();
				String displayName = clicked.getItemMeta().getDisplayName();
				
				ClanPerk perk = DesolateMain.getInstance().getPerk(displayName);
				if (perk == null) {
					return;
				}
				
				int level = clan.getPerkLevel(displayName);
				if (level >= perk.maxLevel()) {
					return;
				}
				
				ClanPerkLevel nextLevel = DesolateMain.getInstance().getPerkLevel(perk.getDisplay(), level + 1);
				int honor = clan.getHonor();
				
				// The cost check takes the clan's spendable honor and the level worked out from
				// total honor. The spend passes false as the second argument to changeHonor,
				// unlike the other honor changes in this listener. The perk level is raised only
				// after the spend is saved and announced.
				if (!nextLevel.checkCost(honor, DesolateMain.getInstance().honorToLevel(clan.getTotalHonor()))) {
					return;
				}
				
				player.closeInventory();
				
				clan.changeHonor(nextLevel.getHonorCost() * -1, false);
				clan.saveData(false);
				
				if (level == 0) {
					clan.sendMessage(ChatColor.YELLOW + player.getName() + " has purchased the " + ChatColor.stripColor(displayName) + " perk!");
				} else {
					clan.sendMessage(ChatColor.YELLOW + player.getName() + " has upgraded the " + ChatColor.stripColor(displayName) + " perk to level " + (level + 1) + "!" );
				}
				
				clan.increasePerkLevel(perk.getDisplay());
				
			} else if (name.equals("Clan Skills")) {
				final Player player = (Player) e.getWhoClicked();
				UUID id = player.getUniqueId();
				
				if (!DesolateMain.getInstance().isOnlineClanPlayer(id)) {
					return;
				}
				
				Clan clan = DesolateMain.getInstance().getClan(id);
				// A skill can only be cast from the perk level the clan holds. If that level has
				// no skill, the click does nothing and the menu stays open.
				if (!clan.hasPermission(id, "skills") && !player.hasPermission("desolate.admin")) {
					player.sendMessage(ChatColor.RED + "You do not have permission to cast skills in your clan.");
					return;
				}
				
				ItemStack clicked = e.getCurrentItem();
				String displayName = clicked.getItemMeta().getDisplayName();
				
				ClanPerk perk = DesolateMain.getInstance().getPerk(displayName);
				if (perk == null) {
					return;
				}
				
				int level = clan.getPerkLevel(displayName);
				
				if (perk.getLevel(level) != null) {
					ClanPerkLevel perkLevel = perk.getLevel(level);
					if (perkLevel.getSkill() != null) {
						
						perkLevel.getSkill().cast(player, clan.getMember(player.getUniqueId()), clan);
						
						player.closeInventory();
						
					}
				}
				
			} else if (name.equals("Clan Islands")) {
				final Player player = (Player) e.getWhoClicked();
				UUID id = player.getUniqueId();
				
				ItemStack clicked = e.getCurrentItem();
				String displayName = ChatColor.stripColor(clicked.getItemMeta().getDisplayName());
				// clan stays null for players without a clan. They can still browse other islands,
				// where canEnter gets the null, and can leave, but the actions lower down are
				// skipped for them.
				Clan clan = null;
				
				if (DesolateMain.getInstance().isOnlineClanPlayer(id)) {
					clan = DesolateMain.getInstance().getClan(id);
				}
				
				if (displayName.equals("Travel to another clan's island")) {
					final InventoryBuilder gui = new InventoryBuilder("Clan Islands | Travel", 9);
					
					gui.addItem(Material.LADDER, ChatColor.GOLD + "<<-- Previous Page", ChatColor.GRAY + "" + ChatColor.ITALIC + "    Clan Islands");
					
					// Only online clans whose island world is loaded and open to this player are
					// listed. The island the player is standing in is left out.
					for (Clan hostClan : DesolateMain.getInstance().getOnlineClans()) {
						if (hostClan.getIsland() == null) {
							continue;
						}
						
						if (!hostClan.getIsland().isWorldLoaded()) {
							continue;
						}
						
						ClanIsland island = hostClan.getIsland();
						
						if (island.canEnter(clan, hostClan) && !player.getWorld().getName().equals(island.getCurrentWorld())) {
							ItemStack flag = hostClan.createFlagItem(ChatColor.AQUA + hostClan.getName());
							List<String> lore = new LinkedList<String>();
							if (hostClan.getDescription() != null) {
								lore.add(ChatColor.GRAY + "" + ChatColor.ITALIC + ChatColor.translateAlternateColorCodes('&', hostClan.getDescription()));
							} else {
								lore.add(ChatColor.GRAY + "" + ChatColor.ITALIC + "No Description" );
							}
							lore.add("");
							lore.add(ChatColor.GREEN + "Click to enter this clan's island");
							
							gui.addItem(flag, lore);
						}
					}
					
					MiscUtil.delayedInventoryOpening(player, gui, 1);
					
					return;
				} else if (displayName.equals("Leave the Clan Island")) {
					player.closeInventory();
					
					// The same fixed return point in "world" is used when a player logs in on an
					// island.
					Location location = new Location(Bukkit.getWorld("world"), -790, 37, 197, -15.1f, 9);
					player.teleport(location);
					
					player.sendMessage(ChatColor.GRAY + "[1/1] " + ChatColor.BLUE + "Clan Master" + ChatColor.WHITE + ": We've finally arrived at Kingsview. Come back any time to visit a Clan Island!");
				}
				
				if (clan != null) {
					ClanIsland island = clan.getIsland();
					
					if (displayName.equals("Travel to your Clan Island")) {
						player.closeInventory();
						
						if (island == null) {
							player.sendMessage(ChatColor.RED + "Your clan does not have an island yet.");
							return;
						}
						
						if (!clan.hasPermission(id, "island.enter") && !player.hasPermission("desolate.admin")) {
							player.sendMessage(ChatColor.RED + "You do not have permission to enter your clan's island.");
							return;
						}
						
						DesolateMain plugin = DesolateMain.getInstance();
						// Entry is refused while the restart countdown is between 0 and 119.
						// Negative values do not block entry.
						if (plugin.getTimeToRestart() < 120 && plugin.getTimeToRestart() >= 0) {
							player.closeInventory();
							player.sendMessage(ChatColor.RED + "You cannot enter the island due to an upcoming server restart.");
							return;
						}
						
						if (island.isWorldLoaded()) {
							if (island.teleportIn(player)) {
								player.sendMessage(ChatColor.GRAY + "[1/1] " + ChatColor.BLUE + "Clan Master" + ChatColor.WHITE + ": Welcome to your Clan Island, adventurer! Come back to my ship when you're ready to leave.");
							} else {
								player.sendMessage(ChatColor.RED + "Error: You cannot enter the Clan Island yet due to an upgrade or delayed save.");
							}
						} else {
							// An unloaded island is loaded first, and the teleport is tried again
							// 20 ticks later. The retry checks that the player is still online and
							// that the world finished loading. Otherwise it asks the player to try
							// again.
							clan.loadIsland();
							
							Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(DesolateMain.getInstance(), new Runnable() {
							     @Override
							     public void run() {
							    	 if (Bukkit.getPlayer(player.getName()) != null) {
							    		 if (island == null || !island.isWorldLoaded() || !island.teleportIn(player)) {
							    			 player.sendMessage(ChatColor.RED + "Your Clan Island is taking longer than expected to load or there has been an error. Please try again in a moment.");
							    		 } else {
							    			 player.sendMessage(ChatColor.GRAY + "[1/1] " + ChatColor.BLUE + "Clan Master" + ChatColor.WHITE + ": Welcome to your Clan Island, adventurer! Come back to my ship when you're ready to leave.");
							    		 }
							    	 }
							    	 
							     }
							}, 20L);
							
						}
						
					} else if (displayName.equals("Leave your Clan Island") && island != null) {
						player.closeInventory();
						island.teleportOut(player);
						player.sendMessage(ChatColor.GRAY + "[1/1] " + ChatColor.BLUE + "Clan Master" + ChatColor.WHITE + ": We've finally arrived at Kingsview. Come back any time to visit your Clan Island!");
					} else if (displayName.equals("Create Island") && island == null) {
						player.closeInventory();
						
						// Creating an island needs the "*" clan permission, which the message ties
						// to the leader, or desolate.admin. The clan must also be at least level
						// 2.
						if (!clan.hasPermission(id, "*") && !player.hasPermission("desolate.admin")) {
							player.sendMessage(ChatColor.RED + "Only the Clan Leader can create an island.");
							return;
						}
						
						if (clan.getLevel() < 2) {
							player.sendMessage(ChatColor.RED + "Your clan must be at least Level 2 to create an island.");
							return;
						}
						
						clan.createIsland(clan.getInternalName());
						clan.sendMessage(ChatColor.GREEN + "Successfully created your Clan Island! You can travel to your island by speaking to the Clan Master in Kingsview.");
						
					} else if (displayName.equals("Update Clan Island settings") && island != null) {
						player.closeInventory();
						
						if (!clan.hasPermission(id, "island.settings") && !player.hasPermission("desolate.admin")) {
							player.sendMessage(ChatColor.RED + "You do not have permission to do this.");
							return;
						}
						
						island.settingsMenu(player, clan);
					}
					
				}
				
			} else if (name.equals("Clan Islands | Settings")) {
				final Player player = (Player) e.getWhoClicked();
				UUID id = player.getUniqueId();
				
				if (!DesolateMain.getInstance().isOnlineClanPlayer(id)) {
					return;
				}
				
				ItemStack clicked = e.getCurrentItem();
				
				String displayName = ChatColor.stripColor(clicked.getItemMeta().getDisplayName());
				
				if (displayName.equals("<<-- Previous Page")) {
					player.closeInventory();
					ClanUtil.openIslandsMenu(player, DesolateMain.getInstance().getDesolatePlayer(id));
					return;
				}
				
				Clan clan = DesolateMain.getInstance().getClan(id);
				ClanIsland island = clan.getIsland();
				
				if (!clan.hasPermission(id, "island.settings") && !player.hasPermission("desolate.admin")) {
					player.closeInventory();
					player.sendMessage(ChatColor.RED + "You do not have permission to do this.");
					return;
				}
				
				if (island != null) {
					if (displayName.contains(":")) {
						// Setting items are named "Setting: value", so the text before the first
						// colon names the setting. When updateSetting returns false, updateAccess
						// runs instead. The result is saved and the menu is redrawn to show the
						// new value.
						String settingName = displayName.split(":")[0];
						
						if (! island.updateSetting(settingName)) {
							island.updateAccess();
						}
						
						clan.saveExternalData();
						
						island.settingsMenu(player, clan);
					} else if (displayName.equals("Upgrade Island")) {
						island.attemptUpgrade(player, clan);
					}
				}
				
			} else if (name.equals("Clan Islands | Travel")) {
				final Player player = (Player) e.getWhoClicked();
				UUID id = player.getUniqueId();
				
				Clan clan = null;
				
				ItemStack clicked = e.getCurrentItem();
				String displayName = ChatColor.stripColor(clicked.getItemMeta().getDisplayName());
				
				if (DesolateMain.getInstance().isOnlineClanPlayer(id)) {
					clan = DesolateMain.getInstance().getClan(id);
				}
				
				if (displayName.equals("<<-- Previous Page")) {
					player.closeInventory();
					ClanUtil.openIslandsMenu(player, DesolateMain.getInstance().getDesolatePlayer(id));
					return;
				}
				
				DesolateMain plugin = DesolateMain.getInstance();
				if (plugin.getTimeToRestart() < 120 && plugin.getTimeToRestart() >= 0) {
					player.closeInventory();
					player.sendMessage(ChatColor.RED + "You cannot enter the island due to an upcoming server restart.");
					return;
				}
				
				// The stripped display name is the host clan's name. Loading and access are
				// checked again here because either can change between building the travel list
				// and clicking it.
				if (plugin.isOnlineClan(displayName)) {
					Clan hostClan = DesolateMain.getInstance().getOnlineClan(displayName);
					ClanIsland island = hostClan.getIsland();
					
					player.closeInventory();
					
					if (island.isWorldLoaded() && island.canEnter(clan, hostClan)) {
						if (island.teleportIn(player)) {
							player.sendMessage(ChatColor.GRAY + "[1/1] " + ChatColor.BLUE + "Clan Master" + ChatColor.WHITE + ": Welcome to the " + hostClan.getName() + " island! Come back to my ship if you wish to travel somewhere else.");
						} else {
							player.sendMessage(ChatColor.RED + "Error: You cannot enter the Clan Island yet due to an upgrade or delayed save.");
						}
					} else {
						player.sendMessage(ChatColor.RED + "Error: You can no longer enter this island.");
					}
					
				}
				
			} else if (name.equals("Clan Islands | Shop")) {
				final Player player = (Player) e.getWhoClicked();
				
				ItemStack clicked = e.getCurrentItem();
				String displayName = ChatColor.stripColor(clicked.getItemMeta().getDisplayName());
				
				if (displayName.equals("Blocks") || displayName.equals("Plants") || displayName.equals("Special Materials")) {
					ClanUtil.openIslandsShop(player, displayName, 1);
					return;
				}
				
			} else if (name.equals("Clan Islands | Blocks") || name.equals("Clan Islands | Plants") || name.equals("Clan Islands | Special Materials")) {
				final Player player = (Player) e.getWhoClicked();
				
				ItemStack clicked = e.getCurrentItem();
				String displayName = ChatColor.stripColor(clicked.getItemMeta().getDisplayName());
				
				if (displayName != null) {
					if (displayName.equals("<<-- Previous Menu")) {
						ClanUtil.openIslandsShop(player);
						return;
					} else if (displayName.contains("Next Page") ) {
						// The page number is taken from the single character at index 15 of the
						// label, or index 19 for Previous Page. This relies on the fixed label
						// layout and supports pages 1 to 9. The category comes from the title
						// after '|'.
						int next = Character.getNumericValue(displayName.charAt(15));
						
						ClanUtil.openIslandsShop(player, name.split("\\|")[1].trim(), next);
						return;
					} else if (displayName.contains("Previous Page") ) {
						int previous = Character.getNumericValue(displayName.charAt(19));
						
						ClanUtil.openIslandsShop(player, name.split("\\|")[1].trim(), previous);
						return;
					}
				}
				
				// Shop items carry their shop id in the "shopitem" NBT tag. A right-click
				// (PICKUP_HALF) buys 10 and any other click buys 1.
				net.minecraft.server.v1_8_R3.ItemStack nmsItem = CraftItemStack.asNMSCopy(clicked);
				String shopItem = nmsItem.getTag().getString("shopitem");
				
				if (shopItem != null) {
					
					if (e.getAction() == InventoryAction.PICKUP_HALF) {
						DesolateMain.getInstance().getShopHandler().processPurchase(player, shopItem, 10);
					} else {
						DesolateMain.getInstance().getShopHandler().processPurchase(player, shopItem, 1);
					}
					
				}
				
			} else if (name.contains("Addon #") || name.contains("Addon Editor #") || name.equals("Honor Addon - Select Your Color") 
					|| name.equals("Clan Flag Menu") || name.equals("Clan Flag Editor") 
					|| name.equals("Clan Flag Color Editor") || name.equals("Premium Addon Shop") || name.equals("Flag Addon Shop")) {
				final Player player = (Player) e.getWhoClicked();
				UUID id = player.getUniqueId();
				
				if (!DesolateMain.getInstance().isOnlineClanPlayer(id)) {
					return;
				}
				
				Clan clan = DesolateMain.getInstance().getClan(id);
				ItemStack clicked = e.getCurrentItem();
				String displayName = ChatColor.stripColor(clicked.getItemMeta().getDisplayName());
				
				//Work through clan menu
				if (name.equals("Clan Flag Menu")) {
					if (displayName.equals("Edit Clan Flag")) {
						openFlagEditorMenu(player, clan);
					} else if (displayName.equals("Flag Addon Shop")) {
						openFlagGoldAddonMenu(player, clan);
					} else if (displayName.equals("Premium Addon Shop")) {
						openPremiumAddonMenu(player, clan);
					}
					
				} else if (name.equals("Clan Flag Editor")) {
					if (displayName.equals("Edit Background Color")) {
						player.closeInventory();
						
						// One banner for each DyeColor. Names are built from the enum constant,
						// for example LIGHT_BLUE becomes "light_blue", then "Light_blue", then
						// "Light blue". WordUtils.capitalize only splits on whitespace, so the
						// underscore swap comes after it.
						final Inventory inventory = Bukkit.getServer().createInventory(player, 18, "Clan Flag Color Editor");
						
						for (DyeColor color : DyeColor.values()) {
							String display = ChatColor.WHITE + WordUtils.capitalize(color.toString().toLowerCase());
							
							ItemStack flagColor = ClanUtil.createBanner(color);
							ItemMeta meta = flagColor.getItemMeta();
							meta.setDisplayName(display.replaceAll("_", " "));
							List<String> lore = new ArrayList<String>();
							lore.add(ChatColor.GRAY + "Click to change your Clan Flag to this color");
							meta.setLore(lore);
							flagColor.setItemMeta(meta);
							
							inventory.addItem(flagColor);
						}
						
						DesolateMain.getInstance().getServer().getScheduler().scheduleSyncDelayedTask(DesolateMain.getInstance(), new Runnable() {
						     @Override
						     public void run() {
						    	 player.openInventory(inventory);
						     }
						}, 1L);
					} else if (displayName.contains("Addon Slot #")) {
						if (displayName.split("#").length > 1) {
							int number = Integer.parseInt(displayName.split("#")[1]);
							openAddonSelect(player, clan, number);
						}
					}
				
				} else if (name.equals("Clan Flag Color Editor")) {
					// This undoes the naming step from the colour menu: "Light blue" becomes
					// "Light_blue" and then "LIGHT_BLUE", the DyeColor constant.
					displayName = displayName.replaceAll(" ", "_");
					if (DyeColor.valueOf(displayName.toUpperCase()) != null) {
						clan.setFlagDataColor(displayName);
						clan.saveData(false);
						
						player.closeInventory();
						openFlagEditorMenu(player, clan);
					}
				
				} else if (name.equals("Flag Addon Shop")) {
					DesolateMain plugin = DesolateMain.getInstance();
					// The addon is found by stripped display name among the gold addons. Its cost
					// is the number of GoldBar shop items, which are checked and then removed by
					// name, type and durability. The addon is only granted if the removal
					// succeeds. The menu closes either way.
					FlagAddon addon = plugin.getGoldFlag(clan, displayName);
					ShopItem item = plugin.getItem("GoldBar");
					ItemStack itemStack = item.createItemStack();
					itemStack.setAmount(addon.getCost());
					
					if (ItemManager.hasItem(player, itemStack)) {
						ItemMeta meta = itemStack.getItemMeta();
						
						if (ItemManager.removeItem(player, meta.getDisplayName(), itemStack.getType(), itemStack.getDurability(), addon.getCost())) {
							clan.sendMessage(ChatColor.YELLOW + player.getName() + " has purchased a new flag addon: " + addon.getDisplayNoColor() + "!");
							clan.addAddon(addon);
						}
						
					} else {
						player.sendMessage(ChatColor.RED + "You do not have enough Gold Bars to purchase this item.");
					}
					
					player.closeInventory();
					
				} else if (name.equals("Premium Addon Shop")) {
					// Premium addons are paid with the MagicSpells variable "RewardsPoints", which
					// is checked and then lowered by the cost. If the player cannot afford it, the
					// menu stays open and nothing changes.
					double rp = MagicSpells.getVariableManager().getValue("RewardsPoints", player);
					FlagAddon addon = DesolateMain.getInstance().getRpFlag(player, displayName);
					if (addon.getCost() <= rp) {
						clan.sendMessage(ChatColor.YELLOW + player.getName() + " has purchased a new flag addon: " + addon.getDisplayNoColor() + "!");
						MagicSpells.getVariableManager().modify("RewardsPoints", player, -1 * addon.getCost());
						clan.addAddon(addon);
						player.closeInventory();
					}
					
				} else if (name.contains("Addon Editor #")) {
					// The slot number comes from the title after '#'. The addon is looked up among
					// gold addons first, then premium ones.
					int level = Integer.parseInt(name.split("#")[1]);
					
					FlagAddon addon = DesolateMain.getInstance().getGoldFlag(clan, displayName);
					FlagAddon addon2 = DesolateMain.getInstance().getRpFlag(player, displayName);
					
					if (addon != null) {
						openAddonColorSelect(player, addon, level);
					} else if (addon2 != null) {
						openAddonColorSelect(player, addon2, level);
					}
					
				} else if (name.contains("Addon #")) {
					// The colour menu's title ends in "Addon #n", so n is the slot to fill. The
					// pattern type is read from the clicked banner's first pattern, and the colour
					// from its display name, which is converted back to a DyeColor constant as in
					// the background colour menu.
					int level = Integer.parseInt(name.split("#")[1]);
					displayName = displayName.replaceAll(" ", "_");
					ItemMeta meta = clicked.getItemMeta();
					
					if (!(meta instanceof BannerMeta)) {
						return;
					}
					
					BannerMeta bMeta = (BannerMeta)meta;
					
					if (DyeColor.valueOf(displayName.toUpperCase()) != null) {
						clan.setFlagDataAddon(bMeta.getPattern(0).getPattern().toString(), displayName, level);
						clan.saveData(false);
						
						player.closeInventory();
						openFlagEditorMenu(player, clan);
					}
				}
				
			}
		}
	}
	
	/**
	 * Util method to open the clan flag editor menu
	 * 
	 * @param player Player to open the menu for
	 * @param clan Clan whose flag is edited
	 */
	private void openFlagEditorMenu(Player player, Clan clan) {
		// The 9-slot layout is fixed. Slot 0 holds the current flag, slot 1 the iron-fence label,
		// slot 2 the background colour button, and slots 3 to 8 addon slots 1 to 6. The "Addon
		// Slot #n" names are parsed back by the click handler.
		player.closeInventory();
		final Inventory inventory = Bukkit.getServer().createInventory(player, 9, "Clan Flag Editor");
		
		ItemStack currentFlag = clan.createFlagItem(ChatColor.WHITE + "Current Appearance");
		inventory.addItem(currentFlag);
		
		ItemStack bars = new ItemStack(Material.IRON_FENCE);
		ItemMeta meta = bars.getItemMeta();
		meta.setDisplayName(ChatColor.WHITE + "Flag Editor");
		List<String> lore = new LinkedList<String>();
		lore.add(ChatColor.GRAY + "Select your flag colors and addons to the right");
		lore.add(ChatColor.GRAY + "Addons will be displayed in the same order as in this menu");
		meta.setLore(lore);
		bars.setItemMeta(meta);
		inventory.addItem(bars);
		
		// The background button reuses the base colour of the banner just built, so it shows the
		// colour the flag has now.
		ItemStack colorFlag = ClanUtil.createBanner(((BannerMeta)currentFlag.getItemMeta()).getBaseColor());
		ItemMeta colorFlagMeta = colorFlag.getItemMeta();
		colorFlagMeta.setDisplayName(ChatColor.WHITE + "Edit Background Color");
		colorFlag.setItemMeta(colorFlagMeta);
		inventory.addItem(colorFlag);
		
		//Addons
		for (int i = 0; i < 6; i++) {
			ItemStack addons = ClanUtil.createBanner(DyeColor.WHITE);
			ItemMeta addonMeta;
			
			// An empty addon slot shows a plain white banner, and a filled one shows the clan's
			// stored addon item.
			if (clan.getFlagAddon(i + 1) != null) {
				addons = clan.getFlagAddon(i + 1);
			}
			
			addonMeta = addons.getItemMeta();
			addonMeta.setDisplayName(ChatColor.WHITE + "Addon Slot #" + (i + 1));
			addons.setItemMeta(addonMeta);
			inventory.addItem(addons);
		}
		
		DesolateMain.getInstance().getServer().getScheduler().scheduleSyncDelayedTask(DesolateMain.getInstance(), new Runnable() {
		     @Override
		     public void run() {
		    	 player.openInventory(inventory);
		     }
		}, 1L);
	}
	
	/**
	 * Util method to open the Addon Shop GUI
	 * @param player Player to open the shop for
	 * @param clan Clan of the player
	 */
	private void openFlagGoldAddonMenu(Player player, Clan clan) {
		// Lists only gold addons the clan does not own yet, each a white banner with the addon's
		// pattern in black. The click handler finds the addon again from the stripped display
		// name.
		player.closeInventory();
		final Inventory inventory = Bukkit.getServer().createInventory(player, 18, "Flag Addon Shop");
		
		for (FlagAddon addon : DesolateMain.getInstance().getFlagGoldAddons()) {
			if (!clan.hasAddon(addon)) {
				ItemStack item = ClanUtil.createBanner(DyeColor.WHITE, new Pattern(DyeColor.BLACK, addon.getTypeEnum()));
				ItemMeta meta = item.getItemMeta();
				meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', addon.getDisplay()));
				List<String> lore = new ArrayList<String>();
				lore.add(ChatColor.GRAY + "Cost: " + ChatColor.YELLOW + addon.getCost() + " Gold Bars");
				lore.add(ChatColor.DARK_GRAY + "Click to purchase");
				meta.setLore(lore);
				item.setItemMeta(meta);
				
				inventory.addItem(item);
			}
		}
		
		DesolateMain.getInstance().getServer().getScheduler().scheduleSyncDelayedTask(DesolateMain.getInstance(), new Runnable() {
		     @Override
		     public void run() {
		    	 player.openInventory(inventory);
		     }
		}, 1L);
	}
	
	/**
	 * Same listing for premium addons not owned yet. The cost is shown green with a purchase hint
	 * when the player's RewardsPoints cover it, otherwise red with no hint. Affordability is
	 * checked again at click time.
	 */
	private void openPremiumAddonMenu(Player player, Clan clan) {
		player.closeInventory();
		final Inventory inventory = Bukkit.getServer().createInventory(player, 18, "Premium Addon Shop");
		
		double rp = MagicSpells.getVariableManager().getValue("RewardsPoints", player);
		
		for (FlagAddon addon : DesolateMain.getInstance().getFlagRpAddons()) {
			if (!clan.hasAddon(addon)) {
				ItemStack item = ClanUtil.createBanner(DyeColor.WHITE, new Pattern(DyeColor.BLACK, addon.getTypeEnum()));
				ItemMeta meta = item.getItemMeta();
				meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', addon.getDisplay()));
				List<String> lore = new ArrayList<String>();
				
				if (rp >= addon.getCost()) {
					lore.add(ChatColor.GRAY + "Rewards Points Cost: " + ChatColor.GREEN + addon.getCost());
					lore.add(ChatColor.DARK_GRAY + "Click to purchase");
				} else {
					lore.add(ChatColor.GRAY + "Rewards Points Cost: " + ChatColor.RED + addon.getCost());
				}
				
				meta.setLore(lore);
				item.setItemMeta(meta);
				
				inventory.addItem(item);
			}
		}
		
		DesolateMain.getInstance().getServer().getScheduler().scheduleSyncDelayedTask(DesolateMain.getInstance(), new Runnable() {
		     @Override
		     public void run() {
		    	 player.openInventory(inventory);
		     }
		}, 1L);
	}
	
	/**
	 * Lists every addon the clan owns, gold ones first and then premium ones. The title carries
	 * the slot number so that the next click handler knows which flag slot to fill.
	 */
	private void openAddonSelect(Player player, Clan clan, int level) {
		player.closeInventory();
		final Inventory inventory = Bukkit.getServer().createInventory(player, 54, "Addon Editor #" + level);
		
		for (FlagAddon addon : DesolateMain.getInstance().getFlagGoldAddons()) {
			if (clan.hasAddon(addon)) {
				ItemStack item = ClanUtil.createBanner(DyeColor.WHITE, new Pattern(DyeColor.BLACK, addon.getTypeEnum()));
				ItemMeta meta = item.getItemMeta();
				meta.setDisplayName(ChatColor.WHITE + addon.getDisplayNoColor());
				List<String> lore = new ArrayList<String>();
				lore.add(ChatColor.GRAY + "Click to select a color");
				meta.setLore(lore);
				item.setItemMeta(meta);
				
				inventory.addItem(item);
			}
		}
		
		for (FlagAddon addon : DesolateMain.getInstance().getFlagRpAddons()) {
			if (clan.hasAddon(addon)) {
				ItemStack item = ClanUtil.createBanner(DyeColor.WHITE, new Pattern(DyeColor.BLACK, addon.getTypeEnum()));
				ItemMeta meta = item.getItemMeta();
				meta.setDisplayName(ChatColor.WHITE + addon.getDisplayNoColor());
				List<String> lore = new ArrayList<String>();
				lore.add(ChatColor.GRAY + "Use this addon?");
				meta.setLore(lore);
				item.setItemMeta(meta);
				
				inventory.addItem(item);
			}
		}
		
		DesolateMain.getInstance().getServer().getScheduler().scheduleSyncDelayedTask(DesolateMain.getInstance(), new Runnable() {
		     @Override
		     public void run() {
		    	 player.openInventory(inventory);
		     }
		}, 1L);
	}
	
	/**
	 * Shows the addon's pattern in every DyeColor on a white banner. Item names use the same
	 * enum-to-text naming as the background colour menu, and the "Addon #n" title carries the
	 * target slot on to the click handler.
	 */
	private void openAddonColorSelect(Player player, FlagAddon addon, int level) {
		player.closeInventory();
		
		final Inventory inventory = Bukkit.getServer().createInventory(player, 18, "Select your Color - Addon #" + level);
		
		for (DyeColor color : DyeColor.values()) {
			String display = ChatColor.WHITE + WordUtils.capitalize(color.toString().toLowerCase());
			
			ItemStack flagColor = ClanUtil.createBanner(DyeColor.WHITE, new Pattern(color, addon.getTypeEnum()));
			ItemMeta meta = flagColor.getItemMeta();
			meta.setDisplayName(display.replaceAll("_", " "));
			List<String> lore = new ArrayList<String>();
			lore.add(ChatColor.GRAY + "Click to use this color for " + addon.getDisplayNoColor());
			meta.setLore(lore);
			flagColor.setItemMeta(meta);
			
			inventory.addItem(flagColor);
		}
		
		DesolateMain.getInstance().getServer().getScheduler().scheduleSyncDelayedTask(DesolateMain.getInstance(), new Runnable() {
		     @Override
		     public void run() {
		    	 player.openInventory(inventory);
		     }
		}, 1L);
	}
}
