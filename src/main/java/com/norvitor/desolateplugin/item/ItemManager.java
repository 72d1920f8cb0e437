/*
 * Reads item stats from lore text, totals them across a player's gear, and handles basic inventory
 * chores. Lore lines are color-stripped and parsed as "Label: number%", and checkItemType
 * classifies each stack by material plus its "Level:" line. The get* totals use that class to pick
 * which stacks count: a held item that is not "None" or "Accessory", the first accessory of each
 * material anywhere in the inventory, and tiered armor. They then add set effects, clan stats and,
 * for some totals, Unity perk and duel bonuses. The remaining helpers build stacks from text, add
 * or remove items, and look up armor slots.
 */
package com.norvitor.desolateplugin.item;

import com.norvitor.desolateplugin.DesolateMain;
import com.norvitor.desolateplugin.clan.Clan;
import com.norvitor.desolateplugin.clan.ClanPerk;
import com.norvitor.desolateplugin.clan.ClanPerkLevel;
import com.norvitor.desolateplugin.clan.skills.UnitySkill;
import com.norvitor.desolateplugin.duels.Duel;
import com.norvitor.desolateplugin.duels.DuelPlayer;
import com.norvitor.desolateplugin.set_effects.SetEffect;
import com.norvitor.desolateplugin.shop.ShopItem;
import com.norvitor.desolateplugin.util.MiscUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Random;

import net.md_5.bungee.api.ChatColor;

import org.apache.commons.lang.WordUtils;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Holds no state; every member is static and works only through its arguments and the plugin
 * singleton.
 */
public class ItemManager {
	public static void clearInventory(Player player) {
		PlayerInventory inv = player.getInventory();
		inv.clear();
		// The armor slots are nulled explicitly so they end up empty whether or not clear() covers
		// them.
		inv.setHelmet(null);
		inv.setChestplate(null);
		inv.setLeggings(null);
		inv.setBoots(null);
	}

	/**
	 * Scans lore lines in order, and the last class set wins unless a branch breaks out. The T2,
	 * T3 and Accessory branches stop the scan, while the T1 branches keep looping, so a later line
	 * can still upgrade the result. The result is "None" when nothing matches.
	 */
	public static String checkItemType(ItemStack item) {
		String itemtype = "None";
		if (item != null) {
			if (item.hasItemMeta()) {
				final ItemMeta meta = item.getItemMeta();
				if (meta.hasLore()) {
					final List<String> lore = meta.getLore();
					for (final String loreLine : lore) {
						Material type = item.getType();
						// The level resets on every line, so a line without "Level: " is judged by
						// material alone under the level-0 branches.
						int level = 0;
						final String strippedLore = ChatColor.stripColor(loreLine);
						// contains is used rather than startsWith, so any text before "Level: "
						// stays in the string and makes parseInt fail.
						if (strippedLore.contains("Level: ")) {
							try {
								level = Integer.parseInt(strippedLore.replaceFirst("Level: ", ""));
							} catch (final NumberFormatException ex) {
								// A bad number ends the whole scan and keeps whatever class was
								// already set, "None" if none.
								break;
							}
						}
						// For example, "Level: 45" on DIAMOND_CHESTPLATE gives T2Arm. The same
						// level on STONE_SWORD gives T2Wep, and any material outside this weapon
						// list counts as T2Arm.
						if ((level >= 30) && (level < 70)) {
							if ((type != Material.BOW) && (type != Material.SHEARS) && (type != Material.STONE_SWORD) && (type != Material.STONE_AXE)
									&& (type != Material.STONE_HOE) && (type != Material.STONE_SPADE) && (type != Material.STICK)
									&& (type != Material.WOOD_PICKAXE)) {
								itemtype = "T2Arm";
								break;
							} else {
								itemtype = "T2Wep";
								break;
							}
						} else if ((level >= 70) && (level < 120)) {
							if ((type != Material.BOW) && (type != Material.SHEARS) && (type != Material.IRON_SWORD) && (type != Material.IRON_AXE)
									&& (type != Material.IRON_HOE) && (type != Material.IRON_SPADE) && (type != Material.BONE) && (type != Material.WOOD_PICKAXE)) {
								itemtype = "T3Arm";
								break;
							} else {
								itemtype = "T3Wep";
								break;
							}
						} else if ((type == Material.NAME_TAG) || (type == Material.LEASH) || (type == Material.GOLD_RECORD) || (type == Material.RECORD_9)
								|| (type == Material.RECORD_6) || (type == Material.RECORD_12) || (type == Material.RECORD_7) || (type == Material.GREEN_RECORD)) {
							itemtype = "Accessory";
							break;
						} else if ((type == Material.LEATHER_BOOTS) || (type == Material.LEATHER_LEGGINGS) || (type == Material.LEATHER_CHESTPLATE)
								|| (type == Material.LEATHER_HELMET) || (type == Material.SKULL_ITEM)) {
							itemtype = "T1Arm";
						} else if (type == Material.FISHING_ROD) {
							// The display name must equal the colored string, apart from case, so
							// a differently colored name drops to T1Rod.
							if ((ChatColor.GREEN + "Apprentice Fishing Rod").equalsIgnoreCase(meta.getDisplayName())) {
								itemtype = "T2Rod";
							} else if ((ChatColor.AQUA + "Expert Fishing Rod").equalsIgnoreCase(meta.getDisplayName())) {
								itemtype = "T3Rod";
							} else {
								itemtype = "T1Rod";
							}
						} else if ((type == Material.BOW) || (type == Material.WOOD_SWORD) || (type == Material.WOOD_AXE) || (type == Material.WOOD_HOE)
								|| (type == Material.WOOD_SPADE) || (type == Material.STICK) || (type == Material.WOOD_PICKAXE) || (type == Material.SHEARS)) {
							itemtype = "T1Wep";
						}
					}
				}
			}
		}
		return itemtype;
	}

	/**
	 * Returns the integer on the first "Health: " line, with the percent sign removed, or 0 if
	 * there is none. A non-integer value throws NumberFormatException to the caller.
	 */
	public static int checkItemHealth(ItemStack item) {
		int hp = 0;
		if ((item != null) && item.hasItemMeta()) {
			final ItemMeta meta = item.getItemMeta();
			if (meta.hasLore()) {
				final List<String> lore = meta.getLore();
				for (final String loreLine : lore) {
					if (ChatColor.stripColor(loreLine).startsWith("Health: ")) {
						final String value = ChatColor.stripColor(loreLine).substring("Health: ".length()).replace("%", "").trim();
						hp = Integer.parseInt(value);
						break;
					}
				}
			}
		}
		return hp;
	}

	/**
	 * No break here, so the last "Damage: +" line wins. For "Damage: +5-10" the value is "+5-10",
	 * which splits into "+5" and "10"; parseInt accepts the leading plus, so the result is "5-10".
	 * With no matching line the result is "0-0".
	 */
	public static String checkItemDamage(ItemStack item) {
		int minValue = 0;
		int maxValue = 0;
		if ((item != null) && item.hasItemMeta()) {
			final ItemMeta meta = item.getItemMeta();
			if (meta.hasLore()) {
				final List<String> lore = meta.getLore();
				for (final String loreLine : lore) {
					if (ChatColor.stripColor(loreLine).startsWith("Damage: +")) {
						final String value = ChatColor.stripColor(loreLine).substring("Damage: ".length()).replace("%", "").trim();
						minValue = Integer.parseInt(value.split("-")[0]);
						maxValue = Integer.parseInt(value.split("-")[1]);
					}
				}
			}
		}
		return minValue + "-" + maxValue;
	}

	/**
	 * Raw lore is matched, not stripped, so the exact color code must come right before the text.
	 * A DARK_GRAY "Untradeable" or a DARK_PURPLE "Quest Item" anywhere in a line is enough.
	 */
	public static boolean isUntradeable(ItemStack item) {
		if (item == null) {
			return false;
		}
		if (item.getItemMeta() == null) {
			return false;
		}
		final ItemMeta im = item.getItemMeta();
		if (!im.hasLore()) {
			return false;
		}
		final List<String> lore = im.getLore();
		boolean trade = false;
		for (final String loreLine : lore) {
			if (loreLine.contains(ChatColor.DARK_GRAY + "Untradeable") || loreLine.contains(ChatColor.DARK_PURPLE + "Quest Item")
					|| loreLine.contains(ChatColor.DARK_GRAY + "Untradeable " + ChatColor.WHITE)) {
				trade = true;
			}
		}
		return trade;
	}

	/**
	 * Same markers as isUntradeable, plus the DARK_GRAY "Cannot be lost on death" line, so every
	 * untradeable item also counts as undroppable.
	 */
	public static boolean isUndroppable(ItemStack item) {
		if (item == null) {
			return false;
		}
		if (item.getItemMeta() == null) {
			return false;
		}
		final ItemMeta im = item.getItemMeta();
		if (!im.hasLore()) {
			return false;
		}
		final List<String> lore = im.getLore();
		boolean trade = false;
		for (final String loreLine : lore) {
			if (loreLine.contains(ChatColor.DARK_GRAY + "Untradeable") || loreLine.contains(ChatColor.DARK_PURPLE + "Quest Item")
					|| loreLine.contains(ChatColor.DARK_GRAY + "Untradeable " + ChatColor.WHITE)
					|| loreLine.contains(ChatColor.DARK_GRAY + "Cannot be lost on death")) {
				trade = true;
			}
		}
		return trade;
	}

	/**
	 * The result is a fraction: lore "Fire Damage: 12%" adds 0.12. Set effect and clan values are
	 * divided by 100 the same way.
	 */
	public static float getElementalDamage(Player player, String element) {
		float damage = 0;

		ItemStack heldItem = player.getItemInHand();
		if (checkItemType(heldItem) != "None" && checkItemType(heldItem) != "Accessory") {
			damage += (checkItemStat(heldItem, element)) / 100f;
		}

		List<Material> items = new ArrayList<Material>();
		for (ItemStack i : player.getInventory().getContents()) {
			if (checkItemType(i) == "Accessory") {
				// dupe stays true only when this material has not been seen yet. Two accessories
				// of the same material therefore count once, and only the first in slot order.
				boolean dupe = true;
				for (Material material : items) {
					if (i.getType().equals(material)) {
						dupe = false;
					}
				}
				if (dupe) {
					damage += (checkItemStat(i, element)) / 100f;
					items.add(i.getType());
				}
			}
		}

		// Only armor whose lore classifies it as T1Arm, T2Arm or T3Arm contributes; unclassified
		// wear is ignored.
		if (player.getEquipment().getArmorContents() != null) {
			for (ItemStack i : player.getEquipment().getArmorContents()) {
				if ((checkItemType(i) == "T1Arm" || checkItemType(i) == "T2Arm" || checkItemType(i) == "T3Arm")) {
					damage += (checkItemStat(i, element)) / 100f;
				}
			}
		}

		// Every registered set effect is asked in turn and decides its own share for this player.
		for (SetEffect effect : DesolateMain.getInstance().getSetEffects()) {
			damage += (effect.getElementalDamage(player, element)) / 100f;
		}

		if (DesolateMain.getInstance().isOnlineClanPlayer(player.getUniqueId())) {
			Clan clan = DesolateMain.getInstance().getClan(player.getUniqueId());
			// The clan stat key is the element plus " Damage", for example "Fire Damage".
			damage += (clan.getStat(element + " Damage")) / 100f;
		}

		return damage;
	}

	/**
	 * Sums "Skill Damage" from gear, set effects, clan stat and Unity perk as fractions of 100.
	 * Duel and level bonuses are then added already in fraction form.
	 */
	public static float getSkillDamage(Player player) {
		float damage = 0;

		ItemStack heldItem = player.getItemInHand();
		if (checkItemType(heldItem) != "None" && checkItemType(heldItem) != "Accessory") {
			damage += (checkItemStat(heldItem, "Skill")) / 100f;
		}

		List<Material> items = new ArrayList<Material>();
		for (ItemStack i : player.getInventory().getContents()) {
			if (checkItemType(i) == "Accessory") {
				boolean dupe = true;
				for (Material material : items) {
					if (i.getType().equals(material)) {
						dupe = false;
					}
				}
				if (dupe) {
					damage += (checkItemStat(i, "Skill")) / 100f;
					items.add(i.getType());
				}
			}
		}

		if (player.getEquipment().getArmorContents() != null) {
			for (ItemStack i : player.getEquipment().getArmorContents()) {
				if ((checkItemType(i) == "T1Arm" || checkItemType(i) == "T2Arm" || checkItemType(i) == "T3Arm")) {
					damage += (checkItemStat(i, "Skill")) / 100f;
				}
			}
		}

		for (SetEffect effect : DesolateMain.getInstance().getSetEffects()) {
			damage += (effect.getSkillDamage(player)) / 100f;
		}

		if (DesolateMain.getInstance().isOnlineClanPlayer(player.getUniqueId())) {
			Clan clan = DesolateMain.getInstance().getClan(player.getUniqueId());
			damage += (clan.getStat("Skill Damage")) / 100f;
			// The Unity bonus applies only when the perk exists, the clan's level for it resolves
			// to a defined level, and that level's skill is a UnitySkill.
			ClanPerk perk = DesolateMain.getInstance().getPerk("&d&lUnity");
			if (perk != null) {
				int level = clan.getPerkLevel("&d&lUnity");
				if (perk.getLevel(level) != null) {
					ClanPerkLevel perkLevel = perk.getLevel(level);
					if (perkLevel.getSkill() instanceof UnitySkill) {
						UnitySkill skill = (UnitySkill) perkLevel.getSkill();
						damage += (skill.calculateSkillDamage(clan, player)) / 100f;
					}
				}
			}
		}

		final Duel duel = DesolateMain.getInstance().getDuel();
		if (duel != null && duel.isDuelMember(player.getName()) && MiscUtil.isInRegion("duelarena", player.getLocation())) {
			DuelPlayer duelPlayer = duel.getDuelMember(player.getName());
			// The duel value acts as a multiplier: 1.25 adds 0.25, and values of 1 or below add
			// nothing.
			if (duelPlayer.getSkillDamage() > 1) {
				damage += (float) (duelPlayer.getSkillDamage() - 1);
			}
		}

		// Bonus grows by 0.03 per 5 levels from 125. Level 137 matches the 135 branch for 0.09,
		// level 150 and above gets 0.18, and below 125 gets nothing.
		if (player.getLevel() >= 125) {
			if (player.getLevel() >= 150) {
				damage += 0.18f;
			} else if (player.getLevel() >= 145) {
				damage += 0.15f;
			} else if (player.getLevel() >= 140) {
				damage += 0.12f;
			} else if (player.getLevel() >= 135) {
				damage += 0.09f;
			} else if (player.getLevel() >= 130) {
				damage += 0.06f;
			} else {
				damage += 0.03f;
			}
		}

		return damage;
	}

	/**
	 * Counts only held item, accessories and armor; set effects and clan stats are not consulted
	 * for spell damage.
	 */
	public static float getSpellDamage(Player player) {
		float damage = 0;

		ItemStack heldItem = player.getItemInHand();
		if (checkItemType(heldItem) != "None" && checkItemType(heldItem) != "Accessory") {
			damage += (checkItemStat(heldItem, "Spell")) / 100f;
		}

		List<Material> items = new ArrayList<Material>();
		for (ItemStack i : player.getInventory().getContents()) {
			if (checkItemType(i) == "Accessory") {
				boolean dupe = true;
				for (Material material : items) {
					if (i.getType().equals(material)) {
						dupe = false;
					}
				}
				if (dupe) {
					damage += (checkItemStat(i, "Spell")) / 100f;
					items.add(i.getType());
				}
			}
		}

		if (player.getEquipment().getArmorContents() != null) {
			for (ItemStack i : player.getEquipment().getArmorContents()) {
				if ((checkItemType(i) == "T1Arm" || checkItemType(i) == "T2Arm" || checkItemType(i) == "T3Arm")) {
					damage += (checkItemStat(i, "Spell")) / 100f;
				}
			}
		}

		return damage;
	}

	/**
	 * Returns the raw number on the first "<statName> Damage: " line, so "Skill Damage: 7.5%"
	 * gives 7.5. Callers divide by 100. A non-numeric value throws NumberFormatException.
	 */
	public static float checkItemStat(ItemStack item, String statName) {
		float statValue = 0f;
		if ((item != null) && item.hasItemMeta()) {
			final ItemMeta meta = item.getItemMeta();
			if (meta.hasLore()) {
				final List<String> lore = meta.getLore();
				for (final String loreLine : lore) {
					if (ChatColor.stripColor(loreLine).startsWith(statName + " Damage: ")) {
						final String value = ChatColor.stripColor(loreLine).substring((statName + " Damage: ").length()).replace("%", "").trim();
						statValue = Float.parseFloat(value);
						break;
					}
				}
			}
		}
		return statValue;
	}

	/**
	 * Unlike the damage totals, resist values are summed as raw numbers without dividing by 100.
	 */
	public static float getSpellResist(Player player) {
		float resist = 0;

		ItemStack heldItem = player.getItemInHand();
		if (checkItemType(heldItem) != "None" && checkItemType(heldItem) != "Accessory") {
			resist += checkItemResist(heldItem);
		}

		List<Material> items = new ArrayList<Material>();
		for (ItemStack i : player.getInventory().getContents()) {
			if (checkItemType(i) == "Accessory") {
				boolean dupe = true;
				for (Material material : items) {
					if (i.getType().equals(material)) {
						dupe = false;
					}
				}
				if (dupe) {
					resist += checkItemResist(i);
					items.add(i.getType());
				}
			}
		}

		if (player.getEquipment().getArmorContents() != null) {
			for (ItemStack i : player.getEquipment().getArmorContents()) {
				if ((checkItemType(i) == "T1Arm" || checkItemType(i) == "T2Arm" || checkItemType(i) == "T3Arm")) {
					resist += checkItemResist(i);
				}
			}
		}

		for (SetEffect effect : DesolateMain.getInstance().getSetEffects()) {
			resist += effect.getSpellResist(player);
		}

		if (DesolateMain.getInstance().isOnlineClanPlayer(player.getUniqueId())) {
			Clan clan = DesolateMain.getInstance().getClan(player.getUniqueId());
			resist += clan.getStat("Spell Resist");
		}

		return resist;
	}

	/**
	 * Returns the number on the first "Spell Resist: " line with the percent sign removed, or 0.
	 */
	public static float checkItemResist(ItemStack item) {
		float statValue = 0f;
		if ((item != null) && item.hasItemMeta()) {
			final ItemMeta meta = item.getItemMeta();
			if (meta.hasLore()) {
				final List<String> lore = meta.getLore();
				for (final String loreLine : lore) {
					if (ChatColor.stripColor(loreLine).startsWith("Spell Resist: ")) {
						final String value = ChatColor.stripColor(loreLine).substring("Spell Resist: ".length()).replace("%", "").trim();
						statValue = Float.parseFloat(value);
						break;
					}
				}
			}
		}
		return statValue;
	}

	/**
	 * Healing is summed in raw lore units from gear, set effects and the clan "Healing" stat.
	 */
	public static float getHealingStat(Player player) {
		float heal = 0;

		ItemStack heldItem = player.getItemInHand();
		if (checkItemType(heldItem) != "None" && checkItemType(heldItem) != "Accessory") {
			heal += checkItemHeal(heldItem);
		}

		List<Material> items = new ArrayList<Material>();
		for (ItemStack i : player.getInventory().getContents()) {
			if (checkItemType(i) == "Accessory") {
				boolean dupe = true;
				for (Material material : items) {
					if (i.getType().equals(material)) {
						dupe = false;
					}
				}
				if (dupe) {
					heal += checkItemHeal(i);
					items.add(i.getType());
				}
			}
		}

		if (player.getEquipment().getArmorContents() != null) {
			for (ItemStack i : player.getEquipment().getArmorContents()) {
				if ((checkItemType(i) == "T1Arm" || checkItemType(i) == "T2Arm" || checkItemType(i) == "T3Arm")) {
					heal += checkItemHeal(i);
				}
			}
		}

		for (SetEffect effect : DesolateMain.getInstance().getSetEffects()) {
			heal += (effect.getHealing(player));
		}

		if (DesolateMain.getInstance().isOnlineClanPlayer(player.getUniqueId())) {
			Clan clan = DesolateMain.getInstance().getClan(player.getUniqueId());
			heal += (clan.getStat("Healing"));
		}

		return heal;
	}

	/**
	 * Returns the number on the first "Healing: " line with the percent sign removed, or 0.
	 */
	public static float checkItemHeal(ItemStack item) {
		float statValue = 0f;
		if ((item != null) && item.hasItemMeta()) {
			final ItemMeta meta = item.getItemMeta();
			if (meta.hasLore()) {
				final List<String> lore = meta.getLore();
				for (final String loreLine : lore) {
					if (ChatColor.stripColor(loreLine).startsWith("Healing: ")) {
						final String value = ChatColor.stripColor(loreLine).substring("Healing: ".length()).replace("%", "").trim();
						statValue = Float.parseFloat(value);
						break;
					}
				}
			}
		}
		return statValue;
	}

	/**
	 * Raw units, with no division by 100; gear, set effects and the clan stat are summed before
	 * the duel bonus.
	 */
	public static float getCooldownReduction(Player player) {
		float reduction = 0;

		ItemStack heldItem = player.getItemInHand();
		if (checkItemType(heldItem) != "None" && checkItemType(heldItem) != "Accessory") {
			reduction += checkItemCDR(heldItem);
		}

		List<Material> items = new ArrayList<Material>();
		for (ItemStack i : player.getInventory().getContents()) {
			if (checkItemType(i) == "Accessory") {
				boolean dupe = true;
				for (Material material : items) {
					if (i.getType().equals(material)) {
						dupe = false;
					}
				}
				if (dupe) {
					reduction += checkItemCDR(i);
					items.add(i.getType());
				}
			}
		}

		if (player.getEquipment().getArmorContents() != null) {
			for (ItemStack i : player.getEquipment().getArmorContents()) {
				if ((checkItemType(i) == "T1Arm" || checkItemType(i) == "T2Arm" || checkItemType(i) == "T3Arm")) {
					reduction += checkItemCDR(i);
				}
			}
		}

		for (SetEffect effect : DesolateMain.getInstance().getSetEffects()) {
			reduction += (effect.getCooldownReduction(player));
		}

		if (DesolateMain.getInstance().isOnlineClanPlayer(player.getUniqueId())) {
			Clan clan = DesolateMain.getInstance().getClan(player.getUniqueId());
			reduction += (clan.getStat("Cooldown Reduction"));
		}

		final Duel duel = DesolateMain.getInstance().getDuel();
		if (duel != null && duel.isDuelMember(player.getName()) && MiscUtil.isInRegion("duelarena", player.getLocation())) {
			DuelPlayer duelPlayer = duel.getDuelMember(player.getName());
			// Only a positive duel reduction is added, and it is added as-is.
			if (duelPlayer.getCooldownReduction() > 0) {
				reduction += (float) duelPlayer.getCooldownReduction();
			}
		}

		return reduction;
	}

	/**
	 * Returns the number on the first "Cooldown Reduction: " line with the percent sign removed,
	 * or 0.
	 */
	public static float checkItemCDR(ItemStack item) {
		float statValue = 0f;
		if ((item != null) && item.hasItemMeta()) {
			final ItemMeta meta = item.getItemMeta();
			if (meta.hasLore()) {
				final List<String> lore = meta.getLore();
				for (final String loreLine : lore) {
					if (ChatColor.stripColor(loreLine).startsWith("Cooldown Reduction: ")) {
						final String value = ChatColor.stripColor(loreLine).substring("Cooldown Reduction: ".length()).replace("%", "").trim();
						statValue = Float.parseFloat(value);
						break;
					}
				}
			}
		}
		return statValue;
	}

	/**
	 * Generic total for any "<statName>: " lore line. Set effects contribute only for Absorb, Mana
	 * Theft Rate, Mana Theft and Party Quest EXP, while the clan stat is added for any name.
	 */
	public static float getStatValue(Player player, String statName) {
		float value = 0;

		ItemStack heldItem = player.getItemInHand();
		if (checkItemType(heldItem) != "None" && checkItemType(heldItem) != "Accessory") {
			value += (checkItemStatValue(heldItem, statName));
		}

		List<Material> items = new ArrayList<Material>();
		for (ItemStack i : player.getInventory().getContents()) {
			if (checkItemType(i) == "Accessory") {
				boolean dupe = true;
				for (Material material : items) {
					if (i.getType().equals(material)) {
						dupe = false;
					}
				}
				if (dupe) {
					value += (checkItemStatValue(i, statName));
					items.add(i.getType());
				}
			}
		}

		if (player.getEquipment().getArmorContents() != null) {
			for (ItemStack i : player.getEquipment().getArmorContents()) {
				if ((checkItemType(i) == "T1Arm" || checkItemType(i) == "T2Arm" || checkItemType(i) == "T3Arm")) {
					value += checkItemStatValue(i, statName);
				}
			}
		}

		for (SetEffect effect : DesolateMain.getInstance().getSetEffects()) {
			if (statName.equals("Absorb")) {
				value += (effect.getAbsorb(player));
			} else if (statName.equals("Mana Theft Rate")) {
				value += (effect.getManaTheftRate(player));
			} else if (statName.equals("Mana Theft")) {
				value += (effect.getManaTheft(player));
			} else if (statName.equals("Party Quest EXP")) {
				value += (effect.getPartyQuestExp(player));
			}
		}

		if (DesolateMain.getInstance().isOnlineClanPlayer(player.getUniqueId())) {
			Clan clan = DesolateMain.getInstance().getClan(player.getUniqueId());
			value += (clan.getStat(statName));
			ClanPerk perk = DesolateMain.getInstance().getPerk("&d&lUnity");
			if (perk != null) {
				// The Unity skill feeds only Absorb and Party Quest EXP; other stat names skip the
				// perk lookup.
				if (statName.equals("Absorb") || statName.equals("Party Quest EXP")) {
					int level = clan.getPerkLevel("&d&lUnity");
					if (perk.getLevel(level) != null) {
						ClanPerkLevel perkLevel = perk.getLevel(level);
						if (perkLevel.getSkill() instanceof UnitySkill) {
							UnitySkill skill = (UnitySkill) perkLevel.getSkill();
							if (statName.equals("Absorb")) {
								value += (skill.calculateAbsorb(clan, player));
							} else if (statName.equals("Party Quest EXP")) {
								value += (skill.calculatePartyQuestExp(clan, player));
							}

						}
					}
				}
			}
		}

		return value;
	}

	/**
	 * Matches "<statName>: " exactly after stripping colors, so "Absorb" does not match an "Absorb
	 * Rate: " line.
	 */
	public static float checkItemStatValue(ItemStack item, String statName) {
		float statValue = 0f;
		if ((item != null) && item.hasItemMeta()) {
			final ItemMeta meta = item.getItemMeta();
			if (meta.hasLore()) {
				final List<String> lore = meta.getLore();
				for (final String loreLine : lore) {
					if (ChatColor.stripColor(loreLine).startsWith(statName + ": ")) {
						final String value = ChatColor.stripColor(loreLine).substring((statName + ": ").length()).replace("%", "").trim();
						statValue = Float.parseFloat(value);
						break;
					}
				}
			}
		}
		return statValue;
	}

	/**
	 * Scale is 1 for Common or Special, then 2 to 6 from Uncommon to Legendary, and 0 when no line
	 * starts with a rarity word. The first line that does decides.
	 */
	public static int checkItemRarity(ItemStack item) {
		int rarity = 0;
		if ((item != null) && item.hasItemMeta()) {
			final ItemMeta meta = item.getItemMeta();
			if (meta.hasLore()) {
				final List<String> lore = meta.getLore();
				for (final String line : lore) {
					final String strip = ChatColor.stripColor(line).trim();
					if (strip.startsWith("Uncommon")) {
						rarity = 2;
						break;
					} else if (strip.startsWith("Rare")) {
						rarity = 3;
						break;
					} else if (strip.startsWith("Epic")) {
						rarity = 4;
						break;
					} else if (strip.startsWith("Unique")) {
						rarity = 5;
						break;
					} else if (strip.startsWith("Legendary")) {
						rarity = 6;
						break;
					} else if (strip.startsWith("Common") || strip.startsWith("Special")) {
						rarity = 1;
						break;
					}
				}
			}
		}
		return rarity;
	}

	/**
	 * Resolves only the first "%randA-B%" token. For "Damage: +%rand5-10%", randString is
	 * "%rand5-10%", the bounds are 5 and 10, and the result is a value from 5 to 9 because nextInt
	 * excludes its bound. B must exceed A, or nextInt throws.
	 */
	public static String determineRandString(String fixedLine) {
		final int randLocation = fixedLine.indexOf("%rand");
		final int percentLocation = fixedLine.indexOf("%", randLocation + 1);
		// This error string is returned when no closing percent sign follows the token.
		if (percentLocation == -1) {
			return "ERROR_RANDSTRING";
		}
		String randString = fixedLine.substring(randLocation, percentLocation + 1);
		String fixedString = randString.replaceAll("%rand", "");
		fixedString = fixedString.replaceAll("%", "");
		final int firstNumber = Integer.parseInt(fixedString.split("-")[0]);
		final int secondNumber = Integer.parseInt(fixedString.split("-")[1]);
		fixedString = "" + (new Random().nextInt(secondNumber - firstNumber) + firstNumber);
		// replaceFirst reads randString as a regex. Digits, the dash and the percent signs are
		// literal there, so the token text is replaced as written.
		fixedLine = fixedLine.replaceFirst(randString, fixedString);
		return fixedLine;
	}

	/**
	 * Adds up amounts across all stacks of the same type and durability. For example, two stacks
	 * of 32 satisfy a request for 64.
	 */
	public static boolean hasItem(Player player, ItemStack is) {
		final Inventory inv = player.getInventory();
		int playerAmount = 0;
		for (ItemStack stack : inv.getContents()) {
			if (stack != null && stack.getType().equals(is.getType()) && stack.getDurability() == is.getDurability()) {
				// When both have meta, the color-stripped display names must match, with
				// Objects.equals covering null names. A stack with meta never matches a plain one,
				// and the reverse holds too.
				if (is.hasItemMeta() && stack.hasItemMeta()) {
					if (Objects.equals(ChatColor.stripColor(stack.getItemMeta().getDisplayName()), ChatColor.stripColor(is.getItemMeta().getDisplayName()))) {
						playerAmount += stack.getAmount();
					}
				} else if (!is.hasItemMeta() && !stack.hasItemMeta()) {
					playerAmount += stack.getAmount();
				}
			}
		}
		return playerAmount >= is.getAmount();
	}

	/**
	 * Format is "id:data[:amount[:name]]". For example, "264:0:5:&bGem" gives id 264, durability
	 * 0, amount 5 and a name colored through & codes. At least two fields are required, and a name
	 * cannot contain a colon because colons split the fields.
	 */
	public static ItemStack readItemStack(String string) {
		final String[] args = string.split(":");
		final int id = Integer.parseInt(args[0]);
		final String data = args[1];
		int amount = 0;
		String itemName = "";
		if (args.length > 3) {
			amount = Integer.parseInt(args[2]);
			itemName = args[3];
		} else if (args.length > 2) {
			amount = Integer.parseInt(args[2]);
		}
		final ItemStack i = new ItemStack(id);
		i.setDurability(Short.parseShort(data));
		// An amount of 0, or a missing amount, leaves the stack's default amount.
		if (amount > 0) {
			i.setAmount(amount);
		}
		if (itemName != "") {
			final ItemMeta meta = i.getItemMeta();
			meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', itemName));
			i.setItemMeta(meta);
		}
		return i;
	}

	/**
	 * Display names win. Otherwise a few materials get fixed names, and the rest are humanized
	 * from the enum, so IRON_SWORD becomes "Iron Sword". The text always starts with white.
	 */
	public static String getItemName(ItemStack i) {
		String text = "";
		if (i.hasItemMeta() && i.getItemMeta().hasDisplayName()) {
			text = "" + ChatColor.WHITE + i.getItemMeta().getDisplayName();
		} else {
			final Material material = i.getType();
			switch (material) {
			case BREAD:
				text = "" + ChatColor.WHITE + "Bread";
				break;
			case ARROW:
				text = "" + ChatColor.WHITE + "Arrow";
				break;
			case PUMPKIN_PIE:
				text = "" + ChatColor.WHITE + "Pumpkin Pie";
				break;
			case MELON:
				text = "" + ChatColor.WHITE + "Melon";
				break;
			case COOKED_BEEF:
				text = "" + ChatColor.WHITE + "Steak";
				break;
			case GRILLED_PORK:
				text = "" + ChatColor.WHITE + "Cooked Porkchop";
				break;
			default:
				text = "" + ChatColor.WHITE + WordUtils.capitalizeFully(material.toString().toLowerCase().replace('_', ' '));
				break;
			}
		}
		return text;
	}

	public static void addItem(final Player p, final ItemStack i) {
		final PlayerInventory inv = p.getInventory();
		// addItem returns the stacks that did not fit; these are kept in the map the delayed task
		// reads.
		final HashMap<Integer, ItemStack> leftovers = inv.addItem(i);
		if (leftovers != null && !leftovers.isEmpty()) {
			p.sendMessage(ChatColor.RED + "Error! Inventory full. Dropping items in 2 seconds.");
			DesolateMain.getInstance().getServer().getScheduler().scheduleSyncDelayedTask(DesolateMain.getInstance(), new Runnable() {
				@Override
				public void run() {
					// After 40 ticks, the leftovers drop at the player's location only if a player
					// with that name is online. Otherwise their names are written to the server
					// log.
					if ((p != null) && (p.getName() != null) && (Bukkit.getPlayer(p.getName()) != null)) {
						for (final ItemStack droppedItem : leftovers.values()) {
							p.getWorld().dropItem(p.getLocation(), droppedItem);
						}
					} else {
						Bukkit.getLogger().severe("Player lost items:");
						for (final ItemStack droppedItem : leftovers.values()) {
							Bukkit.getLogger().severe(getItemName(droppedItem));
						}
					}
				}
			}, 40L);
		}
	}

	public static boolean removeItem(Player p, ItemStack i) {
		final PlayerInventory inv = p.getInventory();
		// Clears the entire first slot that first(i) reports and returns false when it reports
		// none.
		final int firstSlot = inv.first(i);

		if (firstSlot >= 0) {
			inv.setItem(firstSlot, null);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Removes amount items of the given material and durability, taking from stacks in slot order.
	 * For example, needing 10 from stacks of 4 and 8 clears the first and leaves 2 in the second.
	 */
	public static boolean removeItem(Player p, String display, Material material, short durability, int amount) {
		final Inventory inv = p.getInventory();
		int slotNumber = 0;
		for (ItemStack item : inv.getContents()) {
			if (item != null) {
				if (item.getType().equals(material) && item.getDurability() == durability) {
					// A non-empty display matches only named items with the same stripped name; an
					// empty display matches only unnamed items.
					if (item.getItemMeta().hasDisplayName() && !display.isEmpty()) {
						if (ChatColor.stripColor(item.getItemMeta().getDisplayName()).equals(ChatColor.stripColor(display))) {
							if (item.getAmount() > amount) {
								item.setAmount(item.getAmount() - amount);
								amount = 0;
							} else if (item.getAmount() <= amount) {
								inv.setItem(slotNumber, null);
								amount -= item.getAmount();
							}
						}
					} else {
						if (!item.getItemMeta().hasDisplayName() && display.isEmpty()) {
							if (item.getAmount() > amount) {
								item.setAmount(item.getAmount() - amount);
								amount = 0;
							} else if (item.getAmount() <= amount) {
								inv.setItem(slotNumber, null);
								amount -= item.getAmount();
							}
						}
					}
				}
				// Stops as soon as the count is met. If the inventory runs out first, the method
				// returns false, but items already taken stay removed.
				if (amount < 1) {
					return true;
				}
			}
			// The slot index advances for empty slots too, so setItem always targets the slot
			// being read.
			slotNumber++;
		}
		return false;
	}

	/**
	 * Slot numbers follow armorType: 4 helmet, 3 chestplate, 2 leggings, 1 boots; any other number
	 * gives false.
	 */
	public static boolean hasArmor(Player p, int slot) {
		final PlayerInventory inventory = p.getInventory();
		if (slot == 4 && inventory.getHelmet() != null) {
			return true;
		} else if (slot == 3 && inventory.getChestplate() != null) {
			return true;
		} else if (slot == 2 && inventory.getLeggings() != null) {
			return true;
		} else if (slot == 1 && inventory.getBoots() != null) {
			return true;
		}

		return false;
	}

	/**
	 * Uses the second underscore-separated part of the material name, so DIAMOND_HELMET becomes
	 * "helmet" and maps to 4. SKULL_ITEM counts as a helmet, and names with no matching suffix
	 * give 0.
	 */
	public static int armorType(ItemStack item) {
		Material material = item.getType();
		String materialName = material.toString();
		if (material == Material.SKULL_ITEM) {
			return 4;
		}
		if (!materialName.contains("_")) {
			return 0;
		}
		String split = materialName.split("_")[1].toLowerCase();
		if (split.equals("helmet")) {
			return 4;
		} else if (split.equals("chestplate")) {
			return 3;
		} else if (split.equals("leggings")) {
			return 2;
		} else if (split.equals("boots")) {
			return 1;
		}
		return 0;
	}

	/**
	 * Returns the first registered set effect that accepts the item, so registration order decides
	 * ties; the result is null if none accepts it.
	 */
	public static SetEffect getSetEffect(ItemStack item) {
		for (SetEffect effect : DesolateMain.getInstance().getSetEffects()) {
			if (effect.isValidItem(item)) {
				return effect;
			}
		}
		return null;
	}

	/**
	 * Same slot numbering as hasArmor, returning the piece or null when that slot is empty or the
	 * number is unknown.
	 */
	public static ItemStack getArmor(Player p, int slot) {
		final PlayerInventory inventory = p.getInventory();
		if (slot == 4 && inventory.getHelmet() != null) {
			return inventory.getHelmet();
		} else if (slot == 3 && inventory.getChestplate() != null) {
			return inventory.getChestplate();
		} else if (slot == 2 && inventory.getLeggings() != null) {
			return inventory.getLeggings();
		} else if (slot == 1 && inventory.getBoots() != null) {
			return inventory.getBoots();
		}

		return null;
	}

	/**
	 * "key:amount" builds that many of the shop item. On any failure, such as a bad number or an
	 * unknown key, it logs and then falls back to using the whole string, colon included, as the
	 * key.
	 */
	public static ItemStack parseShopItem(String string) {
		if (string.contains(":")) {
			try {
				ShopItem shopItem = DesolateMain.getInstance().getItem(string.split(":")[0]);
				int amount = Integer.parseInt(string.split(":")[1]);
				return shopItem.createItemStack(amount);
			} catch (Exception ex) {
				Bukkit.getServer().getLogger().severe("" + string + " is an invalid ShopItem!");
			}
		}
		ShopItem shopItem = DesolateMain.getInstance().getItem(string);
		// This returns null when the lookup finds nothing, so callers must check for null.
		return shopItem == null ? null : shopItem.createItemStack();
	}

	/**
	 * Splits on commas without trimming, so "a, b" looks up " b". Each entry's result, null
	 * included, is added to the list in order.
	 */
	public static List<ItemStack> parseShopItemList(String itemList) {
		List<ItemStack> items = new ArrayList<ItemStack>();
		if (itemList.contains(",")) {
			String[] split = itemList.split(",");
			for (String shopString : split) {
				items.add(parseShopItem(shopString));
			}
		} else {
			items.add(parseShopItem(itemList));
		}
		return items;
	}
	
	/**
	 * Verifica se o item é um MasteryBook e retorna seu nível de tier
	 * @param item Item para verificar
	 * @return 1 para nome em cinza, 2 para nome em verde, 3 para nome em aqua, 0 para outros itens
	 */
	public static int checkBookTier(ItemStack item) {
		// Verifica se o item é um livro escrito
		if (item != null && item.getType() == Material.WRITTEN_BOOK) {
			ItemMeta meta = item.getItemMeta();
			
			// Verifica se o livro tem um nome personalizado que comece com "[Mastery Book]" colorido
			if (meta != null && meta.hasDisplayName()) {
				String displayName = meta.getDisplayName();
				
				// The color code must come first in the name, so a name with an extra format code
				// before "[Mastery Book]" gives 0.
				if (displayName.startsWith(ChatColor.AQUA + "[Mastery Book]")) {
					return 3;
				} else if (displayName.startsWith(ChatColor.GREEN + "[Mastery Book]")) {
					return 2;
				} else if (displayName.startsWith(ChatColor.GRAY + "[Mastery Book]")) {
					return 1;
				}
			}
		}
		
		return 0; // O item não é um MasteryBook
	}
}
