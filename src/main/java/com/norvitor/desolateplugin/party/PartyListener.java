/*
 * Bukkit listener that ties the plugin singleton's party state to server events. Chat from party
 * chat members is sent to the party instead of the public channel. Joins, quits, deaths, damage
 * and healing schedule a delayed scoreboard refresh, and quits and deaths also drop the player
 * from a running Hayesbury defense led by their party leader. During the defense it cancels player
 * hits on InvasionGuard mobs and mob hits within one faction inside the defense region. Named mob
 * deaths become stage changes, messages and pasted schematics, and interacting with named items
 * applies party slot and experience scrolls.
 */
package com.norvitor.desolateplugin.party;

import com.norvitor.desolateplugin.DesolateMain;
import com.norvitor.desolateplugin.party.partyquests.HayesburyDefense;
import com.norvitor.desolateplugin.util.MiscUtil;

import net.elseland.xikage.MythicMobs.API.Bukkit.Events.MythicMobDeathEvent;
import net.elseland.xikage.MythicMobs.API.IMobsAPI;
import net.elseland.xikage.MythicMobs.Mobs.ActiveMob;
import net.elseland.xikage.MythicMobs.MythicMobs;
import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityRegainHealthEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class PartyListener implements Listener {

	/**
	 * Bukkit's async chat event can fire off the main thread. Only players the party reports as
	 * chat members are rerouted, and everyone else chats normally.
	 */
	@EventHandler
	public void onPlayerSpeak(AsyncPlayerChatEvent e) {
		Player p = e.getPlayer();
		
		// NPC-tagged players are ignored, as in the other player handlers.
		if (p.hasMetadata("NPC"))
			return;
		
		DesolateMain plugin = DesolateMain.getInstance();
		if (!plugin.isInParty(p)) {
			return;
		}
		Party party = plugin.getParty(p);
		if (!party.isChatMember(p.getName()))
			return;
		
		String msg = e.getMessage();
		// Replace color codes if the chatter is King
		if (p.hasPermission("magicspells.king"))
			msg = ChatColor.translateAlternateColorCodes('&', msg);
		// If another listener already cancelled the chat, nothing is sent. Otherwise cancelling
		// stops the public broadcast, and the text goes only to the party.
		if (!e.isCancelled()) {
			e.setCancelled(true);
			party.sendMessage(p.getName(), msg);
		}
	}

	/**
	 * The refresh is deferred 5 ticks. The task checks again that the name is online and the
	 * player is still in a party, because either can change during the delay.
	 */
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent e) {
		final Player player = e.getPlayer();
		
		if (player.hasMetadata("NPC"))
			return;
		
		// If the player is in a party
		if (!DesolateMain.getInstance().isInParty(player)) {
			return;
		}
		
		final String playerName = player.getName();
		
		// Update the party scoreboards a few ticks later
		DesolateMain.getInstance().getServer().getScheduler()
				.scheduleSyncDelayedTask(DesolateMain.getInstance(), new Runnable() {
					@Override
					public void run() {
						if (Bukkit.getServer().getPlayer(playerName) != null && DesolateMain.getInstance().isInParty(player)) {
							Party party = DesolateMain.getInstance().getParty(player);
							party.updateScoreboards();
						}
					}
					
				}, 5L);
	}
	
	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent e) {
		final Player player = e.getPlayer();
		
		if (player.hasMetadata("NPC"))
			return;
		
		// If the player is in a party
		if (!DesolateMain.getInstance().isInParty(player)) {
			return;
		}
		// The party is looked up before scheduling and captured by the task, not read again a tick
		// later.
		final Party party = DesolateMain.getInstance().getParty(player);
		final String playerName = player.getName();
		
		// Update the party scoreboards one tick later
		DesolateMain.getInstance().getServer().getScheduler()
				.scheduleSyncDelayedTask(DesolateMain.getInstance(), new Runnable() {
					@Override
					public void run() {
						party.updateScoreboards();
						// Remove the player from the raid
						if (DesolateMain.getInstance().getHayesburyDefense() != null) {
							HayesburyDefense defense = DesolateMain.getInstance().getHayesburyDefense();
							// Only the raid led by this player's party leader is affected. As in
							// the death handler, only players still in the raid are removed and
							// announced.
							if (defense.getLeader().equals(party.getLeader())) {
								if (defense.isMember(playerName)) {
									defense.removeMember(playerName);
									defense.sendQuitMessage(playerName);
									// Removing the last remaining member ends the raid as a
									// failure.
									if (defense.isEmpty()) {
										DesolateMain.getInstance().completeHayesburyDefense(false);
									}
								}
							}
						}
					}
					
				}, 1L);
	}

	@EventHandler
	public void onPlayerDeath(PlayerDeathEvent e) {
		final Player player = e.getEntity();

		if (player.hasMetadata("NPC"))
			return;

		// If the player is in a party
		if (!DesolateMain.getInstance().isInParty(player)) {
			return;
		}
		final Party party = DesolateMain.getInstance().getParty(player);
		final String playerName = player.getName();
		
		// Update the party scoreboards one tick later
		DesolateMain.getInstance().getServer().getScheduler()
				.scheduleSyncDelayedTask(DesolateMain.getInstance(), new Runnable() {
					@Override
					public void run() {
						party.updateScoreboards();
						// Remove the player from the raid
						if (DesolateMain.getInstance().getHayesburyDefense() != null) {
							HayesburyDefense defense = DesolateMain.getInstance().getHayesburyDefense();
							if (defense.getLeader().equals(party.getLeader())) {
								if (defense.isMember(playerName)) {
									defense.removeMember(playerName);
									defense.sendDeathMessage(playerName);
									// Unlike a quit, a death also rewards the player before the
									// empty check.
									defense.rewardDeadPlayer(playerName);
									if (defense.isEmpty()) {
										DesolateMain.getInstance().completeHayesburyDefense(false);
									}
								}
							}
						}
					}

				}, 1L);
	}

	/**
	 * This fires for any damage source, including mobs and the environment. The refresh runs one
	 * tick later, after the event has finished, and the task repeats the online and party checks.
	 */
	@EventHandler
	public void onPlayerDamageEvent(EntityDamageEvent e) {
		if (!(e.getEntity() instanceof Player))
			return;
		final Player player = (Player)e.getEntity();
		
		if (player.hasMetadata("NPC"))
			return;
		// If the player is in a party
		if (!DesolateMain.getInstance().isInParty(player)) {
			return;
		}
		final String playerName = player.getName();

		// Update the party scoreboards one tick later
		DesolateMain.getInstance().getServer().getScheduler()
				.scheduleSyncDelayedTask(DesolateMain.getInstance(), new Runnable() {
					@Override
					public void run() {
						if (Bukkit.getServer().getPlayer(playerName) != null && DesolateMain.getInstance().isInParty(player)) {
							Party party = DesolateMain.getInstance().getParty(player);
							party.updateScoreboards();
						}
					}

				}, 1L);
	}

	/**
	 * Healing follows the damage handler: the same NPC and party checks and the same guarded
	 * refresh one tick later.
	 */
	@EventHandler
	public void onPlayerRegen(EntityRegainHealthEvent e) {
		if (!(e.getEntity() instanceof Player))
			return;
		
		final Player player = (Player)e.getEntity();
		if (player.hasMetadata("NPC"))
			return;
		
		// If the player is in a party
		if (!DesolateMain.getInstance().isInParty(player)) {
			return;
		}
		final String playerName = player.getName();

		// Update the party scoreboards one tick later
		DesolateMain.getInstance().getServer().getScheduler()
				.scheduleSyncDelayedTask(DesolateMain.getInstance(), new Runnable() {
					@Override
					public void run() {
						if (Bukkit.getServer().getPlayer(playerName) != null && DesolateMain.getInstance().isInParty(player)) {
							Party party = DesolateMain.getInstance().getParty(player);
							party.updateScoreboards();
						}
					}

				}, 1L);
	}
	
	/**
	 * Three cases, each limited to the hayesburydefense region: a player's hit, or a hit by a
	 * projectile a player shot, on a MythicMobs mob of faction InvasionGuard is cancelled. A
	 * MythicMobs mob hitting another of the same faction is cancelled too. A null attacker faction
	 * never cancels.
	 */
	@EventHandler
	public void onEntityDamage(EntityDamageByEntityEvent e) {
		IMobsAPI api = MythicMobs.inst().getAPI().getMobAPI();
		if (e.getDamager() instanceof Player) {
			Player player = (Player)e.getDamager();
			// For direct hits the region is tested at the attacker's position, not the target's.
			if (!MiscUtil.isInRegion("hayesburydefense", player.getLocation()))
				return;
			Entity m = e.getEntity();
			if (api.isMythicMob(m)) {
				ActiveMob am = api.getMythicMobInstance(m);
				String faction = am.getType().getFaction();
				if (faction != null) {
					if (faction.equals("InvasionGuard")) {
						e.setCancelled(true);
					}
				}
			}
		} else if (e.getDamager() instanceof Projectile) {
			Projectile p = (Projectile)e.getDamager();
			if (p.getShooter() instanceof Player) {
				Player player = (Player)p.getShooter();
				// For projectiles the shooter's position decides, not where the projectile struck.
				if (!MiscUtil.isInRegion("hayesburydefense", player.getLocation()))
					return;
				Entity m = e.getEntity();
				if (api.isMythicMob(m)) {
					ActiveMob am = api.getMythicMobInstance(m);
					if (am.getType().getFaction() != null) {
						if (am.getType().getFaction().equals("InvasionGuard")) {
							e.setCancelled(true);
						}
					}
				}
			}
		} else if (api.isMythicMob(e.getDamager())) {
			if (api.isMythicMob(e.getEntity())) {
				ActiveMob m = api.getMythicMobInstance(e.getDamager());
				ActiveMob n = api.getMythicMobInstance(e.getEntity());
				// For mob-on-mob hits the victim's position decides.
				if (!MiscUtil.isInRegion("hayesburydefense", e.getEntity().getLocation()))
					return;
				if (m.getType().getFaction() != null) {
					// If both mobs are InvasionGuard, the hit is cancelled. A victim whose faction
					// differs or is null can still be hit.
					if (m.getType().getFaction().equals(n.getType().getFaction())) {
						e.setCancelled(true);
					}
				}
			}
		}
	}
	
	/**
	 * Does nothing unless a Hayesbury defense is running. Deaths are matched by MythicMobs
	 * internal name. A kill by a player grants exp through the defense, and certain names trigger
	 * fallbacks, the mines stage, failure or a bomber's damage to the town.
	 */
	@EventHandler
	public void onEntityDeathEvent(MythicMobDeathEvent e) {
		if (DesolateMain.getInstance().getHayesburyDefense() != null) {
			HayesburyDefense defense = DesolateMain.getInstance().getHayesburyDefense();
			String mobName = e.getMobInstance().getType().getInternalName();
			
			// Only kills by a player earn exp. The killer may be another entity or none.
			if (e.getKiller() instanceof Player) {
				defense.giveExpFromMob(mobName, (Player)e.getKiller());
			}
			
			// Gates are tried in the order InitialGate, SecondGate, FinalGate. The first gate that
			// is active and not yet in its second stage falls back, so one Daltar1 death moves
			// only one gate. If no gate qualifies, nothing happens.
			if (mobName.equals("Daltar1")) {
				if (!defense.isSecondStage("InitialGate") && defense.isActive("InitialGate")) {
					defense.fallBack("InitialGate");
					Location loc = MiscUtil.readLocation("-2195,60,-1818,questworld");
					MiscUtil.pasteSchematic(loc, "schematics/HayesGateOpen.schematic");
					defense.sendMessage(ChatColor.DARK_AQUA + "Knight Daltar" + ChatColor.WHITE + ": We have been overrun! FALL BACK!!");
				} else if (!defense.isSecondStage("SecondGate") && defense.isActive("SecondGate")) {
					defense.fallBack("SecondGate");
					Location loc = MiscUtil.readLocation("-2195,60,-1818,questworld");
					MiscUtil.pasteSchematic(loc, "schematics/HayesGateOpen.schematic");
					defense.sendMessage(ChatColor.DARK_AQUA + "Knight Daltar" + ChatColor.WHITE + ": We have been overrun! FALL BACK!!");
				}  else if (!defense.isSecondStage("FinalGate") && defense.isActive("FinalGate")) {
					defense.fallBack("FinalGate");
					Location loc = MiscUtil.readLocation("-2195,60,-1818,questworld");
					MiscUtil.pasteSchematic(loc, "schematics/HayesGateOpen.schematic");
					defense.sendMessage(ChatColor.DARK_AQUA + "Knight Daltar" + ChatColor.WHITE + ": We have been overrun! FALL BACK!!");
				}
			} else if (mobName.equals("Daltar2") || mobName.equals("Hon2") || mobName.equals("Jack2") || mobName.equals("Ignat2")) {
				defense.sendMessage(ChatColor.DARK_AQUA + "Knight Daltar" + ChatColor.WHITE + ": EVERYONE! WE CAN'T HOLD THEM OFF ANY LONGER. TO THE MINES!! FAALLL BAAAACCK!!!!");
				defense.startMinesStage();
			} else if (mobName.equals("Daltar3")) {
				defense.sendMessage(ChatColor.DARK_AQUA + "Knight Daltar" + ChatColor.WHITE + ": I am so sorry, adventurers.. We have failed.");
				// Failure comes 30 ticks after the message. The task checks again, because the
				// defense may already have ended in the meantime.
				DesolateMain.getInstance().getServer().getScheduler()
						.scheduleSyncDelayedTask(DesolateMain.getInstance(), new Runnable() {
							@Override
							public void run() {
								// End the defense as failed if it is still running
								if (DesolateMain.getInstance().getHayesburyDefense() != null) {
									DesolateMain.getInstance().completeHayesburyDefense(false);
								}
							}

						}, 30L);
			} else if (mobName.equals("Jack1") && !defense.isMines()) {
				if (!defense.isSecondStage("Golems") && defense.isActive("Golems")) {
					defense.fallBack("Golems");
					defense.sendMessage(ChatColor.BLUE + "Madman Jack" + ChatColor.WHITE + ": Can't hold 'em off from this position anymore! RUN, IDIOTS!!");
				} else if (!defense.isSecondStage("Goblins") && defense.isActive("Goblins")) {
					defense.fallBack("Goblins");
					defense.sendMessage(ChatColor.BLUE + "Madman Jack" + ChatColor.WHITE + ": Can't hold 'em off from this position anymore! RUN, IDIOTS!!");
				} else if (!defense.isSecondStage("RaythBonus") && defense.isActive("RaythBonus")) {
					defense.fallBack("RaythBonus");
					defense.sendMessage(ChatColor.BLUE + "Madman Jack" + ChatColor.WHITE + ": Can't hold Rayth off from this position anymore! RUN, FOOLS!!");
				}
			}
			
			// Bombing mobs that break parts of the town when killed in their region
			if (mobName.equals("CastleBomber") || mobName.equals("GiantBomberFake") || mobName.equals("RogueSorcererFake")) {
				// A bomber counts only outside the mines stage and only if it dies inside its own
				// region. The early returns skip nothing, since no code follows this block. Each
				// bomber's schematic is pasted regardless of stage.
				if (mobName.equals("CastleBomber") && !defense.isMines()) {
					if (!MiscUtil.isInRegion("hayesbomb", e.getEntity().getLocation()))
						return;
					Location loc = MiscUtil.readLocation("-2224,60,-1816,questworld");
					MiscUtil.pasteSchematic(loc, "schematics/HayesburyGateFLAME.schematic");
					// The gate fallback is forced only while no gate has reached its second stage,
					// and then only the first active gate in order falls back.
					if (!defense.isSecondStage("InitialGate") && !defense.isSecondStage("SecondGate") && !defense.isSecondStage("FinalGate")) {
						defense.sendMessage(ChatColor.DARK_AQUA + "Knight Daltar" + ChatColor.WHITE + ": The front gate has been breached! FALL BACK!!");
						if (defense.isActive("InitialGate")) {
							defense.fallBack("InitialGate");
						} else if (defense.isActive("SecondGate")) {
							defense.fallBack("SecondGate");
						} else if (defense.isActive("FinalGate")) {
							defense.fallBack("FinalGate");
						}
					}
				} else if (mobName.equals("GiantBomberFake") && !defense.isMines()) {
					if (!MiscUtil.isInRegion("hayesbomb2", e.getEntity().getLocation()))
						return;
					Location loc = MiscUtil.readLocation("-2163,90,-1881,questworld");
					MiscUtil.pasteSchematic(loc, "schematics/HayesWestGateFLAME.schematic");
					if (!defense.isSecondStage("Bomber") && defense.isActive("Bomber")) {
						defense.sendMessage(ChatColor.YELLOW + "Priest Hon" + ChatColor.WHITE + ": NO! We can't let them get any further!");
						defense.fallBack("Bomber");
					}
				} else if (mobName.equals("RogueSorcererFake") && !defense.isMines()) {
					if (!MiscUtil.isInRegion("hayesbomb3", e.getEntity().getLocation()))
						return;
					Location loc = MiscUtil.readLocation("-2247,66,-1874,questworld");
					MiscUtil.pasteSchematic(loc, "schematics/HayesRockBroken.schematic");
					if (!defense.isSecondStage("Sorcerer") && defense.isActive("Sorcerer")) {
						defense.sendMessage(ChatColor.DARK_GRAY + "Rogue Sorcerer" + ChatColor.WHITE + ": Water's blocked, my job here is done. Go get 'em, my fellow bandits! RAID THE FILTHY TOWN!");
						defense.fallBack("Sorcerer");
					}
				}
			}
		}
	}
	
	/**
	 * LOWEST priority runs this before listeners of higher priority. Items are recognised by their
	 * display name with colors stripped, and only for players in a party. Items without meta or a
	 * name are ignored.
	 */
	@EventHandler(priority = EventPriority.LOWEST)
	public void onPlayerInteract(PlayerInteractEvent e) {
		final Player player = e.getPlayer();
		if (player.hasMetadata("NPC"))
			return;
		
		if (e.getItem() != null) {
			ItemStack item = e.getItem();
			if (!item.hasItemMeta())
				return;
			ItemMeta meta = item.getItemMeta();
			if (meta.getDisplayName() == null)
				return;
			
			DesolateMain plugin = DesolateMain.getInstance();
			if (!plugin.isInParty(player))
				return;
			
			String strippedName = ChatColor.stripColor(meta.getDisplayName());
			if (strippedName.equals("Party Slot Expander")) {
				Party party = plugin.getParty(player);
				// A false result means no slot was added, and the item is kept.
				if (!party.increaseSlots()) {
					player.sendMessage(ChatColor.RED + "Your party already has the maximum number of slots (10).");
				} else {
					// One item is used up: a stack of 1 empties the hand, and larger stacks lose
					// one.
					if (item.getAmount() == 1) {
						player.setItemInHand(null);
					} else {
						item.setAmount(item.getAmount() - 1);
					}
				}
			} else if (strippedName.contains("x Party Quest Experience")) {
				Party party = plugin.getParty(player);
				// The expiry is a millisecond timestamp, so any future value means a bonus is
				// still running and the new scroll is refused.
				if (party.getExpTime() > System.currentTimeMillis()) {
					player.sendMessage(ChatColor.RED + "Your party already has an exp bonus active.");
				} else {
					// Validity check
					int duration = 30;
					if (meta.hasLore()) {
						for (String s : meta.getLore()) {
							if (ChatColor.stripColor(s).contains("Duration: ")) {
								String test = ChatColor.stripColor(s).split(" ")[1];
								try {
									duration = Integer.parseInt(test);
								} catch (Exception e1) {
									player.sendMessage(ChatColor.RED + "Error: Invalid EXP scroll.");
									return;
								}
								break;
							}
						}
					} else {
						player.sendMessage(ChatColor.RED + "Error: Invalid EXP scroll.");
						return;
					}

					// 60 * duration turns the minutes into seconds. For 30 minutes the scroll is
					// refused when 0 <= time to restart < 1800, and a negative time skips this
					// check. The refusal message goes to the whole party.
					if (plugin.getTimeToRestart() < 60 * duration && plugin.getTimeToRestart() >= 0L) {
						party.sendMessage(ChatColor.RED + "You cannot use this scroll since a restart is happening within "
						+ duration + " minutes.");
						return;
					}

					// Multiplier validity check
					String test = strippedName.substring(strippedName.indexOf(" ") + 1, strippedName.indexOf("x"));
					try {
						float f = Float.parseFloat(test);
						// The expiry is now plus minutes times 60000 in long arithmetic, so 30
						// minutes adds 1,800,000 ms.
						party.changeExpBonus(f, System.currentTimeMillis() + duration * 60000L);
						party.sendMessage(ChatColor.AQUA + player.getName() + " has activated a " + f +
								"x Party Quest EXP bonus for " + duration + " minutes!");
						if (item.getAmount() == 1) {
							player.setItemInHand(null);
						} else {
							item.setAmount(item.getAmount() - 1);
						}
						party.updateScoreboards();
					} catch (Exception e1) {
						player.sendMessage(ChatColor.RED + "Error: Invalid EXP scroll.");
						return;
					}
				}
			}
		}
	}
	
}
