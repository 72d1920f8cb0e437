/*
 * Prints an extended combat-stat sheet for the calling player, after the output of the "ils stats"
 * command. Raw stat values come from ItemManager; some are fractions scaled to percentages and
 * others are used as returned. A party experience bonus and level-100 class bonuses are then
 * added. Class bonuses depend on permissions, known spells and the item in hand. Each stat is
 * printed only when positive, rounded to a whole number with a literal ".0" appended.
 */
package com.norvitor.desolateplugin.commands;

import com.norvitor.desolateplugin.DesolateMain;
import com.norvitor.desolateplugin.item.ItemManager;
import com.norvitor.desolateplugin.party.Party;
import com.nisovin.magicspells.MagicSpells;
import com.nisovin.magicspells.Spell;
import com.nisovin.magicspells.Spellbook;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

@SuppressWarnings("unused")
public class PlayerDamageStats implements CommandExecutor {
	@SuppressWarnings("deprecation")
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if(sender instanceof Player) {
			Player player = (Player)sender;
			
		    // Skill, spell and elemental values are fractions turned into percentages. For
		    // example, 0.15 becomes 15.
		    float skillDamage = ItemManager.getSkillDamage(player)*100;
		    float spellDamage = ItemManager.getSpellDamage(player)*100; 
		    float iceDamage = ItemManager.getElementalDamage(player, "Ice")*100;
		    float fireDamage = ItemManager.getElementalDamage(player, "Fire")*100;
		    float earthDamage = ItemManager.getElementalDamage(player, "Earth")*100;
		    float lightningDamage = ItemManager.getElementalDamage(player, "Lightning")*100;
		    float windDamage = ItemManager.getElementalDamage(player, "Wind")*100;
		    float poisonDamage = ItemManager.getElementalDamage(player, "Poison")*100;
		    float holyDamage = ItemManager.getElementalDamage(player, "Holy")*100;
		    float shadowDamage = ItemManager.getElementalDamage(player, "Shadow")*100;
		    float bossDamage = ItemManager.getElementalDamage(player, "Boss")*100;
			// Resist, cooldown reduction, absorb, mana theft, healing and party EXP are used as
			// returned, without the ×100 scaling.
			float resistChance = ItemManager.getSpellResist(player);
			float cdr = ItemManager.getCooldownReduction(player);
			
			float absorbRate = ItemManager.getStatValue(player, "Absorb");
			float manaTheft = ItemManager.getStatValue(player, "Mana Theft");
			float manaTheftRate = ItemManager.getStatValue(player, "Mana Theft Rate");
			
			float healingRate = ItemManager.getHealingStat(player);
			float partyQuestExp = ItemManager.getStatValue(player, "Party Quest EXP");
			if(DesolateMain.getInstance().isInParty(player)) {
				Party party = DesolateMain.getInstance().getParty(player);
				// A party bonus is a multiplier. For example, 1.2 adds (1.2 − 1) × 100 = 20
				// points. A bonus of 0 or less adds nothing.
				if(party.getExpBonus()>0) {
					partyQuestExp+=(party.getExpBonus()-1)*100.0;
				}
			}
			
			// The class bonuses below apply only from level 100 on.
			if(player.getLevel()>=100) {
			Spellbook book = MagicSpells.getSpellbook(player);
			// A Healer gets +5 healing, plus another +5 if RefinedHealing2 is in the spellbook.
			// The inner loop stops at the first match, so that spell counts once.
			if(player.hasPermission("ils.use.Healer")) {
				healingRate+=5;
				for(Spell spell : book.getSpells()) {
					if(spell.getInternalName().equals("RefinedHealing2")) {
						healingRate+=5;
						break;
					}
				}
			} else {
				// A Warrior gets +5 skill damage only when the hand item matches their specialty.
				// Axeman needs an iron, stone or wooden axe; Knight needs an iron, stone or wooden
				// sword. Any other non-Healer class gets +5 unconditionally.
				if(player.hasPermission("ils.use.Warrior")) {
					if(player.hasPermission("ils.use.Axeman")) {
						if(player.getItemInHand().getType().equals(Material.IRON_AXE) || player.getItemInHand().getType().equals(Material.STONE_AXE) || player.getItemInHand().getType().equals(Material.WOOD_AXE)) {
							skillDamage+=5;
						}
					} else if(player.hasPermission("ils.use.Knight")) {
						if(player.getItemInHand().getType().equals(Material.IRON_SWORD) || player.getItemInHand().getType().equals(Material.STONE_SWORD) || player.getItemInHand().getType().equals(Material.WOOD_SWORD)) {
							skillDamage+=5;
						}
					}
				} else {
					skillDamage+=5;
				}

				// Spells are scanned in spellbook order and the loop ends at the first of the five
				// mastery names it meets. At most one mastery bonus of +5 is ever added.
				// AxeMastery2 and Swordsmanship2 still end the scan even when the required weapon
				// is not held.
				for(Spell spell : book.getSpells()) {
						if(spell.getInternalName().equals("MagicMastery2")) {
							skillDamage+=5;
							break;
						} else if(spell.getInternalName().equals("PreciseAim2")) {
							skillDamage+=5;
							break;
						} else if(spell.getInternalName().equals("DaggerMastery2")) {
							skillDamage+=5;
							break;
						}
						if(spell.getInternalName().equals("AxeMastery2")) {
							if(player.getItemInHand().getType().equals(Material.IRON_AXE) || player.getItemInHand().getType().equals(Material.STONE_AXE) || player.getItemInHand().getType().equals(Material.WOOD_AXE)) {
								skillDamage+=5;
							}
							break;
						} else if(spell.getInternalName().equals("Swordsmanship2")) {
							if(player.getItemInHand().getType().equals(Material.IRON_SWORD) || player.getItemInHand().getType().equals(Material.STONE_SWORD) || player.getItemInHand().getType().equals(Material.WOOD_SWORD)) {
								skillDamage+=5;
							}
							break;
						}
				} 
			}
			}
			
			// Runs the other stats command first, so the lines below appear after its output.
			player.performCommand("ils stats");
			if(absorbRate>0) player.sendMessage("    " + ChatColor.YELLOW + "Absorb: " + ChatColor.LIGHT_PURPLE + Math.round(absorbRate) + ".0" + ChatColor.YELLOW + "%");
			
			player.sendMessage("    " + ChatColor.BLUE + "Spell Resist: " + ChatColor.LIGHT_PURPLE + Math.round(resistChance) + ".0" + ChatColor.BLUE + "%");
			// When both damage stats are zero, an explicit "0.0" skill line is shown so the sheet
			// always has a damage entry.
			if(spellDamage==0 && skillDamage==0) {
				player.sendMessage("    " + ChatColor.GOLD + "Skill Damage: " + ChatColor.LIGHT_PURPLE + "0.0" + ChatColor.GOLD + "%");
			}
			if(spellDamage>0) player.sendMessage("    " + ChatColor.DARK_PURPLE + "Spell Damage: " + ChatColor.LIGHT_PURPLE + Math.round(spellDamage) + ".0" + ChatColor.DARK_PURPLE + "%");
			if(skillDamage>0) {
				player.sendMessage("    " + ChatColor.GOLD + "Skill Damage: " + ChatColor.LIGHT_PURPLE + Math.round(skillDamage) + ".0" + ChatColor.GOLD + "%");
			}
			if(bossDamage>0) {
				player.sendMessage("    " + ChatColor.DARK_RED + "Boss Damage: " + ChatColor.LIGHT_PURPLE + Math.round(bossDamage) + ".0" + ChatColor.DARK_RED + "%");
			}
			if(iceDamage>0) {
				player.sendMessage("    " + ChatColor.AQUA + "Ice Damage: " + ChatColor.LIGHT_PURPLE + Math.round(iceDamage) + ".0" + ChatColor.AQUA + "%");
			}
			if(fireDamage>0) {
				player.sendMessage("    " + ChatColor.RED + "Fire Damage: " + ChatColor.LIGHT_PURPLE + Math.round(fireDamage) + ".0" + ChatColor.RED + "%");
			}
			if(earthDamage>0) {
				player.sendMessage("    " + ChatColor.GRAY + "Earth Damage: " + ChatColor.LIGHT_PURPLE + Math.round(earthDamage) + ".0" + ChatColor.GRAY + "%");
			}
			if(lightningDamage>0) {
				player.sendMessage("    " + ChatColor.DARK_AQUA + "Lightning Damage: " + ChatColor.LIGHT_PURPLE + Math.round(lightningDamage) + ".0" + ChatColor.DARK_AQUA + "%");
			}
			if(windDamage>0) {
				player.sendMessage("    " + ChatColor.WHITE + "Wind Damage: " + ChatColor.LIGHT_PURPLE + Math.round(windDamage) + ".0" + ChatColor.WHITE + "%");
			}
			if(poisonDamage>0) {
				player.sendMessage("    " + ChatColor.DARK_GREEN + "Poison Damage: " + ChatColor.LIGHT_PURPLE + Math.round(poisonDamage) + ".0" + ChatColor.DARK_GREEN + "%");
			}
			if(holyDamage>0) {
				player.sendMessage("    " + ChatColor.YELLOW + "Holy Damage: " + ChatColor.LIGHT_PURPLE + Math.round(holyDamage) + ".0" + ChatColor.YELLOW + "%");
			}
			if(shadowDamage>0) {
				player.sendMessage("    " + ChatColor.DARK_GRAY + "Shadow Damage: " + ChatColor.LIGHT_PURPLE + Math.round(shadowDamage) + ".0" + ChatColor.DARK_GRAY + "%");
			}
			if(healingRate>0) player.sendMessage("    " + ChatColor.LIGHT_PURPLE + "Healing: " + ChatColor.LIGHT_PURPLE + Math.round(healingRate) + ".0" + ChatColor.LIGHT_PURPLE + "%");
			// Mana Theft is displayed as 5 plus the stat. For example, a stat of 3 shows "8.0".
			// Both mana lines appear together whenever either value is positive.
			if(manaTheft>0 || manaTheftRate>0) player.sendMessage("    " + ChatColor.DARK_BLUE + "Mana Theft: " + ChatColor.LIGHT_PURPLE + (5+Math.round(manaTheft)) + ".0");
			if(manaTheftRate>0|| manaTheft>0) player.sendMessage("    " + ChatColor.DARK_BLUE + "Mana Theft Rate: " + ChatColor.LIGHT_PURPLE + Math.round(manaTheftRate) + ".0" + ChatColor.DARK_BLUE + "%");
			
			if(cdr>0) player.sendMessage("    " + ChatColor.GREEN + "Cooldown Reduction: " + ChatColor.LIGHT_PURPLE + Math.round(cdr) + ".0" + ChatColor.GREEN + "%");
			if(partyQuestExp>0) player.sendMessage("    " + ChatColor.LIGHT_PURPLE + "Party Quest EXP: " + ChatColor.LIGHT_PURPLE + Math.round(partyQuestExp) + ".0" + ChatColor.LIGHT_PURPLE + "%");
		}
		return true;
	}
}
