/*
 * Applies duel rules to the single duel held by DesolateMain. When a duel member dies or quits,
 * the duel is cancelled if it has not started, or ended otherwise. Clicks on any inventory whose
 * title contains "Dueling |" drive the staking screen. Items from the player's own inventory fill
 * placeholder stake slots. Named control items toggle or adjust the settings kept in the player's
 * DuelPlayer, and each change is mirrored to the opponent through updateOtherInventory. Closing
 * that screen cancels the duel. During a duel, item use and potion mana gains are blocked unless
 * the member has allowed potions or crystals.
 */
package com.norvitor.desolateplugin.duels;

import com.norvitor.desolateplugin.DesolateMain;
import com.norvitor.desolateplugin.clan.Clan;
import com.norvitor.desolateplugin.item.ItemManager;
import com.nisovin.magicspells.events.ManaChangeEvent;
import com.nisovin.magicspells.mana.ManaChangeReason;

import java.util.LinkedList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class DuelListener implements Listener {

	
	@EventHandler
	public void onDeath(PlayerDeathEvent event) {
		// Death and quitting both go through endDuel, so leaving during a duel is handled the same
		// as dying.
		this.endDuel(event.getEntity());
	}
	
	@EventHandler
	public void onQuit(PlayerQuitEvent event) {
		this.endDuel(event.getPlayer());
	}
	
	/**
	 * Does nothing when there is no duel or the player is not a member. Otherwise it cancels an
	 * unstarted duel, or ends a started one, passing the other member's name first and this
	 * player's name second.
	 */
	private void endDuel(Player player) {

		Duel duel = DesolateMain.getInstance().getDuel();
		if (duel == null) {
			return;
		}
		if (!duel.isDuelMember(player.getName())) {
			return;
		}
		if (!duel.isStarted()) {
			duel.cancelDuel(player);
		}
		else {
			duel.endDuel(duel.getOtherMember(player.getName()).getName(), player.getName());
		}
	}
	
	
	@EventHandler
	public void onInvClick(InventoryClickEvent e) {
		if (!e.getInventory().getName().contains("Dueling |")) {
			return;
		}
		
		// Block shift-moving and dropping items.
		InventoryAction ac = e.getAction();
		// Drop and shift-move actions are refused outright, so items leave the screen only through
		// the slot logic below.
		if (ac.equals(InventoryAction.MOVE_TO_OTHER_INVENTORY) || ac.equals(InventoryAction.DROP_ALL_SLOT) || ac.equals(InventoryAction.DROP_ONE_SLOT)) {
			e.setCancelled(true);
			return;
		}
		if (ac.equals(InventoryAction.MOVE_TO_OTHER_INVENTORY) || ac.equals(InventoryAction.DROP_ALL_CURSOR) || ac.equals(InventoryAction.DROP_ONE_CURSOR)) {
			e.setCancelled(true);
			return;
		}

		// A click on an empty slot is cancelled and changes nothing.
		if (e.getCurrentItem() == null || e.getCurrentItem().getType() == Material.AIR) {
			e.setCancelled(true);
			return;
		}

		Player player = (Player) e.getWhoClicked();
		Duel duel = DesolateMain.getInstance().getDuel();
		
		// Anyone who is viewing a duel screen but is not a member of the current duel has the
		// screen closed on them.
		if (duel == null || !duel.isDuelMember(player.getName())) {
			e.setCancelled(true);
			player.closeInventory();
			return;
		}

		ItemStack clickedItem = e.getCurrentItem();
		// Control items are told apart only by their color-stripped display name. An item without
		// a name matches no control, so it can still be staked or unstaked.
		ItemMeta meta = clickedItem.getItemMeta();
		String displayName = ChatColor.stripColor(meta.getDisplayName());
		// stripColor returns null when the item has no display name; using "" keeps the equals and
		// contains checks below from throwing.
		if (displayName == null) {
			displayName = "";
		}
		DuelPlayer duelPlayer = duel.getDuelMember(player.getName());
		// Raw slots below the top inventory's size belong to the duel screen, and higher raw slots
		// belong to the player's own inventory.
		int slot = e.getRawSlot();
		
		// Add an item from your inventory to the stake slots.
		if (slot >= e.getInventory().getSize()) {
			// Cancelling stops the click from moving the item, so it stays in the player's
			// inventory and is only displayed in the stake slot.
			e.setCancelled(true);

			// Too many items added.
			if (duelPlayer.getItems().size() >= 8) {
				return;
			}
			// Untradeable lore items.
			if (ItemManager.isUntradeable(clickedItem)) {
				return;
			}
			Inventory inventory = e.getInventory();
			int openSlot = -1;

			// A single pass over the first 27 slots does two jobs. It refuses an item equal to one
			// already shown in the stake slots, and it records the lowest-index placeholder slot.
			// For example, if slots 1 and 2 both hold placeholders, the item goes to slot 1.
			for (int count = 0; count < 27; count ++) {
				ItemStack item = inventory.getItem(count);
				
				// Item already exists in those slots.
				if (clickedItem.equals(item)) {
					if ((count > 0 && count < 4) || (count > 8 && count < 12) || (count > 17 && count < 22)) {
						return;
					}
				}
				
				// Add item to the first available empty stake slot.
				if (openSlot == -1) {
					if (item != null && item.hasItemMeta() && item.getItemMeta().hasDisplayName()
							&& ChatColor.stripColor(item.getItemMeta().getDisplayName()).equals("Click an item in your inventory to stake")) {
						openSlot = count;
					}
				}
			}
			// If there is no open slot.
			if (openSlot == -1) {
				return;
			}
			// Add the item to that slot.
			inventory.setItem(openSlot, clickedItem);
			duelPlayer.addItem(clickedItem);
			// The false flag marks an addition; the unstake branch below passes true for the same
			// call.
			duel.updateOtherInventory(player.getName(), clickedItem, false);
			return;
		}
		
		// The clicked button is rewritten in place. Its name and durability are the only state the
		// screen keeps, and the DuelPlayer flag holds the real value.
		if (displayName.equals("Not Ready")) {
			
			if (!duelPlayer.isReady()) {
				duelPlayer.setReady(true);
			}
			meta.setDisplayName(ChatColor.GREEN + "Ready");
			clickedItem.setItemMeta(meta);
			clickedItem.setDurability((short)10);
			duel.updateOtherInventory(player.getName());
			// If duel.ready() reports true after this player's flag is set, the duel countdown
			// starts from this click.
			if (duel.ready()) {
				duel.startDuelTimer();
			}
		}
		
		else if (displayName.equals("Ready")) {
			
			if (duelPlayer.isReady()) {
				duelPlayer.setReady(false);
			}
			meta.setDisplayName(ChatColor.RED + "Not Ready");
			clickedItem.setItemMeta(meta);
			clickedItem.setDurability((short)8);
			duel.updateOtherInventory(player.getName());
		}
		
		// No potions -> have potions.
		else if (displayName.equals("No Potions")) {
			
			if (!duelPlayer.potions()) {
				duelPlayer.setPotions(true);
			}
			meta.setDisplayName(ChatColor.GREEN + "Potions");
			clickedItem.setItemMeta(meta);
			clickedItem.setType(Material.POTION);
			clickedItem.setDurability((short) 8261);
			// If the duel was ready, changing a term first resets this player to Not Ready, so any
			// readiness given earlier does not carry over to changed terms.
			checkForReady(duel, duelPlayer, e.getInventory());
			duel.updateOtherInventory(player.getName());
		}
		
		// Have potions -> no potions.
		else if (displayName.equals("Potions")) {
			
			if (duelPlayer.potions()) {
				duelPlayer.setPotions(false);
			}
			meta.setDisplayName(ChatColor.RED + "No Potions");
			clickedItem.setItemMeta(meta);
			clickedItem.setType(Material.GLASS_BOTTLE);
			clickedItem.setDurability((short) 0);
			duel.updateOtherInventory(player.getName());
		}
		
		else if (displayName.equals("No Mana Crystals")) {

			if (!duelPlayer.crystals()) {
				duelPlayer.setCrystals(true);
			}
			meta.setDisplayName(ChatColor.GREEN + "Mana Crystals");
			clickedItem.setItemMeta(meta);
			clickedItem.setDurability((short)4);
			checkForReady(duel, duelPlayer, e.getInventory());
			duel.updateOtherInventory(player.getName());
		}
		
		else if (displayName.equals("Mana Crystals")) {

			if (duelPlayer.crystals()) {
				duelPlayer.setCrystals(false);
			}
			meta.setDisplayName(ChatColor.RED + "No Mana Crystals");
			clickedItem.setItemMeta(meta);
			clickedItem.setDurability((short)1);
			duel.updateOtherInventory(player.getName());
		}
		
		else if (displayName.contains("Skill Damage: ") && !displayName.contains("Enemy")) {

			boolean change;
			// A left click raises the value and any other click lowers it. When changeSkillDamage
			// refuses a value outside 1 to 10, the item is left as it was.
			if (e.isLeftClick()) {
				change = duelPlayer.changeSkillDamage(1);
			}
			else {
				change = duelPlayer.changeSkillDamage(-1);	
			}
			
			if (change) {
				int damage = duelPlayer.getSkillDamage();
				meta.setDisplayName(ChatColor.GOLD + "Skill Damage: " + ChatColor.YELLOW + damage + "x");
				clickedItem.setItemMeta(meta);
				// The stack size shows the multiplier; for example, a value of 3 displays as "3x"
				// with 3 items.
				clickedItem.setAmount(damage);
				checkForReady(duel, duelPlayer, e.getInventory());
				duel.updateOtherInventory(player.getName());
			}
		}
		
		else if (displayName.contains("Cooldown Reduction: ") && !displayName.contains("Enemy")) {

			boolean change;
			if (e.isLeftClick()) {
				change = duelPlayer.changeCooldownReduction(10);
			}
			else {
				change = duelPlayer.changeCooldownReduction(-10);	
			}
			
			if (change) {
				int cdr = duelPlayer.getCooldownReduction();
				meta.setDisplayName(ChatColor.DARK_GREEN + "Cooldown Reduction: " + (cdr > 0 ? ChatColor.GREEN : ChatColor.RED) + "+" + cdr + "%");
				clickedItem.setItemMeta(meta);
				clickedItem.setType(cdr > 0 ? Material.EMERALD : Material.COAL);
				// At 30% the button becomes 3 emeralds; at 0% it becomes a single coal.
				clickedItem.setAmount(cdr > 0 ? cdr / 10 : 1);
				checkForReady(duel, duelPlayer, e.getInventory());
				duel.updateOtherInventory(player.getName());
			}
		}
		
		else if (displayName.contains("Swiftness: ") && !displayName.contains("Enemy")) {

			boolean change;
			if (e.isLeftClick()) {
				change = duelPlayer.changeSpeed(1);
			}
			else {
				change = duelPlayer.changeSpeed(-1);	
			}
			
			if (change) {
				int speed = duelPlayer.getSpeed();
				meta.setDisplayName(ChatColor.DARK_AQUA + "Swiftness: " + (speed > 0 ? ChatColor.AQUA : ChatColor.RED) + "+" + speed);
				clickedItem.setItemMeta(meta);
				clickedItem.setType(speed > 0 ? Material.FEATHER : Material.SULPHUR);
				// At speed 0 the button becomes a single sulphur, and above 0 it becomes that many
				// feathers.
				clickedItem.setAmount(speed > 0 ? speed : 1);
				checkForReady(duel, duelPlayer, e.getInventory());
				duel.updateOtherInventory(player.getName());
			}
		}
		// Amount of honor being increased or decreased by the player.
		else if (displayName.contains("Staked Honor: ") && !displayName.contains("Enemy")) {
			
			// Not enough honor to do this.
			int currentHonor = duelPlayer.getHonor();
			Clan clan = DesolateMain.getInstance().getClan(player.getUniqueId());
			// A player without a clan cannot stake honor at all.
			if (clan == null) {
				e.setCancelled(true);
				return;
			}

			// Raising the stake needs clan honor and this player's riskable honor of at least
			// current + 1, and is capped at 64. For example, with a current stake of 5 and
			// riskable honor of 5, a left click is refused.
			if (e.isLeftClick() && (clan.getHonor() < currentHonor + 1 || clan.getRiskableHonor(player.getUniqueId()) < currentHonor + 1 || currentHonor >= 64)) {
				e.setCancelled(true);
				return;
			}
			
			if (e.isLeftClick()) {
				duelPlayer.changeHonor(1);
			}
			else {
				// Lowering the stake below zero is refused before changeHonor is called.
				if (currentHonor <= 0) {
					e.setCancelled(true);
					return;
				}
				else {
					duelPlayer.changeHonor(-1);
				}
			}
			meta.setDisplayName(ChatColor.AQUA + "Staked Honor: " + ChatColor.WHITE + duelPlayer.getHonor());
			clickedItem.setItemMeta(meta);

			// A stake of 0 still shows a stack of one item.
			if (duelPlayer.getHonor() > 1) {
				clickedItem.setAmount(duelPlayer.getHonor());
			}
			else {
				clickedItem.setAmount(1);
			}
			checkForReady(duel, duelPlayer, e.getInventory());
			duel.updateOtherInventory(player.getName());
		}
		else if (((slot > 0 && slot < 3) || (slot > 8 && slot < 12) || (slot > 17 && slot < 21)) 
				&& !displayName.equals("Click an item in your inventory to stake") && duelPlayer.getItems().contains(clickedItem)) {
			
			ItemStack itemSlots = new ItemStack(Material.STAINED_GLASS_PANE);
			itemSlots.setDurability((short)8);
			ItemMeta slotMeta = itemSlots.getItemMeta();
			slotMeta.setDisplayName(ChatColor.WHITE + "" + ChatColor.BOLD + "Click an item in your inventory to stake");
			List<String> lore = new LinkedList<String>();
			lore.add(ChatColor.GRAY + "Winner receives all staked items from both players");
			lore.add("");
			lore.add(ChatColor.RED + "Warning: You cannot use staked items during the duel.");
			slotMeta.setLore(lore);
			itemSlots.setItemMeta(slotMeta);
			
			this.checkForReady(duel, duelPlayer, e.getInventory());
			duelPlayer.removeItem(clickedItem);
			e.getInventory().setItem(slot, itemSlots);
			duel.updateOtherInventory(player.getName(), clickedItem, true);
		}
		
		// Every click on a duel screen ends up cancelled, so nothing on the screen can be picked
		// up or moved by the client.
		e.setCancelled(true);
	}
	
	/**
	 * Checks if the duel condition is ready and sets the given player's readiness to false if it is.
	 * @param duel The active Duel.
	 * @param duelPlayer Who clicked items that will set readiness to false.
	 * @param inv The inventory they're in.
	 */
	private void checkForReady(Duel duel, DuelPlayer duelPlayer, Inventory inv) {
		if (duel.ready()) {
			duelPlayer.setReady(false);
			ItemStack ready = inv.getItem(3);
			ItemMeta readyMeta = ready.getItemMeta();
			readyMeta.setDisplayName(ChatColor.RED + "Not Ready");
			ready.setItemMeta(readyMeta);
			ready.setDurability((short)8);
		}
	}
	
	@EventHandler
	public void onInvClose(InventoryCloseEvent e) {
		if (!e.getInventory().getName().contains("Dueling |")) {
			return;
		}
		
		Duel duel = DesolateMain.getInstance().getDuel();
		if (duel == null) {
			return;
		}
		
		Player player = (Player) e.getPlayer();
		// A non-member closed out by the click handler reaches this handler too, but only a
		// member's close cancels the duel.
		if (duel.isDuelMember(player.getName())) {
			duel.cancelDuel(player);
		}
	}
	
	@EventHandler
	public void onPlayerInteract(PlayerInteractEvent e) {
		
		Duel duel = DesolateMain.getInstance().getDuel();
		if (duel == null) {
			return;
		}
		
		Player player = e.getPlayer();
		// Entities carrying "NPC" metadata are ignored.
		if (player.hasMetadata("NPC")) {
			return;
		}
		if (e.getItem() == null) {
			return;
		}
		if (!duel.isDuelMember(player.getName())) {
			return;
		}
		
		ItemStack item = e.getItem();
		// Only these exact potion and ink sack durability values are blocked, and only while the
		// member's potions or crystals flag is off.
		if (item.getType() == Material.POTION) {
			if (item.getDurability() == 8193 || item.getDurability() == 8261) {
				if (!duel.getDuelMember(player.getName()).potions()) {
					player.sendMessage(ChatColor.RED + "You cannot use potions during this duel!");
					e.setCancelled(true);
				}
			}
		}
		if (item.getType() == Material.INK_SACK) {
			if (item.getDurability() == 4 || item.getDurability() == 6) {
				if (!duel.getDuelMember(player.getName()).crystals()) {
					player.sendMessage(ChatColor.RED + "You cannot use crystals during this duel!");
					e.setCancelled(true);
				}
			}
		}
	}
	
	@EventHandler
	public void onManaChange(ManaChangeEvent event) {
		
		// Only mana changes caused by potions are checked. Setting the new amount back to the old
		// one cancels the gain for members whose crystals flag is off.
		if (event.getReason() != ManaChangeReason.POTION) {
			return;
		}
		
		Duel duel = DesolateMain.getInstance().getDuel();
		if (duel == null) {
			return;
		}

		Player player = event.getPlayer();
		if (!duel.isDuelMember(player.getName())) {
			return;
		}
		if (!duel.getDuelMember(player.getName()).crystals()) {
			event.setNewAmount(event.getOldAmount());
		}
	}
}
