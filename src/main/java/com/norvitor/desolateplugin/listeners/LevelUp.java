/*
 * Reacts to two player events: changes to a player's experience level, and interactions with chest
 * items held in the hand. On a level change it force-casts the LvlFireworks spell for any gain and
 * syncs the clan's copy of the level on any change. For gains only, it then picks one milestone
 * branch by the exact new level and the player's class permissions, teaching spells or setting
 * permissions through console commands. After that it lists newly reachable quests when the level
 * rose by exactly one. On interaction it turns named Conquest Loot Box chests into the next box
 * tier, a class box and extra items, gated by level and by two free inventory slots. Both handlers
 * read shared state through the DesolateMain singleton at call time.
 */
package com.norvitor.desolateplugin.listeners;

import com.norvitor.desolateplugin.DesolateMain;
import com.norvitor.desolateplugin.DesolatePlayer;
import com.norvitor.desolateplugin.Quest;
import com.norvitor.desolateplugin.clan.Clan;
import com.norvitor.desolateplugin.item.ItemManager;
import com.nisovin.magicspells.util.MessageBlocker;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerLevelChangeEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Holds no fields, so every decision comes from the event, the player's permissions and
 * DesolateMain state read when the handler runs.
 */
public class LevelUp implements Listener {
	/**
	 * Runs for every level change, up or down, in three ordered stages. First come effects and
	 * clan sync that apply to any change. Next, for gains only, one milestone branch is chosen by
	 * the new level. Last, quests are listed for one-level gains. Each milestone is an if/else
	 * chain of permission checks, so the first matching class permission wins. For example, a
	 * player holding both ils.use.Warrior and ils.use.Mage who reaches level 10 is taught Bash
	 * only.
	 */
	@EventHandler
	public void playerLevelChangeEvent(PlayerLevelChangeEvent e) {
		Player player = e.getPlayer();
		// All branching below compares the level after the change with the level before it.
		int lvl = e.getNewLevel();
		int oldLvl = e.getOldLevel();
		Server server = player.getServer();
		// Fires for any gain, including a jump of several levels such as 5 to 9. It runs before
		// the clan sync, and a level loss skips it.
		if (lvl > oldLvl) {
			server.dispatchCommand(server.getConsoleSender(), "cast forcecast " + player.getName() + " LvlFireworks");
		}
		
		// Sits above the early return so the clan copy of the level is refreshed on losses too.
		// changeLevel is called before updateAverageLevel, so an average built from the stored
		// levels sees the new value.
		if (DesolateMain.getInstance().isOnlineClanPlayer(player.getUniqueId())) {
			UUID uuid = player.getUniqueId();
			Clan clan = DesolateMain.getInstance().getClan(uuid);
			clan.changeLevel(uuid, lvl);
			clan.updateAverageLevel();
		}
		
		// Everything below handles gains only. An unchanged or lower level ends the method here,
		// after the clan sync.
		if (lvl <= oldLvl) {
			return;
		}
		
		// One blocker is created per event. Each teaching branch adds the player to it just before
		// the cast teach command. The canceled flag then records that the player must be removed
		// again after the milestone block.
		MessageBlocker blocker = new MessageBlocker();
		// Set true at levels 10, 20, 40, 50, 60, 80, 90, 100 and 110, the milestones that teach
		// spells. Levels 30, 70, 120 and the bonus levels leave it false because they never add
		// the player to the blocker.
		boolean canceled = false;
		// Milestones match the exact new level. A jump from 8 to 12 therefore passes level 10
		// without any of this branch running, and the level-11 to level-12 quest check is skipped
		// too because the gain is not one level.
		if (lvl == 10) {
			// Every milestone branch sends this same banner itself; the 150 and 151 branches below
			// do not send it.
			player.sendMessage(ChatColor.YELLOW + "" + ChatColor.BOLD + "LEVEL UP! " + ChatColor.GRAY + "[" + lvl + "]");
			String skill = "";
			canceled = true;
			// Base classes are tested in the order Warrior, Mage, Rogue, and any player holding
			// none of those permissions falls to the final else.
			if (player.hasPermission("ils.use.Warrior")) {
				skill = "Bash";
				player.sendMessage(ChatColor.AQUA + "Ability Unlocked: " + skill);
				player.sendMessage(ChatColor.GRAY + "Use with " + ChatColor.BLUE + "/bind " + skill);
				blocker.addPlayer(player);
				// Bash is passed bare, while the other names are wrapped in single quotes, so a
				// two-word name like Energy Orb is sent as 'Energy Orb'.
				server.dispatchCommand(server.getConsoleSender(), "cast teach " + player.getName() + " " + skill);
			} else if (player.hasPermission("ils.use.Mage")) {
				skill = "Energy Orb";
				player.sendMessage(ChatColor.AQUA + "Ability Unlocked: " + skill);
				player.sendMessage(ChatColor.GRAY + "Use with " + ChatColor.BLUE + "/bind " + skill);
				blocker.addPlayer(player);
				server.dispatchCommand(server.getConsoleSender(), "cast teach " + player.getName() + " \'" + skill + "\'");
			} else if (player.hasPermission("ils.use.Rogue")) {
				skill = "Blade Dash";
				player.sendMessage(ChatColor.AQUA + "Ability Unlocked: " + skill);
				player.sendMessage(ChatColor.GRAY + "Use with " + ChatColor.BLUE + "/bind " + skill);
				blocker.addPlayer(player);
				server.dispatchCommand(server.getConsoleSender(), "cast teach " + player.getName() + " \'" + skill + "\'");
			} else {
				// The fallback shows Volley but teaches the spell named VolleyI. Instead of a
				// /bind hint it describes a Quickshot trigger.
				skill = "Volley";
				player.sendMessage(ChatColor.AQUA + "Ability Unlocked: " + skill);
				player.sendMessage(ChatColor.GRAY + "Activates upon using Quickshot 3 times");
				blocker.addPlayer(player);
				server.dispatchCommand(server.getConsoleSender(), "cast teach " + player.getName() + " \'VolleyI\'");
			}
		} else if (lvl == 20) {
			player.sendMessage(ChatColor.YELLOW + "" + ChatColor.BOLD + "LEVEL UP! " + ChatColor.GRAY + "[" + lvl + "]");
			String skill = "";
			canceled = true;
			if (player.hasPermission("ils.use.Warrior")) {
				skill = "Recovery";
				player.sendMessage(ChatColor.AQUA + "Passive Unlocked: " + skill);
				blocker.addPlayer(player);
				server.dispatchCommand(server.getConsoleSender(), "cast teach " + player.getName() + " \'" + skill + "\'");			
			} else if (player.hasPermission("ils.use.Mage")) {
				skill = "Teleport";
				player.sendMessage(ChatColor.AQUA + "Ability Unlocked: " + skill);
				player.sendMessage(ChatColor.GRAY + "Use with " + ChatColor.BLUE + "/bind " + skill);
				blocker.addPlayer(player);
				server.dispatchCommand(server.getConsoleSender(), "cast teach " + player.getName() + " \'" + skill + "\'");			
			} else if (player.hasPermission("ils.use.Rogue")) {
				skill = "Shadow Walk";
				player.sendMessage(ChatColor.AQUA + "Ability Unlocked: " + skill);
				player.sendMessage(ChatColor.GRAY + "Use with " + ChatColor.BLUE + "/bind " + skill);
				blocker.addPlayer(player);
				server.dispatchCommand(server.getConsoleSender(), "cast teach " + player.getName() + " \'" + skill + "\'");
			} else {
				skill = "Soul Arrow";
				player.sendMessage(ChatColor.AQUA + "Passive Unlocked: " + skill);
				blocker.addPlayer(player);
				server.dispatchCommand(server.getConsoleSender(), "cast teach " + player.getName() + " \'SoulArrowI\'");			
			}
		} else if (lvl == 30) {
			// Level 30 teaches nothing and never touches the blocker. It sets the
			// magicspells.lvl30 permission through a LuckPerms lp command and points the player to
			// an advancement quest.
			player.sendMessage(ChatColor.YELLOW + "" + ChatColor.BOLD + "LEVEL UP! " + ChatColor.GRAY + "[" + lvl + "]");
			player.sendMessage(ChatColor.GREEN + "Class advancement quest available! Go to the Kingsview Library.");
			server.dispatchCommand(server.getConsoleSender(), "lp user " + player.getName() + " permission set magicspells.lvl30");
		} else if (lvl == 40) {
			player.sendMessage(ChatColor.YELLOW + "" + ChatColor.BOLD + "LEVEL UP! " + ChatColor.GRAY + "[" + lvl + "]");
			String skill = "";
			canceled = true;
			if (player.hasPermission("ils.use.Knight")) {
				skill = "Whirlwind Strike";
				player.sendMessage(ChatColor.AQUA + "Ability Unlocked: " + skill);
				blocker.addPlayer(player);
				server.dispatchCommand(server.getConsoleSender(), "cast teach " + player.getName() + " \'" + skill + "\'");			
			} else if (player.hasPermission("ils.use.Axeman")) {
				skill = "Instant Rage";
				player.sendMessage(ChatColor.AQUA + "Ability Unlocked: " + skill);
				blocker.addPlayer(player);
				server.dispatchCommand(server.getConsoleSender(), "cast teach " + player.getName() + " \'" + skill + "\'");			
			} else if (player.hasPermission("magicspells.iwizard") && player.hasPermission("ils.use.Wizard")) {
				skill = "Frozen Orb";
				player.sendMessage(ChatColor.AQUA + "Ability Unlocked: " + skill);
				blocker.addPlayer(player);
				server.dispatchCommand(server.getConsoleSender(), "cast teach " + player.getName() + " \'" + skill + "\'");			
			} else if (player.hasPermission("magicspells.fwizard") && player.hasPermission("ils.use.Wizard")) {
				skill = "Pyroblast";
				player.sendMessage(ChatColor.AQUA + "Ability Unlocked: " + skill);
				blocker.addPlayer(player);
				server.dispatchCommand(server.getConsoleSender(), "cast teach " + player.getName() + " \'" + skill + "\'");			
			} else if (player.hasPermission("ils.use.Healer")) {
				skill = "Magic Blessing";
				player.sendMessage(ChatColor.AQUA + "Ability Unlocked: " + skill);
				blocker.addPlayer(player);
				server.dispatchCommand(server.getConsoleSender(), "cast teach " + player.getName() + " \'" + skill + "\'");			
			} else if (player.hasPermission("ils.use.Hunter")) {
				skill = "Wolfs Bite";
				player.sendMessage(ChatColor.AQUA + "Ability Unlocked: " + skill);
				blocker.addPlayer(player);
				server.dispatchCommand(server.getConsoleSender(), "cast teach " + player.getName() + " \'" + skill + "\'");			
			} else if (player.hasPermission("ils.use.Crossbowman")) {
				skill = "Disengage";
				player.sendMessage(ChatColor.AQUA + "Ability Unlocked: " + skill);
				blocker.addPlayer(player);
				server.dispatchCommand(server.getConsoleSender(), "cast teach " + player.getName() + " \'" + skill + "\'");			
			} else if (player.hasPermission("ils.use.Assassin")) {
				skill = "Shadow Leap";
				player.sendMessage(ChatColor.AQUA + "Ability Unlocked: " + skill);
				blocker.addPlayer(player);
				server.dispatchCommand(server.getConsoleSender(), "cast teach " + player.getName() + " \'" + skill + "\'");			
			} else if (player.hasPermission("ils.use.Warlock")) {
				skill = "Black Hole";
				player.sendMessage(ChatColor.AQUA + "Ability Unlocked: " + skill);
				blocker.addPlayer(player);
				server.dispatchCommand(server.getConsoleSender(), "cast teach " + player.getName() + " \'" + skill + "\'");			
			} else if (player.hasPermission("ils.use.Ninja")) {
				skill = "Chain Grapple";
				player.sendMessage(ChatColor.AQUA + "Ability Unlocked: " + skill);
				blocker.addPlayer(player);
				server.dispatchCommand(server.getConsoleSender(), "cast teach " + player.getName() + " \'" + skill + "\'");			
			}
		} else if (lvl == 50) {
			player.sendMessage(ChatColor.YELLOW + "" + ChatColor.BOLD + "LEVEL UP! " + ChatColor.GRAY + "[" + lvl + "]");
			String skill = "";
			canceled = true;
			if (player.hasPermission("ils.use.Knight")) {
				skill = "Disarm";
				player.sendMessage(ChatColor.AQUA + "Passive Unlocked: " + skill);
				blocker.addPlayer(player);
				server.dispatchCommand(server.getConsoleSender(), "cast teach " + player.getName() + " \'" + skill + "\'");			
			} else if (player.hasPermission("ils.use.Axeman")) {
				skill = "Fury Swing";
				player.sendMessage(ChatColor.AQUA + "Ability Unlocked: " + skill);
				blocker.addPlayer(player);
				server.dispatchCommand(server.getConsoleSender(), "cast teach " + player.getName() + " \'" + skill + "\'");			
			} else if (player.hasPermission("magicspells.iwizard") && player.hasPermission("ils.use.Wizard")) {
				skill = "Ice Aura";
				player.sendMessage(ChatColor.AQUA + "Ability Unlocked: " + skill);
				blocker.addPlayer(player);
				server.dispatchCommand(server.getConsoleSender(), "cast teach " + player.getName() + " \'" + skill + "\'");			
			} else if (player.hasPermission("magicspells.fwizard") && player.hasPermission("ils.use.Wizard")) {
				skill = "Flame Elemental";
				player.sendMessage(ChatColor.AQUA + "Ability Unlocked: " + skill);
				blocker.addPlayer(player);
				server.dispatchCommand(server.getConsoleSender(), "cast teach " + player.getName() + " \'" + skill + "\'");			
			} else if (player.hasPermission("ils.use.Healer")) {
				skill = "Holy Orb";
				player.sendMessage(ChatColor.AQUA + "Ability Unlocked: " + skill);
				blocker.addPlayer(player);
				server.dispatchCommand(server.getConsoleSender(), "cast teach " + player.getName() + " \'" + skill + "\'");			
			} else if (player.hasPermission("ils.use.Hunter")) {
				skill = "Propelling Shot";
				player.sendMessage(ChatColor.AQUA + "Ability Unlocked: " + skill);
				blocker.addPlayer(player);
				// Displays Propelling Shot but teaches PropellingShot with no space, so the
				// literal is used instead of skill.
				server.dispatchCommand(server.getConsoleSender(), "cast teach " + player.getName() + " \'" + "PropellingShot" + "\'");			
			} else if (player.hasPermission("ils.use.Crossbowman")) {
				skill = "Tipped Fury";
				player.sendMessage(ChatColor.AQUA + "Ability Unlocked: " + skill);
				blocker.addPlayer(player);
				server.dispatchCommand(server.getConsoleSender(), "cast teach " + player.getName() + " \'" + skill + "\'");			
			} else if (player.hasPermission("ils.use.Assassin")) {
				skill = "Assassinate";
				player.sendMessage(ChatColor.AQUA + "Ability Unlocked: " + skill);
				blocker.addPlayer(player);
				server.dispatchCommand(server.getConsoleSender(), "cast teach " + player.getName() + " \'" + skill + "\'");			
			} else if (player.hasPermission("ils.use.Warlock")) {
				skill = "Raise the Dead";
				player.sendMessage(ChatColor.AQUA + "Ability Unlocked: " + skill);
				blocker.addPlayer(player);
				server.dispatchCommand(server.getConsoleSender(), "cast teach " + player.getName() + " \'" + skill + "\'");			
			} else if (player.hasPermission("ils.use.Ninja")) {
				skill = "Poison Bomb";
				player.sendMessage(ChatColor.AQUA + "Ability Unlocked: " + skill);
				blocker.addPlayer(player);
				server.dispatchCommand(server.getConsoleSender(), "cast teach " + player.getName() + " \'" + skill + "\'");			
			}
		} else if (lvl == 60) {
			player.sendMessage(ChatColor.YELLOW + "" + ChatColor.BOLD + "LEVEL UP! " + ChatColor.GRAY + "[" + lvl + "]");
			String skill = "";
			canceled = true;
			if (player.hasPermission("ils.use.Knight")) {
				skill = "Rush";
				player.sendMessage(ChatColor.AQUA + "Ability Unlocked: " + skill);
				blocker.addPlayer(player);
				server.dispatchCommand(server.getConsoleSender(), "cast teach " + player.getName() + " \'" + skill + "\'");			
			} else if (player.hasPermission("ils.use.Axeman")) {
				skill = "CripplingStrikes";
				player.sendMessage(ChatColor.AQUA + "Passive Unlocked: Crippling Strikes");
				blocker.addPlayer(player);
				server.dispatchCommand(server.getConsoleSender(), "cast teach " + player.getName() + " \'" + skill + "\'");			
			} else if (player.hasPermission("magicspells.iwizard") && player.hasPermission("ils.use.Wizard")) {
				skill = "Freezing Breath";
				player.sendMessage(ChatColor.AQUA + "Ability Unlocked: " + skill);
				blocker.addPlayer(player);
				server.dispatchCommand(server.getConsoleSender(), "cast teach " + player.getName() + " \'" + skill + "\'");			
			} else if (player.hasPermission("magicspells.fwizard") && player.hasPermission("ils.use.Wizard")) {
				skill = "CripplingFire";
				player.sendMessage(ChatColor.AQUA + "Passive Unlocked: Crippling Fire");
				blocker.addPlayer(player);
				server.dispatchCommand(server.getConsoleSender(), "cast teach " + player.getName() + " \'" + skill + "\'");			
			} else if (player.hasPermission("ils.use.Healer")) {
				skill = "Holy Shield";
				player.sendMessage(ChatColor.AQUA + "Ability Unlocked: " + skill);
				blocker.addPlayer(player);
				server.dispatchCommand(server.getConsoleSender(), "cast teach " + player.getName() + " \'" + skill + "\'");			
			} else if (player.hasPermission("ils.use.Hunter")) {
				skill = "BindingShots";
				player.sendMessage(ChatColor.AQUA + "Passive Unlocked: Binding Shots");
				blocker.addPlayer(player);
				server.dispatchCommand(server.getConsoleSender(), "cast teach " + player.getName() + " \'" + skill + "\'");			
			} else if (player.hasPermission("ils.use.Crossbowman")) {
				skill = "CripplingShots";
				player.sendMessage(ChatColor.AQUA + "Passive Unlocked: Crippling Shots");
				blocker.addPlayer(player);
				server.dispatchCommand(server.getConsoleSender(), "cast teach " + player.getName() + " \'" + skill + "\'");			
			} else if (player.hasPermission("ils.use.Assassin")) {
				skill = "ShadowStrikes";
				player.sendMessage(ChatColor.AQUA + "Passive Unlocked: Shadow Strikes");
				blocker.addPlayer(player);
				server.dispatchCommand(server.getConsoleSender(), "cast teach " + player.getName() + " \'" + skill + "\'");			
			} else if (player.hasPermission("ils.use.Warlock")) {
				skill = "DemonPact";
				player.sendMessage(ChatColor.AQUA + "Passive Unlocked: Demon Pact");
				blocker.addPlayer(player);
				server.dispatchCommand(server.getConsoleSender(), "cast teach " + player.getName() + " \'" + skill + "\'");			
			} else if (player.hasPermission("ils.use.Ninja")) {
				// Ninja is shown one passive name but taught three separate spells in a row. skill
				// is used only for the message.
				skill = "Kitsune Tails";
				player.sendMessage(ChatColor.AQUA + "Passive Unlocked: " + skill);
				blocker.addPlayer(player);
				server.dispatchCommand(server.getConsoleSender(), "cast teach " + player.getName() + " \'KitsunePassive\'");			
				server.dispatchCommand(server.getConsoleSender(), "cast teach " + player.getName() + " \'KitsuneLoseTailPassive\'");			
				server.dispatchCommand(server.getConsoleSender(), "cast teach " + player.getName() + " \'KitsuneChargePassive\'");			
			}
		} else if (lvl == 70) {
			player.sendMessage(ChatColor.YELLOW + "" + ChatColor.BOLD + "LEVEL UP! " + ChatColor.GRAY + "[" + lvl + "]");
			player.sendMessage(ChatColor.GREEN + "Class advancement quest available! Go to the Kingsview Library.");
			server.dispatchCommand(server.getConsoleSender(), "lp user " + player.getName() + " permission set magicspells.lvl70");
		} else if (lvl == 80) {
			player.sendMessage(ChatColor.YELLOW + "" + ChatColor.BOLD + "LEVEL UP! " + ChatColor.GRAY + "[" + lvl + "]");
			String skill = "";
			canceled = true;
			if (player.hasPermission("ils.use.Crusader")) {
				skill = "WindRings";
				player.sendMessage(ChatColor.AQUA + "Passive Unlocked: Wind Rings");
				blocker.addPlayer(player);
				server.dispatchCommand(server.getConsoleSender(), "cast teach " + player.getName() + " \'" + skill + "\'");			
			} else if (player.hasPermission("ils.use.Berserker")) {
				skill = "RageHeal";
				player.sendMessage(ChatColor.AQUA + "Passive Unlocked: Rage Heal");
				blocker.addPlayer(player);
				server.dispatchCommand(server.getConsoleSender(), "cast teach " + player.getName() + " \'" + skill + "\'");			
			} else if (player.hasPermission("ils.use.Sorcerer")) {
				skill = "CombinedMagic";
				player.sendMessage(ChatColor.AQUA + "Passive Unlocked: Combined Magic");
				blocker.addPlayer(player);
				server.dispatchCommand(server.getConsoleSender(), "cast teach " + player.getName() + " \'" + skill + "\'");			
			} else if (player.hasPermission("ils.use.Priest")) {
				skill = "Prayer";
				player.sendMessage(ChatColor.AQUA + "Ability Unlocked: " + skill);
				blocker.addPlayer(player);
				server.dispatchCommand(server.getConsoleSender(), "cast teach " + player.getName() + " \'" + skill + "\'");			
			} else if (player.hasPermission("ils.use.Ranger") || player.hasPermission("ils.use.Marksman")) {
				skill = "ForceCut";
				player.sendMessage(ChatColor.AQUA + "Passive Unlocked: Force Cut");
				blocker.addPlayer(player);
				server.dispatchCommand(server.getConsoleSender(), "cast teach " + player.getName() + " \'" + skill + "\'");			
			} else if (player.hasPermission("ils.use.Shadower")) {
				skill = "Haste";
				player.sendMessage(ChatColor.AQUA + "Ability Unlocked: " + skill);
				blocker.addPlayer(player);
				server.dispatchCommand(server.getConsoleSender(), "cast teach " + player.getName() + " \'" + skill + "\'");			
			} else if (player.hasPermission("ils.use.Necromancer")) {
				skill = "Graveyard";
				player.sendMessage(ChatColor.AQUA + "Ability Unlocked: " + skill);
				blocker.addPlayer(player);
				server.dispatchCommand(server.getConsoleSender(), "cast teach " + player.getName() + " \'" + skill + "\'");			
			} else if (player.hasPermission("ils.use.Shinobi")) {
				// Shinobi is told about Flash Bomb and added to the blocker, but this branch
				// dispatches no teach command.
				skill = "Flash Bomb";
				player.sendMessage(ChatColor.AQUA + "Ability Unlocked: " + skill);
				player.sendMessage(ChatColor.GRAY + "Cast by sneaking while using " + ChatColor.DARK_GREEN + "Poison Bomb");
				blocker.addPlayer(player);
			}
		} else if (lvl == 90) {
			player.sendMessage(ChatColor.YELLOW + "" + ChatColor.BOLD + "LEVEL UP! " + ChatColor.GRAY + "[" + lvl + "]");
			String skill = "";
			canceled = true;
			if (player.hasPermission("ils.use.Crusader")) {
				skill = "Gust Shield";
				player.sendMessage(ChatColor.AQUA + "Ability Unlocked: " + skill);
				blocker.addPlayer(player);
				server.dispatchCommand(server.getConsoleSender(), "cast teach " + player.getName() + " \'" + skill + "\'");			
			} else if (player.hasPermission("ils.use.Berserker")) {
				skill = "Ground Slam";
				player.sendMessage(ChatColor.AQUA + "Ability Unlocked: " + skill);
				blocker.addPlayer(player);
				server.dispatchCommand(server.getConsoleSender(), "cast teach " + player.getName() + " \'" + skill + "\'");			
			} else if (player.hasPermission("magicspells.lsorcerer") && player.hasPermission("ils.use.Sorcerer")) {
				skill = "Lightning Orb";
				player.sendMessage(ChatColor.AQUA + "Ability Unlocked: " + skill);
				blocker.addPlayer(player);
				server.dispatchCommand(server.getConsoleSender(), "cast teach " + player.getName() + " \'" + skill + "\'");			
			} else if (player.hasPermission("magicspells.esorcerer") && player.hasPermission("ils.use.Sorcerer")) {
				skill = "Earth Shield";
				player.sendMessage(ChatColor.AQUA + "Ability Unlocked: " + skill);
				blocker.addPlayer(player);
				server.dispatchCommand(server.getConsoleSender(), "cast teach " + player.getName() + " \'" + skill + "\'");			
			} else if (player.hasPermission("ils.use.Priest")) {
				skill = "Clarity";
				player.sendMessage(ChatColor.AQUA + "Ability Unlocked: " + skill);
				blocker.addPlayer(player);
				server.dispatchCommand(server.getConsoleSender(), "cast teach " + player.getName() + " \'" + skill + "\'");			
			} else if (player.hasPermission("ils.use.Ranger")) {
				skill = "WildVolley";
				player.sendMessage(ChatColor.AQUA + "Ability Unlocked: Wild Volley");
				blocker.addPlayer(player);
				server.dispatchCommand(server.getConsoleSender(), "cast teach " + player.getName() + " \'" + skill + "\'");			
			} else if (player.hasPermission("ils.use.Marksman")) {
				skill = "Priority";
				player.sendMessage(ChatColor.AQUA + "Ability Unlocked: " + skill);
				blocker.addPlayer(player);
				server.dispatchCommand(server.getConsoleSender(), "cast teach " + player.getName() + " \'" + skill + "\'");			
			} else if (player.hasPermission("ils.use.Shadower")) {
				skill = "Wandering Shadow";
				player.sendMessage(ChatColor.AQUA + "Ability Unlocked: " + skill);
				blocker.addPlayer(player);
				server.dispatchCommand(server.getConsoleSender(), "cast teach " + player.getName() + " \'" + skill + "\'");			
			} else if (player.hasPermission("ils.use.Necromancer")) {
				skill = "ShadowLegion";
				player.sendMessage(ChatColor.AQUA + "Passive Unlocked: Shadow Legion");
				blocker.addPlayer(player);
				server.dispatchCommand(server.getConsoleSender(), "cast teach " + player.getName() + " \'" + skill + "\'");			
			} else if (player.hasPermission("ils.use.Shinobi")) {
				skill = "Exploding Shuriken";
				player.sendMessage(ChatColor.AQUA + "Ability Unlocked: " + skill);
				blocker.addPlayer(player);
				server.dispatchCommand(server.getConsoleSender(), "cast teach " + player.getName() + " \'" + skill + "\'");			
			} 
		} else if (lvl == 100) {
			player.sendMessage(ChatColor.YELLOW + "" + ChatColor.BOLD + "LEVEL UP! " + ChatColor.GRAY + "[" + lvl + "]");
			String skill = "";
			canceled = true;
			if (player.hasPermission("ils.use.Crusader")) {
				skill = "Swordsmanship";
				player.sendMessage(ChatColor.AQUA + "Passive Unlocked: " + skill);
				blocker.addPlayer(player);
				server.dispatchCommand(server.getConsoleSender(), "cast teach " + player.getName() + " \'" + skill + "\'");			
			} else if (player.hasPermission("ils.use.Berserker")) {
				skill = "AxeMastery";
				player.sendMessage(ChatColor.AQUA + "Passive Unlocked: Axe Mastery");
				blocker.addPlayer(player);
				server.dispatchCommand(server.getConsoleSender(), "cast teach " + player.getName() + " \'" + skill + "\'");			
			} else if (player.hasPermission("ils.use.Sorcerer") || player.hasPermission("ils.use.Necromancer")) {
				skill = "MagicMastery";
				player.sendMessage(ChatColor.AQUA + "Passive Unlocked: Magic Mastery");
				blocker.addPlayer(player);
				server.dispatchCommand(server.getConsoleSender(), "cast teach " + player.getName() + " \'" + skill + "\'");			
			} else if (player.hasPermission("ils.use.Priest")) {
				skill = "RefinedHealing";
				player.sendMessage(ChatColor.AQUA + "Passive Unlocked: Refined Healing");
				blocker.addPlayer(player);
				server.dispatchCommand(server.getConsoleSender(), "cast teach " + player.getName() + " \'" + skill + "\'");			
			} else if (player.hasPermission("ils.use.Ranger") || player.hasPermission("ils.use.Marksman")) {
				skill = "PreciseAim";
				player.sendMessage(ChatColor.AQUA + "Passive Unlocked: Precise Aim");
				blocker.addPlayer(player);
				server.dispatchCommand(server.getConsoleSender(), "cast teach " + player.getName() + " \'" + skill + "\'");			
			} else if (player.hasPermission("ils.use.Shadower") || player.hasPermission("ils.use.Shinobi")) {
				skill = "DaggerMastery";
				player.sendMessage(ChatColor.AQUA + "Passive Unlocked: Dagger Mastery");
				blocker.addPlayer(player);
				server.dispatchCommand(server.getConsoleSender(), "cast teach " + player.getName() + " \'" + skill + "\'");			
			} 
		} else if (lvl == 110) {
			player.sendMessage(ChatColor.YELLOW + "" + ChatColor.BOLD + "LEVEL UP! " + ChatColor.GRAY + "[" + lvl + "]");
			String skill = "";
			canceled = true;
			if (player.hasPermission("ils.use.Crusader")) {
				skill = "Tempest";
				player.sendMessage(ChatColor.AQUA + "Ability Unlocked: " + skill);
				blocker.addPlayer(player);
				server.dispatchCommand(server.getConsoleSender(), "cast teach " + player.getName() + " \'" + skill + "\'");			
			} else if (player.hasPermission("ils.use.Berserker")) {
				skill = "Rage Eruption";
				player.sendMessage(ChatColor.AQUA + "Ability Unlocked: " + skill);
				blocker.addPlayer(player);
				server.dispatchCommand(server.getConsoleSender(), "cast teach " + player.getName() + " \'" + skill + "\'");			
			} else if (player.hasPermission("magicspells.fwizard") && player.hasPermission("magicspells.lsorcerer") && player.hasPermission("ils.use.Sorcerer")) {
				skill = "Thunderbolt";
				player.sendMessage(ChatColor.AQUA + "Ability Unlocked: " + skill);
				blocker.addPlayer(player);
				server.dispatchCommand(server.getConsoleSender(), "cast teach " + player.getName() + " \'" + skill + "\'");			
			} else if (player.hasPermission("magicspells.fwizard") && player.hasPermission("magicspells.esorcerer") && player.hasPermission("ils.use.Sorcerer")) {
				skill = "Meteor";
				player.sendMessage(ChatColor.AQUA + "Ability Unlocked: " + skill);
				blocker.addPlayer(player);
				server.dispatchCommand(server.getConsoleSender(), "cast teach " + player.getName() + " \'" + skill + "\'");			
			} else if (player.hasPermission("magicspells.iwizard") && player.hasPermission("magicspells.lsorcerer") && player.hasPermission("ils.use.Sorcerer")) {
				skill = "Cold Beam";
				player.sendMessage(ChatColor.AQUA + "Ability Unlocked: " + skill);
				blocker.addPlayer(player);
				server.dispatchCommand(server.getConsoleSender(), "cast teach " + player.getName() + " \'" + skill + "\'");			
			} else if (player.hasPermission("magicspells.iwizard") && player.hasPermission("magicspells.esorcerer") && player.hasPermission("ils.use.Sorcerer")) {
				skill = "Avalanche";
				player.sendMessage(ChatColor.AQUA + "Ability Unlocked: " + skill);
				blocker.addPlayer(player);
				server.dispatchCommand(server.getConsoleSender(), "cast teach " + player.getName() + " \'" + skill + "\'");			
			} else if (player.hasPermission("ils.use.Priest")) {
				skill = "Angels Wrath";
				player.sendMessage(ChatColor.AQUA + "Ability Unlocked: " + skill);
				blocker.addPlayer(player);
				server.dispatchCommand(server.getConsoleSender(), "cast teach " + player.getName() + " \'" + skill + "\'");			
			} else if (player.hasPermission("ils.use.Ranger")) {
				skill = "Barrage";
				player.sendMessage(ChatColor.AQUA + "Ability Unlocked: " + skill);
				blocker.addPlayer(player);
				server.dispatchCommand(server.getConsoleSender(), "cast teach " + player.getName() + " \'" + skill + "\'");			
			} else if (player.hasPermission("ils.use.Marksman")) {
				skill = "Explosive Shot";
				player.sendMessage(ChatColor.AQUA + "Ability Unlocked: " + skill);
				blocker.addPlayer(player);
				server.dispatchCommand(server.getConsoleSender(), "cast teach " + player.getName() + " \'" + skill + "\'");			
			} else if (player.hasPermission("ils.use.Shadower")) {
				skill = "Shadow Assault";
				player.sendMessage(ChatColor.AQUA + "Ability Unlocked: " + skill);
				blocker.addPlayer(player);
				server.dispatchCommand(server.getConsoleSender(), "cast teach " + player.getName() + " \'" + skill + "\'");			
			} else if (player.hasPermission("ils.use.Necromancer")) {
				skill = "Hand of Death";
				player.sendMessage(ChatColor.AQUA + "Ability Unlocked: " + skill);
				blocker.addPlayer(player);
				server.dispatchCommand(server.getConsoleSender(), "cast teach " + player.getName() + " \'" + skill + "\'");			
			} else if (player.hasPermission("ils.use.Shinobi")) {
				skill = "Chakram";
				player.sendMessage(ChatColor.AQUA + "Ability Unlocked: " + skill);
				blocker.addPlayer(player);
				server.dispatchCommand(server.getConsoleSender(), "cast teach " + player.getName() + " \'" + skill + "\'");			
			} 
		} else if (lvl == 120) {
			player.sendMessage(ChatColor.YELLOW + "" + ChatColor.BOLD + "LEVEL UP! " + ChatColor.GRAY + "[" + lvl + "]");
			server.dispatchCommand(server.getConsoleSender(), "lp user " + player.getName() + " permission set magicspells.lvl120");
			if (player.hasPermission("ils.use.Warrior")) {
				server.dispatchCommand(server.getConsoleSender(), "lp user " + player.getName() + " permission set magicspells.lvl120W");
			} else if (player.hasPermission("ils.use.Mage")) {
				server.dispatchCommand(server.getConsoleSender(), "lp user " + player.getName() + " permission set magicspells.lvl120M");
			} else if (player.hasPermission("ils.use.Rogue")) {
				server.dispatchCommand(server.getConsoleSender(), "lp user " + player.getName() + " permission set magicspells.lvl120R");
			} else {
				server.dispatchCommand(server.getConsoleSender(), "lp user " + player.getName() + " permission set magicspells.lvl120A");
			}
		} else if (lvl == 125) {
			player.sendMessage(ChatColor.YELLOW + "" + ChatColor.BOLD + "LEVEL UP! " + ChatColor.GRAY + "[" + lvl + "]");
			player.sendMessage(ChatColor.RED + "Level 125 Bonus: Skill DMG +3%");
		} else if (lvl == 130) {
			player.sendMessage(ChatColor.YELLOW + "" + ChatColor.BOLD + "LEVEL UP! " + ChatColor.GRAY + "[" + lvl + "]");
			player.sendMessage(ChatColor.RED + "Level 130 Bonus: Skill DMG +6%");
		} else if (lvl == 135) {
			player.sendMessage(ChatColor.YELLOW + "" + ChatColor.BOLD + "LEVEL UP! " + ChatColor.GRAY + "[" + lvl + "]");
			player.sendMessage(ChatColor.RED + "Level 135 Bonus: Skill DMG +9%");
		} else if (lvl == 140) {
			player.sendMessage(ChatColor.YELLOW + "" + ChatColor.BOLD + "LEVEL UP! " + ChatColor.GRAY + "[" + lvl + "]");
			player.sendMessage(ChatColor.RED + "Level 140 Bonus: Skill DMG +12%");
		} else if (lvl == 145) {
			player.sendMessage(ChatColor.YELLOW + "" + ChatColor.BOLD + "LEVEL UP! " + ChatColor.GRAY + "[" + lvl + "]");
			player.sendMessage(ChatColor.RED + "Level 145 Bonus: Skill DMG +15%");
		} else if (lvl <= 149) {
			player.sendMessage(ChatColor.YELLOW + "" + ChatColor.BOLD + "LEVEL UP! " + ChatColor.GRAY + "[" + lvl + "]");
		} else if (oldLvl == 149 && lvl == 150) {
			server.dispatchCommand(server.getConsoleSender(), "e broadcast &b&l" + player.getName() + " has reached Level 150!");
			player.sendMessage(ChatColor.RED + "Level 150 Bonus: Skill DMG +18%");
			if (!player.hasPermission("shopkeeper.maxshops.2")) {
				server.dispatchCommand(server.getConsoleSender(), "lp user " + player.getName() + " permission set shopkeeper.maxshops.2");
				player.sendMessage(ChatColor.GREEN + "You can now own two player shops.");
			}
		} else if (oldLvl == 150 && lvl == 151) {
			player.sendMessage(ChatColor.RED + "" + ChatColor.BOLD + "You are the maximum level.");
			UUID uuid = player.getUniqueId();
			DesolateMain plugin = DesolateMain.getInstance();
			if (plugin.isOnlineClanPlayer(uuid)) {
				Clan clan = plugin.getClan(uuid);
				clan.changeHonor(5);
				clan.sendMessage("&7" + player.getName() + " has leveled up at 150 and earned the clan 5 Honor!");
				clan.saveData(false);
			}
		}
		
		// Runs only after every teach command of the milestone has been dispatched, so the player
		// stays in the blocker for all of them.
		if (canceled) {
			blocker.removePlayer(player);
		}
		
		// Quests are listed only for a single-level gain, so multi-level jumps skip this. Levels
		// 30 and 70 are left out. lvl != 0 holds for any gain from an old level of zero or more.
		if (oldLvl == lvl - 1 && lvl != 0 && lvl != 30 && lvl != 70) {
			DesolateMain plugin = DesolateMain.getInstance();
			// The player record supplies the completed and in-progress quest sets used in the
			// filter.
			DesolatePlayer dp = plugin.getDesolatePlayer(player.getUniqueId());
			List<String> quests = new LinkedList<String>();
			// A quest qualifies when its level requirement equals the new level exactly, it is
			// neither hidden at start nor a tutorial, and the player meets its requirements. It
			// must also be neither completed nor already in progress.
			for (Quest q : plugin.getQuests()) {
				if (q.getLvlReq() == lvl && !q.hideStart && !q.tutorial && dp.checkRequirements(q, false)) {
					if (!dp.completedQuests.contains(q.name) && !dp.currentQuests.containsKey(q.name)) {
						quests.add(q.name);
					}
				}
			}
			// Printed only for 1 to 5 quests; with 6 or more nothing is shown. The blank line
			// separates the list from the level-up messages above.
			if (quests.size() > 0 && quests.size() <= 5) {
				player.sendMessage("");
				player.sendMessage(ChatColor.LIGHT_PURPLE + "" + ChatColor.BOLD + "Quests Unlocked:");
				for (String q : quests) {
					player.sendMessage(ChatColor.GRAY + "- " + ChatColor.WHITE + q);
				}
			}
		}
	}
	
	/**
	 * Acts only on chests whose display name, with colour codes stripped, contains Conquest Loot
	 * Box. Every other item passes through untouched, and its event is not canceled.
	 */
	@EventHandler
	public void onInteract(PlayerInteractEvent e) {
		Player player = e.getPlayer();
		if (player.hasMetadata("NPC")) {
			return; //Ignore NPCs
		}
		ItemStack item = e.getItem();
		// getItem returns null for an empty hand, so the null check must come before getType.
		if (item != null && item.getType().equals(Material.CHEST)) {
			if (item.hasItemMeta()) {
				ItemMeta mt = item.getItemMeta();
				if (mt != null && mt.hasDisplayName()) {
					// Colours are stripped so the contains and equals checks below compare plain
					// text only.
					String name = ChatColor.stripColor(mt.getDisplayName());
					// classType is the suffix of the class box item key: W for Warrior, M for
					// Mage, and A for everyone else, Rogues included.
					String classType = "A";
					int lvl = player.getLevel();
					int count = 0;
					DesolateMain plugin = DesolateMain.getInstance();
					List<ItemStack> add2inv = new LinkedList<ItemStack>();
					if (name.contains("Conquest Loot Box")) {
						// Canceled as soon as the name matches, before the slot and level checks,
						// so the chest's normal interaction is blocked even when opening is
						// refused.
						e.setCancelled(true);
						// Counts the null entries among the slots getContents returns.
						for (ItemStack i : player.getInventory().getContents()) {
							if (i == null) {
								count++;
							}
						}
						// Needs at least two empty slots. With only one, the method returns here
						// before the box is removed.
						if (count < 2) {
							player.sendMessage(ChatColor.RED + "You need at least two open slots in your inventory to open this.");
							return;
						}
						if (player.hasPermission("ils.use.Warrior")) {
							classType = "W";
						} else if (player.hasPermission("ils.use.Mage")) {
							classType = "M";
						}
						// Tiers are chosen by exact name and a minimum level: 15 for the base box,
						// 30 for II and 70 for III. A name that contains the phrase but matches
						// none of the three, or a level that is too low, falls to the refusal
						// message and keeps the item.
						if (name.equals("Conquest Loot Box") && lvl >= 15) {
							String pet = "Raynor";
							// The box is removed before its rewards are queued, and the queued
							// rewards are added together after the branch.
							ItemManager.removeItem(player, item);
							// Item keys are built by concatenation, so a Warrior gets
							// ConquestEpicBoxW alongside the next-tier ConquestBox2.
							add2inv.add(plugin.getItem("ConquestBox2").createItemStack());
							add2inv.add(plugin.getItem("ConquestEpicBox" + classType).createItemStack());
							player.sendMessage(ChatColor.WHITE + "Loot Box Rewards:");
							player.sendMessage(ChatColor.GRAY + "- " + ChatColor.DARK_PURPLE + "Epic Tier 1 Loot Box");
							// Pet choice checks Rogue first, then classType, and anyone else gets
							// Raynor. For example, a Mage is shown Mini Cain and granted
							// desolate.pet.cain after lowercasing.
							if (player.hasPermission("ils.use.Rogue")) {
								pet = "Sombra";
							} else if (classType.equals("W")) {
								pet = "Grom";
							} else if (classType.equals("M")) {
								pet = "Cain";
							}
							player.sendMessage(ChatColor.GRAY + "- " + ChatColor.GOLD + "Mini " + pet + " Pet (/pets)");
							pet = pet.toLowerCase();
							player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "lp user " + player.getName() + " permission set desolate.pet." + pet);
						} else if (name.equals("Conquest Loot Box II") && lvl >= 30) {
							ItemManager.removeItem(player, item);
							add2inv.add(plugin.getItem("ConquestBox3").createItemStack());
							add2inv.add(plugin.getItem("ConquestRareBox" + classType).createItemStack());
							add2inv.add(plugin.getItem("TpRock").createItemStack());
							player.sendMessage(ChatColor.WHITE + "Loot Box Rewards:");
							player.sendMessage(ChatColor.GRAY + "- " + ChatColor.BLUE + "Rare Tier 2 Loot Box");
							player.sendMessage(ChatColor.GRAY + "- " + ChatColor.LIGHT_PURPLE + "Teleporation Rock");
						} else if (name.equals("Conquest Loot Box III") && lvl >= 70) {
							ItemManager.removeItem(player, item);
							add2inv.add(plugin.getItem("ConquestUncommonBox" + classType).createItemStack());
							add2inv.add(plugin.getItem("EnhanceWeaponT3").createItemStack());
							player.sendMessage(ChatColor.WHITE + "Loot Box Rewards:");
							player.sendMessage(ChatColor.GRAY + "- " + ChatColor.GREEN + "Uncommon Tier 3 Loot Box");
							player.sendMessage(ChatColor.GRAY + "- " + ChatColor.AQUA + "Enhance Iron Weapon Scroll");
						} else {
							player.sendMessage(ChatColor.RED + "You have not reached the required level to claim this loot.");
						}
						// add2inv stays empty on refusal, so this loop adds nothing in that case.
						for (ItemStack i : add2inv) {
							ItemManager.addItem(player, i);
						}
					}
				}
			}
		}
	}
	
}
