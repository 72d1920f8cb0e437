/*
 * Runs one Hayesbury Defense party quest. load checks that every online party member may enter,
 * charges one daily entry each, and reads hayesburydefense.yml into an ordered list of MobSpawner
 * stages, fallback mine settings and per-mob experience. start teleports members and, after a
 * short delay, opens the first gate. Each call to runSpawners lets the single active spawner spawn
 * waves until its kills are done, then nextStage hands control to the next spawner in list order.
 * After startMinesStage sets the mines flag, runMinesSpawners and nextStageMines take over, and
 * complete or rewardDeadPlayer turn the visited-stage count into Gratitude rewards.
 */
package com.norvitor.desolateplugin.party.partyquests;

import com.norvitor.desolateplugin.DesolateMain;
import com.norvitor.desolateplugin.DesolatePlayer;
import com.norvitor.desolateplugin.Quest;
import com.norvitor.desolateplugin.party.Party;
import com.norvitor.desolateplugin.util.MiscUtil;
import com.nisovin.magicspells.MagicSpells;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.Set;

import net.elseland.xikage.MythicMobs.API.IMobsAPI;
import net.elseland.xikage.MythicMobs.Mobs.ActiveMob;
import net.elseland.xikage.MythicMobs.MythicMobs;
import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

/**
 * Shares killCount, spawnerCooldown and the order of mobs across the spawning and stage methods,
 * so stage changes should go through nextStage or nextStageMines rather than toggling spawners
 * directly.
 */
public class HayesburyDefense extends PartyQuest {

	/**
	 * Stages in the key order of the spawners section; nextStage activates the spawner that
	 * follows the active one, so reordering the file reorders the quest.
	 */
	private List<MobSpawner> mobs = new LinkedList<MobSpawner>();
	/**
	 * Epoch milliseconds before which neither spawning loop does anything; start, nextStage,
	 * startMinesStage and nextStageMines push it forward.
	 */
	private long spawnerCooldown = 0;
	/**
	 * Raised by addKill, compared against the active spawner's max total count, reset to 0 on each
	 * stage change and overwritten by fixKillCount.
	 */
	private int killCount = 0;
	private boolean mines = false;
	/**
	 * Guard mob name mapped to its location string, both from mines-fallback; used only by
	 * startMinesStage.
	 */
	private HashMap<String, String> guards = new HashMap<String, String>();
	private List<String> minesCoords = new LinkedList<String>();
	private List<String> minesHiddenMobsEnable = new LinkedList<String>();
	private List<String> minesHiddenMobsDisable = new LinkedList<String>();
	/**
	 * Experience per mob name from the optional mob-exp section, read by giveExpFromMob; names
	 * absent here give nothing.
	 */
	private HashMap<String, Integer> expMobs = new HashMap<String, Integer>();
	private static String ENTRY_NAME = "Hayesbury Defense";
	/**
	 * Daily cap checked in load: a player with 2 recorded entries may join, one with 3 may not.
	 */
	private static int ENTRY_AMOUNT = 3;

	/**
	 * Returns false to refuse the quest and true once stages are loaded; players are only charged
	 * an entry after the party and the config have both passed every check.
	 */
	public boolean load(Party party) {
		DesolateMain plugin = DesolateMain.getInstance();
		super.setLeader(party.getLeader());
		super.setParty(party);

		// Refuses when the restart countdown is between 0 and 1799; a negative value skips the
		// check, so 1799 refuses and -1 allows entry.
		if (plugin.getTimeToRestart() < 1800 && plugin.getTimeToRestart() >= 0) {
			party.sendMessage(ChatColor.RED
					+ "You cannot enter the Party Quest since a restart is happening within 30 minutes.");
			return false;
		}

		// Collected first and charged later, so one ineligible member makes the whole party fail
		// without consuming anyone's attempt.
		Set<DesolatePlayer> entriesToAdd = new HashSet<DesolatePlayer>();
		for (Player player : party.getOnlinePlayers()) {
			DesolatePlayer dp = plugin.getDesolatePlayer(player.getUniqueId());
			if (dp.getEntry(ENTRY_NAME) < ENTRY_AMOUNT) {
				entriesToAdd.add(dp);
			} else {
				party.sendMessage(ChatColor.RED + "You cannot enter the Party Quest since "
						+ player.getName() + " has ran out of attempts for the day.");
				return false;
			}
			// A member needs both the Castle Raid quest and to stand in the hayesbury region; the
			// else branch only picks which reason to report.
			if (dp.completedQuests.contains("Castle Raid")
					&& MiscUtil.isInRegion("hayesbury", player.getLocation())) {
				super.addMember(player.getName());
			} else {
				if (MiscUtil.isInRegion("hayesbury", player.getLocation())) {
					party.sendMessage(ChatColor.RED + "You cannot enter the Party Quest since "
							+ player.getName() + " has not completed Castle Raid.");
				} else {
					party.sendMessage(ChatColor.RED + "You cannot enter the Party Quest since "
							+ player.getName() + " is not in Hayesbury.");
				}
				return false;
			}
		}

		FileConfiguration file = new YamlConfiguration();
		try {
			File f = new File(DesolateMain.getInstance().getDataFolder(), "hayesburydefense.yml");
			// A missing file leaves the configuration empty, and the spawners check below refuses it.
			if (f.exists()) {
				// IOException and InvalidConfigurationException both abort the load with false
				// after printing the trace.
				file.load(f);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (InvalidConfigurationException e) {
			e.printStackTrace();
			return false;
		}

		// Without a spawners section there are no stages to run, so entry is refused before any
		// entries are added.
		if (!file.isConfigurationSection("spawners")) {
			return false;
		}

		// Add all entries
		for (DesolatePlayer dp : entriesToAdd) {
			dp.addEntry(ENTRY_NAME);
		}

		// Load MobSpawners
		for (String key : file.getConfigurationSection("spawners").getKeys(false)) {
			MobSpawner spawner = new MobSpawner();
			spawner.load(file, "spawners." + key, key);
			mobs.add(spawner);
		}
		// Activates only the first spawner; the break stops after one element and an empty list
		// leaves everything inactive.
		for (MobSpawner spawner : mobs) {
			spawner.setActive(true);
			break;
		}

		mines = false;
		// getStringList yields an empty list for a missing path, so absent mine settings just mean
		// no spawns, guards or commands later.
		minesCoords = file.getStringList("mines-fallback.coords");
		minesHiddenMobsEnable = file.getStringList("mines-fallback.hidden-mobs");
		minesHiddenMobsDisable = file.getStringList("mines-fallback.hidden-mobs-denied");
		List<String> guards = file.getStringList("mines-fallback.guard-names");
		List<String> guardCoords = file.getStringList("mines-fallback.guard-coords");
		// Pairs each guard name with the coordinate at the same position in guard-coords, so the
		// two lists must line up entry for entry.
		for (String s : guards) {
			this.guards.put(s, guardCoords.get(guards.indexOf(s)));
		}

		// Configure Exp
		if (file.isConfigurationSection("mob-exp")) {
			for (String key : file.getConfigurationSection("mob-exp").getKeys(false)) {
				expMobs.put(key, file.getInt("mob-exp." + key));
			}
		}

		return true;
	}

	/**
	 * Moves members into the quest world and arms the first stage; only meaningful after load
	 * returned true, since it relies on mobs holding at least the first spawner.
	 */
	@SuppressWarnings("deprecation")
	public void start() {

		// Teleport party to start
		for (Player player : Bukkit.getServer().getOnlinePlayers()) {
			if (super.isMember(player.getName())) {
				Location location = new Location(Bukkit.getWorld("questworld"), -2197.8, 60, -1821.1,
						27.4F, .8F);
				player.teleport(location);
				player.sendMessage(ChatColor.LIGHT_PURPLE + "You have entered the Party Quest:"
						+ ChatColor.YELLOW + " Hayesbury Defense!");
			}
		}

		// Delay until objective
		spawnerCooldown = System.currentTimeMillis() + 15000;

		// Open initial gate and activate initial guards
		DesolateMain.getInstance().getServer().getScheduler()
				.scheduleSyncDelayedTask(DesolateMain.getInstance(), new Runnable() {

					@Override
					public void run() {

						mobs.get(0).spawnGuards();
						sendMessage(ChatColor.DARK_AQUA
								+ "Knight Daltar" + ChatColor.WHITE
								+ ": Adventurers! We shall defend the front gate together. They'll be here soon.");

						Location pasteLocation = MiscUtil.readLocation("-2224,60,-1816,questworld");
						MiscUtil.pasteSchematic(pasteLocation,
								"schematics/HayesburyGateFix.schematic");
						pasteLocation = MiscUtil.readLocation("-2195,60,-1818,questworld");
						MiscUtil.pasteSchematic(pasteLocation, "schematics/HayesGateOpen.schematic");
					}
				}, 40L);
	}

	/**
	 * Teleports every online member out and pays Gratitude; won decides between the victory tiers
	 * and the failure tiers, and winners also advance the War on Hayesbury quest.
	 */
	@SuppressWarnings("deprecation")
	public void complete(boolean won) {

		Quest quest = DesolateMain.getInstance().getQuest("War on Hayesbury");
		// Clears the mobs-left display before members are moved out.
		super.updateMobsLeft(0);

		for (Player player : Bukkit.getServer().getOnlinePlayers()) {
			if (super.isMember(player.getName())) {

				// Gratitude variable
				int currentCount = currentStageCount();
				int gratitude = 0;

				kickPlayer(player);

				if (won) {
					player.sendMessage(ChatColor.LIGHT_PURPLE + "" + ChatColor.BOLD
							+ "PARTY QUEST COMPLETE:" + ChatColor.YELLOW + " Hayesbury Defense");
					player.sendMessage("");
					player.sendMessage(ChatColor.WHITE + "" + ChatColor.BOLD + "Rewards:");
					// In the mines phase the reward depends only on reaching 8 visited stages:
					// fewer gives 3, 8 or more gives 10.
					if (isMines()) {
						if (currentCount < 8) {
							player.sendMessage(ChatColor.GRAY + "- " + ChatColor.YELLOW
									+ "+3 Hayesbury Gratitude (Last Stand)");
							gratitude = 3;
						} else {
							player.sendMessage(ChatColor.GRAY + "- " + ChatColor.YELLOW
									+ "+8 Hayesbury Gratitude (Last Stand, Rayth)");
							gratitude = 10;
						}
					} else {
						// Each fallback lowers the reward: with 6 visited stages and 2 fallbacks
						// the gain is 9 - 2 = 7; with 9 visited it is 15 for no fallbacks and 13 -
						// 3 = 10 for three.
						int fallbackCount = fallbackCount();
						if (currentCount < 8) {
							gratitude = 9 - fallbackCount;
							player.sendMessage(ChatColor.GRAY + "- " + ChatColor.YELLOW
									+ "+" + gratitude + " Hayesbury Gratitude (Fallback Victory)");
						} else if (fallbackCount == 0) {
							player.sendMessage(ChatColor.GRAY + "- " + ChatColor.YELLOW
									+ "+15 Hayesbury Gratitude (FLAWLESS VICTORY!)");
							gratitude = 15;
						} else {
							gratitude = 13 - fallbackCount;
							player.sendMessage(ChatColor.GRAY + "- " + ChatColor.YELLOW
									+ "+" + gratitude + " Hayesbury Gratitude (Rayth Fallback Victory)");
						}
					}

					DesolatePlayer desolatePlayer = DesolateMain.getInstance().getDesolatePlayer(
							player.getUniqueId());
					desolatePlayer.nextStage(quest);
				} else {
					player.sendMessage(ChatColor.DARK_RED
							+ "Hayesbury has fallen. You have failed the Party Quest.");
					// Failing with fewer than 5 visited stages gives no reward; 5-6 give 1, 7
					// gives 2, 8 or more give 8.
					if (currentCount >= 5) {
						player.sendMessage("");
						player.sendMessage(ChatColor.WHITE + "" + ChatColor.BOLD + "Rewards:");
						if (currentCount < 7) {
							player.sendMessage(ChatColor.GRAY + "- " + ChatColor.YELLOW
									+ "+1 Hayesbury Gratitude (Good Attempt)");
							gratitude = 1;
						} else if (currentCount < 8) {
							player.sendMessage(ChatColor.GRAY + "- " + ChatColor.YELLOW
									+ "+2 Hayesbury Gratitude (Great Attempt)");
							gratitude = 2;
						} else {
							player.sendMessage(ChatColor.GRAY + "- " + ChatColor.YELLOW
									+ "+8 Hayesbury Gratitude (Rayth Attempt)");
							gratitude = 8;
						}
					}
				}

				// Applied for every member even when gratitude stays 0.
				MagicSpells.getVariableManager().modify("Gratitude", player, gratitude);
			}
		}

	}

	/**
	 * Sends the player to a fixed exit point in the world named world, used both on completion and
	 * on removal.
	 */
	public void kickPlayer(Player player) {
		Location location = new Location(Bukkit.getWorld("world"), -1726.8, 69, 623.4, 153.7F, 5.7F);
		player.teleport(location);
	}

	/**
	 * Only acts on current members; an offline player is dropped from the party quest without a
	 * teleport.
	 */
	@Override
	public void removeMember(String playerName) {
		if (super.isMember(playerName)) {
			super.removeMember(playerName);
			if (Bukkit.getServer().getPlayerExact(playerName) != null) {
				kickPlayer(Bukkit.getServer().getPlayerExact(playerName));
			}
		}
	}

	public void sendDeathMessage(String playerName) {
		for (Player player : Bukkit.getServer().getOnlinePlayers()) {
			if (super.isMember(player.getName())) {
				player.sendMessage(ChatColor.GRAY + "[" + ChatColor.LIGHT_PURPLE + "Party Quest"
						+ ChatColor.GRAY + "] " + ChatColor.RED + playerName + " has died!");
			}
		}
	}

	public void sendQuitMessage(String playerName) {
		for (Player player : Bukkit.getServer().getOnlinePlayers()) {
			if (super.isMember(player.getName())) {
				player.sendMessage(ChatColor.GRAY + "[" + ChatColor.LIGHT_PURPLE + "Party Quest"
						+ ChatColor.GRAY + "] " + ChatColor.RED + playerName + " has left!");
			}
		}
	}

	@Override
	public boolean isEmpty() {
		return super.isEmpty();
	}

	/**
	 * Called once per counted kill; nextStage resets the total and fixKillCount may replace it.
	 */
	public void addKill() {
		killCount++;
	}

	public int getKills() {
		return killCount;
	}

	/**
	 * Runs one pass of the main phase, delegating entirely to runMinesSpawners once the mines flag
	 * is set and doing nothing until spawnerCooldown has passed.
	 */
	public void runSpawners() {
		if (mines) {
			runMinesSpawners();
		} else {
			if (spawnerCooldown < System.currentTimeMillis()) {
				// Spawn from active MobSpawners
				for (MobSpawner spawner : mobs) {
					// A spawner acts only when active and past its own cooldown; the bonus
					// handling below still runs for an active spawner that is cooling down.
					if (spawner.getCooldown() < System.currentTimeMillis() && spawner.isActive()) {

						// Check Spawner completion
						if (spawner.getTotalCount() <= 0
								|| (spawner.getBonus() != null && !spawner.getBonus().isActive() && spawner
										.getCount() <= 0 && checkBonusConditions(spawner))) {
							// The bonus is activated once and the pass ends; on later passes the
							// idle-bonus test fails, so the kill check below decides the stage.
							if (spawner.getBonus() != null && !spawner.getBonus().isActive()
									&& checkBonusConditions(spawner)) {
								spawner.getBonus().setActive(true);
								return;
							} else {
								// With all kills counted the stage advances; otherwise
								// fixKillCount recounts the living mobs and the next pass checks
								// again.
								if (killCount >= spawner.getMaxTotalCount()) {
									nextStage();
									return;
								} else {
									fixKillCount(spawner.getMaxTotalCount());
									return;
								}
							}
						}

						// Spawn if Spawner is not at the max
						if (spawner.getCount() <= (spawner.getMaxCount() - 1)) {
							for (SpawnerInterval interval : spawner.getIntervals()) {
								// The first interval whose threshold is below the current count
								// wins; a range such as 3-5 gives nextInt(3) + 3, so 3, 4 or 5
								// mobs, and the interval cooldown is seconds turned into
								// milliseconds.
								if (spawner.getCount() > interval.getCount()) {
									String intervalRange = interval.getRange();
									int lowerBound = Integer.parseInt(intervalRange.split("-")[0]);
									int upperBound = Integer.parseInt(intervalRange.split("-")[1]);
									spawner.spawnMob(new Random().nextInt(upperBound - lowerBound + 1)
											+ lowerBound);
									spawner.setCooldown(System.currentTimeMillis()
											+ (interval.getCooldown() * 1000));
									break;
								}
							}
						} else {
							// Otherwise spawn a single mob and announce the stage
							spawner.spawnMob(1);
							spawner.setCooldown(System.currentTimeMillis()
									+ (spawner.getInitialCooldown() * 1000));
							// A later stage with no inheritance stays silent; one with inheritance
							// shows its start message and returns at the next check, so gate
							// effects only happen on stage 0.
							if (spawner.getStage() > 0 && spawner.getFallBackInheritance() == null) {
								return;
							}
							if (spawner.getStartMessage() != null) {
								sendMessage(ChatColor.translateAlternateColorCodes('&',
										spawner.getStartMessage()));
							}
							if (spawner.getStage() > 0) {
								return;
							}
							if (spawner.getName().equals("InitialGate")) {
								for (String schematic : spawner.getSchematics().keySet()) {
									Location pasteLocation = MiscUtil.readLocation(spawner
											.getSchematics().get(schematic));
									MiscUtil.pasteSchematic(pasteLocation, schematic);
								}
								Location soundLocation = MiscUtil
										.readLocation("-2195,60,-1818,questworld");
								Bukkit.getWorld("questworld").playSound(soundLocation,
										Sound.CHEST_CLOSE, 2.0f, 0.0f);
							} else if ((spawner.getName().equals("SecondGate") || spawner
									.getName().equals("FinalGate"))) {
								// The gate closes unless the inherited spawner has already moved
								// past stage 0; a null inheritance matches no spawner and so also
								// closes it.
								if (!isSecondStageInactive(spawner.getFallBackInheritance())) {
									Location pasteLocation = MiscUtil
											.readLocation("-2195,60,-1818,questworld");
									MiscUtil.pasteSchematic(pasteLocation,
											"schematics/HayesGateClosed.schematic");
									Bukkit.getWorld("questworld").playSound(pasteLocation,
											Sound.CHEST_CLOSE, 2.0f, 0.0f);
									sendMessage(ChatColor.translateAlternateColorCodes(
											'&', "&3Knight Daltar" + "&f"
													+ ": Close the gate! They're here!"));
								}
							}
							spawner.setHiddenMobs();
						}
					}
					// Handle bonus spawners
					if (spawner.getBonus() != null && spawner.isActive()) {
						MobSpawner bonus = spawner.getBonus();
						if (bonus.getCooldown() < System.currentTimeMillis() && bonus.isActive()) {
							if (bonus.getCount() > (bonus.getMaxCount() - 1)) {
								bonus.spawnMob(1);
								bonus.setCooldown(System.currentTimeMillis()
										+ (bonus.getInitialCooldown() * 1000));
								if (bonus.getStartMessage() != null) {
									sendMessage(ChatColor.translateAlternateColorCodes('&',
											bonus.getStartMessage()));
								}
							} else {
								for (SpawnerInterval interval : bonus.getIntervals()) {
									if (bonus.getCount() > interval.getCount()) {
										String intervalRange = interval.getRange();
										int lowerBound = Integer.parseInt(intervalRange.split("-")[0]);
										int upperBound = Integer.parseInt(intervalRange.split("-")[1]);
										bonus.spawnMob(new Random().nextInt(upperBound - lowerBound
												+ 1)
												+ lowerBound);
										bonus.setCooldown(System.currentTimeMillis()
												+ (interval.getCooldown() * 1000));
										break;
									}
								}
							}
						}
					}
				}
			}
		}

	}

	/**
	 * Recounts the Evil-faction MythicMobs within 200 by 100 by 200 blocks of the first online
	 * member and sets killCount to max minus that count; no online member leaves killCount
	 * unchanged.
	 */
	public void fixKillCount(int max) {
		for (Player player : Bukkit.getServer().getOnlinePlayers()) {
			if (super.isMember(player.getName())) {
				List<Entity> nearby = player.getNearbyEntities(200, 100, 200);
				IMobsAPI api = MythicMobs.inst().getAPI().getMobAPI();
				int counter = 0;
				Location mobLoc = null;
				for (Entity e : nearby) {
					if (api.isMythicMob(e)) {
						ActiveMob mob = api.getMythicMobInstance(e);
						if (mob.getType().getFaction() != null
								&& mob.getType().getFaction().equals("Evil")) {
							counter++;
							if (counter == 1) {
								mobLoc = e.getLocation();
							}
						}
					}
				}
				// With max 40 and 3 mobs still alive, killCount becomes 37 and, since 1 to 3
				// remain, the first one's location is passed to the display.
				killCount = max - counter;
				if (counter > 0 && counter < 4) {
					super.updateMobsLeft(counter, mobLoc);
				} else {
					super.updateMobsLeft(counter);
				}
				return;
			}
		}
	}

	/**
	 * Moves the named spawner to its next stage only from stage 0, so repeat calls for one spawner
	 * do nothing; unknown names are ignored.
	 */
	public void fallBack(String mobSpawner) {
		for (MobSpawner spawner : mobs) {
			if (spawner.getName().equals(mobSpawner) && spawner.getStage() < 1) {
				spawner.nextStage();
				super.updateMobsLeft(0);
				break;
			}
		}
	}

	/**
	 * Looks only at the first spawner with that name and needs it both past stage 0 and active; an
	 * unknown name gives false.
	 */
	public boolean isSecondStage(String mobSpawner) {
		for (MobSpawner spawner : mobs) {
			if (spawner.getName().equals(mobSpawner)) {
				if (spawner.getStage() > 0 && spawner.isActive()) {
					return true;
				}
				break;
			}
		}
		return false;
	}

	public boolean isActive(String mobSpawner) {
		for (MobSpawner spawner : mobs) {
			if (spawner.getName().equals(mobSpawner)) {
				if (spawner.isActive()) {
					return true;
				}
				break;
			}
		}
		return false;
	}

	/**
	 * Returns true when the named spawner is past stage 0, whether or not it is active; nextStage,
	 * checkBonusConditions and the gate logic use it to see if a spawner fell back.
	 */
	public boolean isSecondStageInactive(String mobSpawner) {
		for (MobSpawner spawner : mobs) {
			if (spawner.getName().equals(mobSpawner)) {
				if (spawner.getStage() > 0) {
					return true;
				}
				break;
			}
		}
		return false;
	}

	/**
	 * Counts spawners marked visited; the reward tiers in complete and rewardDeadPlayer rest on
	 * thresholds of 5, 7 and 8.
	 */
	private int currentStageCount() {
		int count = 0;

		for (MobSpawner spawner : mobs) {
			if (spawner.isVisited()) {
				count++;
			}
		}
		return count;
	}

	/**
	 * FinalGate, Bomber and Sorcerer fallbacks always count; Goblins counts only below 8 visited
	 * stages and RaythBonus only at 8 or more, so one of the two is ignored in any run.
	 */
	private int fallbackCount() {
		int count = 0;
		int currentStageCount = currentStageCount();

		for (MobSpawner spawner : mobs) {
			if (spawner.getStage() > 0) {
				if (spawner.getName().equals("FinalGate") || spawner.getName().equals("Bomber")
						|| spawner.getName().equals("Sorcerer")) {
					count++;
				} else if (spawner.getName().equals("Goblins")) {
					if (!(currentStageCount >= 8)) {
						count++;
					}
				} else if (spawner.getName().equals("RaythBonus")) {
					if (currentStageCount >= 8) {
						count++;
					}
				}
			}
		}
		return count;
	}

	/**
	 * Deactivates the active spawner, pays its experience, and activates the one after it in list
	 * order, returning at once; falling off the end of the list ends the quest as a win.
	 */
	public void nextStage() {
		boolean next = false;
		super.updateMobsLeft(0);
		for (MobSpawner spawner : mobs) {
			if (spawner.isActive()) {
				spawner.setActive(false);
				if (spawner.getBonus() != null && spawner.getBonus().isActive()) {
					spawner.getBonus().setActive(false);
				}
				if (spawner.getEndMessage() != null) {
					sendMessage(ChatColor.translateAlternateColorCodes('&', spawner.getEndMessage()));
				}
				// A stage 0 spawner pays its own experience; a fallen-back one pays its fallback's
				// experience if that is positive, else its own.
				if (spawner.getExp() > 0 && spawner.getStage() == 0) {
					super.giveExp(spawner.getExp());
				} else if (spawner.getStage() > 0) {
					if (spawner.getFallBack() != null && spawner.getFallBack().getExp() > 0) {
						super.giveExp(spawner.getFallBack().getExp());
					} else if (spawner.getExp() > 0) {
						super.giveExp(spawner.getExp());
					}
				}
				next = true;
			} else if (next) {
				// RaythBonus starts only if its inherited spawner never fell back, with a storm of
				// 2400 ticks (two minutes); otherwise the loop breaks and the quest is completed
				// as won.
				if (spawner.getName().equals("RaythBonus")) {
					if (!isSecondStageInactive(spawner.getFallBackInheritance())) {
						Bukkit.getWorld("questworld").setStorm(true);
						Bukkit.getWorld("questworld").setWeatherDuration(2400);
					} else {
						break;
					}
				}
				spawner.setActive(true);
				for (String schematic : spawner.getSchematics().keySet()) {
					Location pasteLocation = MiscUtil.readLocation(spawner.getSchematics().get(
							schematic));
					MiscUtil.pasteSchematic(pasteLocation, schematic);
				}
				// With inheritance, the new spawner follows a fallen-back predecessor into its
				// next stage; with none, it spawns its guards instead.
				if (spawner.getFallBackInheritance() != null) {
					if (isSecondStageInactive(spawner.getFallBackInheritance())) {
						spawner.nextStageInheritance();
					}
				} else {
					spawner.spawnGuards();
				}
				if (spawner.getName().equals("Bomber")
						|| spawner.getName().equals("Goblins")
						|| spawner.getName().equals("RaythBonus")) {
					Location soundLocation = MiscUtil.readLocation("-2195,60,-1818,questworld");
					Bukkit.getWorld("questworld").playSound(soundLocation, Sound.CHEST_OPEN, 1.0f,
							0.0f);
				}
				// The new stage starts from zero kills and waits its start cooldown in seconds, if
				// one is set.
				killCount = 0;
				if (spawner.getStartCooldown() > 0) {
					spawnerCooldown = System.currentTimeMillis() + (1000 * spawner.getStartCooldown());
				}
				return; // Only one new spawner active at a time

			}
		}
		DesolateMain.getInstance().completeHayesburyDefense(true);
	}

	/**
	 * A bonus is allowed once bonusAllowed is set; Goblins earn it when Bomber has fallen back and
	 * FinalGate when Sorcerer has, and the flag then stays set.
	 */
	public boolean checkBonusConditions(MobSpawner spawner) {
		if (spawner.isBonusAllowed()) {
			return true;
		} else {
			if (spawner.getName().equals("Goblins")) {
				if (isSecondStageInactive("Bomber")) {
					spawner.setBonusAllowed(true);
					return true;
				}
			} else if (spawner.getName().equals("FinalGate")) {
				if (isSecondStageInactive("Sorcerer")) {
					spawner.setBonusAllowed(true);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Switches to the mines phase after a 10 second delay, spawns each configured guard and uses
	 * console commands to set MaxMobs to 1 for the hidden-mobs list and to 0 for the
	 * hidden-mobs-denied list.
	 */
	public void startMinesStage() {
		spawnerCooldown = System.currentTimeMillis() + 10000;
		mines = true;
		super.updateMobsLeft(0);
		for (String guardName : guards.keySet()) {
			MiscUtil.spawnMythicMob(guardName,
					MiscUtil.readLocation(guards.get(guardName)));
		}

		for (String mob : minesHiddenMobsEnable) {
			Bukkit.getServer().dispatchCommand(Bukkit.getServer().getConsoleSender(),
					"mm s set " + mob + " MaxMobs 1");
		}
		for (String mob : minesHiddenMobsDisable) {
			Bukkit.getServer().dispatchCommand(Bukkit.getServer().getConsoleSender(),
					"mm s set " + mob + " MaxMobs 0");
		}
	}

	/**
	 * Same completion and interval logic as the main phase, but every wave spawns at the mine
	 * coordinates and there is no single-mob opening step for either spawner or bonus.
	 */
	public void runMinesSpawners() {
		if (spawnerCooldown < System.currentTimeMillis()) {
			for (MobSpawner spawner : mobs) {
				if (spawner.getCooldown() < System.currentTimeMillis() && spawner.isActive()) {

					// Check Spawner completion
					if (spawner.getTotalCount() <= 0
							|| (spawner.getBonus() != null && !spawner.getBonus().isActive() && spawner
									.getCount() <= 0 && checkBonusConditions(spawner))) {
						if (spawner.getBonus() != null && !spawner.getBonus().isActive()
								&& checkBonusConditions(spawner)) {
							spawner.getBonus().setActive(true);
							return;
						} else {
							if (killCount >= spawner.getMaxTotalCount()) {
								nextStageMines();
								return;
							} else {
								fixKillCount(spawner.getMaxTotalCount());
								return;
							}
						}
					}

					// Spawn
					for (SpawnerInterval interval : spawner.getIntervals()) {
						if (spawner.getCount() > interval.getCount()) {
							String intervalRange = interval.getRange();
							int lowerBound = Integer.parseInt(intervalRange.split("-")[0]);
							int upperBound = Integer.parseInt(intervalRange.split("-")[1]);
							spawner.spawnMob(new Random().nextInt(upperBound - lowerBound + 1)
									+ lowerBound, minesCoords);
							spawner.setCooldown(System.currentTimeMillis()
									+ (interval.getCooldown() * 1000));
							break;
						}
					}
				}

				// Handle bonus spawners
				if (spawner.getBonus() != null && spawner.isActive()) {
					MobSpawner bonus = spawner.getBonus();
					if (bonus.getCooldown() < System.currentTimeMillis() && bonus.isActive()) {
						for (SpawnerInterval interval : bonus.getIntervals()) {
							if (bonus.getCount() > interval.getCount()) {
								String intervalRange = interval.getRange();
								int lowerBound = Integer.parseInt(intervalRange.split("-")[0]);
								int upperBound = Integer.parseInt(intervalRange.split("-")[1]);
								bonus.spawnMob(new Random().nextInt(upperBound - lowerBound + 1)
										+ lowerBound, minesCoords);
								bonus.setCooldown(System.currentTimeMillis()
										+ (interval.getCooldown() * 1000));
								break;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Pays half the experience rounded down, so 25 gives 12, then activates the next spawner other
	 * than RaythBonus in its inherited next stage with a 5 second delay; no remaining spawner ends
	 * the quest as won.
	 */
	public void nextStageMines() {
		boolean next = false;
		super.updateMobsLeft(0);
		for (MobSpawner spawner : mobs) {
			if (spawner.isActive()) {
				spawner.setActive(false);
				if (spawner.getBonus() != null && spawner.getBonus().isActive()) {
					spawner.getBonus().setActive(false);
				}
				if (spawner.getFallBack() != null && spawner.getFallBack().getExp() > 0) {
					super.giveExp((int) (spawner.getFallBack().getExp() / 2.0));
				} else if (spawner.getExp() > 0) {
					super.giveExp((int) (spawner.getExp() / 2.0));
				}
				next = true;
			} else if (next) {
				if (spawner.getName().equals("RaythBonus")) {
					continue;
				}
				spawner.setActive(true);
				spawner.nextStageInheritance();
				killCount = 0;
				spawnerCooldown = System.currentTimeMillis() + 5000;
				return; // Only one new spawner active at a time
			}
		}
		sendMessage(ChatColor.DARK_AQUA + "Knight Daltar" + ChatColor.WHITE
				+ ": We've.. done it. It's over. WE SURVIVED!");
		DesolateMain.getInstance().completeHayesburyDefense(true);
	}

	public boolean isMines() {
		return mines;
	}

	/**
	 * Mob names without a mob-exp entry give no experience.
	 */
	public void giveExpFromMob(String mobName, Player player) {
		if (expMobs.containsKey(mobName)) {
			super.giveExp(expMobs.get(mobName), player);
		}
	}

	/**
	 * Uses the same visited-stage tiers as a failed completion for a player who died; nothing
	 * happens if the player is offline.
	 */
	public void rewardDeadPlayer(String playerName) {
		Player player = Bukkit.getPlayerExact(playerName);
		int gratitude = 0;
		int currentCount = currentStageCount();

		if (player != null) {
			player.sendMessage(ChatColor.DARK_RED + "You have died and failed to defend Hayesbury.");
			if (currentCount >= 5) {
				player.sendMessage("");
				player.sendMessage(ChatColor.WHITE + "" + ChatColor.BOLD + "Rewards:");
				if (currentCount < 7) {
					player.sendMessage(ChatColor.GRAY + "- " + ChatColor.YELLOW
							+ "+1 Hayesbury Gratitude (Good Attempt)");
					gratitude = 1;
				} else if (currentCount < 8) {
					player.sendMessage(ChatColor.GRAY + "- " + ChatColor.YELLOW
							+ "+2 Hayesbury Gratitude (Great Attempt)");
					gratitude = 2;
				} else {
					player.sendMessage(ChatColor.GRAY + "- " + ChatColor.YELLOW
							+ "+8 Hayesbury Gratitude (Rayth Attempt)");
					gratitude = 8;
				}
			}
			MagicSpells.getVariableManager().modify("Gratitude", player, gratitude);
		}
	}
}
