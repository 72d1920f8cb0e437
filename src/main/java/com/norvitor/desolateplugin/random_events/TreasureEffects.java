/*
 * Runs as a repeating task that drives the active timed event. While a treasure hunt is active, it
 * applies set-based speed buffs and announces the remaining minutes in game and on Discord at
 * fixed marks. It ends the hunt when time runs out, and otherwise shows fake chests with particles
 * to players near the hunt and sub-hunt spots. When no hunt is set but another event is, that
 * event is handled as trivia with its own announcements and end step. Shared state lives on the
 * plugin singleton (active hunt, its time, event players), and each player's EventPlayer hint
 * progress decides which hints and chests they see.
 */
package com.norvitor.desolateplugin.random_events;

import com.norvitor.desolateplugin.DesolateMain;
import com.norvitor.desolateplugin.set_effects.SetEffect;
import com.norvitor.desolateplugin.util.MiscUtil;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class TreasureEffects implements Runnable {
	@Override
	public void run() {
		DesolateMain plugin = DesolateMain.getInstance();
		
		// The hunt branch is checked first, so a trivia event is only handled while no hunt is
		// set.
		if(plugin.getActiveHunt() != null) {
			TreasureHunt hunt = plugin.getActiveHunt();
			long time = plugin.getActiveHuntTime();
			
			// The stored hunt time is used as an end timestamp in milliseconds, rounded to whole
			// seconds, then divided into fractional minutes. For example, 600,400 ms becomes 600 s
			// and exactly 10.0, while 630,000 ms gives 10.5, so the equality checks below match
			// only when the whole-second count is an exact multiple of 60.
			double timeDifference = time - System.currentTimeMillis();
			timeDifference = Math.round(timeDifference / 1000);
			timeDifference = timeDifference / 60;
			
			// Buffs are refreshed on each run while a hunt is active, before any announcement or
			// end check.
			applySpeedBuffs();
			
			// HARD adds the 15 and 10 minute marks and MEDIUM adds 10. Every difficulty reaches
			// the 1 and 5 minute branch, because the earlier branches match only their own marks.
			// Each matching run messages every online player and Discord.
			if(hunt.getDifficulty() == TreasureHunt.TreasureDifficulty.HARD && (timeDifference == 10 || timeDifference == 15)) {
				for(Player player : DesolateMain.getInstance().getServer().getOnlinePlayers())
					sendTreasureMessage(player, Math.round(timeDifference), hunt);
				
				sendDiscordTreasureMessage(Math.round(timeDifference), hunt);
			} else if(hunt.getDifficulty() == TreasureHunt.TreasureDifficulty.MEDIUM && timeDifference == 10) {
				for(Player player : DesolateMain.getInstance().getServer().getOnlinePlayers())
					sendTreasureMessage(player, Math.round(timeDifference), hunt);
				
				sendDiscordTreasureMessage(Math.round(timeDifference), hunt);
			} else if(timeDifference == 1 || timeDifference == 5) {
				for(Player player : DesolateMain.getInstance().getServer().getOnlinePlayers())
					sendTreasureMessage(player, Math.round(timeDifference), hunt);
				
				sendDiscordTreasureMessage(Math.round(timeDifference), hunt);
			} else if(timeDifference <= 0) {
				hunt.endHunt();
				plugin.setActiveHuntTimer(0);
				plugin.setActiveHunt(null);
				plugin.removeEventPlayers();
				return;
			}
			
			// If the Main Hunt has a set location..
			if(hunt.getLocation() != null) {
				// Players within 8 blocks who have found no hints see the chest and particles.
				// Players between 8 and 20 blocks are sent the real block, so a fake chest they
				// saw reverts. Within 8 blocks with a hint found, nothing is sent.
				Location loc = MiscUtil.readLocation(hunt.getLocation());
				
				for(Player player : DesolateMain.getInstance().getServer().getOnlinePlayers()) {
					if(player.getWorld().equals(loc.getWorld())) {
						if(loc.distance(player.getLocation()) <= 8) {
							// The looked-up event player is dereferenced directly, so every online
							// player near the spot needs one.
							EventPlayer eventPlayer = DesolateMain.getInstance().getEventPlayer(player.getName());
							
							if(eventPlayer.getFoundHints().isEmpty())
								showEffect(player, loc);
						} else if(loc.distance(player.getLocation()) <= 20)
							player.sendBlockChange(loc, loc.getBlock().getType(), loc.getBlock().getData());
					}
				}
			}
			
			// If there is a Sub Hunt available..
			if(!hunt.getSubHunts().isEmpty()) {
				// Only the first sub hunt is used here, and its chest shows to nearby players with
				// fewer than two found hints.
				TreasureHunt subHunt = hunt.getSubHunts().get(0);
				
				if(subHunt.getLocation() != null) {
					Location loc = MiscUtil.readLocation(subHunt.getLocation());
					
					for(Player player : DesolateMain.getInstance().getServer().getOnlinePlayers()) {
						if(player.getWorld().equals(loc.getWorld())) {
							if(loc.distance(player.getLocation()) <= 8) {
								EventPlayer eventPlayer = DesolateMain.getInstance().getEventPlayer(player.getName());
								
								if(eventPlayer.getFoundHints().size() < 2)
									showEffect(player, loc);
								
							} else if(loc.distance(player.getLocation()) <= 20)
								player.sendBlockChange(loc, loc.getBlock().getType(), loc.getBlock().getData());
						}
					}
				}
				
				// When the sub hunt has a hint, its first child location shows to anyone within 8
				// blocks, regardless of hint progress.
				if(subHunt.getHint() != null) {
					if(!subHunt.getSubHunts().isEmpty() && subHunt.getSubHunts().get(0).getLocation() != null) {
						Location loc = MiscUtil.readLocation(subHunt.getSubHunts().get(0).getLocation());
						
						for(Player player : DesolateMain.getInstance().getServer().getOnlinePlayers()) {
							if(player.getWorld().equals(loc.getWorld())) {
								if(loc.distance(player.getLocation()) <= 8)
									showEffect(player, loc);
								else if(loc.distance(player.getLocation()) <= 20)
									player.sendBlockChange(loc, loc.getBlock().getType(), loc.getBlock().getData());
							}
						}
					}
				} else {
					// Without a hint, the first child is gated on fewer than two found hints like
					// its parent, while the second child below shows to anyone nearby.
					if(!subHunt.getSubHunts().isEmpty() && subHunt.getSubHunts().get(0).getLocation() != null && subHunt.getSubHunts().get(0).getLocation() != null) {
						Location loc = MiscUtil.readLocation(subHunt.getSubHunts().get(0).getLocation());
						
						for(Player player : DesolateMain.getInstance().getServer().getOnlinePlayers()) {
							if(player.getWorld().equals(loc.getWorld())) {
								if(loc.distance(player.getLocation()) <= 8) {
									EventPlayer eventPlayer = DesolateMain.getInstance().getEventPlayer(player.getName());
									
									if(eventPlayer.getFoundHints().size() < 2)
										showEffect(player, loc);
								} else if(loc.distance(player.getLocation()) <= 20)
									player.sendBlockChange(loc, loc.getBlock().getType(), loc.getBlock().getData());
							}
						}
					}
					
					if(subHunt.getSubHunts().size() > 1 && subHunt.getSubHunts().get(1).getLocation() != null && subHunt.getSubHunts().get(1).getLocation() != null) {
						Location loc = MiscUtil.readLocation(subHunt.getSubHunts().get(1).getLocation());
						
						for(Player player : DesolateMain.getInstance().getServer().getOnlinePlayers()) {
							if(player.getWorld().equals(loc.getWorld())) {
								if(loc.distance(player.getLocation()) <= 8)
									showEffect(player, loc);
								else if(loc.distance(player.getLocation()) <= 20)
									player.sendBlockChange(loc, loc.getBlock().getType(), loc.getBlock().getData());
							}
						}
					}
				}
			}
			
			// If the Main Hunt has two Sub Hunts available
			if(hunt.getSubHunts().size() > 1 && hunt.getSubHunts().get(1).getLocation() != null) {
				// The main hunt's second sub hunt shows to any nearby player without checking hint
				// progress.
				Location loc = MiscUtil.readLocation(hunt.getSubHunts().get(1).getLocation());
				
				for(Player player : DesolateMain.getInstance().getServer().getOnlinePlayers()) {
					if(player.getWorld().equals(loc.getWorld())) {
						if(loc.distance(player.getLocation()) <= 8)
							showEffect(player, loc);
						else if(loc.distance(player.getLocation()) <= 20)
							player.sendBlockChange(loc, loc.getBlock().getType(), loc.getBlock().getData());
					}
				}
			}
		} else if(plugin.getActiveEvent() != null) {
			// Relies on the active event being trivia for the cast to succeed.
			Trivia trivia = (Trivia) plugin.getActiveEvent();
			
			int timeMinutes = (int) Math.round(trivia.getMinutesTillEnd());
			double timeSeconds = (trivia.getMinutesTillEnd() * 60);
			
			// Rounding keeps timeMinutes at 5 or 10 for a span of runs (for example, 4.6 minutes
			// rounds to 5), so the message times recorded on the trivia are checked to skip a mark
			// already announced.
			if((timeMinutes == 5 || timeMinutes == 10) && !trivia.isMsgTime(timeMinutes)) {
				trivia.sendTriviaMessage();
				trivia.addMsgTime(timeMinutes);
			} else if(timeSeconds <= 0) {
				trivia.end();
				// After ending the trivia, the same plugin hunt fields are cleared as on the
				// hunt-ending path.
				plugin.setActiveHuntTimer(0);
				plugin.setActiveHunt(null);
				
				plugin.removeEventPlayers();
			}
		}
	}
	
	/**
	 * Displays the particle effect to the player and shows a chest at the location
	 * 
	 * @param player: The Player viewing the effect
	 * @param loc: the location to display effect
	 */
	private static void showEffect(Player player, Location loc) {
		Effect effect = Effect.CRIT;
		
		try {
			Location old = loc;
			// Adding 0.5 on each axis centres the effect in the block. The player's world matches
			// loc's world because every caller checks that first.
			Location newLoc = new Location(player.getWorld(), old.getX() + 0.5, old.getY() + 0.5, old.getZ() + 0.5);
			
			// Plays 40 crit particles for this player only, spread by 0.5, 0.35 and 0.5 with zero
			// speed, within a radius of 8.
			player.spigot().playEffect(newLoc, effect, 0, 0, 0.5f, 0.35f, 0.5f, 0.f, 40, 8);
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		// Sent even when the particle call throws, so the player still sees a chest. This is a
		// client-side change only, undone when the real block is resent from 8 to 20 blocks away.
		player.sendBlockChange(loc, Material.CHEST, (byte) 0);
	}
	
	/**
	 * Sends the treasure hunt message to the Player given
	 * 
	 * @param player: The Player to send the message to
	 * @param time: The minutes remaining until the hunt ends
	 * @param hunt: The current Main Hunt
	 */
	private static void sendTreasureMessage(Player player, long time, TreasureHunt hunt) {
		player.sendMessage(ChatColor.GOLD + "-----------------------------------------------");
		player.sendMessage(ChatColor.LIGHT_PURPLE + "" + ChatColor.BOLD + "[EVENT] " + ChatColor.YELLOW + "" + ChatColor.BOLD + "TREASURE HUNT");
		player.sendMessage(ChatColor.GRAY + "Find the hidden treasure for a great reward!");
		player.sendMessage("");
		
		EventPlayer eventPlayer = DesolateMain.getInstance().getEventPlayer(player.getName());
		
		// None found shows the hunt's own hint as View Hint, one found shows found hint 0 as Hint
		// 2, and two or more show found hint 1 as Hint 3.
		if(!eventPlayer.getFoundHints().isEmpty()) {
			if(eventPlayer.getFoundHints().size() < 2) {
				// The section-sign codes make the link aqua, bold and underlined, and the quoted
				// hint text appears only on hover.
				TextComponent msg = new TextComponent("§b§l§nView Hint 2");
				String newHint = "\"" + eventPlayer.getFoundHints().get(0) + "\"";
				msg.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(ChatColor.GRAY + "" + ChatColor.ITALIC + newHint).create()));
				
				player.spigot().sendMessage(msg);
			} else {
				TextComponent msg = new TextComponent("§b§l§nView Hint 3");
				String newHint = "\"" + eventPlayer.getFoundHints().get(1) + "\"";
				msg.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(ChatColor.GRAY + "" + ChatColor.ITALIC + newHint).create()));
				
				player.spigot().sendMessage(msg);
			}
		} else {
			TextComponent msg = new TextComponent("§b§l§nView Hint");
			String newHint = "\"" + hunt.getHint() + "\"";
			msg.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(ChatColor.GRAY + "" + ChatColor.ITALIC + newHint).create()));
			
			player.spigot().sendMessage(msg);
		}
		
		player.sendMessage("");
		// Singular wording is used only for exactly one minute.
		if(time == 1)
			player.sendMessage(ChatColor.GRAY + "" + time + " minute remaining..");
		else
			player.sendMessage(ChatColor.GRAY + "" + time + " minutes remaining..");
		
		player.sendMessage(ChatColor.GOLD + "-----------------------------------------------");
	}
	
	/**
	 * Sends the treasure hunt message to the Discord chat log
	 * 
	 * @param time: The minutes remaining until the hunt ends
	 */
	public static void sendDiscordTreasureMessage(long time, TreasureHunt hunt) {
		StringBuilder msg = new StringBuilder("");
		// Triple backticks wrap the text as a Discord code block, so the dashes and line breaks
		// keep their layout.
		msg.append("```-----------------------------------------------\n");
		msg.append("[EVENT] TREASURE HUNT\n");
		msg.append("Find the hidden treasure for a great reward!\n\n");
		
		if(time == 1)
			msg.append(time + " minute remaining..");
		else
			msg.append(time + " minutes remaining..");
		
		msg.append("```");
		
		// Goes to the channel named chat-log through MiscUtil, and unlike the in-game message it
		// carries no hint.
		MiscUtil.sendDiscordMessage("chat-log", msg.toString());
	}
	
	/**
	 * Apply any relevant Speed buffs
	 */
	private static void applySpeedBuffs() {
		SetEffect seeker = null;
		SetEffect hunter = null;
		
		// Set effects are matched by exact colour-coded names, and if a name repeats, the last
		// match wins.
		for(SetEffect effect : DesolateMain.getInstance().getSetEffects()) {
			String effectName = effect.getName();
			
			if(effectName.equals("&eTreasure Seeker Set"))
				seeker = effect;
			else if(effectName.equals("&6Treasure Hunter Set"))
				hunter = effect;
		}
		
		for(Player player : Bukkit.getServer().getOnlinePlayers()) {
			// Seeker is checked first, so a player matching both gets its buff. Absorb 10 gives
			// amplifier 2 (Speed III) and hunter absorb 15 gives amplifier 3 (Speed IV), each for
			// 40 ticks (about 2 seconds). The true flag replaces any current speed effect, so the
			// buff lapses unless a later run reapplies it.
			if(seeker.getAbsorb(player) == 10)
				player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 20 * 2, 2), true);
			else if(hunter.getAbsorb(player) == 15)
				player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 20 * 2, 3), true);
		}
	}
}
