/*
 * Runs a treasure hunt event. A hunt holds a target (hint, location, NPC ids, monster), a
 * difficulty, a level and an ordered list of sub-hunts. startHunt first copies the first
 * sub-hunt's target into the hunt when the hunt has none of its own, then sends the hint and time
 * limit to online players and to Discord. A win goes through endHunt(Player, Location), which
 * rolls tiered loot, awards exp and clan honor, and clears the plugin's active hunt. end() goes to
 * endHunt(), which only announces that nobody won. formatHint fills NPC and monster names into
 * hint text and scrambles tagged words.
 */
package com.norvitor.desolateplugin.random_events;

import com.codisimus.plugins.phatloots.PhatLoot;
import com.codisimus.plugins.phatloots.PhatLoots;
import com.codisimus.plugins.phatloots.loot.LootBundle;
import com.norvitor.desolateplugin.DesolateMain;
import com.norvitor.desolateplugin.clan.Clan;
import com.norvitor.desolateplugin.item.ItemManager;
import com.norvitor.desolateplugin.util.MiscUtil;
import com.nisovin.magicspells.MagicSpells;
import com.nisovin.magicspells.variables.VariableManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.citizensnpcs.api.CitizensAPI;
import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.FireworkEffect;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.inventory.meta.ItemMeta;

public class TreasureHunt implements ActiveEvent {

	public static enum TreasureDifficulty {
		EASY,
		MEDIUM,
		HARD
	}

	private String id;
	/**
	 * Picks the loot tier in endHunt(Player, Location): 70 or more is tier 3, 30 to 69 is tier 2,
	 * anything lower is tier 1.
	 */
	private int level = 0;
	/**
	 * This list is shared by reference: the getter returns it, and startHunt may replace it with a
	 * sub-hunt's own list, so an edit through either side affects both.
	 */
	private List<Integer> npcIds = new LinkedList<Integer>();
	private TreasureDifficulty difficulty;
	private String location, hint, monster;
	/**
	 * An ordered chain of further hunts. startHunt uses up its head when the hunt has no target of
	 * its own, and the getter hands out the live list.
	 */
	private List<TreasureHunt> subHunts = new LinkedList<TreasureHunt>();
	private List<String> npcDialogue = new LinkedList<String>();

	/**
	 * Changes this hunt's target and reorders subHunts before anything is shown, so the broadcast
	 * and the Discord message both see the target that was copied in.
	 */
	public void startHunt() {
			// Needs at least one sub-hunt, or get(0) throws. This runs once, before the player
			// loop.
			if (this.hint == null && this.location == null && (this.npcIds == null || this.npcIds.isEmpty()) && this.monster == null) {
				TreasureHunt firstSubHunt = this.subHunts.get(0);

				this.hint = firstSubHunt.getHint();
				this.location = firstSubHunt.getLocation();
				// npcIds now points at the sub-hunt's own list, not a copy of it.
				this.npcIds = firstSubHunt.getNpcIds();
				this.monster = firstSubHunt.getMonster();

				// With one child, say subHunts [A, B] where A holds [A1]: the target comes from A,
				// A1 is inserted to give [A, A1, B], and removing A leaves [A1, B], so A1 is the
				// next stage.
				if (!firstSubHunt.getSubHunts().isEmpty()) {
					if (firstSubHunt.getSubHunts().size() == 1) {
						this.subHunts.add(1, firstSubHunt.getSubHunts().get(0));
					} else {
						// With two or more children, the target comes from A's first child,
						// overriding what was copied from A. Example: A holds [A1, A2, A3]; the
						// target comes from A1, A keeps [A2, A3], and subHunts becomes [A2, A3, B].
						this.hint = this.subHunts.get(0).getSubHunts().get(0).getHint();
						this.location = this.subHunts.get(0).getSubHunts().get(0).getLocation();
						this.npcIds = this.subHunts.get(0).getSubHunts().get(0).getNpcIds();
						this.monster = this.subHunts.get(0).getSubHunts().get(0).getMonster();

						firstSubHunt.getSubHunts().remove(0);
						this.subHunts.addAll(1, firstSubHunt.getSubHunts());
					}
				}

				// Drops the sub-hunt A whose target was copied; any of its children spliced in
				// earlier now sit at the head.
				this.subHunts.remove(0);
			}

		for(Player player: Bukkit.getServer().getOnlinePlayers()) {
			player.sendMessage(ChatColor.GOLD + "-----------------------------------------------");
			player.sendMessage(ChatColor.LIGHT_PURPLE + "" + ChatColor.BOLD + "[EVENT] " + ChatColor.YELLOW + "" + ChatColor.BOLD + "TREASURE HUNT");
			player.sendMessage(ChatColor.GRAY + "Find the hidden treasure for a great reward!");
			player.sendMessage("");

			TextComponent msg = new TextComponent("§b§l§nView Hint");

			// The hint goes out as stored, wrapped in quotes, in a hover tooltip on the View Hint
			// text; formatHint is not applied here.
			String newHint = "\"" + this.hint + "\"";

			msg.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(ChatColor.GRAY + "" + ChatColor.ITALIC + newHint).create()));

			player.spigot().sendMessage(msg);

			player.sendMessage("");

			// Any difficulty other than EASY or MEDIUM, including null, shows the 20-minute text.
			if(this.difficulty == TreasureDifficulty.EASY) {
				player.sendMessage(ChatColor.GRAY + "10 minutes remaining..");
			} else if(this.difficulty == TreasureDifficulty.MEDIUM) {
				player.sendMessage(ChatColor.GRAY + "15 minutes remaining..");
			} else {
				player.sendMessage(ChatColor.GRAY + "20 minutes remaining..");
			}

			player.sendMessage(ChatColor.GOLD + "-----------------------------------------------");

			// If a player has not seen this event before, cast the Treasure Hunt tip spell
			VariableManager manager = MagicSpells.getVariableManager();
			// The MagicSpells variable works as a per-player flag: 0 means the player has not seen
			// the tip, and setting it to 1 stops the tip from being cast again in later hunts.
			if(manager.getValue("TreasureHuntTip", player) == 0) {
				MiscUtil.forceCastSpell(player, "TreasureHuntTipUnlockMsg");
				manager.modify("TreasureHuntTip", player, 1);
			}
		}
		// Send a message to Discord
		if(this.difficulty == TreasureDifficulty.EASY) {
			// This is sent once, after the loop, and sees the promoted fields.
			TreasureEffects.sendDiscordTreasureMessage(10, this);
		} else if (this.difficulty == TreasureDifficulty.MEDIUM) {
			TreasureEffects.sendDiscordTreasureMessage(15, this);
		} else {
			TreasureEffects.sendDiscordTreasureMessage(20, this);
		}
	}

	/**
	 * Only announces; it leaves the plugin's active hunt, timer and event players as they are.
	 */
	public void endHunt() {
		for (Player player: Bukkit.getServer().getOnlinePlayers()) {
			player.sendMessage(ChatColor.RED + "" + ChatColor.BOLD + "Treasure Hunt Event has ended! Nobody found the treasure.");
		}

		// Send a message to Discord
		MiscUtil.sendDiscordMessage("chat-log", "```Treasure Hunt Event has ended! Nobody found the treasure.```");
	}

	@Override
	public void end() {
		this.endHunt();
	}

	public void endHunt(Player player, Location endLoc) {
		// Drop the loot above the end location
		endLoc.setY(endLoc.getY() + 1);
		Location newLoc = new Location(player.getWorld(), endLoc.getX() + 0.5, endLoc.getY() + 0.5, endLoc.getZ() + 0.5);

		String lootName;
		int exp = 0, honor = 0;

		// Example: MEDIUM at level 45 fails the 70 check and passes the 30 check, giving
		// MediumTreasureT2 with 40 exp and 3 honor. A null difficulty takes the HARD branches.
		if(this.difficulty == TreasureDifficulty.EASY) {
			if(this.level >= 70) {
				lootName = "EasyTreasureT3";
				exp = 40;
				honor = 3;
			} else if(this.level >= 30) {
				lootName = "EasyTreasureT2";
				exp = 20;
				honor = 2;
			} else {
				lootName = "EasyTreasureT1";
				exp = 10;
				honor = 1;
			}
		} else if(this.difficulty == TreasureDifficulty.MEDIUM) {
			if(this.level >= 70) {
				lootName = "MediumTreasureT3";
				exp = 80;
				honor = 4;
			} else if(this.level >= 30) {
				lootName = "MediumTreasureT2";
				exp = 40;
				honor = 3;
			} else {
				lootName = "MediumTreasureT1";
				exp = 20;
				honor = 2;
			}
		} else if(this.level >= 70) {
			lootName = "HardTreasureT3";
			exp = 120;
			honor = 5;
		} else if(this.level >= 30) {
			lootName = "HardTreasureT2";
			exp = 60;
			honor = 4;
		} else {
			lootName = "HardTreasureT1";
			exp = 30;
			honor = 3;
		}

		// The loot table is looked up by that name and rolled once, and each item in the bundle is
		// dropped on its own at newLoc.
		PhatLoot loot = PhatLoots.getPhatLoot(lootName);
		LootBundle bundle = loot.rollForLoot();
		for(ItemStack item: bundle.getItemList()) {
			// droppedItem is the same object as item, so the lore change below edits the rolled
			// stack itself.
			ItemStack droppedItem = item;
			// Fix the random stat values
			if (ItemManager.checkItemType(item) != "None" && ItemManager.checkItemType(item) != "Accessory" && item.hasItemMeta()) {
				List<String> fixedLore = new ArrayList<String>();
				for (String line : droppedItem.getItemMeta().getLore()) {
					String fixedLine = line;
					// determineRandString is called again until no %rand token is left on the
					// line, so a line with several tokens takes several passes.
					while (fixedLine.contains("%rand")) {
						fixedLine = ItemManager.determineRandString(fixedLine);
					}
					fixedLore.add(fixedLine);
				}
				ItemMeta meta = droppedItem.getItemMeta();
				meta.setLore(fixedLore);
				droppedItem.setItemMeta(meta);
			}
			player.getWorld().dropItem(newLoc, droppedItem);
		}

		player.playSound(newLoc, Sound.CHEST_OPEN, 1f, 0f);

		// Spawn fireworks
		Firework firework = (Firework) player.getWorld().spawnEntity(newLoc, EntityType.FIREWORK);
		Firework firework2 = (Firework) player.getWorld().spawnEntity(newLoc, EntityType.FIREWORK);

		FireworkMeta fireworkMeta = firework.getFireworkMeta();

		FireworkEffect fireworkEffect = FireworkEffect.builder()
									.flicker(true)
									.withColor(Color.YELLOW)
									.withFade(Color.BLACK)
									.with(FireworkEffect.Type.BALL_LARGE)
									.build();

		fireworkMeta.addEffect(fireworkEffect);
		fireworkMeta.setPower(3);

		firework.setFireworkMeta(fireworkMeta);
		// Both rockets get the same meta: one large, flickering yellow ball that fades to black,
		// at power 3.
		firework2.setFireworkMeta(fireworkMeta);

		// Example: a player who needs 15 exp for the next level and would earn 40 gets 15, so this
		// reward never raises more than one level; a player who needs 50 gets the full 40.
		if(player.getExpToLevel() < exp) {
			// Give only the exp needed to reach the next level
			player.giveExp(player.getExpToLevel());
		} else {
			// Award exp to the player
			player.giveExp(exp);
		}

		// Add honor to the clan
		if(DesolateMain.getInstance().isOnlineClanPlayer(player.getUniqueId())) {
			// Honor goes only to the clan of a player who is an online clan player, and the clan
			// data is saved right after the change.
			Clan clan = DesolateMain.getInstance().getClan(player.getUniqueId());
			clan.changeHonor(honor);
			clan.saveData(false);

			clan.sendMessage(ChatColor.GRAY +
					player.getName() + " earned " +
					ChatColor.GREEN + honor + ChatColor.GRAY + " honor for the clan by completing a Treasure Hunt!");
		}

		// Announce to everyone who found the treasure
		for (Player p: Bukkit.getServer().getOnlinePlayers()) {
			p.sendMessage(ChatColor.AQUA + "" + ChatColor.BOLD + player.getName() + " has claimed the treasure!");
		}

		// Clearing the timer, the active hunt and the event players ends the event directly from
		// the win path, without going through end().
		DesolateMain.getInstance().setActiveHuntTimer(0);
		DesolateMain.getInstance().setActiveHunt(null);

		DesolateMain.getInstance().removeEventPlayers();

		// Send a message to Discord
		MiscUtil.sendDiscordMessage("chat-log", "```" + player.getName() + " has claimed the treasure!```");
	}

	public String formatHint(String string) {
		// Determines what npc to reference and replaces the name in the hint
		if(!this.getNpcIds().isEmpty()) {
			// Only the first id in npcIds supplies the name. Colour codes are stripped from both
			// names so they take on the hint's own formatting.
			string = string.replaceAll("<npc.name>",
					ChatColor.stripColor(CitizensAPI.getNPCRegistry().getById(this.getNpcIds().get(0)).getFullName()));
		}

		if(this.getMonster() != null) {
			string = string.replaceAll("<mob.name>", ChatColor.stripColor(this.getMonster()));
		}

		// Checks if there is text to scramble at all, no point otherwise
		if(string.contains("<s>")) {
			List<String> parts = new LinkedList<String>();

			// Words are split on single spaces and handled one at a time, so only a word that
			// itself carries <s> or </s> is scrambled. In <s>old stone mill</s>, stone has neither
			// tag and stays as written.
			for(String split: string.split(" ")) {
				String scrambled = split;
				// Scrambles each word marked with <s> tags.
				if(split.contains("<s>") || split.contains("</s>")) {
					scrambled = scrambled.replace("<s>", "");
					scrambled = scrambled.replace("</s>", "");
					scrambled = MiscUtil.scrambleLetters(scrambled.toLowerCase());
					// RESET and GRAY before the word and ITALIC after it take the scrambled word
					// out of the italic hint style, then turn italics back on for the words that
					// follow, which stay gray.
					scrambled = ChatColor.RESET + "" + ChatColor.GRAY + scrambled + ChatColor.ITALIC;
				}
				parts.add(scrambled);
			}

			// Joins the parts again with single spaces, so Find, the scrambled word and key become
			// one line, Find X key.
			string = "";
			boolean first = true;
			for(String s: parts) {
				if(first) {
					string = s;
					first = false;
					continue;
				}

				string += " " + s;
			}
		}
		return string;
	}

	public String getId() {
		return id;
	}

	public int getLevel() {
		return level;
	}

	public List<Integer> getNpcIds() {
		return npcIds;
	}

	public TreasureDifficulty getDifficulty() {
		return difficulty;
	}

	public String getLocation() {
		return location;
	}

	public String getHint() {
		return hint;
	}

	public String getMonster() {
		return monster;
	}

	public List<TreasureHunt> getSubHunts() {
		return subHunts;
	}

	/**
	 * The hunt whose hint follows the first sub-hunt's: that sub-hunt's first child, or else the
	 * second sub-hunt; null if there is neither.
	 */
	public TreasureHunt getNextHintHunt() {
		TreasureHunt subHunt = subHunts.get(0);
		return !subHunt.getSubHunts().isEmpty() ? subHunt.getSubHunts().get(0)
				: (subHunts.size() > 1 ? subHunts.get(1) : null);
	}

	public List<String> getNpcDialogue() {
		return npcDialogue;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setNpcIds(List<Integer> npcIds) {
		this.npcIds = npcIds;
	}

	public void setDifficulty(TreasureDifficulty difficulty) {
		this.difficulty = difficulty;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public void setMonster(String monster) {
		this.monster = monster;
	}

	public void setSubHunts(List<TreasureHunt> subHunts) {
		this.subHunts = subHunts;
	}

	public void setNpcDialogue(List<String> npcDialogue) {
		this.npcDialogue = npcDialogue;
	}
}
