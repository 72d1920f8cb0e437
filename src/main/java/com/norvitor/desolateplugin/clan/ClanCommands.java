/*
 * Handles every /clan subcommand by routing it to a private handler. Each handler checks clan
 * membership and clan-rank permissions through the DesolateMain singleton, then changes the Clan
 * object, often saves it, and messages the players involved. Shared state lives in the plugin: the
 * registry of online clans, the map from player id to clan name, and PlayerTimer entries keyed by
 * a label plus a recipient name. Those timers drive the two-step flows (invites, disband
 * confirmation, ally and enemy requests, rallies), so a request only works if the label built on
 * one side matches the label looked up on the other. Some actions take shop items from the
 * player's inventory before changing anything, and several open inventory menus instead of
 * printing text.
 */
package com.norvitor.desolateplugin.clan;

import com.norvitor.desolateplugin.DesolateMain;
import com.norvitor.desolateplugin.PlayerTimer;
import com.norvitor.desolateplugin.clan.islands.ClanIsland;
import com.norvitor.desolateplugin.clan.skills.ClanSkill;
import com.norvitor.desolateplugin.clan.skills.RallySkill;
import com.norvitor.desolateplugin.item.ItemManager;
import com.norvitor.desolateplugin.shop.ShopItem;
import com.norvitor.desolateplugin.util.MiscUtil;
import com.nisovin.magicspells.MagicSpells;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.DyeColor;
import org.bukkit.FireworkEffect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.banner.Pattern;
import org.bukkit.block.banner.PatternType;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Holds no fields, so every call reads clan state fresh from DesolateMain.getInstance() and
 * nothing is cached between commands.
 */
public class ClanCommands implements CommandExecutor {

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		// With no arguments a player gets page 1 of the help. A console sender with no arguments
		// matches neither branch, so it gets no output and the method still returns true.
		if (args.length < 1 && sender instanceof Player) {
			// We know this is a player. They are running /clan.
			Player player = (Player) sender;
			clanHelp(player, 1);
		} else if (args.length >= 1) {
			// Exactly one word after disband is the admin form that names a clan. Any other count,
			// including extra words, falls to the self-disband path, which does nothing for a
			// non-player sender.
			if (args[0].equals("disband")) {
				if (args.length == 2) {
					// Admin disband
					if (sender.hasPermission("desolate.admin")) {
						clanDisband(args[1], sender);
					} else {
						sender.sendMessage(ChatColor.RED + "You do not have permission to do this.");
					}
				} else {
					// Player disband
					if (sender instanceof Player) {
						Player player = (Player) sender;
						clanDisband(player);
					}
				}
			} else if (args[0].equals("info")) {
				// The named-clan form also works from the console. The bare form needs a player
				// because it resolves the sender's own clan.
				if (args.length == 2) {
					// Info about a named clan
					clanInfo(sender, args[1]);
				} else {
					// Player info
					if (sender instanceof Player) {
						Player player = (Player) sender;
						clanInfo(player);
					}
				}
			} else if (args[0].equals("list")) {
				clanList(sender);
			} else if (args[0].equals("level") && sender instanceof Player) {
				clanLevel((Player) sender);
			} else if (args[0].equals("skills") && sender instanceof Player) {
				clanSkills((Player) sender);
			} else if (args[0].equals("rally") && sender instanceof Player) {
				clanRally((Player) sender);
			} else if (args[0].equals("island") && sender instanceof Player) {
				Player player = (Player) sender;
				// Only the literal words save and upgrade in the second position pick those
				// actions. Anything else, including no second word at all, opens the islands menu.
				if (args.length > 1 && args[1].equals("save")) {
					clanIslandSave(player);
				} else if (args.length > 1 && args[1].equals("upgrade")) {
					clanIslandUpgrade(player);
				} else {
					clanIsland(player);
				}
			} else if (args[0].equals("flag") && sender instanceof Player) {
				Player player = (Player) sender;
				clanFlag(player);
			} else if (args[0].equals("perks") && sender instanceof Player) {
				Player player = (Player) sender;
				clanPerks(player);
			} else if (args[0].equals("leaderboard")) {
				clanLeaderboard(sender);
			} else if (args[0].equals("permissions") && sender instanceof Player) {
				Player player = (Player) sender;
				// Exactly one extra word is a rank name and opens that rank's editable permission
				// menu. Any other count shows the caller's own permissions.
				if (args.length == 2) {
					// Rank permissions
					clanPermissions(player, args[1]);
				} else {
					// Player permissions
					clanPermissions(player);
				}
			} else if (args[0].equals("chat") && sender instanceof Player) {
				Player player = (Player) sender;
				clanChat(player);
			} else if (args[0].equals("help") && sender instanceof Player && args.length <= 1) {
				Player player = (Player) sender;
				clanHelp(player, 1);
			} else if (args[0].equals("leave") && sender instanceof Player) {
				Player player = (Player) sender;
				clanLeave(player);
			} else if (args.length < 2) {
				if (args[0].equals("create")) {
					sender.sendMessage(ChatColor.RED + "Usage: /clan create (name)");
				} else if (args[0].equals("invite")) {
					sender.sendMessage(ChatColor.RED + "Usage: /clan invite (player)");
				} else if (args[0].equals("kick")) {
					sender.sendMessage(ChatColor.RED + "Usage: /clan kick (player)");
				} else if (args[0].equals("rank") && sender instanceof Player) {
					clanRankInfo((Player) sender);
				} else if (args[0].equals("leader")) {
					sender.sendMessage(ChatColor.RED + "Usage: /clan leader (player)");
				} else if (args[0].equals("join")) {
					sender.sendMessage(ChatColor.RED + "Usage: /clan join (name)");
				} else if (args[0].equals("description")) {
					sender.sendMessage(ChatColor.RED + "Usage: /clan description (description)");
				} else if (args[0].equals("ally")) {
					sender.sendMessage(ChatColor.RED + "Usage: /clan ally (name)");
				} else if (args[0].equals("enemy")) {
					sender.sendMessage(ChatColor.RED + "Usage: /clan enemy (name)");
				} else if (args[0].equals("rename")) {
					sender.sendMessage(ChatColor.RED + "Usage: /clan rename (name)");
				} else if (args[0].equals("motd") && sender instanceof Player) {
					Player player = (Player) sender;
					clanMotd(player);
				} else {
					sender.sendMessage(ChatColor.RED + "Unknown clan command. Type /clan for a list of commands.");
				}
			} else {
				if (args[0].equals("create") && sender instanceof Player) {
					Player player = (Player) sender;
					// Arguments are split on spaces, so more than one word after create means the
					// requested name contained a space. It is rejected before any other validation
					// runs.
					if (args.length > 2) {
						player.sendMessage(ChatColor.RED + "Error: Clan names must contain no spaces.");
						return true;
					}
					clanCreate(player, args[1]);
				} else if (args[0].equals("invite") && sender instanceof Player) {
					Player player = (Player) sender;
					clanInvite(player, args[1]);
				} else if (args[0].equals("help") && sender instanceof Player) {
					Player player = (Player) sender;
					// A non-numeric page gets the usage line. Numeric values below 1 or above the
					// last page are clamped inside clanHelp.
					if (MiscUtil.isInteger(args[1])) {
						clanHelp(player, Integer.parseInt(args[1]));
					} else {
						player.sendMessage(ChatColor.RED + "Usage: /clan help (page)");
					}
				} else if (args[0].equals("join") && sender instanceof Player) {
					Player player = (Player) sender;
					clanJoin(player, args[1]);
				} else if (args[0].equals("ally") && sender instanceof Player) {
					Player player = (Player) sender;
					clanAlly(player, args[1]);
				} else if (args[0].equals("enemy") && sender instanceof Player) {
					Player player = (Player) sender;
					clanEnemy(player, args[1]);
				} else if (args[0].equals("kick") && sender instanceof Player) {
					Player player = (Player) sender;
					clanKick(player, args[1]);
				} else if (args[0].equals("description") && sender instanceof Player) {
					Player player = (Player) sender;
					clanDescription(player, args);
				} else if (args[0].equals("motd") && sender instanceof Player) {
					Player player = (Player) sender;
					clanMotd(player, args);
				} else if (args[0].equals("rename") && sender instanceof Player) {
					Player player = (Player) sender;
					// Uses the same space rule as create, because rename shares the single-word
					// naming rules.
					if (args.length > 2) {
						player.sendMessage(ChatColor.RED + "Error: Clan names must contain no spaces.");
						return true;
					}
					clanRename(player, args[1]);
				} else if (args[0].equals("leader") && sender instanceof Player) {
					Player player = (Player) sender;
					// /clan leader prefix X sets the leader prefix, and /clan leader X transfers
					// leadership. With only two arguments even the word prefix is treated as a
					// player name. Three or more words that don't start with prefix get the usage
					// line.
					if (args.length > 2 && args[1].equals("prefix")) {
						clanLeaderDisplay(player, args[2]);
					} else if (args.length <= 2) {
						clanLeader(player, args[1]);
					} else {
						player.sendMessage(ChatColor.RED + "Usage: /clan leader (name)");
					}
				} else {
					// Two or more arguments that match no handler above: only rank is recognised
					// here, and it shows the rank help.
					if (args.length < 3) {
						if (args[0].equals("rank") && sender instanceof Player) {
							clanRankInfo((Player) sender);
						} else {
							sender.sendMessage(ChatColor.RED + "Unknown clan command. Type /clan for a list of commands.");
						}
					} else {
						// Honor can come from the console. A non-integer amount is dropped without
						// a message, e.g. /clan honor Foo abc does nothing.
						if (args[0].equals("honor")) {
							if (MiscUtil.isInteger(args[2])) {
								clanHonor(sender, args[1], Integer.parseInt(args[2]));
							}
						} else {
							// Rank subcommands with three or more words. set needs exactly four,
							// e.g. /clan rank set Steve Officer. create and remove read only
							// args[2] and ignore any words after it. An unknown subcommand shows
							// the rank help.
							if (args[0].equals("rank") && sender instanceof Player) {
								Player player = (Player) sender;
								if (args[1].equals("set")) {
									if (args.length == 4) {
										rankSet(player, args[2], args[3]);
									} else {
										player.sendMessage(ChatColor.RED + "Usage: /clan rank set (player) (rank)");
									}
								} else if (args[1].equals("create")) {
									rankCreate(player, args[2]);
								} else if (args[1].equals("remove")) {
									rankRemove(player, args[2]);
								} else {
									clanRankInfo(player);
								}
							} // Clan rank
						} // Not Clan honor
					} // Over 2 arguments
				}
			} // Two or more arguments
		}
		// Always returns true, so Bukkit never prints the command's usage text. Every error path
		// sends its own message.
		return true;
	}
	
	/**
	 * Creates a new clan led by the caller. Cheap text checks on the name run first, then
	 * membership and uniqueness, and the Golden Chunk is taken last so it is only consumed once
	 * the name has passed every check.
	 */
	private void clanCreate(Player player, String clanName) {
		// The accepted length is 2 to 20 characters inclusive: a 20-character name passes and a
		// 21-character one fails.
		if (clanName.length() > 20) {
			player.sendMessage(ChatColor.RED + "Error: Clan name must be within 20 characters.");
			return;
		}
		if (clanName.length() < 2) {
			player.sendMessage(ChatColor.RED + "Error: Clan name cannot be one character.");
			return;
		}

		// Profanity check
		String check = clanName.toLowerCase();
		if (check.contains("fuck") || check.contains("shit") || check.contains("semen") || check.contains("nigger") || check.contains("cunt") || check.contains("pussy") || check.contains("dick") || check.contains("cum")) {
			player.sendMessage(ChatColor.RED + "Error: Clan name contains profanity.");
			return;
		}
		if (check.contains("penis") || check.contains("vagina") || check.contains("bitch") || check.contains("pen1s") || check.contains("pen15") || check.contains("nigga") || check.contains("cock")) {
			player.sendMessage(ChatColor.RED + "Error: Clan name contains profanity.");
			return;
		}

		// Forward slashes, backslashes and dots anywhere in the name are refused.
		if (clanName.contains("/") || clanName.contains("\\") || clanName.contains(".")) {
			player.sendMessage(ChatColor.RED + "Error: Clan name cannot have slashes or dots.");
			return;
		}

		if (MiscUtil.hasColor(clanName)) {
			player.sendMessage(ChatColor.RED + "Clan names cannot have color.");
			return;
		}

		DesolateMain plugin = DesolateMain.getInstance();

		// Check if already in a clan
		if (plugin.isOnlineClanPlayer(player.getUniqueId())) {
			player.sendMessage(ChatColor.RED + "You are already in a clan.");
			return;
		}

		// Check if a clan with this name already exists.
		if (plugin.isExistingClan(clanName)) {
			player.sendMessage(ChatColor.RED + "Error: Clan name is already taken.");
			return;
		}

		// Check if they have a gold chunk
		ShopItem item = plugin.getItem("GoldChunk");
		ItemStack itemStack = item.createItemStack();
		if (!ItemManager.hasItem(player, itemStack)) {
			player.sendMessage(ChatColor.RED + "You need one Golden Chunk to create a clan.");
			return;
		}

		// Remove the gold chunk
		ItemMeta meta = itemStack.getItemMeta();
		// Removal matches by display name, material and durability. If taking one unit fails, the
		// method returns before any clan exists, so a failed payment never creates a clan.
		if (!ItemManager.removeItem(player, meta.getDisplayName(), itemStack.getType(), itemStack.getDurability(), 1)) {
			player.sendMessage(ChatColor.RED + "You need one Golden Chunk to create a clan.");
			return;
		}

		// Start the creation of a clan
		Clan clan = new Clan();
		clan.createDefaultRanks(clanName);

		clan.addMember(player.getUniqueId(), "Leader");

		// Update the clan's average level
		clan.updateAverageLevel();

		// Increase perks at level 1
		clan.increasePerkLevel("&aRecruitment");
		clan.increasePerkLevel("&2Networking");

		clan.setFlagData("White");
		
		// The founder is mapped to the clan name and the clan is registered as online before the
		// broadcast, so commands run straight afterwards already see the new clan.
		plugin.addToClan(player.getUniqueId(), clanName);
		plugin.addOnlineClan(clan);

		// Send the creation announcement
		for (Player p : Bukkit.getServer().getOnlinePlayers()) {
			p.sendMessage(ChatColor.AQUA + "" + ChatColor.BOLD + player.getName() + " has formed a new clan, " + clanName + "!");
		}

		// The order list is refreshed after the leader is added, then the clan is saved. This is
		// the only save in this class that passes true; every other call passes false.
		clan.updateOrderList();
		clan.saveData(true);
	}

	/**
	 * Disbands the caller's clan after a confirmation step. The first run stores a timer labelled
	 * "[Disband] <player>" for 10 seconds. A second run before it expires removes the clan. A run
	 * after expiry throws away the stale timer and prompts again.
	 */
	private void clanDisband(Player player) {
		UUID id = player.getUniqueId();
		if (!DesolateMain.getInstance().isOnlineClanPlayer(id)) {
			player.sendMessage(ChatColor.RED + "You are not in a clan.");
			return;
		}

		DesolateMain plugin = DesolateMain.getInstance();
		Clan clan = plugin.getClan(id);

		String playerName = player.getName();
		// Only members whose rank grants "*" can disband, and no admin bypass exists here.
		if (clan.hasPermission(id, "*")) {
			if (plugin.isTimer("[Disband] " + playerName, playerName)) {
				PlayerTimer timer = plugin.getTimer("[Disband] " + playerName, playerName);
				// The label is compared again because only a timer carrying exactly the disband
				// label counts as the pending confirmation.
				if (timer.getInviteName().equals("[Disband] " + playerName)) {
					// Trace: prompt at time T sets the expiry to T plus 10 s. A rerun at T plus 4
					// s is still before expiry, so the clan is broadcast as disbanded, removed,
					// and the timer cleared.
					if (timer.getTime() > System.currentTimeMillis()) {
						// They reran the prompt. Disband.
						for (Player p : Bukkit.getServer().getOnlinePlayers()) {
							p.sendMessage(ChatColor.RED + "" + ChatColor.BOLD + "The clan " + ChatColor.DARK_RED + "" + ChatColor.BOLD + clan.getName() + ChatColor.RED + "" + ChatColor.BOLD + " has been disbanded!");
						}
						// Disband the clan
						plugin.removeClan(clan);
						plugin.removePlayerTimer(timer);
						return;
					} else {
						plugin.removePlayerTimer(timer);
					}
				}
			}
			// Disband prompt
			PlayerTimer timer = new PlayerTimer();
			// The 10 matches the 10-second window promised in the prompt below.
			timer.setTimer("[Disband] " + playerName, 10);
			DesolateMain.getInstance().addPlayerTimer(timer, playerName);
			player.sendMessage(ChatColor.RED + "" + ChatColor.BOLD + "Are you sure you want to do this? This will remove ALL of your clan's data, including perks and even your island!");
			player.sendMessage(ChatColor.GRAY + "Type the command again within 10 seconds to disband your clan forever.");
		} else {
			player.sendMessage(ChatColor.RED + "You must be the clan leader to disband your clan.");
		}
	}

	/**
	 * Admin disband by name. It works only on clans currently in the online registry; offline
	 * clans are refused with a pointer to the configuration file.
	 */
	private void clanDisband(String clanName, CommandSender sender) {
		if (!DesolateMain.getInstance().isOnlineClan(clanName)) {
			sender.sendMessage(ChatColor.RED + "Error: Not an online clan. To remove offline clans, enter the configuration file.");
			return;
		}
		Clan clan = DesolateMain.getInstance().getOnlineClan(clanName);
		// The clan is removed before the broadcast, but the local reference still provides the
		// name used in the message.
		DesolateMain.getInstance().removeClan(clan);
		for (Player p : Bukkit.getServer().getOnlinePlayers()) {
			p.sendMessage(ChatColor.RED + "" + ChatColor.BOLD + "The clan " + ChatColor.DARK_RED + "" + ChatColor.BOLD + clan.getName() + ChatColor.RED + "" + ChatColor.BOLD + " has been disbanded!");
		}
	}
	
	private void clanInfo(Player player) {
		UUID id = player.getUniqueId();
		if (!DesolateMain.getInstance().isOnlineClanPlayer(id)) {
			player.sendMessage(ChatColor.RED + "You are not in a clan.");
			return;
		}
		Clan clan = DesolateMain.getInstance().getClan(id);
		clan.sendInfoMessage(player);
	}

	/**
	 * Prefers the loaded online instance. Otherwise it loads the clan through getOfflineClan if it
	 * exists. The placeholder new Clan() is replaced on every path that reaches sendInfoMessage.
	 */
	private void clanInfo(CommandSender sender, String clanName) {
		Clan clan = new Clan();
		if (!DesolateMain.getInstance().isOnlineClan(clanName)) {
			if (!DesolateMain.getInstance().isExistingClan(clanName)) {
				sender.sendMessage(ChatColor.RED + "Error: Unknown clan");
				return;
			} else {
				clan = DesolateMain.getInstance().getOfflineClan(clanName);
			}
		} else {
			clan = DesolateMain.getInstance().getOnlineClan(clanName);
		}
		clan.sendInfoMessage(sender);
	}

	/**
	 * Sends an invitation that the target accepts with /clan join. It needs the "invite" rank
	 * permission and a free slot, and the target must be online and not already in a clan.
	 */
	private void clanInvite(Player player, String target) {
		UUID id = player.getUniqueId();
		if (!DesolateMain.getInstance().isOnlineClanPlayer(id)) {
			player.sendMessage(ChatColor.RED + "You are not in a clan.");
			return;
		}
		// Only invite players to the clan if they have the invite permission.
		Clan clan = DesolateMain.getInstance().getClan(id);
		String clanName = clan.getName();
		if (!clan.hasPermission(id, "invite")) {
			player.sendMessage(ChatColor.RED + "You do not have permission to do this in your clan.");
			return;
		}
		if (clan.isMaxSlots()) {
			player.sendMessage(ChatColor.RED + "Your clan is full.");
			return;
		}
		Player targetPlayer = null;
		// Get the online players and see if you can find one by the name.
		for (Player p : Bukkit.getServer().getOnlinePlayers()) {
			// The name must match exactly, including case, against the names of online players.
			if (p.getName().equals(target)) {
				targetPlayer = p;
				break;
			}
		}
		if (targetPlayer != null) {
			// Can find a target player.
			if (DesolateMain.getInstance().isOnlineClanPlayer(targetPlayer.getUniqueId())) {
				player.sendMessage(ChatColor.RED + targetPlayer.getName() + " is already in a clan!");
				return;
			}
			// An unexpired invite from this clan blocks a duplicate. An expired one is removed so
			// a new timer can replace it.
			if (DesolateMain.getInstance().isTimer(clanName, targetPlayer.getName())) {
				PlayerTimer playerTimer = DesolateMain.getInstance().getTimer(clan.getName(), targetPlayer.getName());
				if (playerTimer.getInviteName().equals(clanName)) {
					if (playerTimer.getTime() > System.currentTimeMillis()) {
						player.sendMessage(ChatColor.RED + "Your clan has already sent an invitation to " + targetPlayer.getName() + ".");
						return;
					}

					DesolateMain.getInstance().removePlayerTimer(playerTimer);
				}
			}
			player.sendMessage(ChatColor.AQUA + "Sent clan invitation to " + targetPlayer.getName() + ".");
			targetPlayer.sendMessage(ChatColor.AQUA + player.getName() + " has invited you to the clan " + ChatColor.DARK_AQUA + clanName + "!");
			targetPlayer.sendMessage(ChatColor.GRAY + "Type " + ChatColor.BLUE + "/clan join " + clanName + ChatColor.GRAY + " to accept!");
			// The timer is labelled with the clan's display name, lasts 120 seconds, and is keyed
			// to the target's player name. clanJoin looks it up by the name the player types,
			// which is the name shown in the invite message.
			PlayerTimer timer = new PlayerTimer();
			timer.setTimer(clan.getName(), 120);
			DesolateMain.getInstance().addPlayerTimer(timer, targetPlayer.getName());
		} else {
			player.sendMessage(ChatColor.RED + "Unknown player.");
		}
	}

	/**
	 * Accepts an invitation. Players with desolate.admin skip the invitation entirely; their timer
	 * is neither checked nor removed.
	 */
	private void clanJoin(Player player, String clanName) {
		UUID id = player.getUniqueId();
		DesolateMain plugin = DesolateMain.getInstance();
		if (plugin.isOnlineClanPlayer(id)) {
			player.sendMessage(ChatColor.RED + "You are already in a clan.");
			return;
		}
		if (!plugin.isTimer(clanName, player.getName()) && !player.hasPermission("desolate.admin")) {
			player.sendMessage(ChatColor.RED + "You do not have an invitation from that clan.");
			return;
		}
		if (!plugin.isOnlineClan(clanName)) {
			player.sendMessage(ChatColor.RED + "Error: Could not find clan.");
			return;
		}
		// For everyone else the timer is consumed here, whether it has expired or not. Because the
		// capacity check comes after, a full clan still uses up the invitation.
		if (!player.hasPermission("desolate.admin")) {
			PlayerTimer playerTimer = DesolateMain.getInstance().getTimer(clanName, player.getName());
			if (playerTimer.getTime() < System.currentTimeMillis()) {
				DesolateMain.getInstance().removePlayerTimer(playerTimer);
				player.sendMessage(ChatColor.RED + "That invitation has expired.");
				return;
			}
			DesolateMain.getInstance().removePlayerTimer(playerTimer);
		}
		Clan clan = DesolateMain.getInstance().getOnlineClan(clanName);
		if (clan.isMaxSlots()) {
			// Reached max slots already.
			player.sendMessage(ChatColor.RED + "Error: Clan is full.");
			return;
		}
		player.sendMessage(ChatColor.AQUA + "You have joined the clan " + clan.getName() + "!");
		// The announcement goes out before the new member is mapped, so it reaches existing
		// members but not the joiner, who already got a personal message.
		for (Player p : Bukkit.getServer().getOnlinePlayers()) {
			if (DesolateMain.getInstance().isOnlineClanPlayer(p.getUniqueId()) && DesolateMain.getInstance().getOnlineClanPlayerClan(p.getUniqueId()).equals(clan.getInternalName())) {
				p.sendMessage(ChatColor.AQUA + player.getName() + " has joined the clan!");
			}
		}
		// New members start at the clan's lowest rank. The plugin map stores the internal name,
		// which is the value the membership comparisons in this class check against.
		clan.addMember(id, clan.getLowestRank());
		DesolateMain.getInstance().addToClan(id, clan.getInternalName());
		clan.updateAverageLevel();
	}

	/**
	 * Kicks a member by name. The admin permission bypasses only the "kick" rank permission, not
	 * the rank-order check below.
	 */
	private void clanKick(Player player, String target) {
		UUID id = player.getUniqueId();
		DesolateMain plugin = DesolateMain.getInstance();
		if (!plugin.isOnlineClanPlayer(id)) {
			player.sendMessage(ChatColor.RED + "You are not in a clan.");
			return;
		}
		Clan clan = plugin.getClan(id);
		if (!clan.hasPermission(id, "kick") && !player.hasPermission("desolate.admin")) {
			player.sendMessage(ChatColor.RED + "You do not have permission to do this in your clan.");
			return;
		}
		// Remove the member if they exist.
		if (!clan.isMember(target)) {
			player.sendMessage(ChatColor.RED + target + " is not in your clan!");
			return;
		}
		ClanMember targetMember = clan.getMember(target);
		UUID targetId = targetMember.getId();
		int playerOrder = clan.getOrder(id);
		int targetOrder = clan.getOrder(targetId);
		// A lower order number means a higher rank. Trace: a caller with order 1 can kick a target
		// with order 3, but not another member with order 1 or the leader.
		if (targetOrder <= playerOrder) {
			player.sendMessage(ChatColor.RED + "You can only kick clan members below your rank.");
			return;
		}

		// The member is removed from the clan and from the plugin's player map, and the average
		// level is recalculated. A kicked player who is online is told directly. They are already
		// unmapped, so the clan-wide notice skips them.
		clan.removeMember(targetId);
		DesolateMain.getInstance().removeClanPlayer(targetId);
		clan.updateAverageLevel();
		if (Bukkit.getServer().getPlayer(targetId) != null) {
			Player targetPlayer = Bukkit.getServer().getPlayer(targetId);
			targetPlayer.sendMessage(ChatColor.RED + "You have been kicked from your clan!");
		}
		// Notify the online clan members.
		for (Player p : Bukkit.getServer().getOnlinePlayers()) {
			if (DesolateMain.getInstance().isOnlineClanPlayer(p.getUniqueId()) && DesolateMain.getInstance().getOnlineClanPlayerClan(p.getUniqueId()).equals(clan.getInternalName())) {
				p.sendMessage(ChatColor.DARK_RED + player.getName() + ChatColor.RED + " has kicked " + ChatColor.DARK_RED + target + ChatColor.RED + " from the clan!");
			}
		}
	}

	private void clanLeave(Player player) {
		UUID id = player.getUniqueId();
		if (!DesolateMain.getInstance().isOnlineClanPlayer(id)) {
			player.sendMessage(ChatColor.RED + "You are not in a clan.");
			return;
		}
		Clan clan = DesolateMain.getInstance().getClan(id);
		// You can't leave if you're the leader.
		if (clan.getLeader().getName().equals(player.getName())) {
			player.sendMessage(ChatColor.RED + "You cannot leave the clan as the leader.");
			player.sendMessage(ChatColor.RED + "If you wish to disband your clan, type /clan disband");
			return;
		}
		// After removal the player is no longer mapped to the clan, so the notice loop below
		// reaches only the remaining members.
		clan.removeMember(id);
		DesolateMain.getInstance().removeClanPlayer(id);
		clan.updateAverageLevel();
		player.sendMessage(ChatColor.RED + "You have left the clan.");
		for (Player p : Bukkit.getServer().getOnlinePlayers()) {
			if (DesolateMain.getInstance().isOnlineClanPlayer(p.getUniqueId()) && DesolateMain.getInstance().getOnlineClanPlayerClan(p.getUniqueId()).equals(clan.getInternalName())) {
				p.sendMessage(ChatColor.RED + player.getName() + " has left the clan.");
			}
		}
	}

	/**
	 * Lists clans that have at least one player online, ordered by online count. Clans with zero
	 * online players are left out.
	 */
	private void clanList(CommandSender sender) {
		sender.sendMessage(ChatColor.AQUA + "" + ChatColor.BOLD + "=== " + ChatColor.DARK_AQUA + "" + ChatColor.BOLD + "Online Clans" + ChatColor.AQUA + "" + ChatColor.BOLD + " ===");
		HashMap<String, Integer> messages = new HashMap<String, Integer>();
		for (Clan clan : DesolateMain.getInstance().getOnlineClans()) {
			String message = "";
			int count = clan.getOnlinePlayerCount();
			if (count > 0) {
				message = ChatColor.BLUE + clan.getName() + ChatColor.GRAY + " [" + ChatColor.AQUA + count + " Online" + ChatColor.GRAY + "]";
				// The formatted line is the map key and the online count is the value, so sorting
				// by value orders the lines by how many members are online.
				messages.put(message, count);
			}
		}
		if (messages.isEmpty()) {
			sender.sendMessage(ChatColor.GRAY + "None");
		} else {
			List<String> toSend = new ArrayList<String>();
			messages = MiscUtil.sortByValue(messages);
			for (String key : messages.keySet()) {
				toSend.add(key);
			}
			// Send the list reversed
			for (int i = toSend.size(); i > 0; i--) {
				sender.sendMessage(toSend.get(i - 1));
			}
		}
	}

	private void clanLevel(Player player) {
		UUID id = player.getUniqueId();
		DesolateMain plugin = DesolateMain.getInstance();
		if (!plugin.isOnlineClanPlayer(id)) {
			player.sendMessage(ChatColor.RED + "You are not in a clan.");
			return;
		}
		Clan clan = plugin.getClan(id);
		if (clan != null) {
			// Shows progress as total honor over the honor needed for the next level, then the
			// current level, e.g. "[Foo] Level Progress: 340/500 [3]".
			player.sendMessage(ChatColor.GRAY + "[" + ChatColor.AQUA + clan.getName() + ChatColor.GRAY + "] Level Progress: " + ChatColor.AQUA + clan.getTotalHonor() + "/" + plugin.getNextLevelHonor(clan.getTotalHonor()) + ChatColor.DARK_AQUA + " [" + ChatColor.AQUA + clan.getLevel() + ChatColor.DARK_AQUA + "]");
		}
	}

	/**
	 * Sets the clan description. It needs the "description" rank permission or desolate.admin;
	 * colour codes also need magicspells.king.
	 */
	private void clanDescription(Player player, String[] args) {
		UUID id = player.getUniqueId();
		if (!DesolateMain.getInstance().isOnlineClanPlayer(id)) {
			player.sendMessage(ChatColor.RED + "You are not in a clan.");
			return;
		}
		Clan clan = DesolateMain.getInstance().getClan(id);
		if (!clan.hasPermission(id, "description") && !player.hasPermission("desolate.admin")) {
			player.sendMessage(ChatColor.RED + "You do not have permission to do this in your clan.");
			return;
		}
		// The text is built from the arguments from index 1 on, skipping the subcommand word, so
		// /clan description We fight becomes the multi-word description.
		String description = MiscUtil.multiArgArray(args, 1, args.length - 1, ' ');
		if (MiscUtil.hasColor(description) && !player.hasPermission("magicspells.king")) {
			// They don't have the required king rank for color in a description
			player.sendMessage(ChatColor.RED + "You must have the King rank to use colors in clan descriptions.");
			return;
		}
		clan.setDescription(description);
		clan.saveData(false);
		player.sendMessage(ChatColor.AQUA + "Clan description changed.");
		// Send a message to all online clan players that the description was changed.
		for (Player p : Bukkit.getServer().getOnlinePlayers()) {
			// The setter already got a confirmation, so it is excluded by name from the member
			// notice.
			if (DesolateMain.getInstance().isOnlineClanPlayer(p.getUniqueId()) && !p.getName().equals(player.getName()) && DesolateMain.getInstance().getOnlineClanPlayerClan(p.getUniqueId()).equals(clan.getInternalName())) {
				p.sendMessage(ChatColor.AQUA + player.getName() + " has changed the clan description.");
			}
		}
	}

	/**
	 * Same flow as the description: check permission, join the words, gate colours, save, then
	 * notify the other members. It stores the message of the day instead.
	 */
	private void clanMotd(Player player, String[] args) {
		UUID id = player.getUniqueId();
		if (!DesolateMain.getInstance().isOnlineClanPlayer(id)) {
			player.sendMessage(ChatColor.RED + "You are not in a clan.");
			return;
		}
		Clan clan = DesolateMain.getInstance().getClan(id);
		if (!clan.hasPermission(id, "motd") && !player.hasPermission("desolate.admin")) {
			player.sendMessage(ChatColor.RED + "You do not have permission to do this in your clan.");
			return;
		}
		String motd = MiscUtil.multiArgArray(args, 1, args.length - 1, ' ');
		if (MiscUtil.hasColor(motd) && !player.hasPermission("magicspells.king")) {
			// They don't have the required king rank for color in a motd
			player.sendMessage(ChatColor.RED + "You must have the King rank to use colors in the clan motd.");
			return;
		}
		clan.setMotd(motd);
		clan.saveData(false);
		player.sendMessage(ChatColor.AQUA + "Clan motd changed.");
		// Send a message to all online clan players that the motd was changed.
		for (Player p : Bukkit.getServer().getOnlinePlayers()) {
			if (DesolateMain.getInstance().isOnlineClanPlayer(p.getUniqueId()) && !p.getName().equals(player.getName()) && DesolateMain.getInstance().getOnlineClanPlayerClan(p.getUniqueId()).equals(clan.getInternalName())) {
				p.sendMessage(ChatColor.AQUA + player.getName() + " has changed the clan motd.");
			}
		}
	}

	/**
	 * Renames the caller's clan for 25 Gold Bars. It needs "*" or desolate.admin, then applies the
	 * same name rules as creation, with the colour check moved to the front.
	 */
	private void clanRename(Player player, String clanName) {
		UUID id = player.getUniqueId();
		if (!DesolateMain.getInstance().isOnlineClanPlayer(id)) {
			player.sendMessage(ChatColor.RED + "You are not in a clan.");
			return;
		}
		Clan clan = DesolateMain.getInstance().getClan(id);
		if (!clan.hasPermission(id, "*") && !player.hasPermission("desolate.admin")) {
			player.sendMessage(ChatColor.RED + "Only the Clan Leader can rename the clan.");
			return;
		}
		if (MiscUtil.hasColor(clanName)) {
			player.sendMessage(ChatColor.RED + "Clan names cannot have color.");
			return;
		}
		if (clanName.length() > 20) {
			player.sendMessage(ChatColor.RED + "Error: Clan name must be within 20 characters.");
			return;
		}
		if (clanName.length() < 2) {
			player.sendMessage(ChatColor.RED + "Error: Clan name cannot be one character.");
			return;
		}

		// Profanity check
		String check = clanName.toLowerCase();
		if (check.contains("fuck") || check.contains("shit") || check.contains("semen") || check.contains("nigger") || check.contains("cunt") || check.contains("pussy") || check.contains("dick") || check.contains("cum")) {
			player.sendMessage(ChatColor.RED + "Error: Clan name contains profanity.");
			return;
		}
		if (check.contains("penis") || check.contains("vagina") || check.contains("bitch") || check.contains("pen1s") || check.contains("pen15") || check.contains("nigga") || check.contains("cock")) {
			player.sendMessage(ChatColor.RED + "Error: Clan name contains profanity.");
			return;
		}

		if (clanName.contains("/") || clanName.contains("\\") || clanName.contains(".")) {
			player.sendMessage(ChatColor.RED + "Error: Clan name cannot have slashes or dots.");
			return;
		}

		// Check if a clan with this name already exists.
		if (DesolateMain.getInstance().isExistingClan(clanName)) {
			if (!clanName.equalsIgnoreCase(clan.getInternalName())) {
				player.sendMessage(ChatColor.RED + "Error: Clan name is already taken.");
				return;
			}
		}

		// Check if they have the gold bars
		ShopItem item = DesolateMain.getInstance().getItem("GoldBar");
		ItemStack itemStack = item.createItemStack();
		// The amount is set to 25 so hasItem checks for the full price, not a single bar.
		itemStack.setAmount(25);
		if (!ItemManager.hasItem(player, itemStack)) {
			player.sendMessage(ChatColor.RED + "You need 25 Gold Bars to rename your clan.");
			return;
		}

		// Remove the gold bars
		ItemMeta meta = itemStack.getItemMeta();
		// 25 units are removed by display name, material and durability. If that fails the rename
		// is abandoned.
		if (!ItemManager.removeItem(player, meta.getDisplayName(), itemStack.getType(), itemStack.getDurability(), 25)) {
			player.sendMessage(ChatColor.RED + "You need 25 Gold Bars to rename your clan.");
			return;
		}

		// Rename the clan.
		String originalName = clan.getName();
		clan.rename(clanName);

		String msg = "&b&lThe clan &3&l" + originalName + " &b&lhas been renamed to &3&l" + clan.getName() + "!";
		msg = ChatColor.translateAlternateColorCodes('&', msg);

		// Send the rename announcement
		for (Player p : Bukkit.getServer().getOnlinePlayers()) p.sendMessage(msg);
	}

	private void clanMotd(Player player) {
		UUID id = player.getUniqueId();
		if (!DesolateMain.getInstance().isOnlineClanPlayer(id)) {
			player.sendMessage(ChatColor.RED + "You are not in a clan.");
			return;
		}
		Clan clan = DesolateMain.getInstance().getClan(id);
		clan.sendMotd(player);
	}

	/**
	 * Toggles the caller's clan-chat mode. It needs the "chat.speak" rank permission or
	 * desolate.admin.
	 */
	private void clanChat(Player player) {
		UUID id = player.getUniqueId();
		if (!DesolateMain.getInstance().isOnlineClanPlayer(id)) {
			player.sendMessage(ChatColor.RED + "You are not in a clan.");
			return;
		}
		Clan clan = DesolateMain.getInstance().getClan(id);
		if (!clan.hasPermission(id, "chat.speak") && !player.hasPermission("desolate.admin")) {
			player.sendMessage(ChatColor.RED + "You do not have permission to speak in the clan chat.");
			return;
		}
		clan.changeMemberChat(id);
	}

	/**
	 * Hands leadership to another member by name. It needs "*", with no admin bypass.
	 */
	private void clanLeader(Player player, String target) {
		UUID id = player.getUniqueId();
		DesolateMain plugin = DesolateMain.getInstance();
		if (!plugin.isOnlineClanPlayer(id)) {
			player.sendMessage(ChatColor.RED + "You are not in a clan.");
			return;
		}
		Clan clan = plugin.getClan(id);
		if (!clan.hasPermission(id, "*")) {
			player.sendMessage(ChatColor.RED + "Only the clan leader can transfer leadership. Obviously.");
			return;
		}
		if (player.getName().equals(target)) {
			player.sendMessage(ChatColor.RED + "You are already the clan leader.");
			return;
		}

		// Make sure the target is in this clan
		if (!clan.isMember(target)) {
			player.sendMessage(ChatColor.RED + target + " is not in your clan!");
			return;
		}

		ClanMember targetMember = clan.getMember(target);
		UUID targetId = targetMember.getId();

		//Set new permission stuff
		clan.changeRank(id, clan.getHighestRank());
		clan.changeRank(targetId, "Leader");

		clan.saveData(false);
		if (Bukkit.getServer().getPlayer(targetId) != null) {
			Player targetPlayer = Bukkit.getServer().getPlayer(targetId);
			targetPlayer.sendMessage(ChatColor.AQUA + "You are now the clan leader!");
		}
		// Notify the online clan members.
		for (Player p : Bukkit.getServer().getOnlinePlayers()) {
			if (DesolateMain.getInstance().isOnlineClanPlayer(p.getUniqueId()) && DesolateMain.getInstance().getOnlineClanPlayerClan(p.getUniqueId()).equals(clan.getInternalName())) {
				p.sendMessage(ChatColor.DARK_AQUA + player.getName() + ChatColor.AQUA + " has transferred clan leadership to " + ChatColor.DARK_AQUA + target + "!");
			}
		}
	}

	/**
	 * Changes another member's rank. It needs "rank.set" or desolate.admin. The Leader rank can't
	 * be assigned here; handing over leadership goes through clanLeader.
	 */
	private void rankSet(Player player, String target, String targetRank) {
		UUID id = player.getUniqueId();
		DesolateMain plugin = DesolateMain.getInstance();
		if (!plugin.isOnlineClanPlayer(id)) {
			player.sendMessage(ChatColor.RED + "You are not in a clan.");
			return;
		}
		Clan clan = plugin.getClan(id);
		if (!clan.hasPermission(id, "rank.set") && !player.hasPermission("desolate.admin")) {
			player.sendMessage(ChatColor.RED + "You do not have permission to do this in your clan.");
			return;
		}
		if (targetRank.equalsIgnoreCase("Leader") || targetRank.equalsIgnoreCase("leader")) {
			player.sendMessage(ChatColor.RED + "To transfer leadership, type /clan leader (player)");
			return;
		}
		// Check if the rank even exists
		if (!clan.isRank(targetRank)) {
			player.sendMessage(ChatColor.RED + targetRank + " is not a valid rank!");
			return;
		}

		// Make sure the target is in this clan
		if (!clan.isMember(target)) {
			player.sendMessage(ChatColor.RED + target + " is not in your clan!");
			return;
		}

		ClanMember targetMember = clan.getMember(target);
		// Asking for the member's current rank is refused, so an update with no effect is never
		// saved or announced.
		if (targetMember.isRank(targetRank)) {
			player.sendMessage(ChatColor.RED + target + " is already a " + targetRank + "!");
			return;
		}
		UUID targetId = targetMember.getId();
		int playerOrder = clan.getOrder(id);
		int originalOrder = clan.getOrder(targetId);
		// A lower order number means a higher rank. Only members strictly below the caller may be
		// changed, and not to a rank above the caller's, unless the caller has the admin permission.
		if ((originalOrder <= playerOrder || clan.getRank(targetRank).getOrder() < playerOrder) && !player.hasPermission("desolate.admin")) {
			player.sendMessage(ChatColor.RED + "You can only change the ranks of clan members below your own rank.");
			return;
		}

		//Set new permission stuff
		ClanRank rank = clan.getRank(targetRank);
		// The rank is stored under its coloured name from the ClanRank, not under the text the
		// caller typed.
		clan.changeRank(targetId, rank.getColoredName());
		clan.saveData(false);
		// The order is read again after the change to decide the wording. Trace: moving from order
		// 3 to order 2 gives 2 < 3, so it says promoted. Any move where the new order is not
		// lower, including an equal order, says demoted.
		int finalOrder = clan.getOrder(targetId);
		boolean promoted = false;
		if (finalOrder < originalOrder) {
			promoted = true;
		}
		if (Bukkit.getServer().getPlayer(targetId) != null) {
			Player targetPlayer = Bukkit.getServer().getPlayer(targetId);
			if (promoted) {
				targetPlayer.sendMessage(ChatColor.AQUA + player.getName() + " has promoted you to " + rank.getColoredName() + "!");
			} else {
				targetPlayer.sendMessage(ChatColor.AQUA + player.getName() + " has demoted you to " + rank.getColoredName() + "!");
			}
		}
		// Notify the other online clan members.
		for (Player p : Bukkit.getServer().getOnlinePlayers()) {
			if (DesolateMain.getInstance().isOnlineClanPlayer(p.getUniqueId()) && DesolateMain.getInstance().getOnlineClanPlayerClan(p.getUniqueId()).equals(clan.getInternalName())) {
				// The target was already told personally, so the clan notice skips them by name.
				if (!p.getName().equals(target)) {
					if (promoted) {
						p.sendMessage(ChatColor.DARK_AQUA + player.getName() + ChatColor.AQUA + " has promoted " + ChatColor.DARK_AQUA + target + ChatColor.AQUA + " to " + ChatColor.DARK_AQUA + rank.getColoredName() + "!");
					} else {
						p.sendMessage(ChatColor.DARK_AQUA + player.getName() + ChatColor.AQUA + " has demoted " + ChatColor.DARK_AQUA + target + ChatColor.AQUA + " to " + ChatColor.DARK_AQUA + rank.getColoredName() + "!");
					}
				}
			}
		}
	}

	/**
	 * Sets or clears the prefix shown for the leader rank. It needs "*". The prefix must be 2 to
	 * 15 characters, and colour codes need magicspells.king.
	 */
	private void clanLeaderDisplay(Player player, String display) {
		UUID id = player.getUniqueId();
		DesolateMain plugin = DesolateMain.getInstance();
		if (!plugin.isOnlineClanPlayer(id)) {
			player.sendMessage(ChatColor.RED + "You are not in a clan.");
			return;
		}
		Clan clan = plugin.getClan(id);
		if (!clan.hasPermission(id, "*")) {
			player.sendMessage(ChatColor.RED + "You do not have permission to do this in your clan.");
			return;
		}
		if (display.length() > 15) {
			player.sendMessage(ChatColor.RED + "Error: Rank prefixes must be within 15 characters.");
			return;
		}
		if (display.length() < 2) {
			player.sendMessage(ChatColor.RED + "Error: Rank prefix cannot be one character.");
			return;
		}

		if (MiscUtil.hasColor(display) && !player.hasPermission("magicspells.king")) {
			// They don't have the required king rank for color in a rank prefix
			player.sendMessage(ChatColor.RED + "You must have the King rank to use color in rank prefixes.");
			return;
		}

		// Check if a rank with this name already exists.
		if (clan.isRank(display)) {
			if (!display.equals("Leader")) {
				player.sendMessage(ChatColor.RED + "There is already a rank with the name " + display + " in your clan.");
				return;
			}
		}
		if (!display.equals("Leader")) {
			player.sendMessage(ChatColor.AQUA + "Successfully changed leader prefix.");
			clan.setLeaderPrefix(display);
			clan.saveData(false);
		} else {
			player.sendMessage(ChatColor.AQUA + "Successfully removed leader prefix.");
			clan.removeLeaderPrefix();
		}
	}

	/**
	 * Opens a read-only 27-slot overview of the caller's own permissions. Slot 0 is the honor item
	 * and slots 1 to 18 each stand for one permission key; these are the same keys the handlers in
	 * this class pass to hasPermission.
	 */
	private void clanPermissions(Player player) {
		UUID id = player.getUniqueId();
		DesolateMain plugin = DesolateMain.getInstance();
		if (!plugin.isOnlineClanPlayer(id)) {
			player.sendMessage(ChatColor.RED + "You are not in a clan.");
			return;
		}
		Clan clan = plugin.getClan(id);
		Inventory inventory = Bukkit.getServer().createInventory(player, 27, "Clan Permissions");

		inventory.setItem(0, ClanUtil.createHonorItem(clan, id));
		inventory.setItem(1, ClanUtil.createPermissionItem(clan, id, "chat.view", "View Clan Chat"));
		inventory.setItem(2, ClanUtil.createPermissionItem(clan, id, "chat.speak", "Speak in Clan Chat"));
		inventory.setItem(3, ClanUtil.createPermissionItem(clan, id, "invite", "Invite Players"));
		inventory.setItem(4, ClanUtil.createPermissionItem(clan, id, "kick", "Kick Players"));
		inventory.setItem(5, ClanUtil.createPermissionItem(clan, id, "description", "Set Description"));
		inventory.setItem(6, ClanUtil.createPermissionItem(clan, id, "motd", "Set Message of the Day"));
		inventory.setItem(7, ClanUtil.createPermissionItem(clan, id, "permissions.edit", "Edit Rank Permissions"));
		inventory.setItem(8, ClanUtil.createPermissionItem(clan, id, "rank.set", "Change Ranks of Clan Members"));
		inventory.setItem(9, ClanUtil.createPermissionItem(clan, id, "rank.edit", "Create/Remove Clan Ranks"));
		inventory.setItem(10, ClanUtil.createPermissionItem(clan, id, "ally", "Change Clan Alliances"));
		inventory.setItem(11, ClanUtil.createPermissionItem(clan, id, "enemy", "Change Clan Enemies"));
		inventory.setItem(12, ClanUtil.createPermissionItem(clan, id, "perk", "Edit Clan Perks"));
		inventory.setItem(13, ClanUtil.createPermissionItem(clan, id, "flag", "Edit the Clan Flag"));
		inventory.setItem(14, ClanUtil.createPermissionItem(clan, id, "skills", "Cast Clan Skills"));
		inventory.setItem(15, ClanUtil.createPermissionItem(clan, id, "island.enter", "Enter the Clan Island"));
		inventory.setItem(16, ClanUtil.createPermissionItem(clan, id, "island.interact", "Interact with the Clan Island"));
		inventory.setItem(17, ClanUtil.createPermissionItem(clan, id, "island.build", "Build in the Clan Island"));
		inventory.setItem(18, ClanUtil.createPermissionItem(clan, id, "island.settings", "Edit Clan Island Settings"));

		player.openInventory(inventory);
	}

	/**
	 * Opens the permission editor for one rank. It needs "permissions.edit" or desolate.admin, and
	 * the rank must sit strictly below the caller's unless they are an admin.
	 */
	private void clanPermissions(Player player, String rankName) {
		UUID id = player.getUniqueId();
		DesolateMain plugin = DesolateMain.getInstance();
		if (!plugin.isOnlineClanPlayer(id)) {
			player.sendMessage(ChatColor.RED + "You are not in a clan.");
			return;
		}
		Clan clan = plugin.getClan(id);
		if (!clan.hasPermission(id, "permissions.edit") && !player.hasPermission("desolate.admin")) {
			player.sendMessage(ChatColor.RED + "You do not have permission to do this in your clan.");
			return;
		}
		// Check if the rank even exists
		if (!clan.isRank(rankName)) {
			player.sendMessage(ChatColor.RED + rankName + " is not a valid rank!");
			return;
		}
		ClanRank rank = clan.getRank(rankName);

		int rankOrder = rank.getOrder();
		int playerOrder = clan.getOrder(id);
		// Trace: a caller with order 1 can open a rank with order 2 but not order 1, so members
		// can't edit their own rank or ranks above it.
		if (rankOrder <= playerOrder && !player.hasPermission("desolate.admin")) {
			player.sendMessage(ChatColor.RED + "You can only edit ranks that are below your own rank.");
			return;
		}

		// The title includes the rank name. Slot 0 holds that rank's honor item and slot 26 holds
		// the order item, in addition to the per-permission items.
		Inventory inventory = Bukkit.getServer().createInventory(player, 27, "Rank Permissions | " + rank.getName());
		inventory.setItem(0, ClanUtil.createHonorItem(rank));
		inventory.setItem(1, ClanUtil.createPermissionItem(clan, rank, "chat.view", "View Clan Chat"));
		inventory.setItem(2, ClanUtil.createPermissionItem(clan, rank, "chat.speak", "Speak in Clan Chat"));
		inventory.setItem(3, ClanUtil.createPermissionItem(clan, rank, "invite", "Invite Players"));
		inventory.setItem(4, ClanUtil.createPermissionItem(clan, rank, "kick", "Kick Players"));
		inventory.setItem(5, ClanUtil.createPermissionItem(clan, rank, "description", "Set Description"));
		inventory.setItem(6, ClanUtil.createPermissionItem(clan, rank, "motd", "Set Message of the Day"));
		inventory.setItem(7, ClanUtil.createPermissionItem(clan, rank, "permissions.edit", "Edit Rank Permissions"));
		inventory.setItem(8, ClanUtil.createPermissionItem(clan, rank, "rank.set", "Change Ranks of Clan Members"));
		inventory.setItem(9, ClanUtil.createPermissionItem(clan, rank, "rank.edit", "Create/Remove Clan Ranks"));
		inventory.setItem(10, ClanUtil.createPermissionItem(clan, rank, "ally", "Change Clan Alliances"));
		inventory.setItem(11, ClanUtil.createPermissionItem(clan, rank, "enemy", "Change Clan Enemies"));
		inventory.setItem(12, ClanUtil.createPermissionItem(clan, rank, "perk", "Edit Clan Perks"));
		inventory.setItem(13, ClanUtil.createPermissionItem(clan, rank, "flag", "Edit the Clan Flag"));
		inventory.setItem(14, ClanUtil.createPermissionItem(clan, rank, "skills", "Cast Clan Skills"));
		inventory.setItem(15, ClanUtil.createPermissionItem(clan, rank, "island.enter", "Enter the Clan Island"));
		inventory.setItem(16, ClanUtil.createPermissionItem(clan, rank, "island.interact", "Interact with the Clan Island"));
		inventory.setItem(17, ClanUtil.createPermissionItem(clan, rank, "island.build", "Build in the Clan Island"));
		inventory.setItem(18, ClanUtil.createPermissionItem(clan, rank, "island.settings", "Edit Clan Island Settings"));
		inventory.setItem(26, ClanUtil.createOrderItem());

		player.openInventory(inventory);
	}

	/**
	 * Creates a rank under the given name. It needs "rank.edit" or desolate.admin.
	 */
	private void rankCreate(Player player, String rankName) {
		UUID id = player.getUniqueId();
		DesolateMain plugin = DesolateMain.getInstance();
		if (!plugin.isOnlineClanPlayer(id)) {
			player.sendMessage(ChatColor.RED + "You are not in a clan.");
			return;
		}
		Clan clan = plugin.getClan(id);
		if (!clan.hasPermission(id, "rank.edit") && !player.hasPermission("desolate.admin")) {
			player.sendMessage(ChatColor.RED + "You do not have permission to do this in your clan.");
			return;
		}
		// Check if the rank already exists
		if (clan.isRank(rankName)) {
			player.sendMessage(ChatColor.RED + rankName + " is already an existing rank!");
			return;
		}
		// The name also can't match the current leader prefix, ignoring case, so a new rank and
		// the leader prefix can't share the same text.
		if (clan.getLeaderDisplay() != null && clan.getLeaderDisplay().equalsIgnoreCase(rankName)) {
			player.sendMessage(ChatColor.RED + rankName + " is already an existing rank!");
			return;
		}
		// Do not allow too many ranks
		if (clan.rankCount() >= 5) {
			player.sendMessage(ChatColor.RED + "You cannot create more than 5 ranks.");
			return;
		}
		if (MiscUtil.hasColor(rankName) && !player.hasPermission("magicspells.king")) {
			// They don't have the required king rank for color in a rank name
			player.sendMessage(ChatColor.RED + "You must have the King rank to use color in rank names.");
			return;
		}
		clan.createRank(rankName);
		// The confirmation translates & colour codes so the player sees the new rank as it will be
		// shown.
		player.sendMessage(ChatColor.AQUA + "New rank created: " + ChatColor.translateAlternateColorCodes('&', rankName) + "!");
	}

	/**
	 * Removes an empty rank below the caller's own. It needs "rank.edit" or desolate.admin, but
	 * the order check has no admin bypass.
	 */
	private void rankRemove(Player player, String rankName) {
		UUID id = player.getUniqueId();
		DesolateMain plugin = DesolateMain.getInstance();
		if (!plugin.isOnlineClanPlayer(id)) {
			player.sendMessage(ChatColor.RED + "You are not in a clan.");
			return;
		}
		Clan clan = plugin.getClan(id);
		if (!clan.hasPermission(id, "rank.edit") && !player.hasPermission("desolate.admin")) {
			player.sendMessage(ChatColor.RED + "You do not have permission to do this in your clan.");
			return;
		}
		// Check if the rank even exists
		if (!clan.isRank(rankName)) {
			player.sendMessage(ChatColor.RED + rankName + " is not a valid rank!");
			return;
		}
		// Do not allow too few ranks
		if (clan.rankCount() <= 2) {
			player.sendMessage(ChatColor.RED + "You cannot have Leader as the only rank.");
			return;
		}
		ClanRank rank = clan.getRank(rankName);

		// You cannot remove a rank that's the same rank as yours or higher.
		int rankOrder = rank.getOrder();
		int playerOrder = clan.getOrder(id);
		if (rankOrder <= playerOrder) {
			player.sendMessage(ChatColor.RED + "You can only remove ranks below your own rank.");
			return;
		}

		// You can't remove a rank that has members in it
		if (!clan.isEmptyRank(rankName)) {
			player.sendMessage(ChatColor.RED + "You can only remove ranks that have no members in them.");
			return;
		}
		clan.removeRank(rank);
		player.sendMessage(ChatColor.AQUA + "You have removed the " + rankName + " rank!");
	}

	/**
	 * Builds the help list, showing clan commands only if the caller's rank grants the matching
	 * permission, then shows one page of nine lines.
	 */
	private void clanHelp(Player player, int page) {
		if (page < 1) {
			page = 1;
		}
		UUID id = player.getUniqueId();
		DesolateMain plugin = DesolateMain.getInstance();
		boolean inClan = plugin.isOnlineClanPlayer(id);
		List<String> messages = new LinkedList<String>();

		messages.add(ChatColor.BLUE + "/clan help (page)" + ChatColor.WHITE + ": Display all possible clan commands");
		messages.add(ChatColor.BLUE + "/clan list" + ChatColor.WHITE + ": List all online clans");
		messages.add(ChatColor.BLUE + "/clan leaderboard" + ChatColor.WHITE + ": View the top ten clans");
		if (inClan) {
			messages.add(ChatColor.BLUE + "/clan info" + ChatColor.WHITE + ": Display information about your clan");
		} else {
			messages.add(ChatColor.BLUE + "/clan create (name)" + ChatColor.WHITE + ": Create a clan for 1 golden chunk");
			messages.add(ChatColor.BLUE + "/clan join (name)" + ChatColor.WHITE + ": Accept a clan invitation");
		}
		messages.add(ChatColor.BLUE + "/clan info (clan)" + ChatColor.WHITE + ": Display information about a particular clan");
		// The checks use the ClanRank overload of hasPermission, looked up from the member's
		// stored rank name, so the list matches what that rank is allowed to do.
		if (inClan) {
			Clan clan = plugin.getClan(id);
			ClanMember member = clan.getMember(id);
			ClanRank rank = clan.getRank(member.getRank());
			messages.add(ChatColor.BLUE + "/clan leave" + ChatColor.WHITE + ": Leave your current clan");
			if (clan.hasPermission(rank, "*")) {
				messages.add(ChatColor.BLUE + "/clan disband" + ChatColor.WHITE + ": Permanently disband your clan");
				messages.add(ChatColor.BLUE + "/clan rename (name)" + ChatColor.WHITE + ": Change your clan name for 25 gold bars");
				messages.add(ChatColor.BLUE + "/clan leader (player)" + ChatColor.WHITE + ": Transfer leadership to a clan member");
				messages.add(ChatColor.BLUE + "/clan leader prefix (prefix)" + ChatColor.WHITE + ": Change the prefix of the Leader rank");
			}
			if (clan.hasPermission(rank, "chat.speak")) {
				messages.add(ChatColor.BLUE + "/clan chat" + ChatColor.WHITE + ": Toggle Clan Chat");
				messages.add(ChatColor.BLUE + "/cc (message)" + ChatColor.WHITE + ": Send a single message in Clan Chat");
			}
			if (clan.hasPermission(rank, "perk")) {
				messages.add(ChatColor.BLUE + "/clan perks" + ChatColor.WHITE + ": View and edit clan perks");
			} else {
				messages.add(ChatColor.BLUE + "/clan perks" + ChatColor.WHITE + ": View clan perks");
			}
			if (clan.hasPermission(rank, "invite")) {
				messages.add(ChatColor.BLUE + "/clan invite (player)" + ChatColor.WHITE + ": Invite a player to the clan");
			}
			if (clan.hasPermission(rank, "kick")) {
				messages.add(ChatColor.BLUE + "/clan kick (player)" + ChatColor.WHITE + ": Kick a player from the clan");
			}
			if (clan.hasPermission(rank, "rank.set")) {
				messages.add(ChatColor.BLUE + "/clan rank set (player) (rank)" + ChatColor.WHITE + ": Change a player's rank");
			}
			if (clan.hasPermission(rank, "rank.edit")) {
				messages.add(ChatColor.BLUE + "/clan rank create (name)" + ChatColor.WHITE + ": Create a new clan rank");
				messages.add(ChatColor.BLUE + "/clan rank remove (name)" + ChatColor.WHITE + ": Remove a clan rank");
			}
			if (clan.hasPermission(rank, "permissions.edit")) {
				messages.add(ChatColor.BLUE + "/clan permissions (rank)" + ChatColor.WHITE + ": Edit a clan rank's permissions");
			} else {
				messages.add(ChatColor.BLUE + "/clan permissions" + ChatColor.WHITE + ": View your clan permissions");
			}
			if (clan.hasPermission(rank, "enemy")) {
				messages.add(ChatColor.BLUE + "/clan enemy (clan)" + ChatColor.WHITE + ": Add or request to remove clan enemies");
			}
			if (clan.hasPermission(rank, "ally")) {
				messages.add(ChatColor.BLUE + "/clan ally (clan)" + ChatColor.WHITE + ": Remove or request clan alliances");
			}
			if (clan.hasPermission(rank, "description")) {
				messages.add(ChatColor.BLUE + "/clan description (description)" + ChatColor.WHITE + ": Change the clan description");
			}
			if (clan.hasPermission(rank, "motd")) {
				messages.add(ChatColor.BLUE + "/clan motd (motd)" + ChatColor.WHITE + ": Change the clan Message of the Day");
			} else {
				messages.add(ChatColor.BLUE + "/clan motd" + ChatColor.WHITE + ": Display your clan's Message of the Day");
			}
			if (clan.hasPermission(rank, "flag")) {
				messages.add(ChatColor.BLUE + "/clan flag" + ChatColor.WHITE + ": Edit the clan's flag");
			}
			if (clan.hasPermission(rank, "skills")) {
				messages.add(ChatColor.BLUE + "/clan skills" + ChatColor.WHITE + ": Cast clan skills");
			}
		}
		// Fewer than 10 lines fit on one page, so the whole list is sent under a 1/1 header.
		if (messages.size() < 10) {
			player.sendMessage(ChatColor.AQUA + "" + ChatColor.BOLD + "===" + ChatColor.DARK_AQUA + "" + ChatColor.BOLD + " Clan Help 1/1 " + ChatColor.AQUA + "" + ChatColor.BOLD + "===");
			for (String message : messages) {
				player.sendMessage(message);
			}
		} else {
			List<String> temp = new LinkedList<String>();
			// Page count is the ceiling of size divided by 9. Trace: 20 lines gives (20 + 8) / 9 =
			// 3 pages, and a request for page 5 is clamped to 3.
			int pages = (messages.size() + 8) / 9;
			if (page > pages) {
				page = pages;
			}
			// Lines are gathered into groups of nine. Each full group is either shown, if it is
			// the requested page, or cleared.
			for (int i = 0; i < messages.size(); i++) {
				temp.add(messages.get(i));
				// Separate it into groups of 9
				if (!temp.isEmpty()) {
					if (temp.size() >= 9) {
						int pageLocation = (i + 1) / 9;
						if (page <= pageLocation) {
							// This is the page they want
							player.sendMessage(ChatColor.AQUA + "" + ChatColor.BOLD + "===" + ChatColor.DARK_AQUA + "" + ChatColor.BOLD + " Clan Help " + pageLocation + "/" + pages + ChatColor.AQUA + "" + ChatColor.BOLD + " ===");
							for (String message : temp) {
								player.sendMessage(message);
							}
							return;
						}
						temp.clear();
					} else if (i + 1 == messages.size()) {
						player.sendMessage(ChatColor.AQUA + "" + ChatColor.BOLD + "===" + ChatColor.DARK_AQUA + "" + ChatColor.BOLD + " Clan Help " + (Math.round(messages.size() / 9) + 1) + "/" + (Math.round(messages.size() / 9) + 1) + ChatColor.AQUA + "" + ChatColor.BOLD + " ===");
						for (String message : temp) {
							player.sendMessage(message);
						}
						return;
					}
				} else if (i + 1 == messages.size()) {
					player.sendMessage(ChatColor.AQUA + "" + ChatColor.BOLD + "===" + ChatColor.DARK_AQUA + "" + ChatColor.BOLD + " Clan Help " + (Math.round(messages.size() / 9) + 1) + "/" + (Math.round(messages.size() / 9) + 1) + ChatColor.AQUA + "" + ChatColor.BOLD + " ===");
					for (String message : temp) {
						player.sendMessage(message);
					}
					return;
				}
			}
		}
	}

	/**
	 * Static usage text for the rank subcommands, shown whatever the caller's permissions are.
	 */
	private void clanRankInfo(Player player) {
		player.sendMessage(ChatColor.AQUA + "" + ChatColor.BOLD + "===" + ChatColor.DARK_AQUA + "" + ChatColor.BOLD + " Clan Rank Help " + ChatColor.AQUA + "" + ChatColor.BOLD + "===");
		player.sendMessage(ChatColor.BLUE + "/clan rank set (player) (rank)" + ChatColor.WHITE + ": Change a player's rank");
		player.sendMessage(ChatColor.BLUE + "/clan rank create (name)" + ChatColor.WHITE + ": Create a new clan rank");
		player.sendMessage(ChatColor.BLUE + "/clan rank remove (name)" + ChatColor.WHITE + ": Remove a clan rank");
	}

	/**
	 * Removes an alliance at once, or otherwise runs the request-and-accept handshake to form one.
	 * It needs the "ally" rank permission or desolate.admin.
	 */
	private void clanAlly(Player player, String clanName) {
		UUID id = player.getUniqueId();
		DesolateMain plugin = DesolateMain.getInstance();
		if (!plugin.isOnlineClanPlayer(id)) {
			player.sendMessage(ChatColor.RED + "You are not in a clan.");
			return;
		}
		Clan clan = plugin.getClan(id);
		if (!clan.hasPermission(id, "ally") && !player.hasPermission("desolate.admin")) {
			player.sendMessage(ChatColor.RED + "You do not have permission to change allies in your clan.");
			return;
		}
		if (!plugin.isExistingClan(clanName)) {
			player.sendMessage(ChatColor.RED + clanName + " is not an existing clan!");
			return;
		}

		// The target is first resolved through getOfflineClan to get its internal name, which
		// every ally comparison and timer key uses.
		Clan targetClan = plugin.getOfflineClan(clanName);
		String targetClanName = targetClan.getInternalName();
		if (targetClanName.equals(clan.getInternalName())) {
			player.sendMessage(ChatColor.RED + "You cannot ally your own clan!");
			return;
		}
		// Ending an alliance is one-sided and immediate, and it works even when the target is
		// offline. changeAlly is used both to add and to remove, which is why every call sits
		// behind an isAlly check.
		if (clan.isAlly(targetClanName)) {
			// Remove alliance
			clan.changeAlly(targetClanName);
			// When the target is loaded, the online instance is changed, so the copy other
			// handlers use shows the change at once.
			if (plugin.isOnlineClan(targetClan.getName())) {
				// The other clan can be online and receive the updated flag simultaneously.
				Clan onlineTargetClan = plugin.getOnlineClan(targetClan.getName());
				onlineTargetClan.changeAlly(clan.getInternalName());
			} else {
				targetClan.changeAlly(clan.getInternalName());
			}
			clan.sendMessage("&fYou are no longer allies with " + targetClan.getName() + "!");
			targetClan.sendMessage("&fYou are no longer allies with " + clan.getName() + "!");
		} else {
			// Forming an alliance needs the target online, so its members can receive the request
			// and reply.
			if (!plugin.isOnlineClan(targetClan.getName())) {
				player.sendMessage(ChatColor.RED + targetClanName + " is not an online clan!");
				return;
			}
			targetClan = plugin.getOnlineClan(targetClan.getName());

			if (clan.isMaxAllySlots()) {
				player.sendMessage(ChatColor.RED + "Your clan cannot form any more alliances.");
				return;
			}
			if (targetClan.isMaxAllySlots()) {
				player.sendMessage(ChatColor.RED + "The target clan cannot form any more alliances.");
				return;
			}

			// A request is stored as label "[Ally] <requester internal name>" keyed to the
			// target's internal name for 120 seconds. Trace: A asks B, creating ("[Ally] A", B).
			// Then B runs /clan ally A, finds no ("[Ally] B", A) but does find ("[Ally] A", B),
			// and the alliance forms.
			String internalName = clan.getInternalName();
			if (!plugin.isTimer("[Ally] " + internalName, targetClanName)) {
				if (!plugin.isTimer("[Ally] " + targetClanName, internalName)) {
					PlayerTimer timer = new PlayerTimer();
					timer.setTimer("[Ally] " + internalName, 120);
					DesolateMain.getInstance().addPlayerTimer(timer, targetClanName);
					clan.sendMessage("&aYou have requested an alliance with " + targetClan.getName() + ".");
					targetClan.sendMessage("&a" + clan.getName() + " would like to form an alliance with your clan.");
					targetClan.sendMessage(ChatColor.GRAY + "Type " + ChatColor.DARK_GREEN + "/clan ally " + clan.getName() + ChatColor.GRAY + " to accept!");
				} else {
					PlayerTimer playerTimer = plugin.getTimer("[Ally] " + targetClanName, internalName);
					if (playerTimer.getInviteName().equals("[Ally] " + targetClanName)) {
						// If the other side's request has expired, the caller is told and nothing
						// changes.
						if (playerTimer.getTime() < System.currentTimeMillis()) {
							player.sendMessage(ChatColor.RED + "That invitation has expired.");
							return;
						}
						DesolateMain.getInstance().removePlayerTimer(playerTimer);
					}
					clan.changeAlly(targetClanName);
					if (plugin.isOnlineClan(targetClan.getName())) {
						// The other clan can be online and receive the updated flag simultaneously.
						Clan onlineTargetClan = plugin.getOnlineClan(targetClan.getName());
						onlineTargetClan.changeAlly(internalName);
					} else {
						targetClan.changeAlly(internalName);
					}
					clan.sendMessage("&aYou are now allies with " + targetClan.getName() + "!");
					targetClan.sendMessage("&aYou are now allies with " + clan.getName() + "!");
					// A new alliance clears any enemy status on both sides, so two clans are never
					// allies and enemies at the same time.
					if (clan.isEnemy(targetClanName)) {
						clan.changeEnemy(targetClanName);
					}
					if (targetClan.isEnemy(internalName)) {
						if (plugin.isOnlineClan(targetClan.getName())) {
							// The other clan can be online and receive the updated flag simultaneously.
							Clan onlineTargetClan = plugin.getOnlineClan(targetClan.getName());
							onlineTargetClan.changeEnemy(internalName);
						} else {
							targetClan.changeEnemy(internalName);
						}
					}
				}
			} else {
				// Repeating your own pending request is refused until it expires. After that the
				// stale timer is replaced with a fresh 120-second request.
				PlayerTimer playerTimer = plugin.getTimer("[Ally] " + internalName, targetClanName);
				if (playerTimer.getInviteName().equals("[Ally] " + internalName)) {
					if (playerTimer.getTime() > System.currentTimeMillis()) {
						player.sendMessage(ChatColor.RED + "Your clan has already sent an ally request to " + targetClan.getName() + ".");
						return;
					}
					DesolateMain.getInstance().removePlayerTimer(playerTimer);
				}
				PlayerTimer timer = new PlayerTimer();
				timer.setTimer("[Ally] " + internalName, 120);
				DesolateMain.getInstance().addPlayerTimer(timer, targetClanName);
				clan.sendMessage("&aYou have requested an alliance with " + targetClan.getName() + ".");
				targetClan.sendMessage("&a" + clan.getName() + " would like to form an alliance with your clan.");
				targetClan.sendMessage(ChatColor.GRAY + "Type " + ChatColor.DARK_GREEN + "/clan ally " + clan.getName() + ChatColor.GRAY + " to accept!");
			}
		}
	}

	/**
	 * Declaring an enemy is one-sided and immediate. Ending enmity uses the same two-sided
	 * handshake as alliances, with "[Enemy]" labels, and needs the target online. It needs the
	 * "enemy" rank permission or desolate.admin.
	 */
	private void clanEnemy(Player player, String clanName) {
		UUID id = player.getUniqueId();
		DesolateMain plugin = DesolateMain.getInstance();
		if (!plugin.isOnlineClanPlayer(id)) {
			player.sendMessage(ChatColor.RED + "You are not in a clan.");
			return;
		}
		Clan clan = plugin.getClan(id);
		if (!clan.hasPermission(id, "enemy") && !player.hasPermission("desolate.admin")) {
			player.sendMessage(ChatColor.RED + "You do not have permission to change enemies in your clan.");
			return;
		}
		if (!plugin.isExistingClan(clanName)) {
			player.sendMessage(ChatColor.RED + clanName + " is not an existing clan!");
			return;
		}

		Clan targetClan = plugin.getOfflineClan(clanName);
		String targetClanName = targetClan.getInternalName();
		if (targetClanName.equals(clan.getInternalName())) {
			player.sendMessage(ChatColor.RED + "You cannot enemy your own clan!");
			return;
		}
		if (clan.isEnemy(targetClanName)) {
			// Remove enemy
			if (!plugin.isOnlineClan(targetClan.getName())) {
				player.sendMessage(ChatColor.RED + targetClanName + " is not an online clan!");
				return;
			}
			String internalName = clan.getInternalName();
			// Trace: A asks B with ("[Enemy] A", B). Then B runs /clan enemy A, finds that timer,
			// and both clans drop their enemy status.
			if (!plugin.isTimer("[Enemy] " + internalName, targetClanName)) {
				if (!plugin.isTimer("[Enemy] " + targetClanName, internalName)) {
					PlayerTimer timer = new PlayerTimer();
					timer.setTimer("[Enemy] " + internalName, 120);
					DesolateMain.getInstance().addPlayerTimer(timer, targetClanName);
					clan.sendMessage("&fYou have requested to remove your enemy status with " + targetClanName + ".");
					targetClan.sendMessage(clan.getName() + "&f would like to remove your enemy status with them.");
					targetClan.sendMessage(ChatColor.GRAY + "Type " + ChatColor.WHITE + "/clan enemy " + clan.getName() + ChatColor.GRAY + " to accept.");
				} else {
					PlayerTimer playerTimer = plugin.getTimer("[Enemy] " + targetClanName, internalName);
					if (playerTimer.getInviteName().equals("[Enemy] " + targetClanName)) {
						// If the other side's request has expired, the caller is told and the
						// relation stays as it is.
						if (playerTimer.getTime() < System.currentTimeMillis()) {
							player.sendMessage(ChatColor.RED + "That invitation has expired.");
							return;
						}
						DesolateMain.getInstance().removePlayerTimer(playerTimer);
					}
					clan.changeEnemy(targetClanName);
					if (plugin.isOnlineClan(targetClan.getName())) {
						// The other clan can be online and receive the updated flag simultaneously.
						Clan onlineTargetClan = plugin.getOnlineClan(targetClan.getName());
						onlineTargetClan.changeEnemy(internalName);
					} else {
						targetClan.changeEnemy(internalName);
					}
					clan.sendMessage("&fYou are no longer enemies with " + targetClan.getName() + "!");
					targetClan.sendMessage("&fYou are no longer enemies with " + clan.getName() + "!");
				}
			} else {
				// Your own unexpired neutral request can't be sent again. After it expires it is
				// replaced with a new 120-second request.
				PlayerTimer playerTimer = plugin.getTimer("[Enemy] " + internalName, targetClanName);
				if (playerTimer.getInviteName().equals("[Enemy] " + internalName)) {
					if (playerTimer.getTime() > System.currentTimeMillis()) {
						player.sendMessage(ChatColor.RED + "Your clan has already sent a neutral request to " + targetClan.getName() + ".");
						return;
					}
					DesolateMain.getInstance().removePlayerTimer(playerTimer);
				}

				PlayerTimer timer = new PlayerTimer();
				timer.setTimer("[Enemy] " + internalName, 120);
				DesolateMain.getInstance().addPlayerTimer(timer, targetClanName);
				clan.sendMessage("&fYou have requested to remove your enemy status with " + targetClan.getName() + ".");
				targetClan.sendMessage(clan.getName() + "&f would like to remove your enemy status with them.");
				targetClan.sendMessage(ChatColor.GRAY + "Type " + ChatColor.WHITE + "/clan enemy " + clan.getName() + ChatColor.GRAY + " to accept.");
			}
		} else {
			// Becoming enemies updates both sides, preferring the target's loaded online instance.
			// It also clears any alliance in both directions.
			clan.changeEnemy(targetClanName);
			if (plugin.isOnlineClan(targetClan.getName())) {
				// The other clan can be online and receive the updated flag simultaneously.
				Clan onlineTargetClan = plugin.getOnlineClan(targetClan.getName());
				onlineTargetClan.changeEnemy(clan.getInternalName());
			} else {
				targetClan.changeEnemy(clan.getInternalName());
			}
			clan.sendMessage("&cYou are now enemies with " + targetClan.getName() + "!");
			targetClan.sendMessage("&cYou are now enemies with " + clan.getName() + "!");
			if (clan.isAlly(targetClanName)) {
				clan.changeAlly(targetClanName);
			}
			if (targetClan.isAlly(clan.getInternalName())) {
				if (plugin.isOnlineClan(targetClan.getName())) {
					// The other clan can be online and receive the updated flag simultaneously.
					Clan onlineTargetClan = plugin.getOnlineClan(targetClan.getName());
					onlineTargetClan.changeAlly(clan.getInternalName());
				} else {
					targetClan.changeAlly(clan.getInternalName());
				}
			}
		}
	}

	/**
	 * Prints clans ranked by leaderboard value, highest position first. Each entry shows the
	 * clan's current honor and the level derived from it through honorToLevel.
	 */
	private void clanLeaderboard(CommandSender sender) {
		sender.sendMessage(ChatColor.AQUA + "" + ChatColor.BOLD + "=== " + ChatColor.DARK_AQUA + "" + ChatColor.BOLD + "Clan Leaderboard" + ChatColor.AQUA + "" + ChatColor.BOLD + " ===");
		HashMap<String, Integer> messages = MiscUtil.sortByValue(DesolateMain.getInstance().getLeaderboard());
		int count = 1;
		// We should already have a valid in-order list of leaderboard positions and honor values.
		List<String> messageList = MiscUtil.setToList(messages.keySet());
		DesolateMain plugin = DesolateMain.getInstance();
		// The sorted keys are walked from last to first, while count numbers the lines from 1,
		// e.g. with three keys the last one is printed as "1.".
		for (int i = messageList.size() - 1; i >= 0; i--) {
			String message = ChatColor.BLUE + "" + count + ". ";
			String key = messageList.get(i);
			// Each key is resolved to a live or loaded clan so the name and honor shown are
			// current. A key that matches neither still gets its numbered line, with nothing after
			// the number.
			if (plugin.isOnlineClan(key)) {
				// The clan is online. Not a big deal.
				Clan clan = DesolateMain.getInstance().getOnlineClan(key);
				int honor = clan.getTotalHonor();
				// Add the honor parts of it as well.
				message += ChatColor.AQUA + clan.getName() + ChatColor.DARK_AQUA + " [" + ChatColor.AQUA + plugin.honorToLevel(honor) + ChatColor.DARK_AQUA + "]" + ChatColor.GRAY + ", " + honor + " Honor";
			} else if (plugin.isExistingClan(key)) {
				// Clan is offline, but the file is there. Create an instance.
				Clan clan = DesolateMain.getInstance().getOfflineClan(key);
				int honor = clan.getTotalHonor();
				// Add the honor parts of it as well.
				message += ChatColor.AQUA + clan.getName() + ChatColor.DARK_AQUA + " [" + ChatColor.AQUA + plugin.honorToLevel(honor) + ChatColor.DARK_AQUA + "]" + ChatColor.GRAY + ", " + honor + " Honor";
			}
			sender.sendMessage(message);
			count++;
		}
	}

	/**
	 * Opens a 54-slot perks menu. Perk items show an editable state only when the caller has
	 * "perk" or desolate.admin.
	 */
	private void clanPerks(Player player) {
		UUID id = player.getUniqueId();
		DesolateMain plugin = DesolateMain.getInstance();
		if (!plugin.isOnlineClanPlayer(id)) {
			player.sendMessage(ChatColor.RED + "You are not in a clan.");
			return;
		}
		Clan clan = plugin.getClan(id);

		Inventory inventory = Bukkit.getServer().createInventory(player, 54, "Clan Perks");

		boolean permission = clan.hasPermission(id, "perk") || player.hasPermission("desolate.admin");

		for (ClanPerk perk : DesolateMain.getInstance().getPerks()) {
			ItemStack item = ClanUtil.createPerkItem(clan, perk, permission);
			inventory.addItem(item);
		}

		// Add the locked items.
		ItemStack redItem = new ItemStack(Material.STAINED_GLASS_PANE);
		redItem.setDurability((short) 14);
		ItemMeta meta = redItem.getItemMeta();
		meta.setDisplayName(ChatColor.DARK_RED + "" + ChatColor.BOLD + "[LOCKED]");
		redItem.setItemMeta(meta);

		// Every empty slot is filled with the locked pane. firstEmpty returns -1 once the
		// inventory is full, which ends the loop.
		while (inventory.firstEmpty() >= 0) {
			inventory.setItem(inventory.firstEmpty(), redItem);
		}
		player.openInventory(inventory);
	}

	/**
	 * Opens a 9-slot menu with three entries: the clan's current flag for editing, and two addon
	 * shop banners. It needs "flag" or desolate.admin.
	 */
	private void clanFlag(Player player) {
		UUID id = player.getUniqueId();
		DesolateMain plugin = DesolateMain.getInstance();
		if (!plugin.isOnlineClanPlayer(id)) {
			player.sendMessage(ChatColor.RED + "You are not in a clan.");
			return;
		}
		Clan clan = plugin.getClan(id);
		if (!clan.hasPermission(id, "flag") && !player.hasPermission("desolate.admin")) {
			player.sendMessage(ChatColor.RED + "You do not have permission to edit your clan flag.");
			return;
		}
		Inventory inventory = Bukkit.getServer().createInventory(player, 9, "Clan Flag Menu");
		ItemStack bannerItem = clan.createFlagItem(ChatColor.AQUA + "Edit Clan Flag");
		ItemMeta meta = bannerItem.getItemMeta();
		// One single-line lore list is reused. set(0) replaces its only line before each setLore
		// call.
		List<String> lore = new LinkedList<String>();
		lore.add(ChatColor.GRAY + "Customize the appearance of your Clan Flag");
		meta.setLore(lore);
		bannerItem.setItemMeta(meta);

		inventory.addItem(bannerItem);

		ItemStack flagAddonItem = ClanUtil.createBanner(DyeColor.WHITE, new Pattern(DyeColor.BLACK, PatternType.TRIANGLE_TOP));
		meta = flagAddonItem.getItemMeta();
		meta.setDisplayName(ChatColor.AQUA + "Flag Addon Shop");
		lore.set(0, ChatColor.GRAY + "Purchase different pattern addons for your Clan Flag");
		meta.setLore(lore);
		flagAddonItem.setItemMeta(meta);

		inventory.addItem(flagAddonItem);

		ItemStack rpAddonItem = ClanUtil.createBanner(DyeColor.WHITE, new Pattern(DyeColor.BLACK, PatternType.STRIPE_SMALL));
		meta = rpAddonItem.getItemMeta();
		meta.setDisplayName(ChatColor.AQUA + "Premium Addon Shop");
		lore.set(0, ChatColor.GRAY + "Purchase different pattern addons for your Clan Flag");
		meta.setLore(lore);
		rpAddonItem.setItemMeta(meta);

		inventory.addItem(rpAddonItem);
		player.openInventory(inventory);
	}

	/**
	 * Lists the clan's castable skills in a 9-slot menu. It needs "skills" or desolate.admin.
	 */
	private void clanSkills(Player player) {
		UUID id = player.getUniqueId();
		DesolateMain plugin = DesolateMain.getInstance();
		if (!plugin.isOnlineClanPlayer(id)) {
			player.sendMessage(ChatColor.RED + "You are not in a clan.");
			return;
		}
		Clan clan = plugin.getClan(id);
		if (!clan.hasPermission(id, "skills") && !player.hasPermission("desolate.admin")) {
			player.sendMessage(ChatColor.RED + "You do not have permission to access your clan's skills.");
			return;
		}
		Inventory inventory = Bukkit.getServer().createInventory(player, 9, "Clan Skills");
		for (String key : clan.getPerks().keySet()) {
			ClanPerk perk = plugin.getPerk(key);
			// Each perk key maps to the clan's level in that perk. Only levels that carry an
			// active skill get an item; perks without a skill and passive skills are skipped.
			ClanPerkLevel level = perk.getLevel(clan.getPerks().get(key));
			if (level.getSkill() == null) {
				// Not a skill. Skip this perk.
				continue;
			}
			if (!level.getSkill().isActive()) {
				// Can't cast passive skills.
				continue;
			}
			ItemStack item = perk.getDisplayItem();
			ItemMeta meta = item.getItemMeta();
			List<String> lore = new LinkedList<String>();

			ClanSkill skill = level.getSkill();
			long cooldown = clan.checkSkillCooldown(skill.getName());
			if (!perk.getDescription().isEmpty()) {
				for (String desc : perk.getDescription()) {
					lore.add(ChatColor.translateAlternateColorCodes('&', desc));
				}
				lore.add("");
			}
			lore.addAll(level.getEffectMessage(ChatColor.GREEN + ""));
			// Convert the banner to a custom clan flag item.
			if (item.getType().equals(Material.BANNER)) {
				item = clan.createFlagItem(ChatColor.translateAlternateColorCodes('&', perk.getDisplay()));
				meta = item.getItemMeta();
			}

			// The remaining cooldown is in milliseconds and is shown in whole seconds, e.g. 4500
			// ms becomes "4s". The displayed value is the one read before the lore was built.
			if (clan.checkSkillCooldown(skill.getName()) > 0) {
				lore.add("");
				lore.add(ChatColor.RED + "Cannot use for another " + (cooldown / 1000) + "s");
			}

			meta.setLore(lore);
			meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', perk.getDisplay()));
			item.setItemMeta(meta);
			// Only 9 slots exist. addItem returns whatever doesn't fit, and that return is
			// ignored, so extra skills aren't shown.
			inventory.addItem(item);
		}
		player.openInventory(inventory);
	}

	/**
	 * Accepts a pending rally for the caller's clan. It is refused outside the world named "world"
	 * or inside the duelarena region.
	 */
	private void clanRally(Player player) {
		UUID id = player.getUniqueId();
		DesolateMain plugin = DesolateMain.getInstance();
		if (!plugin.isOnlineClanPlayer(id)) {
			player.sendMessage(ChatColor.RED + "You are not in a clan.");
			return;
		}
		Clan clan = plugin.getClan(id);
		if (!player.getWorld().getName().equals("world") || MiscUtil.isInRegion("duelarena", player.getLocation())) {
			player.sendMessage(ChatColor.RED + "You cannot accept a clan rally from your location.");
			return;
		}
		String clanName = clan.getInternalName();
		// Check if they even have a rally request.
		if (DesolateMain.getInstance().isTimer("[Rally] " + clanName, player.getName())) {
			PlayerTimer playerTimer = DesolateMain.getInstance().getTimer("[Rally] " + clanName, player.getName());
			if (playerTimer.getInviteName().equals("[Rally] " + clanName)) {
				if (playerTimer.getTime() > System.currentTimeMillis()) {
					final Location location = MiscUtil.readLocation(playerTimer.getData());

					// The rallytp spell is cast at once. The teleport follows 200 ticks later,
					// which is 10 seconds at 20 ticks per second.
					MagicSpells.getSpellByInternalName("rallytp").cast(player);

					//Schedule a task that fires in 10 seconds and teleports the player if they are still online.
					Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(DesolateMain.getInstance(), new Runnable() {
						@Override
						public void run() {
							// The delayed task teleports only if a player with that name is still
							// online, and applies the Rally damage spell chosen by the skill's
							// damage value, e.g. damage 2 casts rally_damage2.
							if (Bukkit.getPlayer(player.getName()) != null) {
								player.teleport(location);
								player.sendMessage(ChatColor.AQUA + "You have accepted a Clan Rally. Fight for your clan!");

								// Check if the player should be given damage increase
								ClanPerk perk = DesolateMain.getInstance().getPerk("&9&lRally");
								int level = clan.getPerkLevel("&9&lRally");
								ClanPerkLevel perkLevel = perk.getLevel(level);
								if (perkLevel != null && perkLevel.getSkill() instanceof RallySkill) {
									RallySkill skill = (RallySkill) perkLevel.getSkill();
									MagicSpells.getSpellByInternalName("rally_damage" + skill.getDamage()).cast(player);
								}
							}
							//Schedule a firework detonation after 5 ticks
							Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(DesolateMain.getInstance(), new Runnable() {
								@Override
								public void run() {
									Firework firework = (Firework) location.getWorld().spawnEntity(location, EntityType.FIREWORK);
									FireworkMeta meta = firework.getFireworkMeta();
									meta.setPower(0);
									meta.addEffect(FireworkEffect.builder().withColor(Color.BLUE).flicker(false).with(FireworkEffect.Type.BURST).build());
									firework.setFireworkMeta(meta);
									Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(DesolateMain.getInstance(), new Runnable() {
										@Override
										public void run() {
											firework.detonate();
										}
									}, 1L);
								}
							}, 5L);
						}
					}, 200L);
				} else {
					player.sendMessage(ChatColor.RED + "This Clan Rally request has expired.");
				}
				// A matching timer is removed whether the rally was accepted or had expired, so
				// each request can be used only once.
				DesolateMain.getInstance().removePlayerTimer(playerTimer);
			}
		} else {
			player.sendMessage(ChatColor.RED + "You do not have a Clan Rally request.");
		}
	}

	/**
	 * Needs only a world whose name contains "island"; clan membership is not checked before the
	 * islands menu opens.
	 */
	private void clanIsland(Player player) {
		UUID id = player.getUniqueId();
		DesolateMain plugin = DesolateMain.getInstance();
		if (!player.getWorld().getName().contains("island")) {
			player.sendMessage(ChatColor.RED + "You must be in a Clan Island to use this command.");
			return;
		}
		ClanUtil.openIslandsMenu(player, plugin.getDesolatePlayer(id));
	}

	/**
	 * Admin-only island save. It returns silently when the clan has no island or its world is not
	 * loaded, and it reports the time taken, e.g. 1500 ms shows as 1.5s.
	 */
	private void clanIslandSave(Player player) {
		UUID id = player.getUniqueId();
		DesolateMain plugin = DesolateMain.getInstance();
		if (!plugin.isOnlineClanPlayer(id)) {
			player.sendMessage(ChatColor.RED + "You are not in a clan.");
			return;
		}
		Clan clan = plugin.getClan(id);
		if (player.hasPermission("desolate.admin")) {
			long time = System.currentTimeMillis();
			if (clan.getIsland() == null || !clan.getIsland().isWorldLoaded()) {
				return;
			}
			player.sendMessage(ChatColor.GREEN + "Saving your Clan Island..");
			clan.getIsland().saveWorldFile(clan);
			double timePast = (System.currentTimeMillis() - time) / 1000D;
			player.sendMessage(ChatColor.GREEN + "Correctly saved your clan Island! (in " + timePast + "s)");
		} else {
			player.sendMessage(ChatColor.RED + "You cannot do this yet, criminal.");
		}
	}

	/**
	 * Same admin gate and silent early return as the save. It runs the island upgrade and reports
	 * the time it took in seconds.
	 */
	private void clanIslandUpgrade(Player player) {
		UUID id = player.getUniqueId();
		DesolateMain plugin = DesolateMain.getInstance();
		if (!plugin.isOnlineClanPlayer(id)) {
			player.sendMessage(ChatColor.RED + "You are not in a clan.");
			return;
		}
		Clan clan = plugin.getClan(id);
		if (player.hasPermission("desolate.admin")) {
			long time = System.currentTimeMillis();
			if (clan.getIsland() == null || !clan.getIsland().isWorldLoaded()) {
				return;
			}
			ClanIsland island = clan.getIsland();
			player.sendMessage(ChatColor.GREEN + "Upgrading your clan island..");
			island.upgrade(clan);
			double timePast = (System.currentTimeMillis() - time) / 1000D;
			player.sendMessage(ChatColor.GREEN + "Correctly upgraded your clan Island! (in " + timePast + "s)");
		} else {
			player.sendMessage(ChatColor.RED + "You cannot do this yet, criminal.");
		}
	}

	/**
	 * Changes a clan's honor by the given amount. Console senders are always allowed, and players
	 * need desolate.admin.
	 */
	private void clanHonor(CommandSender sender, String clanName, int amount) {
		if (sender instanceof Player) {
			if (!sender.hasPermission("desolate.admin")) {
				sender.sendMessage(ChatColor.RED + "You do not have permission to do this, criminal.");
				return;
			}
		}
		Clan clan = null;
		DesolateMain plugin = DesolateMain.getInstance();
		// Prefers the loaded online clan, otherwise loads it through getOfflineClan. The clan is
		// saved right after the change, and the message reports the resulting value from getHonor.
		if (plugin.isOnlineClan(clanName)) {
			clan = plugin.getOnlineClan(clanName);
		} else if (plugin.isExistingClan(clanName)) {
			clan = plugin.getOfflineClan(clanName);
		}
		if (clan != null) {
			clan.changeHonor(amount);
			clan.saveData(false);
			sender.sendMessage(ChatColor.GREEN + "Successfully increased " + clanName + "'s honor to " + clan.getHonor());
		} else {
			sender.sendMessage(ChatColor.RED + "Error: Unknown clan.");
		}
	}
}
