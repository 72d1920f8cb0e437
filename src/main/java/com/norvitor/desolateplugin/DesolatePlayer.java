/*
 * Holds one player's state, keyed by UUID: quest progress, NPC visibility, clan, cooldowns, daily
 * entry counts, a compass target and a list of class profiles. saveData writes the persisted
 * fields to data/<uuid>.yml in the plugin data folder. loadData reads that file back, fills the
 * quest collections through loadQuestData, and rebuilds a Profile for each profiles subsection.
 * Several setters call saveData at once, so the file is rewritten on each change. A profile must
 * be made current with loadProfile or createProfile before advanceProfile, and before
 * saveProfileToFile does anything.
 */
package com.norvitor.desolateplugin;

import com.norvitor.desolateplugin.event.ProfileSwitchedEvent;
import com.norvitor.desolateplugin.player.PlayerClass;
import com.norvitor.desolateplugin.player.Profile;
import com.norvitor.desolateplugin.player.ProfileHandler;
import com.norvitor.desolateplugin.util.MiscUtil;
import com.norvitor.desolateplugin.util.QuestUtil;
import com.norvitor.desolateplugin.util.SpellUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

//holds information about a player
public class DesolatePlayer {
	UUID id; //player id
	/**
	 * Looks the player up by id on each call instead of holding a reference; Bukkit returns null
	 * when that player is offline.
	 */
	public Player getPlayer() {
		return Bukkit.getServer().getPlayer(id); //get player
	}
	
	//profiles
	private final List<Profile> profiles = new ArrayList<>(); //profiles player has
	/**
	 * Points at one of the objects in profiles, which getCurrentProfileNumber finds by identity;
	 * null means no profile is loaded.
	 */
	private Profile currentProfile;   //current profile
	
	//temp quest data
	public LinkedList<String> completedQuests = new LinkedList<>();
	/**
	 * Quest name to current stage index; nextStage treats index stages.size() - 1 as the final
	 * stage.
	 */
	public Map<String, Integer> currentQuests = new HashMap<>();
	/**
	 * Quest name to a long value, persisted as two parallel lists like currentQuests.
	 */
	public Map<String, Long> redoableQuests = new HashMap<>();
	
	//dialogue
	public Map<String, Integer> currentDialogue = new HashMap<>();
	
	//misc quest data
	public LinkedList<Integer> hiddenNPCs = new LinkedList<>();
	public LinkedList<Integer> shownNPCs = new LinkedList<>();
	/**
	 * Keyed by quest name; on load, entries are kept only for quests in currentQuests, and
	 * nextStage drops a quest's entry on every advance.
	 */
	public Map<String, QuestData> dataQuests = new HashMap<>();
	
	//rewarded quests
	public LinkedList<String> rewardQuests = new LinkedList<>();
	
	//clan data
	private String clan;
	
	//cooldowns
	private long buildCooldown = 0L;
	/**
	 * Persisted only when true, so a saved file with no in-island key loads as false.
	 */
	private boolean inIsland = false;
	private long potionCooldown = 0L;
	
	/**
	 * Absolute epoch-millisecond time set by setNickCooldown; it is saved only when positive.
	 */
	private long nickCooldown = 0L;
	
	//entries for rewards
	private long lastLogin = -1;
	/**
	 * Per-event counters that getEntry clears once a day.
	 */
	private Map<String, Integer> entries = new HashMap<>();
	/**
	 * Starts at 0, so the first getEntry call always counts as a new day and clears the counters.
	 */
	private long lastEntryReset = 0;
	
	//kool compass function
	private String compassDisplay = "";
	/**
	 * Location in MiscUtil string form; an empty string means no compass target.
	 */
	private String compassLocation = "";
	private boolean trackingDisplay = false;
	
	//save data to file
	public void saveData(){
		// A new configuration is built on each save, so the file holds only current in-memory
		// state, and empty collections simply leave their keys out.
		FileConfiguration data = new YamlConfiguration();
		
		data.createSection("quests");
		// The "none" marker is a string, not a list; loadQuestData only reads completed-quests
		// when it is a list, so it loads as no completed quests.
		if(completedQuests.isEmpty())
			data.set("quests.completed-quests", "none");
		else {
			// Drops repeats but keeps first-seen order, so [A, B, A] is saved as [A, B].
			List<String> noDupe = new ArrayList<>();
			for(String q : completedQuests) {
				if(!noDupe.contains(q)) 
					noDupe.add(q);
			}
			String[] com = new String[noDupe.size()];
			int i = 0;
			for(String q : noDupe) {
				com[i] = q;
				i++;
			}
			data.set("quests.completed-quests", com);
		}
		// Names and stages are written as two parallel lists filled in one pass, so element i of
		// current-stages belongs to element i of current-quests.
		if(!currentQuests.isEmpty()) {
			List<String> questNames = new LinkedList<String>();
			List<Integer> questStages = new LinkedList<Integer>();
			for(String q : currentQuests.keySet()) {
				questNames.add(q);
				questStages.add(currentQuests.get(q));
			}
			data.set("quests.current-quests", questNames);
			data.set("quests.current-stages", questStages);
		}
		if(!redoableQuests.isEmpty()) {
			List<String> questTimeNames = new LinkedList<String>();
			List<Long> questTimers = new LinkedList<Long>();
			for(String q : redoableQuests.keySet()) {
				questTimeNames.add(q);
				questTimers.add(redoableQuests.get(q));
			}
			data.set("quests.redoable-quests", questTimeNames);
			data.set("quests.redoable-times", questTimers);
		}
		if(!dataQuests.isEmpty()) {
			for(String q : dataQuests.keySet()) {
				data.createSection("quests.quest-data." + q);
				QuestData questData = dataQuests.get(q);
				// Each quest-data entry stores either mob kill counts or a reach target, not both;
				// mob counts win whenever that map is non-empty.
				if(!questData.mobsToKill.isEmpty()) {
					List<String> mobs = new LinkedList<String>();
					List<Integer> amounts = new LinkedList<Integer>();
					for(String m : questData.mobsToKill.keySet()) {
						mobs.add(m);
						amounts.add(questData.mobsToKill.get(m));
					}
					data.set("quests.quest-data." + q + ".mob-names", mobs);
					data.set("quests.quest-data." + q + ".mob-amounts", amounts);
				}else if(questData.reachLocation != null) {
					data.set("quests.quest-data." + q + ".reach-location", questData.reachLocation);
					data.set("quests.quest-data." + q + ".reach-distance", questData.reachDistance);
				}
			}
		}
		if(!hiddenNPCs.isEmpty()) {
			List<Integer> hiddenNPCS = new LinkedList<>();
			for(int npc : hiddenNPCs) 
				hiddenNPCS.add(npc);
			data.set("quests.hidden-npcs", hiddenNPCS);
		}
		if(!shownNPCs.isEmpty()) {
			List<Integer> shownNPCS = new LinkedList<>();
			for(int npc : shownNPCs) 
				shownNPCS.add(npc);
			data.set("quests.shown-npcs", shownNPCS);
		}
		
		if(clan != null) {
			data.set("clan", clan);
		}
		
		if(nickCooldown > 0) {
			data.set("nick-cooldown", nickCooldown);
		}
		
		if(lastEntryReset != 0) {
			data.set("entry-reset", lastEntryReset);
		}
		
		if(inIsland) {
			data.set("in-island", true);
		}
		
		if(!entries.isEmpty()) {
			data.createSection("entries");
			for(String entry : entries.keySet()) {
				data.set("entries." + entry, entries.get(entry));
			}
		}
		
		// Always written; it stays -1 until updateLastLogin has been called.
		data.set("last-login", lastLogin);
		
		data.createSection("profiles");
		// Profiles are keyed by their list position, 0, 1, 2 and so on, matching the
		// profile-<n>.yml numbering used by saveProfileToFile.
		for(int i = 0; i < profiles.size(); i++) {
			ConfigurationSection section = data.createSection("profiles." + i);
			profiles.get(i).saveDataToExternalFile(section);
		}
		
		try {
			// An IOException is only printed, so callers get no sign that the save failed.
			data.save(new File(DesolateMain.getInstance().getDataFolder(), "data" + File.separator + id + ".yml"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	//load data from file
	public boolean loadData(){
		FileConfiguration data = new YamlConfiguration();
		try {
			File f = new File 
			(DesolateMain.getInstance().getDataFolder(), "data" + File.separator + id + ".yml");
			// A missing file returns false so the caller can treat the player as new; read and
			// parse errors also return false.
			if(!f.exists())
				return false;
			data.load(f);
		} catch (IOException e1) {
			e1.printStackTrace();
			return false;
		} catch (InvalidConfigurationException e1) {
			e1.printStackTrace();
			return false;
		}
		
		clan = data.getString("clan");
		// Bukkit's getLong returns 0 for a missing key, so a file with no last-login loads 0
		// rather than -1.
		lastEntryReset = data.getLong("entry-reset");
		lastLogin = data.getLong("last-login");
		
		// Files without a "quests" section keep quest keys at the root; they are read with an
		// empty prefix and the file is rewritten in the sectioned layout once loading finishes.
		boolean converted = false;
		if(!data.isConfigurationSection("quests")) {
			// Reads the display name, so this path needs the player to be online.
			Bukkit.getServer().getLogger().warning("Converting quest data to new file system for player: " + getPlayer().getDisplayName());
			loadQuestData(data, "");
			converted = true;
		}
		else
			loadQuestData(data, "quests.");
		
		if(data.contains("in-island"))
			inIsland = data.getBoolean("in-island");
		if(data.contains("nick-cooldown"))
			nickCooldown = data.getLong("nick-cooldown");
		
		if(data.isConfigurationSection("entries")) {
			for(String entry : data.getConfigurationSection("entries").getKeys(false)) {
				entries.put(entry, data.getInt("entries." + entry));
			}
		}
		
		ProfileHandler profileHandler = DesolateMain.getInstance().getProfileHandler();
		
		if(data.isConfigurationSection("profiles")) {
			for(String profile : data.getConfigurationSection("profiles").getKeys(false)) {
				ConfigurationSection profileData = data.getConfigurationSection("profiles." + profile);
				// Each profiles subsection becomes one Profile appended to the list.
				Profile prof = new Profile(profileData, profileHandler);
				profiles.add(prof);
			}
		}
		if(converted)
			saveData();
		return true;
	}

	//load quest data
	public void loadQuestData(FileConfiguration data, String section){
		// section is either "" for the old layout or "quests." for the new one. Names match loaded
		// quests without regard to case and are stored in the quest's own spelling, so "mainquest"
		// becomes "MainQuest"; names with no matching quest are dropped.
		if(data.isList(section + "completed-quests")) {
			for(String q : data.getStringList(section + "completed-quests")) {
				for(Quest quest : DesolateMain.getInstance().getQuests()) {
					if(quest.name.equalsIgnoreCase(q)) {
						if(!completedQuests.contains(quest.name))
							completedQuests.add(quest.name);
						break;
					}
				}
			}
		}
		
		if(data.contains(section + "current-quests")) {
			List<String> questNames = data.getStringList(section + "current-quests");
			List<Integer> questStages = data.getIntegerList(section + "current-stages");
			for(String q : questNames) {
				for(Quest quest : DesolateMain.getInstance().getQuests()) {
					if(quest.name.equalsIgnoreCase(q)) {
						// The stage is paired by position through indexOf, which finds the first
						// occurrence, so repeated names all take the first one's stage.
						currentQuests.put(quest.name, questStages.get(questNames.indexOf(q)));
						break;
					}
				}
			}
		}
		
		if(data.contains(section + "redoable-quests")) {
			List<String> questNames = data.getStringList(section + "redoable-quests");
			List<Long> questTimes = data.getLongList(section + "redoable-times");
			for(String q : questNames) {
				for(Quest quest : DesolateMain.getInstance().getQuests()) {
					if(quest.name.equalsIgnoreCase(q)) {
						redoableQuests.put(quest.name, questTimes.get(questNames.indexOf(q)));
						break;
					}
				}
			}
		}
		// Must run after current-quests is read, because data is restored only for quests already
		// in currentQuests, matched by exact name.
		if(data.contains(section + "quest-data")) {
			for(String q : data.getConfigurationSection(section + "quest-data").getKeys(false)) {
				if(currentQuests.containsKey(q)) {
					QuestData questData = new QuestData();
					List<String> mobName = data.getStringList(section 
																+ "quest-data." 
																+ q
																+ ".mob-names");
					List<Integer> mobAmount = data.getIntegerList(section 
																	+ "quest-data." 
																	+ q
																	+ ".mob-amounts");
					for(String s : mobName) {
						// Amounts are paired with mob names by list position.
						questData.mobsToKill.put(s, mobAmount.get(mobName.indexOf(s)));
					}
					questData.reachLocation = data.getString(section 
																+ "quest-data." 
																+ q
																+ ".reach-location");
					
					// getInt returns 0 when reach-distance is missing, which replaces QuestData's
					// default of 20.
					questData.reachDistance = data.getInt(section 
															+ "quest-data." 
															+ q
															+ ".reach-distance");
					dataQuests.put(q, questData);
				}
			}
		}

		// Duplicate NPC ids in the file are added only once.
		if(data.isList(section + "hidden-npcs")) {
			for(int npc : data.getIntegerList(section + "hidden-npcs")) {
				if(!hiddenNPCs.contains(npc))
					hiddenNPCs.add(npc);
			}
		}
		if(data.isList(section + "shown-npcs")) {
			for(int npc : data.getIntegerList(section + "shown-npcs")) {
				if(!shownNPCs.contains(npc))
					shownNPCs.add(npc);
			}
		}
	}
	
	//check if the player can accept a quest
	public boolean checkRequirements(Quest quest) {
		return checkRequirements(quest, true);
	}
	
	/**
	 * Checks run in order and return false at the first failure: level (skipped when checkLevel is
	 * false), required permissions, denied permissions, required completed quests, denied quests,
	 * denied current quests, then variable requirements.
	 */
	public boolean checkRequirements(Quest quest, boolean checkLevel) {
		Player player = getPlayer();

		if(player.getLevel() < quest.lvlReq && checkLevel) {
			return false;
		}
		for(String permission : quest.permissionsRequirements) {			
			if(!player.hasPermission(permission)) {
				return false;
			}
		}
		for(String denied : quest.deniedPermissions) {
			if(player.hasPermission(denied)) {
				return false;
			}
		}
		for(String required : quest.requiredQuests) {
			if(!completedQuests.contains(required)) {
				return false;
			}
		}
		for(String denied : quest.deniedQuests) {
			// deniedQuests block a quest that is either completed or in progress, while
			// deniedCurrentQuests below block only one in progress.
			if(completedQuests.contains(denied)) {
				return false;
			}else if(currentQuests.containsKey(denied)) {
				return false;
			}
		}
		for(String denied : quest.deniedCurrentQuests) {
			if(currentQuests.containsKey(denied)) {
				return false;
			}
		}
		if(!QuestUtil.checkVariableRequirements(player, quest.variableRequirements))
			return false;
		return true;
	}
	
	//move onto next stage
	public boolean nextStage(Quest quest) {
		// Returns false and changes nothing when the player is not on this quest.
		if(currentQuests.containsKey(quest.name)) {
			try {
				// Dialogue position and quest data are per stage, so they are cleared before the
				// next stage starts.
				if(currentDialogue.containsKey(quest.name))
					currentDialogue.remove(quest.name);
				if(dataQuests.containsKey(quest.name))
					dataQuests.remove(quest.name);
			}catch(Exception e) {
				e.printStackTrace();
			}
			
			// With three stages, stage index 2 completes the quest, while index 0 or 1 advances
			// it.
			if(currentQuests.get(quest.name) == quest.stages.size() - 1) {
				quest.completeQuest(this);
			}else {
				quest.nextStage(this);
			}
			return true;
		}
		return false;
	}
	
	//clan
	public String getClan() {
		return clan;
	}
	
	public void setClan(String clanName) {
		clan = clanName;
	}
	
	//cooldowns
	public void setBuildCooldown(long time) {
		buildCooldown = time;
	}
	
	public long getBuildCooldown() {
		return buildCooldown;
	}
	
	public void setPotionCooldown(long time) {
		this.potionCooldown = time;
	}
	
	public long getPotionCooldown() {
		return potionCooldown;
	}
	
	//island stuff
	public boolean isInIsland() {
		return inIsland;
	}
	
	public void setInIsland(boolean value) {
		inIsland = value;
		// Saves at once, so the island flag survives a restart without a separate save.
		saveData();
	}
	
	//entries
	public int getEntry(String event) {
		// Counters are cleared when the last reset came before the last midnight from MiscUtil; a
		// reset yesterday at 23:00 means the first call today clears them and stamps the current
		// time.
		if(lastEntryReset < MiscUtil.getLastMidnightTime()) {
			lastEntryReset = System.currentTimeMillis();
			entries.clear();
			saveData();
		}
		if(entries.containsKey(event)) {
			return entries.get(event);
		}
		return 0;
	}
	
	/**
	 * Does not check the daily reset itself; stale counts are cleared by the next getEntry call.
	 */
	public void addEntry(String event) {
		if(entries.containsKey(event)) {
			entries.put(event, entries.get(event) + 1);
		}else {
			entries.put(event, 1);
		}
		saveData();
	}
	
	//nick
	public long getNickCooldown() {
		return nickCooldown;
	}
	
	public void setNickCooldown() {
		// Thirty days in milliseconds: 30 × 24 × 60 × 60 × 1000 = 2,592,000,000.
		nickCooldown = System.currentTimeMillis() + (30L * 24L * 60L * 60L * 1000L);
	}
	
	//kool compass
	public String getCompassDisplay() {
		return compassDisplay;
	}
	
	public String getCompassLocation() {
		return compassLocation;
	}
	
	public boolean isCompassLocation(Location loc) {
		// Exact string match first, then a match in the same world within 2 blocks on X and on Z,
		// ignoring Y: with a target at x=100, x=102 matches and x=103 does not.
		if(compassLocation.equals(MiscUtil.readLocation(loc)))
			return true;
		else {
			if(!compassLocation.equals("")) {
				Location compassLoc = MiscUtil.readLocation(compassLocation);
				if(compassLoc.getWorld().getName().equals(loc.getWorld().getName())) {
					int xDiff = Math.abs(compassLoc.getBlockX() - loc.getBlockX());
					int zDiff = Math.abs(compassLoc.getBlockZ() - loc.getBlockZ());
					
					return xDiff <= 2 && zDiff <= 2;
				}
			}
		}
		return false;
	}
	
	public void setCompass(String display, Location location) {
		compassDisplay = display;
		compassLocation = MiscUtil.readLocation(location);
	}
	
	public void clearCompass() {
		compassDisplay = "";
		compassLocation = "";
	}
	
	public boolean isTrackingDisplay() {
		return trackingDisplay;
	}
	
	public void setTrackingDisplay(boolean display) {
		trackingDisplay = display;
	}
	
	//profiles
	//load a profile by index
	public boolean loadProfile(int num) {
		// An index at or past the list size returns false and leaves currentProfile unchanged.
		if(profiles.size() <= num) {
			return false;
		}else{
			Player pl = getPlayer();
			Profile profile = profiles.get(num);
			// The profile is applied to the player and made current before ProfileSwitchedEvent
			// fires, so listeners see the new profile.
			profile.loadPlayer(pl, num);
			currentProfile = profile;
			pl.sendMessage(ChatColor.GREEN + "Profile class: " + profile.getCurrentClass().toString());
			ProfileSwitchedEvent event = new ProfileSwitchedEvent(pl, profile);
			Bukkit.getPluginManager().callEvent(event);
			return true;
		}
	}
	
	//create a profile
	public void createProfile(PlayerClass pClass) {
		// The new profile is appended and loaded at once as the current one.
		profiles.add(new Profile(pClass));
		loadProfile(profiles.size() - 1);
	}
	
	//save the profile to file
	public void saveProfile() {
		// Copies live player state into the profile first, so both the profile file and the main
		// file are written with up-to-date data.
		Player player = getPlayer();
		if(currentProfile != null)
			currentProfile.saveData(player);
		saveProfileToFile();
		saveData();
	}
	
	//save to the profile to a file in the profile-data directory
	public void saveProfileToFile() {
		if(currentProfile != null) {
			FileConfiguration data = new YamlConfiguration();
			currentProfile.saveDataToProfileFile(data);
			try {
	            // Written to profile-data/<uuid>/profile-<n>.yml, where n is the current profile's
	            // list position.
	            data.save(new File (DesolateMain.getInstance().getDataFolder(), 
	            		"profile-data" + File.separator + id + File.separator + 
	            		"profile-" + getCurrentProfileNumber() + ".yml"));
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
		}
	}
	
	//remove a spell from the profile
	public void removeProfileSpell(String spell) {
		if(currentProfile != null) {
			currentProfile.removeSpell(spell);
		}
	}
	
	//advance the current profile to a new class
	public void advanceProfile(Player pl, PlayerClass pClass) {
		// Needs a loaded profile. The order matters: it saves current state, switches class,
		// teaches the new class's first spell, then removes forgotten spells.
		currentProfile.saveData(pl);
		currentProfile.updateClass(pl, pClass);
		SpellUtil.teachSpell(pl, pClass.getFirstSpell());
		currentProfile.removeForgottenSpells(pl);
	}
	
	public List<Profile> getProfiles(){
		return profiles;
	}
	
	public void updateLastLogin() {
		this.lastLogin = System.currentTimeMillis();
	}
	
	public long getLastLogin() {
		return lastLogin;
	}
	
	public boolean isProfileLoaded() {
		return currentProfile != null;
	}
	
	public void unloadProfile() {
		// Drops the reference without saving; call saveProfile first to keep changes.
		currentProfile = null;
	}
	
	//get the number of the current profile
	private int getCurrentProfileNumber() {
		int profileNum = 0;
		// Finds the profile by identity, not equals; returns -1 when no profile is current.
		for(Profile profile : profiles) {
			if(profile == currentProfile){
				return profileNum;
			}
			profileNum++;
		}
		return -1;
	}
}
