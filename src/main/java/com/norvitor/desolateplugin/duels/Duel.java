/*
 * Runs a staked one-on-one duel between two named players, in phases: a shared staking screen, a
 * ready countdown, the fight, then settlement. The constructor builds one screen layout and opens
 * it for both players. While both stay ready, runDuelTimer reschedules itself once a second and
 * lowers the divider stack counts until startDuel takes the staked items and teleports both
 * players. Settlement goes through one of the two endDuel overloads, each of which clears the duel
 * held by DesolateMain. updateOtherInventory mirrors one player's staking choices into the other
 * player's open screen, and players are looked up again by stored name on each call.
 */
package com.norvitor.desolateplugin.duels;

import com.norvitor.desolateplugin.DesolateMain;
import com.norvitor.desolateplugin.clan.Clan;
import com.norvitor.desolateplugin.item.ItemManager;
import com.norvitor.desolateplugin.ui.InventoryBuilder;
import com.norvitor.desolateplugin.util.MiscUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class Duel {
	
	/**
	 * Holds stakes, buffs and ready state, keyed by player name. player1's screen is titled with
	 * player2's name, and player2's screen with player1's name.
	 */
	private DuelPlayer player1;
	private DuelPlayer player2; 
	
	private boolean started = false;
	
	/**
	 * Epoch millisecond deadline. It stays 0 until startDuel sets it, and checkTime uses that 0 to
	 * tell that the duel has not started.
	 */
	private long timer = 0;
	/**	Seconds */
	private static final int MAX_TIME = 600;
	
	public Duel(Player player1, Player player2) {
		boolean king = false;
		this.player1 = new DuelPlayer(player1.getName());
		this.player2 = new DuelPlayer(player2.getName());
		InventoryBuilder gui;
		// With neither player holding the permission the screen has 27 slots; otherwise it has 36,
		// so a fourth row can show buff displays. One builder serves both players, so both screens
		// always have the same size.
		if (!player1.hasPermission("magicspells.king") && !player2.hasPermission("magicspells.king")) {
			 gui = new InventoryBuilder("Dueling | " + player2.getName(), 27);
		} else {
			king = true;
			 gui = new InventoryBuilder("Dueling | " + player2.getName(), 36);
		}
		ItemStack bars = new ItemStack(Material.IRON_FENCE);
		ItemStack itemSlots = new ItemStack(Material.STAINED_GLASS_PANE);
		itemSlots.setDurability((short)8);
		// Layout: the own side uses slot 0 for honor, 3 for ready, 12 for potions, 21 for crystals
		// and 1, 2, 9, 10, 11, 18, 19, 20 for staking panes. The enemy side mirrors this at 5, 8,
		// 14 and 23, which are the indexes updateOtherInventory edits.
		gui.addItem(Material.INK_SACK, ChatColor.RED + "Not Ready", new ArrayList<String>(), 3, 1, (short) 8);
		gui.addItem(Material.INK_SACK, ChatColor.RED + "Opponent Not Ready", new ArrayList<String>(), 5, 1, (short) 8);
		gui.addItem(Material.GLASS_BOTTLE, ChatColor.RED + "No Potions", new ArrayList<String>(), 12, 1);
		gui.addItem(Material.INK_SACK, ChatColor.RED + "No Mana Crystals", new ArrayList<String>(), 21, 1, (short) 1);
		List<String> honorLore = new LinkedList<String>();
		honorLore.add(ChatColor.GRAY + "You can only risk the maximum amount allowed by your Clan.");
		honorLore.add("");
		honorLore.add(ChatColor.RED + "There is a 25% tax on any won honor.");
		gui.addItem(Material.NETHER_STAR, ChatColor.AQUA + "Staked Honor: " + ChatColor.WHITE + "0", honorLore, 0, 1);
		ItemMeta slotMeta = itemSlots.getItemMeta();
		slotMeta.setDisplayName(ChatColor.WHITE + "" + ChatColor.BOLD + "Click an item in your inventory to stake");
		List<String> lore = new LinkedList<String>();
		lore.add(ChatColor.GRAY + "Winner receives all staked items from both players");
		lore.add("");
		lore.add(ChatColor.RED + "Warning: You cannot use staked items during the duel.");
		slotMeta.setLore(lore);
		itemSlots.setItemMeta(slotMeta);
		// The eight pane slots here, plus slots 3 and 21, are the ones updateOtherInventory skips
		// when it searches the screen for a mirrored stake.
		gui.addItem(itemSlots, 1);
		gui.addItem(itemSlots, 2);
		gui.addItem(itemSlots, 9);
		gui.addItem(itemSlots, 10);
		gui.addItem(itemSlots, 11);
		gui.addItem(itemSlots, 18);
		gui.addItem(itemSlots, 19);
		gui.addItem(itemSlots, 20);
		gui.addItem(Material.NETHER_STAR, ChatColor.AQUA + "Enemy Staked Honor: " + ChatColor.WHITE + "0", honorLore, 8, 1);
		gui.addItem(Material.GLASS_BOTTLE, ChatColor.RED + "No Enemy Potions", new ArrayList<String>(), 14, 1);
		gui.addItem(Material.INK_SACK, ChatColor.RED + "No Enemy Mana Crystals", new ArrayList<String>(), 23, 1, (short) 1);
		// Bars in slots 4, 13 and 22 divide the two sides. Their stack size is reused as the
		// countdown display.
		gui.addItem(bars, 4);
		gui.addItem(bars, 13);
		gui.addItem(bars, 22);
		if (king) {
			gui.addItem(bars, 31);
			gui.addItem(bars, 30);
			gui.addItem(bars, 32);
			gui.addItem(Material.GOLD_SWORD, ChatColor.GOLD + "Skill Damage: " + ChatColor.YELLOW + "1x", new ArrayList<String>(), 29, 1);
			gui.addItem(Material.GOLD_SWORD, ChatColor.GOLD + "Enemy Skill Damage: " + ChatColor.YELLOW + "1x", new ArrayList<String>(), 33, 1);
			gui.addItem(Material.SULPHUR, ChatColor.DARK_AQUA + "Swiftness: " + ChatColor.RED + "+0", new ArrayList<String>(), 28, 1);
			gui.addItem(Material.SULPHUR, ChatColor.DARK_AQUA + "Enemy Swiftness: " + ChatColor.RED + "+0", new ArrayList<String>(), 34, 1);
			gui.addItem(Material.COAL, ChatColor.DARK_GREEN + "Cooldown Reduction: " + ChatColor.RED + "+0%", new ArrayList<String>(), 27, 1);
			gui.addItem(Material.COAL, ChatColor.DARK_GREEN + "Enemy Cooldown Reduction: " + ChatColor.RED + "+0%", new ArrayList<String>(), 35, 1);
		}
		// Loads the screen for player1 with player2's name in the title, then renames it and loads
		// it for player2. updateOtherInventory only recognises a screen whose title contains
		// "Dueling |".
		gui.loadInventory(player1);
		gui.setName("Dueling | " + player1.getName());
		gui.loadInventory(player2);
		// Runs a console command for each player by name. It does not depend on the player's own
		// permissions.
		player1.getServer().dispatchCommand(player1.getServer().getConsoleSender(), "cast forcecast " + player1.getName() + " duelmark");
		player2.getServer().dispatchCommand(player2.getServer().getConsoleSender(), "cast forcecast " + player2.getName() + " duelmark");
	}
	
	/**
	 * Cancels the duel if it has not started yet
	 */
	public void cancelDuel(Player close) {
		// Once started, the duel can no longer be cancelled this way. Only endDuel or checkTime
		// finish it.
		if (started)
			return;
		Player p1 = Bukkit.getPlayer(player1.getName());
		Player p2 = Bukkit.getPlayer(player2.getName());
		p1.sendMessage(ChatColor.RED + "Duel cancelled.");
		p2.sendMessage(ChatColor.RED + "Duel cancelled.");
		// Clearing the duel here also makes a pending runDuelTimer task do nothing, because that
		// task checks getDuel() before acting.
		DesolateMain.getInstance().setDuel(null);
		// close is the player whose screen is already closing, so only the other player's screen
		// is closed. Passing null closes both.
		if (close == null || !close.equals(p1))
			p1.closeInventory();
		if (close == null || !close.equals(p2))
			p2.closeInventory();
	}
	
	/**
	 * Sets every divider stack to 5 and then hands off to runDuelTimer at 4. With both players
	 * ready the display reads 5, 4, 3, 2, 1 a second apart, and startDuel runs about five seconds
	 * after this call.
	 */
	public void startDuelTimer() {
		Player p1 = Bukkit.getPlayer(player1.getName());
		Player p2 = Bukkit.getPlayer(player2.getName());
		Inventory playerInventory1 = p1.getOpenInventory().getTopInventory();
		Inventory playerInventory2 = p2.getOpenInventory().getTopInventory();
		ItemStack bars = new ItemStack(Material.IRON_FENCE);
		bars.setAmount(5);
		playerInventory1.setItem(4, bars);
		playerInventory2.setItem(4, bars);
		playerInventory1.setItem(13, bars);
		playerInventory2.setItem(13, bars);
		playerInventory1.setItem(22, bars);
		playerInventory2.setItem(22, bars);
		// Only player1's screen size is checked, since both screens come from the same builder.
		if (playerInventory1.getSize() >= 36) {
			playerInventory1.setItem(30, bars);
			playerInventory2.setItem(30, bars);
			playerInventory1.setItem(31, bars);
			playerInventory2.setItem(31, bars);
			playerInventory1.setItem(32, bars);
			playerInventory2.setItem(32, bars);
		}
		p1.updateInventory();
		p2.updateInventory();
		runDuelTimer(bars, p1, p2, 4);
	}
	
	/**
	 * Each call schedules one task 20 ticks later, which is one second at the normal tick rate.
	 * timer is the count to show when that task runs.
	 */
	private void runDuelTimer(ItemStack bars, Player p1, Player p2, int timer) {
		if (p1 == null || p2 == null )
			return;
		DesolateMain.getInstance().getServer().getScheduler().scheduleSyncDelayedTask(DesolateMain.getInstance(), new Runnable() {
			@Override
			public void run() {
				// While a duel exists and both players are ready, the task shows timer and
				// schedules timer - 1. At 0 it starts the duel. Example: from 4 the task shows 4,
				// 3, 2, 1 and then calls startDuel on the fifth tick.
				if (DesolateMain.getInstance().getDuel() != null && p1 != null && p2 != null && ready()) {
					if (timer > 0) {
						Inventory playerInventory1 = p1.getOpenInventory().getTopInventory();
						Inventory playerInventory2 = p2.getOpenInventory().getTopInventory();
						bars.setAmount(timer);
						playerInventory1.setItem(4, bars);
						playerInventory2.setItem(4, bars);
						playerInventory1.setItem(13, bars);
						playerInventory2.setItem(13, bars);
						playerInventory1.setItem(22, bars);
						playerInventory2.setItem(22, bars);
						if (playerInventory1.getSize() >= 36) {
							playerInventory1.setItem(30, bars);
							playerInventory2.setItem(30, bars);
							playerInventory1.setItem(31, bars);
							playerInventory2.setItem(31, bars);
							playerInventory1.setItem(32, bars);
							playerInventory2.setItem(32, bars);
						}
						p1.updateInventory();
						p2.updateInventory();
						runDuelTimer(bars, p1, p2, timer - 1);
					} else {
						startDuel();
					}
				} else if (DesolateMain.getInstance().getDuel() != null && !ready() && p1 != null && p2 != null) {
					Inventory playerInventory1 = p1.getOpenInventory().getTopInventory();
					Inventory playerInventory2 = p2.getOpenInventory().getTopInventory();
					bars.setAmount(1);
					playerInventory1.setItem(4, bars);
					playerInventory2.setItem(4, bars);
					playerInventory1.setItem(13, bars);
					playerInventory2.setItem(13, bars);
					playerInventory1.setItem(22, bars);
					playerInventory2.setItem(22, bars);
					if (playerInventory1.getSize() >= 36) {
						playerInventory1.setItem(30, bars);
						playerInventory2.setItem(30, bars);
						playerInventory1.setItem(31, bars);
						playerInventory2.setItem(31, bars);
						playerInventory1.setItem(32, bars);
						playerInventory2.setItem(32, bars);
					}
					p1.updateInventory();
					p2.updateInventory();
				}
			}
		}, 20L);
	}

	/**
	 * Starts the duel for Player 1 and Player 2
	 */
	public void startDuel() {
		// Set first so that any later cancelDuel call returns early.
		started = true;
		// The deadline is now plus 600 × 1000 = 600000 ms, which is ten minutes.
		timer = System.currentTimeMillis() + (MAX_TIME * 1000);
		Player p1 = Bukkit.getPlayer(player1.getName());
		Player p2 = Bukkit.getPlayer(player2.getName());
		p1.closeInventory();
		p2.closeInventory();
		// Fixed arena points in the world named "world". The players are placed 56 blocks apart on
		// the z axis, with yaws near 179 and 0 so they face each other.
		p1.teleport(new Location(Bukkit.getWorld("world"), 893, 49, 1749, 178.9F, -0.9F));
		p2.teleport(new Location(Bukkit.getWorld("world"), 893, 49, 1693, 0.6F, 0F));
		for (Player p : Bukkit.getServer().getOnlinePlayers()) {
			p.sendMessage(ChatColor.GOLD + "" + ChatColor.BOLD + "An official duel has begun between " + ChatColor.YELLOW + "" 
						+ ChatColor.BOLD + p1.getName() + ChatColor.GOLD + "" + ChatColor.BOLD + " and " + ChatColor.YELLOW + "" 
						+ ChatColor.BOLD + p2.getName() + "!");
		}
		// Staked items leave the inventories only at this point. A failed removal is logged and
		// the duel goes on, and the DuelPlayer item lists stay as they are.
		for (ItemStack item : player1.getItems()) {
			if (!ItemManager.removeItem(p1, item)) {
				Bukkit.getLogger().severe("Failed to remove an item from duel player: " + p1.getName());
			}
		}
		for (ItemStack item : player2.getItems()) {
			if (!ItemManager.removeItem(p2, item)) {
				Bukkit.getLogger().severe("Failed to remove an item from duel player: " + p2.getName());
			}
		}
	}
	
	/**
	 * Ends the duel
	 */
	public void endDuel() {
		// Ends the duel with no victor: each player gets back their own staked items. Honor is not
		// touched, since honor only moves in the victor overload.
		Player p1 = Bukkit.getPlayer(player1.getName());
		Player p2 = Bukkit.getPlayer(player2.getName());
		for (ItemStack item : player1.getItems()) {
			ItemManager.addItem(p1, item);
		}
		for (ItemStack item : player2.getItems()) {
			ItemManager.addItem(p2, item);
		}
		DesolateMain.getInstance().setDuel(null);
	}
	
	/**
	 * Ends the duel with a victor.
	 * 
	 * Sets this duel to null in the main class and broadcasts the winner of the duel.
	 * 
	 * @param victor Player who won the duel
	 * @param loser Player who lost the duel
	 */
	public void endDuel(String victor, String loser) {
		// victor and loser must be member names. Otherwise getDuelMember returns null and the item
		// loops below fail.
		DuelPlayer victorPlayer = getDuelMember(victor);
		DuelPlayer loserPlayer = getDuelMember(loser);
		for (Player p : Bukkit.getServer().getOnlinePlayers()) {
			p.sendMessage(ChatColor.YELLOW + "" + ChatColor.BOLD + victor + ChatColor.GOLD + "" + ChatColor.BOLD
						+ " has defeated " + ChatColor.YELLOW + "" + ChatColor.BOLD + loser + ChatColor.GOLD 
						+ "" + ChatColor.BOLD + " in an official duel!");
		}
		Player victorP = Bukkit.getPlayer(victor);
		// The victor first gets their own stake back, then every item the loser staked.
		for (ItemStack item : victorPlayer.getItems()) {
			ItemManager.addItem(victorP, item);
		}
		if (loserPlayer.getItems().size() > 0) {
			victorP.sendMessage(ChatColor.WHITE + "" + ChatColor.BOLD + "SPOILS: ");
			for (ItemStack item : loserPlayer.getItems()) {
				ItemManager.addItem(victorP, item);
				if (item.hasItemMeta() && item.getItemMeta().hasDisplayName()) {
					victorP.sendMessage(ChatColor.GRAY + "- " + ChatColor.WHITE + item.getItemMeta().getDisplayName() 
						+ ChatColor.RESET + ChatColor.GRAY + " x " + item.getAmount());
				} else {
					victorP.sendMessage(ChatColor.GRAY + "- " + ChatColor.WHITE + ItemManager.getItemName(item) 
					+ ChatColor.RESET + ChatColor.GRAY + " x " + item.getAmount());
				}
			}	
		}
		if (loserPlayer.getHonor() > 0) {
			// The SPOILS header is printed here only when the item section above did not print it.
			if (loserPlayer.getItems().size() < 1)
				victorP.sendMessage(ChatColor.WHITE + "" + ChatColor.BOLD + "SPOILS: ");
			// The victor's clan gains 75% of the loser's stake, truncated. Example: a stake of 10
			// gives (int) 7.5 = 7, and a stake of 1 gives 0. This line is sent to the victor even
			// when the transfer below does not happen.
			int gainedHonor = (int) (loserPlayer.getHonor() * 0.75);
			victorP.sendMessage(ChatColor.GRAY + "- " + ChatColor.AQUA + "Clan Honor" 
					+ ChatColor.RESET + ChatColor.GRAY + " x " + gainedHonor);
			Player loserP = Bukkit.getPlayer(loser);
			Clan loserClan = DesolateMain.getInstance().getClan(loserP.getUniqueId());
			Clan victorClan = DesolateMain.getInstance().getClan(victorP.getUniqueId());
			// The transfer needs both players in clans and the loser's clan still holding at least
			// the staked amount. In any other case no honor moves and the victor sees an error.
			if (victorClan != null && loserClan != null && loserClan.getHonor() >= loserPlayer.getHonor()) {
				loserClan.changeHonor(-1 * loserPlayer.getHonor());
				victorClan.changeHonor(gainedHonor);
				loserClan.saveData(false);
				victorClan.saveData(false);
				loserClan.sendMessage(loser + " has lost the clan " + loserPlayer.getHonor() + " honor in a duel!");
				victorClan.sendMessage(victor + " has earned the clan " + gainedHonor + " honor from a duel!");
			} else {
				victorP.sendMessage(ChatColor.RED + "Error: Insufficient honor from loser or not in a clan. Likely tried to exploit the "
						+ "system, please report them.");
			}
			
		}
		// The duel is cleared at once, while the victor's recall command waits one tick. The task
		// only runs that command if a player with the victor's name is still online.
		DesolateMain.getInstance().setDuel(null);
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(DesolateMain.getInstance(), new Runnable() {
			@Override
			public void run() {
				if (Bukkit.getPlayer(victorP.getName()) !=null)
					victorP.getServer().dispatchCommand(victorP.getServer().getConsoleSender(), "cast forcecast " + victorP.getName() + " recall_duel");
			}	
		}, 1L);
	}
	
	/**
	 * Checks if the player is in this duel
	 * 
	 * @param playerName Player Name
	 * @return true if player is a member
	 */
	public boolean isDuelMember(String playerName) {
		// Compares names exactly and case-sensitively.
		return (player1.getName().equals(playerName) || player2.getName().equals(playerName));
	}
	
	/**
	 * Returns the DuelPlayer object of a player
	 * 
	 * @param playerName Player Name
	 * @return DuelPlayer object
	 */
	public DuelPlayer getDuelMember(String playerName) {
		if (player1.getName().equals(playerName))
			return player1;
		if (player2.getName().equals(playerName))
			return player2;
		return null;
	}
	
	/**
	 * Gets the Duel Player which is in the duel and not named playerName
	 * 
	 * @param playerName Player Name
	 * @return Duelplayer for other member of the duel
	 */
	public DuelPlayer getOtherMember(String playerName) {
		// Any name that is not player1's, including a non-member's, returns player1.
		if (player1.getName().equals(playerName)) {
			return player2;
		} else {
			return player1;
		}
	}
	
	public boolean ready() {
		return player1.isReady() && player2.isReady();
	}
	
	public boolean isStarted() {
		return started;
	}

	/* If the duel has gone on too long, ends in no victor */
	public void checkTime() {
		// The timer > 0 guard skips duels that have not started. Once the deadline has passed,
		// both players get the recall command, and endDuel then returns the stakes and clears the
		// duel.
		if (System.currentTimeMillis() > timer && timer > 0) {
			Player p1 = Bukkit.getPlayer(player1.getName());
			Player p2 = Bukkit.getPlayer(player2.getName());
			p1.sendMessage(ChatColor.RED + "Out of time! Duel ended with no victor.");
			p2.sendMessage(ChatColor.RED + "Out of time! Duel ended with no victor.");
			p1.getServer().dispatchCommand(p1.getServer().getConsoleSender(), "cast forcecast " + p1.getName() + " recall_duel");
			p2.getServer().dispatchCommand(p2.getServer().getConsoleSender(), "cast forcecast " + p2.getName() + " recall_duel");
			endDuel();
		}
	}
	
	/**
	 * Only players who bought at least +1 swiftness get the effect.
	 */
	public void applySpeedBuffs() {
		if (player1.getSpeed() > 0) {
			applySpeedBuff(player1);
		}
		if (player2.getSpeed() > 0) {
			applySpeedBuff(player2);
		}
	}
	
	private void applySpeedBuff(DuelPlayer dp) {
		Player player = Bukkit.getServer().getPlayer(dp.getName());
		// The swiftness shown as +N maps to the zero-based potion amplifier N - 1, so +1 becomes
		// Speed I.
		int speedLevel = dp.getSpeed() - 1;
		if (player != null && MiscUtil.isInRegion("duelarena", player.getLocation())) {
			for (PotionEffect potionEffect : player.getActivePotionEffects()) {
				// A stronger existing speed effect is kept. An equal or weaker one is replaced,
				// because the effect is added with the force flag.
				if (potionEffect.getType() == PotionEffectType.SPEED && potionEffect.getAmplifier() > speedLevel) {
					return; // If they have a higher speed effect, then we won't apply it.
				}
			}
			// The effect lasts 40 ticks, about two seconds, and is only given inside the
			// "duelarena" region, so it has to be reapplied regularly to stay in effect.
			player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 40, speedLevel), true);
		}
	}
	
	public void updateOtherInventory(String playerName) {
		// playerName is the player whose state changed, and target is the other player, whose
		// screen is redrawn. A name matching neither member leaves target null.
		DuelPlayer target = null;
		DuelPlayer opponent = null;
		if (player1.getName().equals(playerName)) {
			target = player2;
			opponent = player1;
		}	
		if (player2.getName().equals(playerName)) {
			target = player1;
			opponent = player2;
		}	
		Player player = Bukkit.getPlayer(target.getName());
		Inventory inventory = player.getOpenInventory().getTopInventory();
		// Returns when the other player has a different screen open, for example after startDuel
		// has closed it.
		if (!inventory.getName().contains("Dueling |")) {
			return;
		}
		
		ItemStack enemyReady = inventory.getItem(5);
		ItemMeta meta = enemyReady.getItemMeta();
		String enemyReadyDisplay = ChatColor.stripColor(enemyReady.getItemMeta().getDisplayName());
		// Each indicator flips only when its color-stripped label disagrees with the opponent's
		// current state, so repeated calls with no change leave the screen as it is.
		if (enemyReadyDisplay.equals("Opponent Not Ready") && opponent.isReady()) {
			meta.setDisplayName(ChatColor.GREEN + "Opponent Ready");
			enemyReady.setItemMeta(meta);
			enemyReady.setDurability((short) 10);
		} else if (enemyReadyDisplay.equals("Opponent Ready") && !opponent.isReady()) {
			meta.setDisplayName(ChatColor.RED + "Opponent Not Ready");
			enemyReady.setItemMeta(meta);
			enemyReady.setDurability((short) 8);
		}
		
		ItemStack enemyPotions = inventory.getItem(14);
		ItemMeta potionMeta = enemyPotions.getItemMeta();
		String potionsDisplay = ChatColor.stripColor(enemyPotions.getItemMeta().getDisplayName());
		if (potionsDisplay.equals("No Enemy Potions") && opponent.potions()) {
			potionMeta.setDisplayName(ChatColor.GREEN + "Enemy Potions");
			enemyPotions.setItemMeta(potionMeta);
			enemyPotions.setDurability((short) 8261);
			enemyPotions.setType(Material.POTION);
		} else if (potionsDisplay.equals("Enemy Potions") && !opponent.potions()) {
			potionMeta.setDisplayName(ChatColor.RED + "No Enemy Potions");
			enemyPotions.setItemMeta(potionMeta);
			enemyPotions.setDurability((short) 0);
			enemyPotions.setType(Material.GLASS_BOTTLE);
		}
		
		ItemStack enemyCrystals = inventory.getItem(23);
		ItemMeta crystalMeta = enemyCrystals.getItemMeta();
		String crystalsDisplay = ChatColor.stripColor(enemyCrystals.getItemMeta().getDisplayName());
		if (crystalsDisplay.equals("No Enemy Mana Crystals") && opponent.crystals()) {
			crystalMeta.setDisplayName(ChatColor.GREEN + "Enemy Mana Crystals");
			enemyCrystals.setItemMeta(crystalMeta);
			enemyCrystals.setDurability((short) 4);
		} else if (crystalsDisplay.equals("Enemy Mana Crystals") && !opponent.crystals()) {
			crystalMeta.setDisplayName(ChatColor.RED + "No Enemy Mana Crystals");
			enemyCrystals.setItemMeta(crystalMeta);
			enemyCrystals.setDurability((short) 1);
		}
		
		ItemStack enemyHonor = inventory.getItem(8);
		ItemMeta enemyHonorMeta = enemyHonor.getItemMeta();
		enemyHonorMeta.setDisplayName(ChatColor.AQUA + "Enemy Staked Honor: " 
			+ ChatColor.WHITE + opponent.getHonor());
		enemyHonor.setItemMeta(enemyHonorMeta);
		// The stack count mirrors the staked honor, with a minimum of 1 so that a stake of 0 still
		// shows the star. Example: 0 shows 1 and 5 shows 5.
		if (opponent.getHonor() > 1)
			enemyHonor.setAmount(opponent.getHonor());
		else {
			enemyHonor.setAmount(1);
		}
		// The buff row exists only on 36-slot screens.
		if (inventory.getSize() >= 36) {
			ItemStack enemySkillDmg = inventory.getItem(33);
			ItemStack enemySpeed = inventory.getItem(34);
			ItemStack enemyCDR = inventory.getItem(35);
			ItemMeta enemySkillDmgMeta = enemySkillDmg.getItemMeta();
			ItemMeta enemySpeedMeta = enemySpeed.getItemMeta();
			ItemMeta enemyCDRMeta = enemyCDR.getItemMeta();
			int skillDmg = opponent.getSkillDamage();
			int speed = opponent.getSpeed();
			int cdr = opponent.getCooldownReduction();
			enemySkillDmgMeta.setDisplayName(ChatColor.GOLD + "Enemy Skill Damage: " 
				+ ChatColor.YELLOW + skillDmg + "x");
			enemySkillDmg.setItemMeta(enemySkillDmgMeta);
			// The stack count equals the skill damage multiplier.
			enemySkillDmg.setAmount(skillDmg);
			enemySpeedMeta.setDisplayName(ChatColor.DARK_AQUA + "Enemy Swiftness: " 
				+ (speed > 0 ? ChatColor.AQUA : ChatColor.RED) + "+" + speed);
			enemySpeed.setItemMeta(enemySpeedMeta);
			enemySpeed.setType(speed > 0 ? Material.FEATHER : Material.SULPHUR);
			enemySpeed.setAmount(speed > 0 ? speed : 1);
			enemyCDRMeta.setDisplayName(ChatColor.DARK_GREEN + "Enemy Cooldown Reduction: " 
				+ (cdr > 0 ? ChatColor.GREEN : ChatColor.RED) + "+" + cdr + "%");
			enemyCDR.setItemMeta(enemyCDRMeta);
			enemyCDR.setType(cdr > 0 ? Material.EMERALD : Material.COAL);
			// The stack count is the cooldown reduction divided by 10. Example: 30% shows 3, and
			// 0% shows the coal at count 1.
			enemyCDR.setAmount(cdr > 0 ? cdr / 10 : 1);
			inventory.setItem(33, enemySkillDmg);
			inventory.setItem(34, enemySpeed);
			inventory.setItem(35, enemyCDR);
		}
		inventory.setItem(5, enemyReady);
		inventory.setItem(8, enemyHonor);
		inventory.setItem(14, enemyPotions);
		inventory.setItem(23, enemyCrystals);
		player.updateInventory();
	}

	public void updateOtherInventory(String playerName, ItemStack item, boolean remove) {
		// Runs the full indicator refresh first, then adds or removes the single staked item on
		// the target's screen.
		updateOtherInventory(playerName);  //Call all the default update, then update the item differences
		DuelPlayer target = null;
		DuelPlayer opponent = null;
		if (player1.getName().equals(playerName)) {
			target = player2;
			opponent = player1;
		}	
		if (player2.getName().equals(playerName)) {
			target = player1;
			opponent = player2;
		}	
		Player player = Bukkit.getPlayer(target.getName());
		Inventory inventory = player.getOpenInventory().getTopInventory();
		if (!inventory.getName().contains("Dueling |")) {
			return;
		}
		
		if (!remove) {
			int openSlot = -1;
			// Searches slots 0–26 and skips 1–3, 9–11 and 18–21, which hold the target's own
			// panes, ready and crystal icons. An equal stack found anywhere else means the item is
			// already mirrored, so nothing is added.
			for (int count = 0; count < 27; count++) {
				ItemStack item2 = inventory.getItem(count);
				if (item.equals(item2) && !(count > 0 && count < 4) && !(count > 8 && count < 12) && !(count > 17 && count < 22))
					return;
				// Records the first empty slot. A full screen leaves it at -1, and the item is
				// then not shown.
				if (openSlot == -1 && item2 == null)
					openSlot = count;
			}
			if (openSlot == -1)
				return;
			// The item is only shown if it is still in the opponent's stake list.
			if (opponent.getItems().contains(item)) {
				inventory.setItem(openSlot, item);
				player.updateInventory();
			}
		} else {
			if (!inventory.contains(item)) {
				return;
			}
			// Clears only the first equal stack found outside the skipped slots, then stops.
			for (int count = 0; count < 27; count++) {
				ItemStack item2 = inventory.getItem(count);
				if (item.equals(item2) && !(count > 0 && count < 4) && !(count > 8 && count < 12) && !(count > 17 && count < 22)) {
					inventory.setItem(count, null);
					player.updateInventory();
					return;
				}
			}
		}
	}
	
	
	
}
