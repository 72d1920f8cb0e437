package com.norvitor.desolateplugin.player;

import com.norvitor.desolateplugin.util.PacketUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * The class that updates the player's crafting menu
 */
public class PlayerCraftingMenu implements Runnable {
    /**
     * The items to put into the crafting menu.
     */
    private final List<ItemStack> slotItems = new ArrayList<>();


    /**
     * Constructs the crafting menu.
     */
    public PlayerCraftingMenu() {
        // The order of these adds is the slot order: list index N is sent to slot N.
        // PlayerCraftingMenuListener maps raw slots 0 to 4 to the actions in this same order, so a
        // reorder here needs the same change there.
        slotItems.add(createProfileItem());
        slotItems.add(createGameMenu());
        slotItems.add(createQuestJournal());
        slotItems.add(createGameGuide());
        slotItems.add(createSkillsItem());
    }


    @Override
    public void run() {
        for (Player player : Bukkit.getServer().getOnlinePlayers()) {
            // Runs for every online player each time the task fires. Items go through
            // PacketUtil.setSlot rather than the Bukkit inventory API, from the last slot down to
            // 0.
            for (int slot = slotItems.size() - 1; slot >= 0; slot--) {
                PacketUtil.setSlot(player, slot, slotItems.get(slot));
            }
        }
    }


    /**
     * Creates the item that allows the player to switch/select profiles.
     * 
     * @return The item that allows the player to switch/select profiles.
     */
    private ItemStack createProfileItem() {
        ItemStack item = new ItemStack(Material.SIGN);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.GREEN + "" + ChatColor.BOLD + "Switch Profile");
        List<String> lore = new LinkedList<>();
        lore.add(ChatColor.GRAY + "Click to play a different profile!");
        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }


    /**
     * Creates the item that brings up the game menu when clicked.
     * 
     * @return The game menu item.
     */
    private ItemStack createGameMenu() {
        ItemStack item = new ItemStack(Material.NETHER_STAR);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.AQUA + "" + ChatColor.BOLD + "Game Menu");
        List<String> lore = new LinkedList<>();
        lore.add(ChatColor.GRAY + "Click to open the main menu");
        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }


    /**
     * The item that brings up the quest journal.
     * 
     * @return The quest journal item.
     */
    private ItemStack createQuestJournal() {
        ItemStack item = new ItemStack(Material.BOOK_AND_QUILL);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.LIGHT_PURPLE + "" + ChatColor.BOLD + "Quest Journal");
        List<String> lore = new LinkedList<>();
        lore.add(ChatColor.GRAY + "Click to view available quests");
        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }


    /**
     * The item that brings up the game guide.
     * 
     * @return The game guide item.
     */
    private ItemStack createGameGuide() {
        ItemStack item = new ItemStack(Material.COMPASS);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.YELLOW + "" + ChatColor.BOLD + "Game Guide");
        List<String> lore = new LinkedList<>();
        lore.add(ChatColor.GRAY + "Not sure what to do? Click me!");
        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }


    /**
     * The item that brings up the skills menu.
     * 
     * @return The skills menu item.
     */
    private ItemStack createSkillsItem() {
        ItemStack item = new ItemStack(Material.WOOD_SWORD);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.GOLD + "" + ChatColor.BOLD + "Skills");
        List<String> lore = new LinkedList<>();
        lore.add(ChatColor.GRAY + "Click to view your class skills");
        // The empty string puts a blank line between the two lore lines.
        lore.add("");
        lore.add(ChatColor.GRAY + "Bind skills to items with " + ChatColor.GOLD + "/bind");
        meta.setLore(lore);
        // Hides the sword's attribute lines, such as attack damage, from the tooltip so only the
        // lore shows.
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
        item.setItemMeta(meta);
        return item;
    }
}
