/*
 * Holds one clan's live state: its members, ranks, perks, relations, perk cooldowns, banner flag,
 * island and shop locks. It stores that state in two YAML files. The clan's section
 * "clans.<internal name>" in the shared clans.yml is read by load and written by saveData(false).
 * A per-clan file clan-data/<internal name>.yml is read by loadFromDataFile and rebuilt by
 * saveExternalData. Ranks, perks, cooldowns and the island come only from the per-clan file, so a
 * clan loaded with active false has an empty rank list. Many setters change memory only and depend
 * on a later save. Chat and broadcast methods walk the online players and ask DesolateMain which
 * clan each one belongs to.
 */
package com.norvitor.desolateplugin.clan;

import com.norvitor.desolateplugin.DesolateMain;
import com.norvitor.desolateplugin.clan.islands.ClanIsland;
import com.norvitor.desolateplugin.party.Party;
import com.norvitor.desolateplugin.util.MiscUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.DyeColor;
import org.bukkit.Material;
import org.bukkit.block.banner.Pattern;
import org.bukkit.block.banner.PatternType;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BannerMeta;
import org.bukkit.inventory.meta.ItemMeta;

public class Clan
{
	/**
	 * name is the internal key used in every file path and is never changed by rename. renamedName
	 * is a display override, where null means the internal name is shown.
	 */
	private String name, renamedName, description, motd, leaderDisplay;
	/**
	 * honor is the current balance and can drop through changeHonor(amount, false). totalHonor
	 * only moves with includeTotal and drives the clan level. averagePlayerLevel is a cached value
	 * recomputed by updateAverageLevel.
	 */
	private int averagePlayerLevel = 0, honor = 0, totalHonor = 0;
	
	private List<ClanMember> members = new LinkedList<ClanMember>();
	private List<ClanRank> ranks = new LinkedList<ClanRank>();
	/**
	 * Rank names in display order as written to clans.yml under ".ranks". updateOrderList rebuilds
	 * this list from the rank orders, and sendInfoMessage lists members in this order.
	 */
	private List<String> orderedRanks = new ArrayList<String>();
	/**
	 * Keys are perk display strings, which may hold '&' colour codes and spaces, and values are
	 * purchased levels. On disk the spaces become hyphens, and loadFromDataFile turns them back.
	 */
	private Map<String, Integer> perks = new HashMap<String, Integer>();
	
	/**
	 * Other clans' names as passed to changeAlly and changeEnemy. removeAlliesEnemies removes this
	 * clan's internal name from the other clans' lists.
	 */
	private List<String> allies = new LinkedList<String>();
	private List<String> enemies = new LinkedList<String>();
	
	/**
	 * Maps a skill to an absolute expiry time in epoch milliseconds. checkSkillCooldown subtracts
	 * the current time from it, and it is stored as "skill;millis".
	 */
	private Map<String, Long> perkCooldowns = new HashMap<String, Long>();
	
	private ClanIsland island;
	
	/**
	 * A base dye colour, optionally followed by ';'-separated addon segments. Each segment is
	 * either "COLOUR,PATTERN" or a bare pattern drawn in white, for example
	 * "red;blue,stripe_top;cross".
	 */
	private String flagData;
	private List<String> flagAddons = new LinkedList<String>();
	
	private Set<String> shopLocks = new HashSet<String>();
	
	/* Data Management */
	public String getName()
	{
		// A rename overrides the display name, while getInternalName keeps returning the key used
		// for files and lookups.
		if (renamedName != null)
		{
			return renamedName;
		}
		return name;
	}
	
	public String getInternalName()
	{
		return name;
	}
	
	public int getHonor()
	{
		return honor;
	}
	
	public int getTotalHonor()
	{
		return totalHonor;
	}
	
	protected String getLeaderDisplay()
	{
		return leaderDisplay;
	}
	
	protected void rename(String newName)
	{
		// Renaming back to the internal name clears the override. The stale "renamed-name" key
		// must then be deleted explicitly, because saveData(false) skips null fields instead of
		// removing them.
		if (newName.equals(name))
		{
			renamedName = null;
			saveData("clans." + name + ".renamed-name");
		}
		else
		{
			renamedName = newName;
		}
		
		saveData(false);
	}
	
	protected void setDescription(String description)
	{
		this.description = description;
	}
	
	protected void setMotd(String motd)
	{
		this.motd = motd;
	}
	
	protected void setLeaderPrefix(String display)
	{
		leaderDisplay = display;
	}
	
	protected String getDescription()
	{
		return description;
	}
	
	public ClanMember getLeader()
	{
		// Returns the first member whose rank matches "Leader", or null when there is none;
		// sendInfoMessage dereferences the result without a check.
		for (ClanMember member : members)
		{
			if (member.isRank("Leader"))
			{
				return member;
			}
		}
		
		return null;
	}
	
	public boolean hasPermission(UUID id, String permission)
	{
		// Finds the member by UUID and then the first rank in ranks that the member's rank
		// matches. It tests that rank's own permissions and then its inheritance chain. An unknown
		// member, or a member whose rank is not in ranks (as on an inactive clan), yields false.
		for (ClanMember member : members)
		{
			if (member.getId().equals(id))
			{
				for (ClanRank rank : ranks)
				{
					if (member.isRank(rank.getName()))
					{
						// Check for permission
						if (rank.hasPermission(permission))
						{
							return true;
						}
						else if (checkInheritancePermissions(permission, rank, ranks))
						{
							return true;
						}
						
						return false;
					}
				}
				
				return false;
			}
		}
		
		return false;
	}
	
	public boolean hasPermission(ClanRank rank, String permission)
	{
		// Check for permission
		if (rank.hasPermission(permission))
		{
			return true;
		}
		else if (checkInheritancePermissions(permission, rank, ranks))
		{
			return true;
		}
		
		return false;
	}
	
	private boolean checkInheritancePermissions(String permission, ClanRank rank, List<ClanRank> ranks)
	{
		// Walks depth-first through every rank that this rank inherits from, skipping itself, and
		// returns true at the first one that holds the permission. For example, if A inherits B
		// and B inherits C, a permission held only by C is found by following A to B to C.
		for (ClanRank otherRank : ranks)
		{
			if (!otherRank.getName().equals(rank.getName()))
			{
				if (rank.hasInheritance(otherRank))
				{
					if (otherRank.hasPermission(permission))
					{
						return true;
					}
					
					// Get deeper into checking
					if (checkInheritancePermissions(permission, otherRank, ranks))
					{
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	public void updateAverageLevel()
	{
		// total / members.size() is integer division, so the result is already truncated before
		// Math.round. Levels 10, 11 and 11 give 32 / 3 = 10. The method needs at least one member,
		// because an empty list divides by zero and throws ArithmeticException.
		int total = 0;
		for (ClanMember member : members)
		{
			total += member.getLevel();
		}
		
		averagePlayerLevel = Math.round(total / members.size());
		
		saveData(false);
	}
	
	public boolean load(String name, FileConfiguration file, boolean active)
	{
		// The name is set before the existence check, so even a failed load leaves this object
		// keyed to the requested clan.
		this.name = name;
		
		String filePath = "clans." + name;
		
		if (file.contains(filePath))
		{
			// Load base clan data
			renamedName = file.getString(filePath + ".renamed-name");
			description = file.getString(filePath + ".description");
			motd = file.getString(filePath + ".motd");
			leaderDisplay = file.getString(filePath + ".leader-prefix");
			
			honor = file.getInt(filePath + ".honor");
			totalHonor = file.getInt(filePath + ".total-honor");
			averagePlayerLevel = file.getInt(filePath + ".average-level");
			
			flagData = file.getString(filePath + ".flag");
			
			allies = file.getStringList(filePath + ".allies");
			enemies = file.getStringList(filePath + ".enemies");
			
			/* Load members first */
			for (String member : file.getConfigurationSection(filePath + ".members").getKeys(false))
			{
				ClanMember c = new ClanMember();
				if (!c.load(member, filePath, file))
				{
					return false;
				}
				
				members.add(c);
			}
			
			// Only rank names come from clans.yml. The ClanRank objects with orders and
			// permissions are built from the per-clan file, and only when active is true.
			orderedRanks = file.getStringList(filePath + ".ranks");
			
			if (active)
			{	
				this.loadFromDataFile();
			}
		}
		else
		{
			return false;
		}

		return true;
	}
	
	public void loadFromDataFile()
	{
		// Reads the per-clan file. Perks, ranks, cooldowns and locks are added to the existing
		// collections rather than replacing them, so each Clan object expects this to run once.
		// When the file is missing or unreadable the method logs and returns, and perks and ranks
		// stay empty.
		FileConfiguration file = new YamlConfiguration();
		try
		{
			File f = new File(DesolateMain.getInstance().getDataFolder(), "clan-data" + File.separator + name + ".yml");
			if (!f.exists())
			{
				Bukkit.getLogger().severe("No data file found for clan: " + name);
				return;
			}
			file.load(f);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return;
		}
		catch (InvalidConfigurationException ex)
		{
			ex.printStackTrace();
			return;
		}
		
		flagAddons = file.getStringList("flag-addons");
		
		if (file.isList("shop-locks"))
		{
			for (String lock : file.getStringList("shop-locks"))
			{
				shopLocks.add(lock);
			}
		}
		
		/* Load perks */
		if (file.isConfigurationSection("perks"))
		{
			for (String perk : file.getConfigurationSection("perks").getKeys(false))
			{
				// Reverses the hyphen encoding used by saveExternalData, so "Clan-Slots" on disk
				// becomes "Clan Slots" as a map key.
				perks.put(perk.replaceAll("\\-", " "), file.getInt("perks." + perk));
			}
		}
		
		/* Load Ranks */
		for (String rankName : file.getConfigurationSection("ranks").getKeys(false))
		{
			ClanRank rank = new ClanRank();
			rank.load(rankName, file);
			ranks.add(rank);
		}
		
		/* Load Skill Cooldowns */
		if (file.isList("skill-cooldowns"))
		{
			for (String skillCooldown : file.getStringList("skill-cooldowns"))
			{
				// Each entry is "skill;millis". The part before the first ';' is the key and the
				// second part is parsed as the expiry timestamp.
				perkCooldowns.put(skillCooldown.split(";")[0], Long.parseLong(skillCooldown.split(";")[1]));
			}
		}
		
		if (file.isConfigurationSection("island"))
		{
			island = new ClanIsland(file, "island.");
		}
	}
	
	public void saveData(boolean external)
	{
		// Rewrites this clan's keys inside the whole clans.yml and leaves other clans' sections as
		// read. With external true, the per-clan file is also rebuilt afterwards, even when
		// clans.yml could not be parsed.
		FileConfiguration file = new YamlConfiguration();
		try
		{
			File f = new File(DesolateMain.getInstance().getDataFolder(), "clans.yml");
			if (f.exists())
			{
				file.load(f);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (InvalidConfigurationException ex)
		{
			ex.printStackTrace();
			if (external)
			{
				saveExternalData();
			}
			return;
		}
		
		String filePath = "clans." + name;
		
		// Null optional fields are skipped, not cleared, so an existing key on disk survives.
		// Deleting a key needs saveData(String), as rename and removeLeaderPrefix do.
		if (renamedName != null)
		{
			file.set(filePath + ".renamed-name", renamedName);
		}
		
		if (leaderDisplay != null)
		{
			file.set(filePath + ".leader-prefix", leaderDisplay);
		}
		
		if (description != null)
		{
			file.set(filePath + ".description", description);
		}
		
		if (motd != null)
		{
			file.set(filePath + ".motd", motd);
		}
		
		if (flagData != null)
		{
			file.set(filePath + ".flag", flagData);
		}
		
		file.set(filePath + ".honor", honor);
		file.set(filePath + ".total-honor", totalHonor);
		file.set(filePath + ".average-level", averagePlayerLevel);
		
		file.set(filePath + ".allies", allies);
		file.set(filePath + ".enemies", enemies);
		
		file.set(filePath + ".ranks", orderedRanks);
		
		// Members are written by UUID. A removed member's entry stays on disk unless removeMember
		// deletes that path separately.
		if (!members.isEmpty())
		{
			for (ClanMember member : members)
			{
				file.set(filePath + ".members." + member.getId() + ".name", member.getName());
				file.set(filePath + ".members." + member.getId() + ".rank", member.getRank());
				file.set(filePath + ".members." + member.getId() + ".level", member.getLevel());
				file.set(filePath + ".members." + member.getId() + ".play-time", member.getPlayTime());
			}
		}
		
		try {
			file.save(new File(DesolateMain.getInstance().getDataFolder(), "clans.yml"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Update data file now
		if (external)
		{
			saveExternalData();
		}
	}
	
	public void saveExternalData()
	{
		// Starts from an empty configuration, so the per-clan file is replaced as a whole.
		// Anything not written below is not kept on disk.
		FileConfiguration file = new YamlConfiguration();
		
		/* Save Perks */
		if (!perks.isEmpty())
		{
			for (String perk : perks.keySet())
			{
				file.set("perks." + perk.replaceAll(" ", "\\-"), perks.get(perk));
			}
		}
		
		if (!flagAddons.isEmpty())
		{
			file.set("flag-addons", flagAddons);
		}
		
		if (!shopLocks.isEmpty())
		{
			List<String> locks = new LinkedList<String>();
			for (String lock : shopLocks)
			{
				locks.add(lock);
			}
			
			file.set("shop-locks", locks);
		}
		
		/* Save Ranks */
		if (!ranks.isEmpty())
		{
			for (ClanRank rank : ranks)
			{
				// Ranks are keyed by their coloured name. Only order, riskable honor and, when
				// present, the permission list are written for each rank.
				file.set("ranks." + rank.getColoredName() + ".order", rank.getOrder());
				file.set("ranks." + rank.getColoredName() + ".riskable-honor", rank.getRiskableHonor());
				
				if (!rank.getPermissions().isEmpty())
				{
					List<String> permissions = new LinkedList<String>();
					for (String permission : rank.getPermissions())
					{
						permissions.add(permission);
					}
					
					file.set("ranks." + rank.getColoredName() + ".permissions", permissions);
				}
			}
		}

		/* Save Skill Cooldowns */
		if (!perkCooldowns.isEmpty())
		{
			ArrayList<String> saved = new ArrayList<String>();
			for (String skill : perkCooldowns.keySet())
			{
				// Written as "skill;millis", the same format that loadFromDataFile splits on ';'.
				saved.add(skill + ";" + perkCooldowns.get(skill));
			}
			
			file.set("skill-cooldowns", saved);
		}
		
		if (island != null)
		{
			island.save(file, "island.");
		}
		
		try
		{
			file.save(new File(DesolateMain.getInstance().getDataFolder(), "clan-data" + File.separator + name + ".yml"));
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	public void saveData(String pathToRemove)
	{
		// Removes a single key, together with anything under it, from clans.yml by setting it to
		// null and writing the file back.
		FileConfiguration file = new YamlConfiguration();
		try
		{
			File f = new File(DesolateMain.getInstance().getDataFolder(), "clans.yml");
			if (f.exists())
			{
				file.load(f);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (InvalidConfigurationException ex)
		{
			ex.printStackTrace();
			return;
		}
		
		file.set(pathToRemove, null);
		
		try
		{
			file.save(new File(DesolateMain.getInstance().getDataFolder(), "clans.yml"));
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	protected void addMember(UUID id, String rank)
	{
		// A UUID already in the clan is ignored, so a member is never added twice. Nothing is
		// saved here.
		for (ClanMember member : members)
		{
			if (member.getId().equals(id))
			{
				return;
			}
		}
		
		ClanMember member = new ClanMember();
		member.setId(id);
		member.setRank(rank);
		
		// The player must be online, since the level and name are read from the live Player object
		// and Bukkit returns null for offline UUIDs.
		Player player = Bukkit.getServer().getPlayer(id);
		
		member.setLevel(player.getLevel());
		member.setName(player.getName());
		
		members.add(member);
	}
	
	protected void createDefaultRanks(String clanName)
	{
		// Sets the internal name and builds the three starting ranks with orders 1 to 3, where a
		// lower number is higher in the hierarchy. orderedRanks is not updated here and nothing is
		// saved.
		name = clanName;
		
		// Create leader rank
		ClanRank leader = new ClanRank();
		leader.setName("Leader");
		leader.setOrder(1);
		leader.addPermission("*");
		
		// Create officer rank
		ClanRank officer = new ClanRank();
		officer.setName("Officer");
		officer.setOrder(2);
		officer.setRiskableHonor(10);
		officer.addPermission("invite");
		officer.addPermission("kick");
		officer.addPermission("description");
		officer.addPermission("motd");
		officer.addPermission("<Member>");
		
		// Create member rank
		ClanRank member = new ClanRank();
		member.setName("Member");
		member.setOrder(3);
		member.addPermission("chat.view");
		member.addPermission("chat.speak");
		member.addPermission("island.enter");
		
		// Add ranks
		ranks.add(leader);
		ranks.add(officer);
		ranks.add(member);
	}
	
	protected void removeMember(UUID id)
	{
		for (ClanMember member : members)
		{
			// Returning right after the removal keeps the for-each loop from advancing its
			// iterator over the changed list. The member's key is then deleted from clans.yml,
			// because saveData(false) never removes member entries.
			if (member.getId().equals(id))
			{
				members.remove(member);
				saveData("clans." + name + ".members." + id);
				return;
			}
		}
	}
	
	public ClanMember getMember(UUID id)
	{
		// Logs a severe message and returns null when the UUID is not a member. The change*
		// methods dereference the result without a null check.
		for (ClanMember member : members)
		{
			if (member.getId().equals(id))
			{
				return member;
			}
		}
		
		DesolateMain.getInstance().getLogger().severe("Could not find clan member with UUID " + id.toString() + " in clan " + getName());
		return null;
	}
	
	public ClanMember getMember(String name)
	{
		for (ClanMember member : members)
		{
			if (member.getName().equals(name))
			{
				return member;
			}
		}
		
		DesolateMain.getInstance().getLogger().severe("Could not find clan member with name " + name + " in clan " + getName());
		return null;
	}
	
	/* Messages & Information */
	protected void sendInfoMessage(CommandSender player)
	{
		// Header
		player.sendMessage(ChatColor.AQUA + "" + ChatColor.BOLD + "=== " + ChatColor.DARK_AQUA + "" + ChatColor.BOLD +
				getName() + ChatColor.DARK_AQUA + " [" + ChatColor.AQUA + 
				DesolateMain.getInstance().honorToLevel(totalHonor) + ChatColor.DARK_AQUA + "]" + ChatColor.AQUA + "" + ChatColor.BOLD + " ===");
		
		// Description
		if (description != null)
		{
			player.sendMessage(ChatColor.GRAY + "" + ChatColor.translateAlternateColorCodes('&', description));
		}
		else
		{
			player.sendMessage(ChatColor.GRAY + "No Description");
		}
		
		// Stats
		player.sendMessage("");
		player.sendMessage(ChatColor.BLUE + "Honor: " + ChatColor.GRAY + honor);
		player.sendMessage(ChatColor.BLUE + "Average Level: " + ChatColor.GRAY + averagePlayerLevel);
		
		// Leader
		ClanMember leader = getLeader();
		// The leader's name is shown in aqua when online and gray when offline. A custom leader
		// prefix has its '&' codes translated and then stripped, so only its text appears, in
		// blue.
		if (Bukkit.getServer().getPlayer(leader.getId()) != null)
		{
			if (leaderDisplay != null)
			{
				player.sendMessage(ChatColor.BLUE + ChatColor.stripColor(ChatColor.translateAlternateColorCodes('&', leaderDisplay)) + ": " + 
						ChatColor.AQUA + leader.getName());
			}
			else
			{
				player.sendMessage(ChatColor.BLUE + "Leader: " + ChatColor.AQUA + leader.getName());
			}
		}
		else
		{
			if (leaderDisplay != null)
			{
				player.sendMessage(ChatColor.BLUE + ChatColor.stripColor(ChatColor.translateAlternateColorCodes('&', leaderDisplay)) + ": " + 
						ChatColor.GRAY + leader.getName());
			}
			else
			{
				player.sendMessage(ChatColor.BLUE + "Leader: " + ChatColor.GRAY + leader.getName());
			}
		}
	
		// Lists each rank other than Leader in stored order, matching members by rank name with
		// colours stripped on both sides. The rank name is pluralised by appending "s", and "None"
		// is shown for an empty rank.
		for (String rankName : orderedRanks)
		{
			if (!rankName.equals("Leader"))
			{
				String members = "";

				for (ClanMember member : this.members)
				{
					if (ChatColor.stripColor(member.getRank()).equals(ChatColor.stripColor(rankName)))
					{
						UUID id = member.getId();

						if (!members.equals(""))
						{
							members += ", ";
						}

						if (Bukkit.getServer().getPlayer(id) != null)
						{
							members += ChatColor.AQUA + member.getName();
						}
						else
						{
							members += ChatColor.GRAY + member.getName();
						}
					}
				}

				if (members.equals(""))
				{
					player.sendMessage(ChatColor.BLUE + ChatColor.stripColor(rankName) + "s: " + ChatColor.GRAY + "None");
				}
				else
				{
					player.sendMessage(ChatColor.BLUE + ChatColor.stripColor(rankName) + "s: " + ChatColor.GRAY + members);
				}
			}
		}

		// Allies & Enemies
		String allies = "";
		String enemies = "";

		for (String ally : this.allies)
		{
			// Names that no longer resolve to a clan are skipped. A comma is added only when text
			// is already present and the current name resolves, so no stray separators appear.
			Clan c = DesolateMain.getInstance().getOfflineClan(ally);
			if (!allies.equals("") && c != null && c.getName() != null)
			{
				allies += ", ";
			}

			if (c != null && c.getName() != null)
			{
				allies += c.getName();
			}
		}

		for (String enemy : this.enemies)
		{
			Clan c = DesolateMain.getInstance().getOfflineClan(enemy);
			if (!enemies.equals("") && c != null && c.getName() != null)
			{
				enemies += ", ";
			}

			if (c != null && c.getName() != null)
			{
				enemies += c.getName();
			}
		}

		if (!allies.equals(""))
		{
			player.sendMessage(ChatColor.BLUE + "Allies: " + ChatColor.GRAY + allies);
		}
		else
		{
			player.sendMessage(ChatColor.BLUE + "Allies: " + ChatColor.GRAY + "None");
		}

		if (!enemies.equals(""))
		{
			player.sendMessage(ChatColor.BLUE + "Enemies: " + ChatColor.GRAY + enemies);
		}
		else
		{
			player.sendMessage(ChatColor.BLUE + "Enemies: " + ChatColor.GRAY + "None");
		}
	}
	
	public void changeLevel(UUID id, int newLevel)
	{
		ClanMember member = getMember(id);
		
		// Levels are capped at 150; a value of 200 is stored as 150.
		if (newLevel > 150)
		{
			member.setLevel(150);
		}
		else
		{
			member.setLevel(newLevel);
		}
		
		// getMember returns the same object twice, so these two lines only move the member to the
		// end of the list. Nothing is saved here.
		members.remove(getMember(id));
		members.add(member);
	}
	
	public void changeMemberName(UUID id, String newName)
	{
		ClanMember member = getMember(id);
		member.setName(newName);
		
		members.remove(getMember(id));
		members.add(member);
		
		saveData(false);
	}
	
	public void changeMemberChat(UUID id)
	{
		ClanMember member = getMember(id);
		
		// Clan, ally and party chat are kept exclusive: enabling clan chat drops the player from
		// party chat and turns ally chat off. The player must be online, because
		// Bukkit.getPlayer(id) is dereferenced.
		if (member.getClanChat())
		{
			member.setClanChat(false);
			Bukkit.getPlayer(id).sendMessage(ChatColor.AQUA + "Clan chat disabled.");
		}
		else
		{
			if (DesolateMain.getInstance().isInParty(Bukkit.getPlayer(id)))
			{
				Player player = Bukkit.getPlayer(id);
				
				Party party = DesolateMain.getInstance().getParty(player);
				if (party.isChatMember(player.getName()))
				{
					party.removeChatMember(player.getName());
				}
			}
			
			if (member.getAllyChat())
			{
				member.setAllyChat(false);
			}
			
			member.setClanChat(true);
			Bukkit.getPlayer(id).sendMessage(ChatColor.AQUA + "Clan chat enabled.");
		}
		
		members.remove(getMember(id));
		members.add(member);
	}
	
	public void changeMemberAllyChat(UUID id)
	{
		ClanMember member = getMember(id);
		
		if (member.getAllyChat())
		{
			member.setAllyChat(false);
			Bukkit.getPlayer(id).sendMessage(ChatColor.GREEN + "Ally chat disabled.");
		}
		else
		{
			// Mirrors changeMemberChat: enabling ally chat turns clan chat off and leaves party
			// chat.
			if (member.getClanChat())
			{
				member.setClanChat(false);
			}
			
			if (DesolateMain.getInstance().isInParty(Bukkit.getPlayer(id)))
			{
				Player player = Bukkit.getPlayer(id);
				
				Party party = DesolateMain.getInstance().getParty(player);
				if (party.isChatMember(player.getName()))
				{
					party.removeChatMember(player.getName());
				}
			}
			
			member.setAllyChat(true);
			Bukkit.getPlayer(id).sendMessage(ChatColor.GREEN + "Ally chat enabled.");
		}
		
		members.remove(getMember(id));
		members.add(member);
	}
	
	public boolean isMaxSlots()
	{
		// The member cap comes from the "Clan Slots" stat of the clan's "&aRecruitment" perk at
		// its current level.
		if (members.size() >= DesolateMain.getInstance().getPerkLevel("&aRecruitment", perks.get("&aRecruitment")).getStatValue("Clan Slots"))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public boolean isMaxAllySlots()
	{
		// The ally cap comes from the "Alliance Slots" stat of the clan's "&2Networking" perk at
		// its current level.
		if (allies.size() >= DesolateMain.getInstance().getPerkLevel("&2Networking", perks.get("&2Networking")).getStatValue("Alliance Slots"))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public String getLowestRank()
	{
		// The lowest rank has the largest order number. With orders 1, 2 and 3 this returns the
		// rank at 3, and it returns "" when there are no ranks.
		String rank = "";
		int order = 0;
		
		for (ClanRank c : ranks)
		{
			if (c.getOrder() > order)
			{
				order = c.getOrder();
				rank = c.getColoredName();
			}
		}
		
		return rank;
	}
	
	public String getHighestRank()
	{
		String rank = "";
		// Returns the smallest order above 1, so Leader is excluded. Starting at 20 means a rank
		// with order 20 or more is never chosen. With orders 1, 2 and 3 the result is the rank at
		// 2, and "" when only Leader exists.
		int order = 20;
		
		for (ClanRank c : ranks)
		{
			if (c.getOrder() < order && c.getOrder() > 1)
			{
				order = c.getOrder();
				rank = c.getColoredName();
			}
		}
		
		return rank;
	}
	
	public int getOrder(UUID id)
	{
		// 20 is returned when the member or their rank is not found, which ranks them below every
		// rank with an order under 20.
		int order = 20;
		
		for (ClanMember member : members)
		{
			if (member.getId().equals(id))
			{
				for (ClanRank rank : ranks)
				{
					if (member.isRank(rank.getName()))
					{
						order = rank.getOrder();
						break;
					}
				}
				break;
			}
		}
		
		return order;
	}
	
	public int getOnlinePlayerCount()
	{
		int count = 0;
		for (ClanMember member : members)
		{
			// Online status is checked by stored name, not by UUID.
			if (Bukkit.getServer().getPlayer(member.getName()) != null)
			{
				count++;
			}
		}
		
		return count;
	}
	
	public boolean isMember(String name)
	{
		for (ClanMember member : members)
		{
			if (member.getName().equals(name))
			{
				return true;
			}
		}
		
		return false;
	}
	
	public boolean isMember(UUID id)
	{
		for (ClanMember member : members)
		{
			if (member.getId().equals(id))
			{
				return true;
			}
		}
		
		return false;
	}
	
	public void sendMotd(Player player)
	{
		player.sendMessage(ChatColor.AQUA + "=== " + ChatColor.DARK_AQUA + getName() + ChatColor.AQUA + " ===");
		
		if (motd != null)
		{
			player.sendMessage(ChatColor.GRAY + "" + ChatColor.translateAlternateColorCodes('&', motd));
		}
		
		player.sendMessage(ChatColor.BLUE + "Members Online: " + ChatColor.GRAY + getOnlinePlayerCount());
		player.sendMessage("");
	}
	
	/* Chat Methods */
	public void sendClanMessage(ClanMember member, String message)
	{
		// The header shows the display name. The leader's label is the translated custom prefix if
		// one is set, otherwise the rank name, while other members show their rank in dark gray.
		String messageAdded = ChatColor.GRAY + "[" + ChatColor.AQUA + getName() + ChatColor.GRAY + "] ";
		if (member.isRank("Leader"))
		{
			if (leaderDisplay != null)
			{
				messageAdded += ChatColor.BLUE + "" + ChatColor.BOLD + ChatColor.translateAlternateColorCodes('&', leaderDisplay);
			}
			else
			{
				messageAdded += ChatColor.BLUE + "" + ChatColor.BOLD + member.getRank();
			}
		}
		else
		{
			messageAdded += ChatColor.DARK_GRAY + member.getRank();
		}
		
		messageAdded += " " + ChatColor.GRAY + member.getName() + ChatColor.AQUA + ": " + message;
		
		// Receivers are online players of this clan whose rank has "chat.view", plus anyone with
		// "desolate.admin". Clan identity is compared by internal name so renames do not split the
		// audience. The line is also logged to the console without colours.
		for (Player p : Bukkit.getServer().getOnlinePlayers())
		{
			if (DesolateMain.getInstance().isOnlineClanPlayer(p.getUniqueId()))
			{
				Clan clan = DesolateMain.getInstance().getClan(p.getUniqueId());
				if (clan.getInternalName().equals(name))
				{
					if (hasPermission(p.getUniqueId(), "chat.view"))
					{
						p.sendMessage(messageAdded);
					}
				}
				else
				{
					// Check if staff
					if (p.hasPermission("desolate.admin"))
					{
						p.sendMessage(messageAdded);
					}
				}
			}
			else
			{
				// Check if staff
				if (p.hasPermission("desolate.admin"))
				{
					p.sendMessage(messageAdded);
				}
			}
		}
		
		Bukkit.getServer().getLogger().info(ChatColor.stripColor(messageAdded));
	}
	
	public void sendAllyMessage(ClanMember member, String message)
	{
		String messageAdded = ChatColor.GRAY + "[" + ChatColor.GREEN + getName() + ChatColor.GRAY + "] ";
		if (member.isRank("Leader"))
		{
			if (leaderDisplay != null)
			{
				messageAdded += ChatColor.BLUE + "" + ChatColor.BOLD + ChatColor.translateAlternateColorCodes('&', leaderDisplay);
			}
			else
			{
				messageAdded += ChatColor.BLUE + "" + ChatColor.BOLD + member.getRank();
			}
		}
		else
		{
			messageAdded += ChatColor.DARK_GRAY + member.getRank();
		}
		
		messageAdded += " " + ChatColor.GRAY + member.getName() + ChatColor.GREEN + ": " + message;
		
		for (Player p : Bukkit.getServer().getOnlinePlayers())
		{
			if (DesolateMain.getInstance().isOnlineClanPlayer(p.getUniqueId()))
			{
				Clan clan = DesolateMain.getInstance().getClan(p.getUniqueId());
				if (clan.getInternalName().equals(name))
				{
					if (hasPermission(p.getUniqueId(), "chat.view"))
					{
						p.sendMessage(messageAdded);
					}
				}
				else
				{
					// Check if staff
					if (p.hasPermission("desolate.admin"))
					{
						p.sendMessage(messageAdded);
					}
					else
					{
						// Beyond the clan and staff audience, members of any clan whose own ally
						// list contains this clan's internal name also receive the message, if
						// their rank in their own clan has "chat.view".
						if (clan.isAlly(name))
						{
							if (clan.hasPermission(p.getUniqueId(), "chat.view"))
							{
								p.sendMessage(messageAdded);
							}
						}
					}
				}
			}
			else
			{
				// Check if staff
				if (p.hasPermission("desolate.admin"))
				{
					p.sendMessage(messageAdded);
				}
			}
		}
		
		Bukkit.getServer().getLogger().info(ChatColor.stripColor(messageAdded));
	}
	
	/* Ranks */
	public void changeRank(UUID id, String newRank)
	{
		ClanMember member = getMember(id);
		member.setRank(newRank);
		
		// Moves the same member object to the end of the list. The new rank is not saved here.
		members.remove(getMember(id));
		members.add(member);
	}
	
	public boolean isRank(String rankName)
	{
		for (ClanRank rank : ranks)
		{
			// Accepts the name plain, coloured, with '&' codes translated, or translated and then
			// stripped, all ignoring case. For example, "&cGuard" matches a rank whose plain name
			// is "Guard" through the last test.
			if (rank.getName().equalsIgnoreCase(rankName) || rank.getColoredName().equalsIgnoreCase(rankName) || 
					rank.getColoredName().equalsIgnoreCase(ChatColor.translateAlternateColorCodes('&', rankName)) ||
					rank.getName().equalsIgnoreCase(ChatColor.stripColor(ChatColor.translateAlternateColorCodes('&', rankName))))
			{
				return true;
			}
		}
		
		return false;
	}
	
	public ClanRank getRank(String rankName)
	{
		for (ClanRank rank : ranks)
		{
			// Unlike isRank, '&' codes are not translated, so only the plain or the
			// already-coloured name matches. Returns null when no rank matches.
			if (rank.getName().equalsIgnoreCase(rankName) || rank.getColoredName().equalsIgnoreCase(rankName))
			{
				return rank;
			}
		}
		
		return null;
	}
	
	public List<UUID> getMemberIds()
	{
		List<UUID> allMembers = new LinkedList<UUID>();
		
		for (ClanMember member : members)
		{
			allMembers.add(member.getId());
		}
		
		return allMembers;
	}
	
	protected void removeLeaderPrefix()
	{
		leaderDisplay = null;
		// Deleted from disk directly, because saveData(false) would leave the old key when
		// leaderDisplay is null.
		saveData("clans." + name + ".leader-prefix");
	}
	
	public int getRiskableHonor(UUID id)
	{
		int honor = 0;
		
		for (ClanMember member : members)
		{
			if (member.getId().equals(id))
			{
				for (ClanRank rank : ranks)
				{
					if (member.isRank(rank.getName()))
					{
						// The Leader always risks a fixed 100. Other ranks use their configured
						// value, and a member or rank that is not found gives 0.
						if (rank.getName().equals("Leader"))
						{
							honor = 100;
						}
						else
						{
							honor = rank.getRiskableHonor();
						}
						
						return honor;
					}
				}
				
				return honor;
			}
		}
		
		return honor;
	}
	
	/* Changers */
	public void changeRankHonor(ClanRank rank, int increase)
	{
		// The result must stay within 0 to 50. A change that would leave that range is ignored
		// entirely, not clamped: 45 + 10 = 55 leaves the rank unchanged.
		if ((rank.getRiskableHonor() + increase) < 0)
		{
			return;
		}
		else if ((rank.getRiskableHonor() + increase) > 50)
		{
			return;
		}

		rank.setRiskableHonor(rank.getRiskableHonor() + increase);
		
		// Replaces the stored rank found by name with the given object, which moves it to the end
		// of the list, then writes the per-clan file.
		ranks.remove(getRank(rank.getName()));
		ranks.add(rank);
		
		saveExternalData();
	}
	
	public void addRankPermission(ClanRank rank, String permission)
	{
		// The permission is added only if the rank does not already have it, so it is never listed
		// twice.
		if (!rank.hasPermission(permission))
		{
			rank.addPermission(permission);
		}
		
		ranks.remove(getRank(rank.getName()));
		ranks.add(rank);
		
		saveExternalData();
	}
	
	public void removeRankPermission(ClanRank rank, String permission)
	{
		// Unlike addRankPermission, nothing is saved here, so the removal reaches disk only with a
		// later external save.
		if (rank.hasPermission(permission))
		{
			rank.removePermission(permission);
		}
		
		ranks.remove(getRank(rank.getName()));
		ranks.add(rank);
	}
	
	public List<ClanRank> getInheritants(ClanRank rank)
	{
		List<ClanRank> rankList = new LinkedList<ClanRank>();
		
		// Only direct inheritances are listed, not ranks reached through a chain, and the rank
		// itself is excluded.
		for (ClanRank foundRank : ranks)
		{
			if (rank.hasInheritance(foundRank) && !rank.getName().equals(foundRank.getName()))
			{
				rankList.add(foundRank);
			}
		}
		
		return rankList;
	}
	
	public void checkForInheritance(ClanRank rank)
	{
		// Links the rank to the first rank found whose permissions it fully holds, saves, and then
		// stops, so at most one inheritance is created per call.
		for (ClanRank foundRank : ranks)
		{
			if (rank.hasEveryPermission(foundRank))
			{
				rank.createInheritance(foundRank);
				saveExternalData();
				break;
			}
		}
	}
	
	public List<ItemStack> orderItems()
	{
		// Keys are coloured rank names, so two ranks with the same coloured name collapse into one
		// item. The item order follows the key order of the map returned by MiscUtil.sortByValue.
		HashMap<String, Integer> rankOrder = new HashMap<String, Integer>();

		for (ClanRank rank : ranks)
		{
			rankOrder.put(rank.getColoredName(), rank.getOrder());
		}

		rankOrder = MiscUtil.sortByValue(rankOrder);
		
		List<ItemStack> orderedRanks = new ArrayList<ItemStack>();

		for (String rankName : rankOrder.keySet())
		{
			int order = rankOrder.get(rankName);
			
			ItemStack item = new ItemStack(Material.PAPER);
			ItemMeta meta = item.getItemMeta();
			meta.setDisplayName(ChatColor.AQUA + rankName);
			List<String> lines = new ArrayList<String>();
			lines.add(ChatColor.GRAY + "Order: " + ChatColor.WHITE + order);
			meta.setLore(lines);
			
			item.setItemMeta(meta);
			orderedRanks.add(item);
		}
		
		return orderedRanks;
	}
	
	protected void updateOrderList()
	{
		// Rebuilds orderedRanks in the same order that orderItems uses. Callers save afterwards.
		HashMap<String, Integer> rankOrder = new HashMap<String, Integer>();

		for (ClanRank rank : ranks)
		{
			rankOrder.put(rank.getColoredName(), rank.getOrder());
		}

		rankOrder = MiscUtil.sortByValue(rankOrder);

		orderedRanks.clear();
		for (String rankName : rankOrder.keySet())
		{
			orderedRanks.add(rankName);
		}
	}
	
	protected void increaseOrder(ClanRank rank)
	{
		// Swaps order numbers with the rank one position lower in the hierarchy: ranks at 2 and 3
		// become 3 and 2. If no rank holds order + 1, nothing changes. Both files are then
		// written.
		int originalOrder = rank.getOrder();
		
		for (ClanRank otherRank : ranks)
		{
			if (otherRank.getOrder() == originalOrder + 1)
			{
				rank.setOrder(originalOrder + 1);
				otherRank.setOrder(otherRank.getOrder() - 1);
				break;
			}
		}
		
		updateOrderList();
		saveData(true);
	}
	
	protected void decreaseOrder(ClanRank rank)
	{
		// Swaps with the rank one position higher: ranks at 3 and 2 become 2 and 3. If no rank
		// holds order - 1, nothing changes.
		int originalOrder = rank.getOrder();
		
		for (ClanRank otherRank : ranks)
		{
			if (otherRank.getOrder() == originalOrder - 1)
			{
				rank.setOrder(originalOrder - 1);
				otherRank.setOrder(otherRank.getOrder() + 1);
				break;
			}
		}
		
		updateOrderList();
		saveData(true);
	}
	
	protected void createRank(String rankName)
	{
		// The new rank goes one below the current lowest: with orders 1, 2 and 3 it gets 4. Its
		// name has '&' colour codes translated.
		int order = 0;
		
		for (ClanRank c : ranks)
		{
			if (c.getOrder() > order)
			{
				order = c.getOrder();
			}
		}
		
		order++;
		
		ClanRank rank = new ClanRank();
		rank.setName(ChatColor.translateAlternateColorCodes('&', rankName));
		rank.setOrder(order);
		
		ranks.add(rank);
		
		updateOrderList();
		
		saveData(true);
	}
	
	protected boolean isEmptyRank(String rankName)
	{
		// Compares colour-stripped names ignoring case, so "&cGuard" and "guard" count as the same
		// rank.
		for (ClanMember member : members)
		{
			if (ChatColor.stripColor(member.getRank()).equalsIgnoreCase(ChatColor.stripColor(rankName)))
			{
				return false;
			}
		}
		return true;
	}
	
	protected int rankCount()
	{
		return ranks.size();
	}
	
	protected void removeRank(ClanRank rank)
	{
		int order = rank.getOrder();
		
		// Removes the first rank with this name. The break stops the loop right after the list
		// changes.
		for (ClanRank foundRank : ranks)
		{
			if (foundRank.getName().equals(rank.getName()))
			{
				ranks.remove(foundRank);
				break;
			}
		}
		
		// Closes the gap in the order numbers: removing order 2 from 1 to 4 moves the ranks at 3
		// and 4 to 2 and 3. Ranks that inherited from the removed rank receive copies of its
		// direct permissions before the link is dropped.
		for (ClanRank foundRank : ranks)
		{
			if (foundRank.getOrder() > order)
			{
				foundRank.setOrder(foundRank.getOrder() - 1);
			}
			
			if (foundRank.hasInheritance(rank))
			{
				// Give all permissions this rank had to other rank
				for (String perm : rank.getPermissions())
				{
					foundRank.addPermission(perm);
				}
				
				foundRank.removeInheritance(rank);
			}
		}
		
		updateOrderList();
		
		saveData(true);
	}
	
	public void checkForRemoveInheritance(ClanRank rank)
	{
		// Performs the same permission copy and unlinking as removeRank but keeps the rank and
		// saves nothing.
		for (ClanRank foundRank : ranks)
		{
			if (foundRank.hasInheritance(rank))
			{
				// Give all permissions this rank had to other rank
				for (String perm : rank.getPermissions())
				{
					foundRank.addPermission(perm);
				}
				
				foundRank.removeInheritance(rank);
			}
		}
	}
	
	/* Allies & Enemies */
	public boolean isAlly(String clanName)
	{
		// Exact, case-sensitive match against the stored names.
		if (allies.contains(clanName))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public boolean isEnemy(String clanName)
	{
		if (enemies.contains(clanName))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public void changeAlly(String clanName)
	{
		// Toggles the relation: a clan already present is removed, otherwise it is added. Only
		// clans.yml is written.
		if (allies.contains(clanName))
		{
			allies.remove(clanName);
		}
		else
		{
			allies.add(clanName);
		}
		
		saveData(false);
	}
	
	public void changeEnemy(String clanName)
	{
		if (enemies.contains(clanName))
		{
			enemies.remove(clanName);
		}
		else
		{
			enemies.add(clanName);
		}
		
		saveData(false);
	}
	
	/* Chat */
	public void sendMessage(String message)
	{
		// Goes to every online member of this clan with no permission check, and '&' codes in the
		// text are translated.
		String messageAdded = ChatColor.GRAY + "[" + ChatColor.AQUA + getName() + ChatColor.GRAY + "] ";
		
		for (Player p : Bukkit.getServer().getOnlinePlayers())
		{
			if (DesolateMain.getInstance().isOnlineClanPlayer(p.getUniqueId()))
			{
				Clan clan = DesolateMain.getInstance().getClan(p.getUniqueId());
				if (clan.getInternalName().equals(name))
				{
					p.sendMessage(messageAdded + ChatColor.translateAlternateColorCodes('&', message));
				}
			}
		}
	}
	
	public void removeAlliesEnemies()
	{
		// Clears this clan's name from the partner side of each relation. The change goes to the
		// loaded online instance when there is one, otherwise to the offline copy, and both paths
		// save. This clan's own lists are not cleared.
		for (String ally : allies)
		{
			if (DesolateMain.getInstance().isExistingClan(ally))
			{
				Clan c = DesolateMain.getInstance().getOfflineClan(ally);
				if (c.isAlly(name))
				{
					if (DesolateMain.getInstance().isOnlineClan(c.getName()))
					{
						DesolateMain.getInstance().getOnlineClan(c.getName()).changeAlly(name);
					}
					else
					{
						c.changeAlly(name);
					}
				}
			}
		}
		
		for (String enemy : enemies)
		{
			if (DesolateMain.getInstance().isExistingClan(enemy))
			{
				Clan c = DesolateMain.getInstance().getOfflineClan(enemy);
				if (c.isEnemy(name))
				{
					if (DesolateMain.getInstance().isOnlineClan(c.getName()))
					{
						DesolateMain.getInstance().getOnlineClan(c.getName()).changeEnemy(name);
					}
					else
					{
						c.changeEnemy(name);
					}
				}
			}
		}
	}
	
	public void changeHonor(int amount)
	{
		// The amount may be negative, and both the balance and the lifetime total move by it.
		honor += amount;
		totalHonor += amount;
		checkForLevelUp(amount);
	}
	
	public void changeHonor(int amount, boolean includeTotal)
	{
		// With includeTotal false only the balance changes, so spending honor does not lower the
		// clan level.
		honor += amount;
		if (includeTotal)
		{
			totalHonor += amount;
		}
		checkForLevelUp(amount);
	}
	
	public int getLevel()
	{
		return DesolateMain.getInstance().honorToLevel(totalHonor);
	}
	
	private void checkForLevelUp(int amount)
	{
		DesolateMain plugin = DesolateMain.getInstance();
		
		// A level-up is announced only for gains, by comparing the level before and after: going
		// from 95 to 105 total honor announces if 105 maps to a higher level than 95. The
		// leaderboard is updated on every change, including losses.
		if (amount > 0)
		{
			int previous = plugin.honorToLevel(totalHonor - amount);
			int next = plugin.honorToLevel(totalHonor);

			if (next > previous)
			{
				sendMessage(ChatColor.AQUA + "" + ChatColor.BOLD + "CLAN LEVEL UP! " + ChatColor.DARK_AQUA + "[" + 
						ChatColor.AQUA + next + ChatColor.DARK_AQUA + "]");
			}
		}

		// Update the leaderboard with the new total honor
		plugin.updateLeaderboard(getInternalName(), totalHonor);
	}
	
	public int getStat(String stat)
	{
		int count = 0;
		
		// Sums the given stat over every owned perk at its current level.
		for (String perk : perks.keySet())
		{
			ClanPerkLevel perkLevel = DesolateMain.getInstance().getPerkLevel(perk, perks.get(perk));
			count += perkLevel.getStatValue(stat);
		}
		
		return count;
	}
	
	public int getPerkLevel(String statDisplay)
	{
		int count = 0;
		
		for (String perk : perks.keySet())
		{
			// Matches the perk key either raw or with '&' codes translated, and adds the levels of
			// any keys that match.
			if (perk.equals(statDisplay) || ChatColor.translateAlternateColorCodes('&', perk).equals(statDisplay))
			{
				count += perks.get(perk);
			}
		}
		
		return count;
	}
	
	public void increasePerkLevel(String statDisplay)
	{
		// A perk not yet owned starts at level 1, and each later call adds one. The per-clan file
		// is saved.
		if (perks.containsKey(statDisplay))
		{
			perks.put(statDisplay, perks.get(statDisplay) + 1);
		}
		else
		{
			perks.put(statDisplay, 1);
		}
		
		saveExternalData();
	}
	
	public List<String> getStatLore(String statDisplay)
	{
		int level = getLevel();
		
		// For an owned perk the lore describes the next level, using the current honor. At the top
		// level, where the next level is null, it falls back to the current level and passes the
		// level number instead of honor.
		if (perks.containsKey(statDisplay))
		{
			ClanPerkLevel perkLevel = DesolateMain.getInstance().getPerkLevel(statDisplay, perks.get(statDisplay) + 1);
			if (perkLevel == null)
			{
				perkLevel = DesolateMain.getInstance().getPerkLevel(statDisplay, perks.get(statDisplay));
				return perkLevel.getStatLore(statDisplay, perks.get(statDisplay), level);
			}
			
			return perkLevel.getStatLore(statDisplay, honor, level);
		}
		
		// An unowned perk shows level 1. A perk with no level 1 data is logged and gives null.
		ClanPerkLevel perkLevel = DesolateMain.getInstance().getPerkLevel(statDisplay, 1);
		if (perkLevel == null)
		{
			Bukkit.getLogger().severe("Did not find perk information: " + statDisplay);
			return null;
		}
		
		return perkLevel.getStatLore(statDisplay, honor, level);
	}
	
	public int getLevel(ClanPerk perk)
	{
		for (String display : perks.keySet())
		{
			if (perk.getDisplay().equals(display))
			{
				ClanPerkLevel perkLevel = DesolateMain.getInstance().getPerkLevel(display, perks.get(display));
				
				// Returns the first positive value from checkLevel among matching perks, otherwise
				// 0.
				if (perk.checkLevel(perkLevel) > 0)
				{
					return perk.checkLevel(perkLevel);
				}
			}
		}
		
		return 0;
	}
	
	/* Flag Methods */
	public ItemStack createFlagItem(String displayName)
	{
		ItemStack result = new ItemStack(Material.BANNER);
		BannerMeta bannerMeta = (BannerMeta) result.getItemMeta();
		
		// A flag with segments sets the base colour from the first segment and adds one pattern
		// per later segment. "red;blue,stripe_top;cross" gives a red base, a blue STRIPE_TOP and a
		// white CROSS. A flag without segments is just the base colour.
		if (flagData.contains(";") || flagData.contains(","))
		{
			String[] split = flagData.split(";");
			
			bannerMeta.setBaseColor(DyeColor.valueOf(split[0].toUpperCase()));
			
			List<Pattern> patterns = new ArrayList<Pattern>();
			for (int i = 1; i < split.length; i++)
			{
				if (split[i].contains(","))
				{
					patterns.add(new Pattern(DyeColor.valueOf(split[i].split(",")[0].toUpperCase()), PatternType.valueOf(split[i].split(",")[1].toUpperCase())));
				}
				else
				{
					patterns.add(new Pattern(DyeColor.WHITE, PatternType.valueOf(split[i].split(",")[0].toUpperCase())));
				}
			}
			
			bannerMeta.setPatterns(patterns);
		}
		else
		{
			bannerMeta.setBaseColor(DyeColor.valueOf(flagData.toUpperCase()));
		}
		
		bannerMeta.setDisplayName(displayName);
		bannerMeta.addItemFlags(ItemFlag.HIDE_POTION_EFFECTS);
		
		result.setItemMeta(bannerMeta);
		
		return result;
	}
	
	public void setFlagData(String data)
	{
		flagData = data;
	}
	
	public void setFlagDataColor(String color)
	{
		// Replaces only the base colour segment: "red;blue,cross" with "green" becomes
		// "green;blue,cross". Neither this nor setFlagData saves.
		if (flagData.contains(";"))
		{
			int firstIndex = flagData.indexOf(";");
			flagData = color + flagData.substring(firstIndex);
		}
		else
		{
			flagData = color;
		}
	}
	
	public void setFlagDataAddon(String type, String color, int level)
	{
		// level counts addon segments from 1. When level is at or past the current segment count,
		// the new segment is appended at the end: "red;blue,cross" with level 2 becomes
		// "red;blue,cross;black,border".
		if (level >= flagData.split(";").length)
		{
			flagData = flagData + ";" + color + "," + type;
		}
		else
		{
			int count = 0;
			for (int i = 0; i < flagData.length(); i++)
			{
				if (flagData.charAt(i) == ';')
				{
					count++;
					// This is the level-th ';'. Everything up to it is kept and one segment is
					// swapped: "red;blue,cross" with level 1 becomes "red;black,border". When more
					// segments follow, the tail from the next ';' onward is kept.
					if (count == level)
					{
						String left = flagData.substring(0, (i + 1));
						if (flagData.substring(i + 1).contains(";"))
						{
							String right = flagData.substring(i + 1);
							
							int index = right.indexOf(";");
							right = right.substring(index);
							
							flagData = left + color + "," + type + right;
						}
						else
						{
							flagData = left + color + "," + type;
						}
						
						break;
					}
				}
			}
		}
	}
	
	public boolean hasAddon(FlagAddon addon)
	{
		if (flagAddons.contains(addon.getType()))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public void addAddon(FlagAddon addon)
	{
		// Addons are stored by type in a list, and a type added twice is listed twice.
		flagAddons.add(addon.getType());
		saveExternalData();
	}
	
	public ItemStack getFlagAddon(int level)
	{
		// Returns null when there are no addons, when level is past the last segment, or when the
		// segment has no colour. Level 1 of "red;blue,cross" gives a white banner with a blue
		// cross.
		if (!flagData.contains(";"))
		{
			return null;
		}
		
		if (flagData.split(";").length < level + 1)
		{
			return null;
		}

		String addon = flagData.split(";")[level];
		if (!addon.contains(","))
		{
			return null;
		}
		else
		{
			return ClanUtil.createBanner(DyeColor.WHITE, new Pattern(DyeColor.valueOf(addon.split(",")[0].toUpperCase()), PatternType.valueOf(addon.split(",")[1].toUpperCase())));
		}
	}
	
	/* Skill Cooldowns */
	public long checkSkillCooldown(String skill)
	{
		if (skill != null)
		{
			// Returns the remaining milliseconds, which is zero or below once expired. A null or
			// unknown skill returns -1, the same value as a cooldown that expired one millisecond
			// ago.
			if (perkCooldowns.containsKey(skill))
			{
				return perkCooldowns.get(skill) - System.currentTimeMillis();
			}
			else
			{
				return -1;
			}
		}
		else
		{
			return -1;
		}
	}
	
	public void setSkillCooldown(String skill, long time)
	{
		// time is an absolute expiry timestamp, not a duration. The cooldown is saved straight
		// away.
		perkCooldowns.put(skill, time);
		saveExternalData();
	}
	
	protected Map<String, Integer> getPerks()
	{
		// Returns the live map, so changes made by callers affect this clan directly.
		return perks;
	}
	
	/* Clan Island */
	public ClanIsland getIsland()
	{
		return island;
	}
	
	public void createIsland(String clanName)
	{
		// The world name is "island" followed by a number from DesolateMain. The island is written
		// to the per-clan file before its world file is loaded.
		String worldName = "island" + DesolateMain.getInstance().retrieveIslandNumber(clanName);
		
		island = new ClanIsland(worldName);
		saveExternalData();
		
		island.loadDefaultWorldFile(worldName);
	}
	
	public void loadIsland()
	{
		// island must already exist, either created here or read from the per-clan file, because
		// it is dereferenced.
		String worldName = "island" + DesolateMain.getInstance().retrieveIslandNumber(getInternalName());
		
		island.loadWorldFile(worldName, name);
	}
	
	public void upgradeIsland()
	{
		island.upgrade(this);
		
		saveExternalData();
	}
	
	/* Shop Locks */
	public boolean hasShopLock(String shopLock)
	{
		return shopLocks.contains(shopLock);
	}
	
	public void addLock(String shopLock)
	{
		shopLocks.add(shopLock);
		saveExternalData();
	}
	
	public List<Player> getMembersInIsland()
	{
		List<Player> players = new ArrayList<Player>();
		
		// Returns an empty list when there is no island or its world is not loaded. Members are
		// found by stored name and must be online and inside the island world.
		if (island != null && island.isWorldLoaded())
		{
			for (ClanMember member : members)
			{
				Player player = Bukkit.getPlayer(member.getName());
				
				if (player != null && island.isInWorld(player.getLocation()))
				{
					players.add(player);
				}
			}
		}
		
		return players;
	}
	
	public void addMinutes()
	{
		boolean updated = false;
		// Each call adds one minute of play time to every online member. clans.yml is written only
		// when at least one member was online.
		for (ClanMember member : members)
		{
			if (Bukkit.getPlayer(member.getName()) != null)
			{
				addMinute(member);
				updated = true;
			}
		}
		
		if (updated)
		{
			saveData(false);
		}
	}
	
	private void addMinute(ClanMember member)
	{
		member.increasePlayTime();
		
		long playTime = member.getPlayTime();
		// Honor is granted once per full hour of play time counted in minutes. A multiple of 6000
		// (100 hours) gives 100, a multiple of 600 (10 hours) gives 10, and any other hour gives
		// 1. For example, 600 minutes gives 10 honor with a clan-wide message, and 120 minutes
		// gives 1 honor with a private "Total: 2h" note.
		if (playTime % 60 == 0)
		{
			int honorReward = 0;
			if (playTime % 6000 == 0)
			{
				honorReward = 100;
			}
			else if (playTime % 600 == 0)
			{
				honorReward = 10;
			}
			else
			{
				honorReward = 1;
			}
			
			if (honorReward > 0)
			{
				if (honorReward == 1)
				{
					Bukkit.getPlayer(member.getId()).sendMessage(ChatColor.YELLOW + "You have gained another hour of playtime and earned the clan 1 honor. " + 
							ChatColor.GOLD + "(Total: " + (int)(playTime / 60) + "h)");
				}
				else
				{
					sendMessage(ChatColor.GRAY + member.getName() + " has gained " + (int)(playTime / 60) + " hours of playtime, " + 
							"rewarding the clan " + honorReward + " Honor!");
				}
				// The reward counts toward total honor too, so play time can level the clan up.
				changeHonor(honorReward, true);
			}
		}
	}
}
