/*
 * Exchanges the item a player holds for a freshly given one, looked up by its exact colored
 * display name. The player must hold the desolate.itemreroll permission. The held stack is copied
 * and its display name is tested against one long else-if chain. A matching branch has the server
 * console run "mm items give <player> <argument>", and the held stack is then removed. An unknown
 * name, a missing permission or a non-player sender leaves the inventory untouched, and every path
 * returns true.
 */
package com.norvitor.desolateplugin.item;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Holds no fields, so one instance can serve every call; all work happens in onCommand, which
 * reads the held item and then issues at most one console command for that call.
 */
public class ItemRerolller implements CommandExecutor {

	/**
	 * Always returns true, so the server never prints the command's usage text. Outcomes are
	 * reported only through chat messages or the inventory change. Only the unknown-name and
	 * missing-permission paths send a message. A non-player sender and a held item without meta
	 * get no feedback at all.
	 */
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		// A sender that is not a Player, such as the console, skips every branch and falls
		// straight to the final return, so the command does nothing for it and says nothing.
		if (sender instanceof Player) {
			Player player = (Player) sender;
			// The check is made against this exact node string before the held item is even read.
			// Without the node, the player gets the red refusal message and keeps the item.
			if (player.hasPermission("desolate.itemreroll")) {
				// The copy constructor builds a separate stack, so the branches below only read
				// it. Removing the real item is done later through setItemInHand on the player,
				// not through this copy.
				ItemStack is = new ItemStack(player.getInventory().getItemInHand());
				// An item with no meta, for example an unnamed vanilla item, skips the whole chain
				// silently. It does not reach the "not a valid item" reply, and it is not removed.
				if (is != null && is.hasItemMeta()) {
					// The stored display name still carries its formatting codes, so every test
					// below compares the whole string, color prefix included, rather than the
					// visible text alone.
					String name = is.getItemMeta().getDisplayName();
					// Matching uses equalsIgnoreCase on the whole string, so letter case is
					// ignored but the color prefix and every other character must line up.
					// "wizard's deadly hat" in dark purple matches. The same words in another
					// color, or with extra trailing text, fall through to the final else. Both the
					// plain and the apostrophe spelling are accepted here.
					if (name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Wizards Deadly Hat") || name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Wizard's Deadly Hat")) {
						// The command runs as the console sender, so the player needs no
						// permission of their own for it. For a player named Player1 holding this
						// hat, the console runs "mm items give Player1 CHatME". The return value
						// of dispatchCommand is not read, so the clearing step after the chain
						// runs whatever the command reports.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " CHatME");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Wizards Flaming Shirt") || name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Wizard's Flaming Shirt")) {
						// Each branch differs only in the names it accepts and the final argument
						// it appends. Adding an item means adding another else-if of the same
						// shape before the final else.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " CChestME");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Wizards Dark Pants") || name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Wizard's Dark Pants")) {
						// Because this is an else-if chain, the first branch whose test passes is
						// the only one that runs. If the same name were listed twice, only the
						// earlier branch would ever fire.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " CPantsME");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Wizards Boots of Slaying") || name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Wizard's Boots of Slaying")) {
						// The same two-spelling pattern continues here, with the possessive
						// "Wizards" and "Wizard's" both mapping to one final argument.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " CBootsME");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Wizards Icy Staff") || name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Wizard's Icy Staff")) {
						// The final argument must be typed exactly as shown. The chain checks only
						// the held name, not that the argument is one the give command accepts.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " CStaffE");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Wizards Evil Wand") || name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Wizard's Evil Wand")) {
						// Shows the shape every other branch copies: a test of one or two full
						// colored names, then one dispatch line built as "mm items give " + player
						// name + " " + final argument.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " CWandE");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Fusion Hat")) {
						// Only one spelling is tested here, since the name has no possessive form.
						// The final argument ends in 2, unlike the wizard pieces above.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " CHatME2");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Casters Powerful Robes") || name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Caster's Powerful Robes")) {
						// The caster names again accept both the possessive and the apostrophe
						// spelling, and their final arguments carry the 2 suffix.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " CChestME2");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Casters Deadly Pants") || name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Caster's Deadly Pants")) {
						// The test is on the full string, so "Caster's Deadly Pants" and "Wizard's
						// Dark Pants" cannot match each other's branch even though both end in
						// Pants.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " CPantsME2");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Snakeskin Boots")) {
						// The match is whole-string, not prefix, so "Snakeskin Boots" here cannot
						// be confused with the later "Snakeskin Tunic" or "Snakeskin Pants"
						// branches.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " CBootsME2");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Elemental Staff")) {
						// A single spelling is accepted, and the final argument is the staff
						// variant with the 2 suffix.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " CStaffE2");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Snakes Tail") || name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Snake's Tail")) {
						// Both "Snakes Tail" and "Snake's Tail" in dark purple resolve to the same
						// final argument.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " CWandE2");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Knights Icy Helmet") || name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Knight's Icy Helmet")) {
						// From here the knight pieces follow the same two-spelling rule. Their
						// final arguments differ from the wizard ones only in the letters after
						// the slot word.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " CHatWE");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Knights Shielding Chestplate") || name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Knight's Shielding Chestplate")) {
						// As with every branch, the console command is built by plain string
						// concatenation. The player's name goes in as returned by getName, with
						// one space on each side.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " CChestWE");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Knights Deadly Leggings") || name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Knight's Deadly Leggings")) {
						// The leggings name must read exactly "Knights Deadly Leggings" or
						// "Knight's Deadly Leggings" apart from case, with the dark purple prefix
						// in front.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " CPantsWE");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Knights Powerful Boots") || name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Knight's Powerful Boots")) {
						// Matching the boots here is independent of the helmet, chestplate and
						// leggings branches. Each held item is judged only by its own name.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " CBootsWE");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Knights Reflective Longsword") || name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Knight's Reflective Longsword")) {
						// Weapon names use the same test as armor. The final argument names the
						// sword entry rather than a slot word.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " CSwordE");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Knights Evil Axe") || name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Knight's Evil Axe")) {
						// Like the sword branch above, the axe maps to its own final argument and
						// accepts both spellings.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " CAxeE");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Flameforged Helmet")) {
						// Single-spelling names such as this one have no variant, so any other
						// spelling falls through to the red "not a valid item" reply.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " CHatWE2");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Heavy Chestplate of War")) {
						// "Heavy Chestplate of War" has no possessive, so only this one form is
						// tested.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " CChestWE2");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Ice Knights Leggings") || name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Ice Knight's Leggings")) {
						// Here the possessive sits in the middle of the name, and both "Ice
						// Knights Leggings" and "Ice Knight's Leggings" are accepted.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " CPantsWE2");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Flameforged Boots")) {
						// Shares the "Flameforged" word with the helmet branch but is a separate
						// full-string test, so each name maps to its own final argument.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " CBootsWE2");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Icy Cutlass")) {
						// A single-form name, with the sword final argument carrying the 2 suffix.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " CSwordE2");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Heavy Broadaxe")) {
						// A single-form name, mapped to the axe final argument with the 2 suffix.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " CAxeE2");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Hunters Precise Coif") || name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Hunter's Precise Coif")) {
						// The hunter pieces return to the two-spelling pattern used for wizards
						// and knights.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " CHatAE");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Hunters Venomous Shirt") || name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Hunter's Venomous Shirt")) {
						// Both spellings of the shirt resolve to one chest final argument.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " CChestAE");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Hunters Agile Pants") || name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Hunter's Agile Pants")) {
						// Only the dark purple form of this name is recognised. The same words in
						// yellow would not match.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " CPantsAE");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Hunters Dark Boots") || name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Hunter's Dark Boots")) {
						// The boots test works like every other armor branch above.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " CBootsAE");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Hunters Flaming Bow") || name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Hunter's Flaming Bow")) {
						// Bows, knives and crossbows follow with their own final arguments, still
						// under the dark purple prefix.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " CBowE");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Hunters Evasive Knife") || name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Hunter's Evasive Knife")) {
						// Accepts "Hunters Evasive Knife" and "Hunter's Evasive Knife" only, in
						// any letter case.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " CKnifeE");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Hunters Icy Crossbow") || name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Hunter's Icy Crossbow")) {
						// The crossbow's final argument differs from the bow branch two tests
						// above even though the names share a prefix.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " CXBowE");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Assassins Blade") || name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Assassin's Blade")) {
						// Both spellings of the assassin's blade map to a dagger final argument.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " CDaggerE");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Robins Cap") || name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Robin's Cap")) {
						// "Robins Cap" and "Robin's Cap" both match, and the final argument
						// carries the 2 suffix.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " CHatAE2");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Snakeskin Tunic")) {
						// A distinct whole name from "Snakeskin Boots" earlier, so the two
						// branches never compete.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " CChestAE2");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Snakeskin Pants")) {
						// Also a distinct whole name, so only the exact pants string reaches this
						// branch.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " CPantsAE2");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Robins Feet") || name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Robin's Feet")) {
						// Accepts both spellings of the feet item, mapped to a boots final
						// argument with the 2 suffix.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " CBootsAE2");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Dark Oak Shortbow")) {
						// A single-form name, mapped to the bow final argument with the 2 suffix.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " CBowE2");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Robins Wing") || name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Robin's Wing")) {
						// Both "Robins Wing" and "Robin's Wing" match here. The later "Raven's
						// Wing" branch is a different full string, so the two never overlap.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " CXBowE2");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Ninja's Claw")) {
						// Only the apostrophe form is tested here, so "Ninjas Claw" without the
						// apostrophe gets the invalid-item reply and keeps the item.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " CClawE");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Robin's Talon")) {
						// Like the claw above, only the apostrophe spelling is accepted.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " CClawE2");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Parrying Dagger")) {
						// A single-form dagger name, with the 2 suffix on its final argument.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " CDaggerE2");
					}
					else if (name.equalsIgnoreCase(ChatColor.BLUE + "" + ChatColor.BOLD + "Water Saber")) {
						// The bold names need the color code followed by the bold code, in that
						// order, before the text. A name with bold first, or missing bold, does
						// not equal this string.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " WaterSaber");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_GRAY + "" + ChatColor.BOLD + "Smoking Dagger")) {
						// A dark gray then bold prefix. The same words in another color, or
						// without bold, fall to the final else.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " SmokingDagger");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_GREEN + "" + ChatColor.BOLD + "Toxic Sceptor")) {
						// The text must be spelled exactly "Toxic Sceptor" to match. Any other
						// spelling of the word falls through.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " ToxicSceptor");
					}
					else if (name.equalsIgnoreCase(ChatColor.GRAY + "" + ChatColor.BOLD + "Mechanical Bow")) {
						// Gray followed by bold; this branch's final argument is a short form of
						// the visible name.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " MechBow");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_GRAY + "" + ChatColor.BOLD + "Recoiling Crossbow")) {
						// Shares the dark gray and bold prefix with the dagger branch above, but
						// the full strings differ, so only one can match.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " RecoilXBow");
					}
					else if (name.equalsIgnoreCase(ChatColor.YELLOW + "" + ChatColor.BOLD + "Chestplate of Guardians")) {
						// Yellow and bold here. Later yellow names without bold, such as the
						// Wanderer pieces, are separate strings and cannot collide with this one.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " GuardianChestplate");
					}
					else if (name.equalsIgnoreCase(ChatColor.RED + "" + ChatColor.BOLD + "Chestplate of Fury")) {
						// Red and bold, with a final argument built from the visible words.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " FuryChestplate");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_GREEN + "" + ChatColor.BOLD + "Boots of Masking")) {
						// Dark green and bold, the same prefix used by the sceptor branch, told
						// apart by the rest of the text.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " MaskingBoots");
					}
					else if (name.equalsIgnoreCase(ChatColor.GOLD + "" + ChatColor.BOLD + "Boots of Sniping")) {
						// Gold and bold. The corrupted items further down are gold without bold,
						// so the bold code alone keeps them apart.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " SnipingBoots");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_AQUA + "" + ChatColor.BOLD + "Mystic Hat of Spellcasting")) {
						// Dark aqua and bold, a prefix reused later by the aquatic rod and
						// lightning blade branches.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " MysticHat");
					}
					else if (name.equalsIgnoreCase(ChatColor.LIGHT_PURPLE + "" + ChatColor.BOLD + "Angelic Halo")) {
						// Light purple and bold, and the only branch in the chain using that
						// color.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " AngelHat");
					}
					else if (name.equalsIgnoreCase(ChatColor.GOLD + "Corrupted Spear")) {
						// Gold with no bold code, so a bold gold "Corrupted Spear" would not match
						// this test.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " CorruptedSpear");
					}
					else if (name.equalsIgnoreCase(ChatColor.GOLD + "Corrupted Staff")) {
						// The same gold-only prefix, told apart from the spear by the final word.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " CorruptedStaff");
					}
					else if (name.equalsIgnoreCase(ChatColor.GOLD + "Corrupted Bow")) {
						// Another gold-only name, matched in full with no spelling variant.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " CorruptedBow");
					}
					else if (name.equalsIgnoreCase(ChatColor.GOLD + "Corrupted Crossbow")) {
						// The last of the gold-only corrupted items, mapped to a crossbow final
						// argument.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " CorruptedXBow");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Crusaders Powerful Helmet") || name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Crusader's Powerful Helmet")) {
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " IHatWE");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Crusaders Great Chestplate") || name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Crusader's Great Chestplate")) {
						// The chestplate test is separate from the helmet test, and each spelling
						// pair maps to one final argument.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " IChestWE");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Crusaders Noble Leggings") || name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Crusader's Noble Leggings")) {
						// Only this exact pair of leggings names reaches the IPantsWE argument.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " IPantsWE");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Crusaders Great Boots") || name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Crusader's Great Boots")) {
						// "Crusaders Great Boots" and "Crusader's Great Boots" both match.
						// "Crusader's Great Chestplate" does not, since the whole string is
						// compared.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " IBootsWE");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Crusaders Bright Sword") || name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Crusader's Bright Sword")) {
						// Both spellings of the sword map to the ISwordE final argument.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " ISwordE");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Berserkers Great Axe") || name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Berserker's Great Axe")) {
						// A different name family sharing the same dark purple and two-spelling
						// rule.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " IAxeE");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Black Knights Helmet") || name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Black Knight's Helmet")) {
						// The black knight pieces carry the 2 suffix on their final arguments and
						// still accept both spellings.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " IHatWE2");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Black Knights Chestplate") || name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Black Knight's Chestplate")) {
						// Same pattern as the helmet branch, with a chest final argument.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " IChestWE2");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Black Knights Leggings") || name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Black Knight's Leggings")) {
						// Same pattern again, for leggings.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " IPantsWE2");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Black Knights Greaves") || name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Black Knight's Greaves")) {
						// Greaves map to the boots final argument with the 2 suffix.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " IBootsWE2");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Blazing Saber")) {
						// A single-form name with no possessive, mapped to the sword argument with
						// the 2 suffix.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " ISwordE2");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Spiked Cleaver")) {
						// A single-form name, mapped to the axe argument with the 2 suffix.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " IAxeE2");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Sorcerers Mystical Hat") || name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Sorcerer's Mystical Hat")) {
						// The sorcerer pieces follow with two spellings each, still in dark
						// purple.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " IHatME");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Sorcerers Enhanced Robes") || name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Sorcerer's Enhanced Robes")) {
						// Accepts only the robes names, so "Sorcerer's Enhanced Boots" goes to its
						// own branch below.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " IChestME");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Sorcerers Evasive Pants") || name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Sorcerer's Evasive Pants")) {
						// "Evasive Pants" also appears under the ranger names. The full strings
						// differ in their first word, so each reaches its own branch.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " IPantsME");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Sorcerers Enhanced Boots") || name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Sorcerer's Enhanced Boots")) {
						// Shares "Enhanced" with the robes branch but is a different full string.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " IBootsME");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Sorcerers Powerful Staff") || name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Sorcerer's Powerful Staff")) {
						// Both spellings of the staff map to the IStaffE final argument.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " IStaffE");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Priests Holy Wand") || name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Priest's Holy Wand")) {
						// The priest wand accepts both spellings and maps to a wand final
						// argument.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " IWandE");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Enchanters Magical Hat") || name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Enchanter's Magical Hat")) {
						// The enchanter pieces carry the 2 suffix and accept both spellings.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " IHatME2");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Enchanters Dark Robes") || name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Enchanter's Dark Robes")) {
						// Same pattern, for the robes.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " IChestME2");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Enchanters Cursed Pants") || name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Enchanter's Cursed Pants")) {
						// Same pattern, for the pants.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " IPantsME2");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Enchanters Fiery Shoes") || name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Enchanter's Fiery Shoes")) {
						// Matches "Fiery Shoes", not "Boots"; the final argument is still the
						// boots one with the 2 suffix.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " IBootsME2");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Boulder Staff")) {
						// A single-form staff name with the 2 suffix.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " IStaffE2");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Demons Rod") || name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Demon's Rod")) {
						// Accepts "Demons Rod" and "Demon's Rod", mapped to the wand argument with
						// the 2 suffix.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " IWandE2");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Rangers Precise Cap") || name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Ranger's Precise Cap")) {
						// The ranger pieces follow, in dark purple with two spellings each.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " IHatAE");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Rangers Powerful Chestplate") || name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Ranger's Powerful Chestplate")) {
						// Same pattern, for the chestplate.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " IChestAE");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Rangers Evasive Pants") || name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Ranger's Evasive Pants")) {
						// Distinguished from "Sorcerer's Evasive Pants" only by its first word,
						// since the full string is compared.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " IPantsAE");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Rangers Vampiric Boots") || name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Ranger's Vampiric Boots")) {
						// Same pattern, for the boots.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " IBootsAE");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Rangers Great Longbow") || name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Ranger's Great Longbow")) {
						// Bows, knives and crossbows follow as in the hunter block, now with
						// I-prefixed final arguments.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " IBowE");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Rangers Swift Knife") || name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Ranger's Swift Knife")) {
						// Both spellings of the knife map to the IKnifeE argument.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " IKnifeE");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Rangers Great Crossbow") || name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Ranger's Great Crossbow")) {
						// Both spellings of the crossbow map to the IXBowE argument.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " IXBowE");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Shadowers Cursed Dagger") || name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Shadower's Cursed Dagger")) {
						// Both spellings of the shadower's dagger map to the IDaggerE argument.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " IDaggerE");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Ravens Fiery Cap") || name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Raven's Fiery Cap")) {
						// The raven pieces carry the 2 suffix and accept both spellings.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " IHatAE2");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Ravens Precise Shirt") || name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Raven's Precise Shirt")) {
						// Same pattern, for the shirt.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " IChestAE2");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Ravens Cursed Pants") || name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Raven's Cursed Pants")) {
						// Same pattern, for the pants.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " IPantsAE2");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Ravens Swift Feet") || name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Raven's Swift Feet")) {
						// Same pattern, for the feet.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " IBootsAE2");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Waterwood Slingshot")) {
						// A single-form name mapped to the bow argument with the 2 suffix.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " IBowE2");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Ravens Wing") || name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Raven's Wing")) {
						// "Ravens Wing" and "Raven's Wing" match here. The earlier "Robin's Wing"
						// branch is a different string, so both stay reachable.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " IXBowE2");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Scorpions Sting") || name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Scorpion's Sting")) {
						// Both spellings of the scorpion's sting map to the dagger argument with
						// the 2 suffix.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " IDaggerE2");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Shinobi's Flaming Claw")) {
						// Only the apostrophe form is tested, so "Shinobis Flaming Claw" is
						// rejected as invalid.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " IClawE");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "Scorpion's Pincer")) {
						// Only the apostrophe form is tested, like the claw above it.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " IClawE2");
					}
					else if (name.equalsIgnoreCase(ChatColor.YELLOW + "Wanderers Cap") || name.equalsIgnoreCase(ChatColor.YELLOW + "Wanderer's Cap")) {
						// The prefix switches to yellow with no bold. A dark purple name with the
						// same words would not reach this branch.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " IHatAN");
					}
					else if (name.equalsIgnoreCase(ChatColor.YELLOW + "Wanderers Shirt") || name.equalsIgnoreCase(ChatColor.YELLOW + "Wanderer's Shirt")) {
						// Same pattern, for the shirt.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " IChestAN");
					}
					else if (name.equalsIgnoreCase(ChatColor.YELLOW + "Wanderers Pants") || name.equalsIgnoreCase(ChatColor.YELLOW + "Wanderer's Pants")) {
						// Same pattern, for the pants.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " IPantsAN");
					}
					else if (name.equalsIgnoreCase(ChatColor.YELLOW + "Wanderers Boots") || name.equalsIgnoreCase(ChatColor.YELLOW + "Wanderer's Boots")) {
						// Same pattern, for the boots.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " IBootsAN");
					}
					else if (name.equalsIgnoreCase(ChatColor.YELLOW + "Wanderers Ancient Longbow") || name.equalsIgnoreCase(ChatColor.YELLOW + "Wanderer's Ancient Longbow")) {
						// Same pattern, for the bow.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " IBowN");
					}
					else if (name.equalsIgnoreCase(ChatColor.YELLOW + "Wanderers Sharp Knife") || name.equalsIgnoreCase(ChatColor.YELLOW + "Wanderer's Sharp Knife")) {
						// Same pattern, for the knife.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " IKnifeN");
					}
					else if (name.equalsIgnoreCase(ChatColor.YELLOW + "Wanderers Old Crossbow") || name.equalsIgnoreCase(ChatColor.YELLOW + "Wanderer's Old Crossbow")) {
						// Same pattern, for the crossbow.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " IXBowN");
					}
					else if (name.equalsIgnoreCase(ChatColor.YELLOW + "Wanderers Swift Dagger") || name.equalsIgnoreCase(ChatColor.YELLOW + "Wanderer's Swift Dagger")) {
						// Same pattern, for the dagger.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " IDaggerN");
					}
					else if (name.equalsIgnoreCase(ChatColor.YELLOW + "Raynors Sniper Bow") || name.equalsIgnoreCase(ChatColor.YELLOW + "Raynor's Sniper Bow")) {
						// Both spellings of Raynor's bow match, mapped to the bow argument with
						// the 2 suffix.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " IBowN2");
					}
					else if (name.equalsIgnoreCase(ChatColor.YELLOW + "Explosive Crossbow")) {
						// A single-form name with no possessive.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " IXBowN2");
					}
					else if (name.equalsIgnoreCase(ChatColor.YELLOW + "Sombras Devouring Katana") || name.equalsIgnoreCase(ChatColor.YELLOW + "Sombra's Devouring Katana")) {
						// The katana names map to a dagger final argument, IDaggerN2, since the
						// branch pairs a name with whatever argument it lists.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " IDaggerN2");
					}
					else if (name.equalsIgnoreCase(ChatColor.YELLOW + "Sombra's Eviscerating Claw")) {
						// Only the apostrophe spelling is accepted for this claw.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " IClawN2");
					}
					else if (name.equalsIgnoreCase(ChatColor.YELLOW + "Wanderer's Concealed Sleeve")) {
						// Only the apostrophe spelling is accepted here too. It maps to IClawN,
						// while the Sombra claw just above maps to IClawN2.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " IClawN");
					}
					else if (name.equalsIgnoreCase(ChatColor.YELLOW + "White Knights Helmet") || name.equalsIgnoreCase(ChatColor.YELLOW + "White Knight's Helmet")) {
						// The white knight pieces are yellow with two accepted spellings.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " IHatWN");
					}
					else if (name.equalsIgnoreCase(ChatColor.YELLOW + "White Knights Chestplate") || name.equalsIgnoreCase(ChatColor.YELLOW + "White Knight's Chestplate")) {
						// Same pattern, for the chestplate.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " IChestWN");
					}
					else if (name.equalsIgnoreCase(ChatColor.YELLOW + "White Knights Leggings") || name.equalsIgnoreCase(ChatColor.YELLOW + "White Knight's Leggings")) {
						// Same pattern, for the leggings.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " IPantsWN");
					}
					else if (name.equalsIgnoreCase(ChatColor.YELLOW + "White Knights Greaves") || name.equalsIgnoreCase(ChatColor.YELLOW + "White Knight's Greaves")) {
						// Same pattern, for the greaves.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " IBootsWN");
					}
					else if (name.equalsIgnoreCase(ChatColor.YELLOW + "White Knights Pure Blade") || name.equalsIgnoreCase(ChatColor.YELLOW + "White Knight's Pure Blade")) {
						// Same pattern, for the blade.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " ISwordN");
					}
					else if (name.equalsIgnoreCase(ChatColor.YELLOW + "White Knights Forged Axe") || name.equalsIgnoreCase(ChatColor.YELLOW + "White Knight's Forged Axe")) {
						// Same pattern, for the axe.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " IAxeN");
					}
					else if (name.equalsIgnoreCase(ChatColor.YELLOW + "Groms Wind Blade") || name.equalsIgnoreCase(ChatColor.YELLOW + "Grom's Wind Blade")) {
						// Both "Groms Wind Blade" and "Grom's Wind Blade" map to the sword
						// argument with the 2 suffix.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " ISwordN2");
					}
					else if (name.equalsIgnoreCase(ChatColor.YELLOW + "Axe of Fury")) {
						// A single-form yellow name, distinct from the red bold "Chestplate of
						// Fury" by both color and text.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " IAxeN2");
					}
					else if (name.equalsIgnoreCase(ChatColor.YELLOW + "Alchemists Hat") || name.equalsIgnoreCase(ChatColor.YELLOW + "Alchemist's Hat")) {
						// The alchemist pieces are yellow with two spellings each.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " IHatMN");
					}
					else if (name.equalsIgnoreCase(ChatColor.YELLOW + "Alchemists Robes") || name.equalsIgnoreCase(ChatColor.YELLOW + "Alchemist's Robes")) {
						// Same pattern, for the robes.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " IChestMN");
					}
					else if (name.equalsIgnoreCase(ChatColor.YELLOW + "Alchemists Pants") || name.equalsIgnoreCase(ChatColor.YELLOW + "Alchemist's Pants")) {
						// Same pattern, for the pants.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " IPantsMN");
					}
					else if (name.equalsIgnoreCase(ChatColor.YELLOW + "Alchemists Boots") || name.equalsIgnoreCase(ChatColor.YELLOW + "Alchemist's Boots")) {
						// Same pattern, for the boots.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " IBootsMN");
					}
					else if (name.equalsIgnoreCase(ChatColor.YELLOW + "Alchemists Forged Staff") || name.equalsIgnoreCase(ChatColor.YELLOW + "Alchemist's Forged Staff")) {
						// Same pattern, for the staff.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " IStaffN");
					}
					else if (name.equalsIgnoreCase(ChatColor.YELLOW + "Alchemists Crafted Rod") || name.equalsIgnoreCase(ChatColor.YELLOW + "Alchemist's Crafted Rod")) {
						// Same pattern, for the rod.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " IWandN");
					}
					else if (name.equalsIgnoreCase(ChatColor.YELLOW + "Cains Arcane Staff") || name.equalsIgnoreCase(ChatColor.YELLOW + "Cain's Arcane Staff")) {
						// Both spellings of Cain's staff map to the staff argument with the 2
						// suffix.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " IStaffN2");
					}
					else if (name.equalsIgnoreCase(ChatColor.YELLOW + "Angels Rod") || name.equalsIgnoreCase(ChatColor.YELLOW + "Angel's Rod")) {
						// Both spellings of the angel's rod map to the wand argument with the 2
						// suffix.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " IWandN2");
					}

					else if (name.equalsIgnoreCase(ChatColor.DARK_AQUA + "" + ChatColor.BOLD + "Aquatic Rod")) {
						// Returns to colored-and-bold names. Dark aqua then bold must both be
						// present for this rod to match.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " AquaRod");
					}
					else if (name.equalsIgnoreCase(ChatColor.AQUA + "" + ChatColor.BOLD + "Chrono Staff")) {
						// Aqua then bold, a different color code from the dark aqua rod above.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " ChronoStaff");
					}
					else if (name.equalsIgnoreCase(ChatColor.RED + "" + ChatColor.BOLD + "Vampire Bow")) {
						// Red then bold, sharing its prefix with "Chestplate of Fury" but not its
						// text.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " VampireBow");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "" + ChatColor.BOLD + "Beguiling Katana")) {
						// Dark purple then bold. The plain dark purple names earlier lack the bold
						// code, so they can never equal this one.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " BeguilingKatana");
					}
					else if (name.equalsIgnoreCase(ChatColor.AQUA + "" + ChatColor.BOLD + "Frostbite Crossbow")) {
						// Aqua then bold, like the chrono staff, told apart by the text.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " FrostXBow");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_AQUA + "" + ChatColor.BOLD + "Lightning Blade")) {
						// Dark aqua then bold, told apart from the rod and hat with that prefix by
						// the text.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " LightningBlade");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_PURPLE + "" + ChatColor.BOLD + "Void Mace")) {
						// Dark purple then bold, like the katana above.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " VoidMace");
					}
					else if (name.equalsIgnoreCase(ChatColor.DARK_GREEN + "" + ChatColor.BOLD + "The Phylactery")) {
						// Dark green then bold, told apart from the sceptor and masking boots by
						// the text.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " ThePhylactery");
					}
					else if (name.equalsIgnoreCase(ChatColor.YELLOW + "Cowl of the Lich")) {
						// The lich pieces are yellow, not bold, with a single spelling each.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " IHatMN2");
					}
					else if (name.equalsIgnoreCase(ChatColor.YELLOW + "Robes of the Lich")) {
						// Same pattern, for the robes.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " IChestMN2");
					}
					else if (name.equalsIgnoreCase(ChatColor.YELLOW + "Pants of the Lich")) {
						// Same pattern, for the pants.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " IPantsMN2");
					}
					else if (name.equalsIgnoreCase(ChatColor.YELLOW + "Boots of the Lich")) {
						// Same pattern, for the boots.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " IBootsMN2");
					}
					else if (name.equalsIgnoreCase(ChatColor.YELLOW + "Ghost's Hood")) {
						// The ghost pieces accept only the apostrophe spelling, so "Ghosts Hood"
						// is rejected.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " IHatAN2");
					}
					else if (name.equalsIgnoreCase(ChatColor.YELLOW + "Ghost's Cloak")) {
						// Same apostrophe-only rule, for the cloak.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " IChestAN2");
					}
					else if (name.equalsIgnoreCase(ChatColor.YELLOW + "Ghost's Wrappings")) {
						// Same apostrophe-only rule, for the wrappings.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " IPantsAN2");
					}
					else if (name.equalsIgnoreCase(ChatColor.YELLOW + "Ghost's Soles")) {
						// Same apostrophe-only rule, for the soles.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " IBootsAN2");
					}
					else if (name.equalsIgnoreCase(ChatColor.YELLOW + "Juggernaut's Helmet")) {
						// The juggernaut pieces also accept only the apostrophe spelling.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " IHatWN2");
					}
					else if (name.equalsIgnoreCase(ChatColor.YELLOW + "Juggernaut's Chestplate")) {
						// Same apostrophe-only rule, for the chestplate.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " IChestWN2");
					}
					else if (name.equalsIgnoreCase(ChatColor.YELLOW + "Juggernaut's Leggings")) {
						// Same apostrophe-only rule, for the leggings.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " IPantsWN2");
					}
					else if (name.equalsIgnoreCase(ChatColor.YELLOW + "Juggernaut's Greaves")) {
						// The last named branch. Any new entry must go above the final else, or it
						// will never be tested.
						player.getServer().dispatchCommand(player.getServer().getConsoleSender(), "mm items give " + player.getName() + " IBootsWN2");
					}
					else {
						// Reached by any item with meta whose name matched no branch, including
						// one whose color or spelling differs only slightly from a listed name.
						player.sendMessage(ChatColor.RED + "You do not have a valid item.");
						// keep the unrecognised item in hand
						return true;
					}
					// Reached only after a branch has dispatched its give command. The whole held
					// stack is cleared whatever its amount, while each call dispatches one give
					// command.
					player.setItemInHand(null);
				}
			} else {
				// Sent only to players without the permission node; the item in hand is neither
				// read nor changed.
				player.sendMessage(ChatColor.RED + "You must speak to the Item Master to do this.");
			}
		}
		// Every path that did not return early ends here: a non-player sender, a missing
		// permission, an item without meta, or a completed exchange.
		return true;
	}
}
