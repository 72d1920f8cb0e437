/*
 * Keeps one party's state in memory, keyed by player name: members, party-chat toggles, the
 * leader, a slot cap, a timed experience bonus and quest progress. Command code changes the
 * structure through the protected methods and then calls updateScoreboards, which rebuilds one
 * sidebar from this state and gives it to every online member. Messages go out by scanning the
 * server's online players and filtering on membership, so offline members miss them. The leader
 * must be set before updateScoreboards or the chat sendMessage runs, since both call equals on it.
 */
package com.norvitor.desolateplugin.party;

import java.util.LinkedList;
import java.util.List;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;

public class Party {
	
	private String leader;
	private List<String> members = new LinkedList<String>();
	private List<String> chatMembers = new LinkedList<String>();
	private float expBonus = 0.00f;
	/**
	 * The expiry is an absolute System.currentTimeMillis value; a bonus of zero means no bonus is
	 * shown.
	 */
	private long expTime = 0;
	/**
	 * Member cap checked by isMaxSlots; increaseSlots raises it one at a time, up to 10.
	 */
	private int slots = 5;
	
	// Quest progress shown on the party scoreboard
	private int questMobsLeft = 0;
	private String questMobLocation;
	
	public String getLeader() {
		return leader;
	}
	
	public boolean isMember(String member) {
		if(members.contains(member)) {
			return true;
		}
		return false;
	}
	
	public boolean isChatMember(String member) {
		if(chatMembers.contains(member)) {
			return true;
		}
		return false;
	}
	
	public void updateScoreboards() {
		List<Player> players = getOnlinePlayers();
		if(players.isEmpty()) {
			return;
		}
		
		// A fresh scoreboard is built on every call, so entries for removed members or finished
		// quests never carry over.
		ScoreboardManager manager = Bukkit.getScoreboardManager();
		Scoreboard sb = manager.getNewScoreboard();
		Objective objective = sb.registerNewObjective("dummy", "title");
		objective.setDisplayName(ChatColor.DARK_PURPLE + "" + ChatColor.BOLD + "Party");
		objective.setDisplaySlot(DisplaySlot.SIDEBAR);
		
		for(Player player : players) {
			String scoreName = ChatColor.LIGHT_PURPLE + "" + player.getName();
			if(leader.equals(player.getName())) {
				scoreName = ChatColor.LIGHT_PURPLE + "" + ChatColor.BOLD + player.getName();
			}
			Score score = objective.getScore(scoreName);
			// Online members score their health rounded to the nearest whole number, e.g. 19.6
			// shows as 20; offline members below score 0.
			score.setScore((int) Math.round(player.getHealth()));
		}
		for(String name : getOfflinePlayers()) {
			String scoreName = ChatColor.GRAY + "" + name;
			if(name.equals(leader)) {
				scoreName = ChatColor.GRAY + "" + ChatColor.BOLD + name; 
			}
			Score score = objective.getScore(scoreName);
			score.setScore(0);
		}
		
		// Extra lines take scores -1, -2 and so on, which sort below the member entries because
		// those are never negative. With a bonus and 2 mobs left, the lines score -1 to -4 and the
		// location line takes -5.
		int currentScore = -1;
		if(expBonus > 0.00f) {
			// An expired bonus is cleared only here, when the board is next redrawn.
			if(expTime < System.currentTimeMillis()) {
				expBonus = 0.00f;
				expTime = 0;
			}
			else {
				Score score = objective.getScore(ChatColor.WHITE + "");
				score.setScore(currentScore--);
				Score expScore = objective.getScore(ChatColor.YELLOW + "EXP Bonus: " + ChatColor.GOLD + expBonus + "x");
				expScore.setScore(currentScore--);
			}
		}
		if(questMobsLeft > 0) {
			// This spacer is the empty string and the bonus spacer is white-coded, so they are
			// distinct entries and both can show.
			Score score = objective.getScore("");
			score.setScore(currentScore--);
			Score mobScore = objective.getScore(ChatColor.WHITE + "Mobs Left: " + ChatColor.GRAY + questMobsLeft);
			mobScore.setScore(currentScore--);
			
			// Because of the outer check, the location appears only when 1 to 3 mobs remain.
			if(questMobsLeft < 4) {
				Score locScore = objective.getScore(ChatColor.GRAY + questMobLocation);
				locScore.setScore(currentScore--);
			}
		}
		
		for(Player player : players) {
			player.setScoreboard(sb);
		}
	}
	
	/*
	 * 
	 * Changes to party structure
	 * 
	 * 
	 */
	protected void addMember(String member) {
		if(members.contains(member)) {
			return;
		}
		members.add(member);
	}
	
	protected void removeMember(String member) {
		if(!members.contains(member)) {
			return;
		}
		members.remove(member);
	}
	
	protected void changeLeader(String leader) {
		this.leader = leader;
	}
	
	protected boolean isMaxSlots() {
		// The party is full once the count reaches the cap, e.g. 5 members with 5 slots.
		if(members.size() >= slots) {
			return true;
		}
		return false;
	}
	
	protected boolean increaseSlots() {
		if(slots >= 10) {
			return false;
		}
		slots++;
		sendMessage(ChatColor.AQUA + "The maximum number of members has been increased to " + slots + "!");
		return true;
	}
	
	public void addChatMember(String member) {
		if(chatMembers.contains(member)) {
			return;
		}
		chatMembers.add(member);
	}
	
	public void removeChatMember(String member) {
		if(!chatMembers.contains(member)) {
			return;
		}
		chatMembers.remove(member);
	}
	
	/*
	 * 
	 * Send a message in party chat
	 * 
	 * 
	 */
	protected void sendMessage(String member, String message) {
		String messageAdded = ChatColor.GRAY + "[" + ChatColor.LIGHT_PURPLE + "Party" + ChatColor.GRAY + "]";
		if(leader.equals(member)) {
			messageAdded += ChatColor.DARK_PURPLE + " Leader";
		}
		messageAdded += (" " + ChatColor.GRAY + member + ChatColor.LIGHT_PURPLE + ": " + message);
		for(Player p : Bukkit.getServer().getOnlinePlayers()) {
			// Members get the line, and every player with desolate.admin gets it whether or not
			// they are in the party.
			if(isMember(p.getName()) && !p.hasPermission("desolate.admin")) {
				p.sendMessage(messageAdded);
			}
			else if(p.hasPermission("desolate.admin")) {
				p.sendMessage(messageAdded);
			}
		}
		Bukkit.getServer().getLogger().info(ChatColor.stripColor(messageAdded));
	}
	
	public void sendMessage(String message) {
		String messageAdded = ChatColor.GRAY + "[" + ChatColor.LIGHT_PURPLE + "Party" + ChatColor.GRAY + "] " + ChatColor.RESET + message;
		for(Player p : Bukkit.getServer().getOnlinePlayers()) {
			if(isMember(p.getName())) {
				p.sendMessage(messageAdded);
			}
		}
	}
	
	public List<Player> getOnlinePlayers() {
		List<Player> players = new LinkedList<Player>();
		
		for(String member : members) {
			if(Bukkit.getServer().getPlayerExact(member) != null) {
				players.add(Bukkit.getServer().getPlayerExact(member));
			}
		}
		
		return players;
	}
	
	private List<String> getOfflinePlayers() {
		List<String> players = new LinkedList<String>();
		
		for(String member : members) {
			if(Bukkit.getServer().getPlayerExact(member) != null) {
				continue;
			}
			players.add(member);
		}
		
		return players;
	}
	
	
	/*
	 * 
	 * Miscellaneous
	 * 
	 * 
	 */
	protected void changeExpBonus(float bonus, long time) {
		this.expBonus = bonus;
		expTime = time;
	}
	
	protected long getExpTime() {
		return expTime;
	}

	public float getExpBonus() {
		return expBonus;
	}
	
	/**
	 * Stores the new progress and redraws at once; a count of 0 or less hides the quest lines.
	 */
	public void updateQuestMobs(int questMobsLeft, String questMobLocation) {
		this.questMobsLeft = questMobsLeft;
		this.questMobLocation = questMobLocation;
		updateScoreboards();
	}
}
