// Stand-in for the MagicSpells plugin: mana per player, with a maximum from the first mana rank whose permission the player has.
package com.nisovin.magicspells.mana;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

import com.nisovin.magicspells.events.ManaChangeEvent;

/**
 * Nothing here raises mana over time, unlike MagicSpells, whose mana system regenerates each
 * player's mana on a timer; here mana changes only through this class's own methods and potions.
 */
public class ManaHandler implements Listener {
    private int defaultMax = 100;
    private final Map<String, Integer> rankMax = new LinkedHashMap<>();
    private final Map<UUID, Integer> mana = new HashMap<>();
    private final Map<UUID, Integer> max = new HashMap<>();
    private final Map<String, Integer> potions = new HashMap<>();

    public int getMana(Player player) {
        return mana.computeIfAbsent(player.getUniqueId(), id -> getMaxMana(player));
    }

    public int getMaxMana(Player player) {
        return max.computeIfAbsent(player.getUniqueId(), id -> rankMax(player));
    }

    /** Sets the mana (kept within 0..max) after a ManaChangeEvent, whose listeners may change the amount. */
    public boolean setMana(Player player, int amount, ManaChangeReason reason) {
        int limit = getMaxMana(player);
        int old = getMana(player);
        ManaChangeEvent event = new ManaChangeEvent(player, old, Math.max(0, Math.min(limit, amount)), reason);
        Bukkit.getPluginManager().callEvent(event);
        mana.put(player.getUniqueId(), Math.max(0, Math.min(limit, event.getNewAmount())));
        return true;
    }

    public boolean addMana(Player player, int amount, ManaChangeReason reason) {
        return setMana(player, getMana(player) + amount, reason);
    }

    public void updateManaRankIfNecessary(Player player) {
        int limit = rankMax(player);
        max.put(player.getUniqueId(), limit);
        if (getMana(player) > limit) {
            mana.put(player.getUniqueId(), limit);
        }
    }

    private int rankMax(Player player) {
        for (Map.Entry<String, Integer> e : rankMax.entrySet()) {
            if (player.hasPermission(e.getKey())) {
                return e.getValue();
            }
        }
        return defaultMax;
    }

    // stand-in
    /** Reads max-mana and ranks.NAME.{permission, max-mana} from config.yml's mana section (may be null). */
    public void load(ConfigurationSection section) {
        rankMax.clear();
        potions.clear();
        mana.clear();
        max.clear();
        defaultMax = section == null ? 100 : section.getInt("max-mana", 100);
        ConfigurationSection ranks = section == null ? null : section.getConfigurationSection("ranks");
        if (ranks != null) {
            for (String rank : ranks.getKeys(false)) {
                rankMax.put(ranks.getString(rank + ".permission", "magicspells.rank." + rank), ranks.getInt(rank + ".max-mana", defaultMax));
            }
        }
        if (section != null) {
            for (String potion : section.getStringList("mana-potions")) {
                String[] p = potion.split(" ");
                potions.put(p[0], Integer.parseInt(p[1]));
            }
        }
    }

    /** mana-potions entries "MATERIAL:data amount": right-clicking one uses it up and gives that mana (reason POTION). */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onInteract(PlayerInteractEvent event) {
        ItemStack item = event.getItem();
        if (item == null || (event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK)) {
            return;
        }
        Integer amount = potions.get(item.getType() + ":" + item.getDurability());
        if (amount != null) {
            item.setAmount(item.getAmount() - 1);
            event.getPlayer().getInventory().setItem(event.getPlayer().getInventory().getHeldItemSlot(), item.getAmount() > 0 ? item : null);
            addMana(event.getPlayer(), amount, ManaChangeReason.POTION);
        }
    }
}
