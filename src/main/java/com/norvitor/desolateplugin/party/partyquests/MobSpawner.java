/*
 * Holds one spawner's settings, read by load from a config section. Nested fall-back and bonus
 * spawners are loaded the same way under the same name. spawnMob picks random coordinates and
 * random pool mobs, spawns only those that pass the count, stage and total-amount checks, and
 * decrements count and the mob's remaining amount. stage starts at 0, and nextStage increments it.
 * Once stage is above 0, spawn coordinates and max counts come from fallBack, so a fall-back must
 * be loaded before any stage advance. active and visited are set by callers through setActive.
 */
package com.norvitor.desolateplugin.party.partyquests;

import com.norvitor.desolateplugin.util.MiscUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;

public class MobSpawner {
	private String name;
	private String fallBackInheritance;					// Identifier for the new fall-back spawner, if needed in its place
	private List<SpawnerMob> spawnableMobs = new LinkedList<SpawnerMob>();
	private List<SpawnerInterval> intervals = new LinkedList<SpawnerInterval>();
	private List<String> coordinates = new LinkedList<String>();
	private HashMap<String,String> guards = new HashMap<String,String>();		// guards to spawn with their x/y/z
	private int stage = 0;								// Tracks current stage mechanics, 0 is the first stage
	private int count = 0;								// Count of mobs left for the duration of the spawner
	private int maxCount = 0;							// Max count of mobs on the stage for the duration of the spawner
	private int initialCooldown = 0;					// Initial cooldown once the quest starts
	private int startCooldown = 0;
	private long cooldown = 0;							// cooldown for next spawn
	private List<String> hiddenMobsEnable = new LinkedList<String>();	// hidden mobs to enable on the stage
	private List<String> hiddenMobsDisable = new LinkedList<String>();	// hidden mobs to disable on the stage
	private MobSpawner fallBack; 						// the current fall-back spawner options
	private MobSpawner bonus;							// Specific bonus stage for this spawner
	private boolean active = false;						// if it is the active spawner
	private boolean visited = false;					// if it was already the active spawner
	private boolean bonusAllowed = false;
	private HashMap<String,String> schematics = new HashMap<String,String>();
														// Schematics, name of schematic and location separately
	private String startMessage;
	private String endMessage;
	
	private int exp;
	
	public List<SpawnerMob> getSpawnableMobs() {
		return spawnableMobs;
	}

	public List<String> getCoordinates() {
		return coordinates;
	}
	
	public HashMap<String,String> getSchematics() {
		return schematics;
	}
	
	public int getStage() {
		return stage;
	}
	
	public int getCount() {
		return count;
	}
	
	/**
	 * Bonus mobs are added only while the bonus spawner is active, e.g. count 5 plus an active
	 * bonus with 3 gives 8.
	 */
	public int getTotalCount() {
		if (bonus != null && bonus.isActive()) {
			return count + bonus.getCount();
		} else {
			return count;
		}
	}
	
	/**
	 * After the first stage the max comes from the fall-back, which must be non-null here.
	 */
	public int getMaxCount() {
		if (stage > 0) {
			return fallBack.getMaxCount();
		} else {
			return maxCount;
		}
	}
	
	public int getMaxTotalCount() {
		if (bonus != null && bonus.isActive()) {
			if (stage > 0) {
				return fallBack.getMaxCount() + bonus.getMaxCount();
			} else {
				return maxCount + bonus.getMaxCount();
			}
		} else {
			if (stage > 0) {
				return fallBack.getMaxCount();
			} else {
				return maxCount;
			}
		}
	}
	
	public HashMap<String,String> getGuards() {
		return guards;
	}
	
	protected String getName() {
		return name;
	}

	protected String getFallBackInheritance() {
		return fallBackInheritance;
	}
	
	protected String getStartMessage() {
		return startMessage;
	}
	
	protected String getEndMessage() {
		return endMessage;
	}
	
	protected long getCooldown() {
		return cooldown;
	}
	
	protected int getInitialCooldown() {
		return initialCooldown;
	}

	protected int getStartCooldown() {
		return startCooldown;
	}
	
	protected void setCooldown(long cd) {
		cooldown = cd;
	}
	
	protected MobSpawner getFallBack() {
		return fallBack;
	}
	
	protected MobSpawner getBonus() {
		return bonus;
	}
	
	protected List<SpawnerInterval> getIntervals() {
		return intervals;
	}
	
	public int getExp() {
		return exp;
	}
	
	// Randomized spawning over the coordinate points
	public void spawnMob(int amount) {
		// Retries that pick an ineligible mob consume neither amount nor count, so the loop ends
		// only when amount reaches 0 or hasEligibleMob finds nothing.
		String chosenCoords = "";
		while (amount > 0 && hasEligibleMob(false)) {
			if (stage < 1) {
				// Spawn on this spawner
				chosenCoords = MiscUtil.randomIndex(coordinates);
			} else {
				// spawn on fall back spawner from previous stage
				chosenCoords = MiscUtil.randomIndex(fallBack.getCoordinates());
			}
			SpawnerMob mob = MiscUtil.randomMobIndex(spawnableMobs);
			int mobAmount = mob.getTotalAmount();
			// A mob may spawn only once the remaining count has dropped to its countRequired or
			// below. With countRequired 10 it is skipped at count 12 and allowed at count 10. A
			// totalAmount of 0 means the mob is used up.
			if (mob.getCountRequired() >= count && mobAmount != 0) {
				// stageRequired above 0 allows the mob only after the first stage, 0 allows it on
				// any stage, and -1 allows it only on stage 0.
				if ((mob.getStageRequired() > 0 && stage > 0) || (mob.getStageRequired() == 0) || (mob.getStageRequired() == -1 && stage == 0)) {
					MiscUtil.spawnMythicMob(mob.getMobName(), MiscUtil.readLocation(chosenCoords));
					count--;
					amount--;
					// A negative totalAmount, -1 by default, is never decremented, so that mob has
					// no limit.
					if (mobAmount > 0) {
						mob.setTotalAmount(mobAmount-1);
					}
				}
			}
		}
	}
	
	/**
	 * Uses caller-supplied coordinates and ignores the current stage, so it does not read
	 * fallBack. It still excludes mobs with a negative stageRequired, such as stage-0-only mobs.
	 */
	public void spawnMob(int amount, List<String> coords) {
		while (amount > 0 && hasEligibleMob(true)) {
			String chosenCoords = MiscUtil.randomIndex(coords);
			SpawnerMob mob = MiscUtil.randomMobIndex(spawnableMobs);
			int mobAmount = mob.getTotalAmount();
			if (mob.getCountRequired() >= count && mobAmount != 0) {
				if (mob.getStageRequired() >= 0) {
					MiscUtil.spawnMythicMob(mob.getMobName(), MiscUtil.readLocation(chosenCoords));
					count--;
					amount--;
					if (mobAmount > 0) {
						mob.setTotalAmount(mobAmount-1);
					}
				}
			}
		}
	}
	
	// True if at least one pool mob passes the spawn checks used by spawnMob
	private boolean hasEligibleMob(boolean ignoreStage) {
		for (SpawnerMob mob: spawnableMobs) {
			if (mob.getCountRequired() < count || mob.getTotalAmount() == 0) {
				continue;
			}
			int req = mob.getStageRequired();
			if (ignoreStage ? req >= 0 : ((req > 0 && stage > 0) || req == 0 || (req == -1 && stage == 0))) {
				return true;
			}
		}
		return false;
	}
	
	public void load(FileConfiguration file, String filePath, String name) {
		this.name = name;
		// count and maxCount both come from the same key. Bukkit's getInt returns 0 for a missing
		// key.
		count = file.getInt(filePath + ".count");
		maxCount = file.getInt(filePath + ".count");
		initialCooldown = file.getInt(filePath + ".initial-cooldown");
		startCooldown = file.getInt(filePath + ".start-cooldown");
		coordinates = file.getStringList(filePath + ".coords");
		hiddenMobsEnable = file.getStringList(filePath + ".hidden-mobs");
		hiddenMobsDisable = file.getStringList(filePath + ".hidden-mobs-denied");
		fallBackInheritance = file.getString(filePath + ".fall-back-inheritance");
		exp = file.getInt(filePath + ".exp");
		List<String> guards = file.getStringList(filePath + ".guard-names");
		List<String> guardCoords = file.getStringList(filePath + ".guard-coords");
		for (String s: guards) {
			// Names and coords are paired by list position. A repeated name takes the coords of
			// its first occurrence, and a coords list shorter than the names list makes get throw
			// IndexOutOfBoundsException.
			this.guards.put(s, guardCoords.get(guards.indexOf(s)));
		}
		if (file.contains(filePath + ".schematics")) {
			List<String> schematics = file.getStringList(filePath + ".schematics");
			List<String> schematicCoords = file.getStringList(filePath + ".schematic-locations");
			for (String s: schematics) {
				this.schematics.put(s, schematicCoords.get(schematics.indexOf(s)));
			}
		}
		startMessage = file.getString(filePath + ".start-message");
		endMessage = file.getString(filePath + ".end-message");
		
		if (file.contains(filePath + ".spawner-mobs")) {
			// Each direct child key is one mob section. The spawned mob name comes from that
			// section's name entry, not from the key.
			for (String mobName: file.getConfigurationSection(filePath + ".spawner-mobs").getKeys(false)) {
				SpawnerMob mob = new SpawnerMob();
				mob.load(file, filePath + ".spawner-mobs." + mobName);
				spawnableMobs.add(mob);
			}
		}
		if (file.contains(filePath + ".fall-back")) {
			MobSpawner spawner = new MobSpawner();
			// A recursive load, so a fall-back or bonus section can nest its own fall-back, bonus
			// and intervals.
			spawner.load(file, filePath + ".fall-back", this.name);
			fallBack = spawner;
		}
		if (file.contains(filePath + ".bonus")) {
			MobSpawner spawner = new MobSpawner();
			spawner.load(file, filePath + ".bonus", this.name);
			bonus = spawner;
		}
		if (file.contains(filePath + ".intervals")) {
			List<SpawnerInterval> intervals = new LinkedList<SpawnerInterval>();
			for (String key: file.getConfigurationSection(filePath + ".intervals").getKeys(false)) {
				SpawnerInterval interval = new SpawnerInterval();
				// The interval key is passed as its count and parsed with Integer.parseInt, so a
				// non-numeric key throws NumberFormatException.
				interval.load(file, filePath + ".intervals." + key, key);
				intervals.add(interval);
			}
			// Replaces the list only when the section exists. Otherwise the empty list from the
			// field initializer stays.
			this.intervals = intervals;
		}
	}
	
	public void setHiddenMobs() {
		// Sets MaxMobs of the hidden mob spawners through console commands
		for (String mob: hiddenMobsEnable) {
			Bukkit.getServer().dispatchCommand(Bukkit.getServer().getConsoleSender(), "mm s set " + mob + " MaxMobs 1");
		}
		for (String mob: hiddenMobsDisable) {
			Bukkit.getServer().dispatchCommand(Bukkit.getServer().getConsoleSender(), "mm s set " + mob + " MaxMobs 0");
		}
	}
	
	/**
	 * Spawns the fall-back's guards rather than this spawner's, and applies the fall-back's
	 * hidden-mob settings. A null fallBack throws NullPointerException here.
	 */
	public void nextStage() {
		nextStageInheritance();
		// Spawn guards and set them
		for (String guardName: fallBack.getGuards().keySet()) {
			MiscUtil.spawnMythicMob(guardName, MiscUtil.readLocation(fallBack.getGuards().get(guardName)));
		}
		// Setup locks on the spawners
		fallBack.setHiddenMobs();
	}
	
	public void nextStageInheritance() {
		stage++;
		// The remaining count is reset to the fall-back's count only when the two max counts
		// differ. With maxCount 20 and a fall-back max of 30, count becomes the fall-back's count.
		// When both are 20, a remaining 7 stays 7.
		if (fallBack.getMaxCount() != maxCount) {
			count = fallBack.getCount();
		}
	}
	
	public boolean isActive() {
		return active;
	}
	
	public void setActive(boolean active) {
		this.active = active;
		// visited is never cleared, so it stays true after the spawner is later deactivated.
		if (active) {
			visited = true;
		}
	}
	
	public boolean isVisited() {
		return visited;
	}
	
	public boolean isBonusAllowed() {
		return bonusAllowed;
	}
	
	public void setBonusAllowed(boolean bonus) {
		bonusAllowed = bonus;
	}
	
	public void spawnGuards() {
		for (String guardName: guards.keySet()) {
			MiscUtil.spawnMythicMob(guardName, MiscUtil.readLocation(guards.get(guardName)));
		}
	}
	
	
}
