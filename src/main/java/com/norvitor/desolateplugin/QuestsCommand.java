/*
 * Opens a 54-slot "Quests Journal" inventory for the player who runs the command, showing one book
 * per quest. A first pass adds active quests as writable books whose lore describes the current
 * stage's objective. A second pass adds quests the player can start as plain books, with the start
 * NPC and level. A single counter picks the next slot across both passes, so active entries come
 * before available ones, each in the order of the quest list. Senders that are not players get
 * nothing.
 */
package com.norvitor.desolateplugin;

import com.norvitor.desolateplugin.item.ItemManager;

import java.util.LinkedList;
import java.util.List;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class QuestsCommand implements CommandExecutor {

    /**
     * Returns true in every case, so Bukkit never shows the command's usage text.
     */
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (sender instanceof Player) {
            Player player = (Player) sender;
            DesolatePlayer questPlayer = DesolateMain.getInstance().getDesolatePlayer(player.getUniqueId());

            Inventory inventory = Bukkit.getServer().createInventory(player, 54, "Quests Journal");

            List<Quest> quests = DesolateMain.getInstance().getQuests();

            // Shared by both loops so that available quests fill the slots after the active ones.
            int counter = 0;
            if (!questPlayer.currentQuests.isEmpty()) {
                for (Quest q : quests) {
                    // guiItem is only checked for null here; the book shown does not depend on its
                    // value.
                    if (questPlayer.currentQuests.containsKey(q.name) && q.guiItem != null) {
                        ItemStack display = new ItemStack(Material.BOOK_AND_QUILL);
                        ItemMeta meta = display.getItemMeta();

                        meta.setDisplayName(ChatColor.DARK_PURPLE + q.name);
                        LinkedList<String> lines = new LinkedList<>();
                        lines.add(ChatColor.translateAlternateColorCodes('&', q.description));
                        lines.add("");
                        // The value in currentQuests is the index of the player's current stage in
                        // q.stages.
                        QuestStage stage = q.stages.get(questPlayer.currentQuests.get(q.name));
                        if (stage.fakeObjective != null) {
                            // When a fake objective is set, it replaces the type-specific text,
                            // with any "(New Objective) " prefix removed.
                            lines.add(ChatColor.translateAlternateColorCodes('&', stage.fakeObjective.replace("(New Objective) ", "")));
                        } else {
                            if (stage.type == QuestStage.StageType.NPC_DIALOGUE || stage.type == QuestStage.StageType.CINEMATIC_DIALOGUE) {
                                lines.add(ChatColor.GRAY + "Speak to " + stage.npc.getFullName());
                            } else if (stage.type == QuestStage.StageType.DELIVER_ITEMS) {
                                lines.add(ChatColor.GRAY + "Bring items to " + stage.npc.getFullName());
                                for (ItemStack i : stage.deliverItems) {
                                    lines.add(ChatColor.GRAY + "- " + ItemManager.getItemName(i) + ChatColor.RESET + "" + ChatColor.GRAY + " x " + i.getAmount());
                                }
                            } else if (stage.type == QuestStage.StageType.KILL_MOBS) {
                                // Progress comes from the player's QuestData. Each key is split on
                                // ';' and its second part is shown as the mob name, followed by
                                // kills so far over the amount required, such as "3/5".
                                QuestData data = questPlayer.dataQuests.get(q.name);
                                lines.add(ChatColor.GRAY + "Defeat enemies");
                                for (String s : data.mobsToKill.keySet()) {
                                    String message = s.split(";")[1];
                                    lines.add(ChatColor.GRAY + "- " + ChatColor.WHITE + ChatColor.translateAlternateColorCodes('&', message) + ChatColor.RESET + " " + ChatColor.GRAY + data.mobsToKill.get(s) + "/" + stage.killMobs.get(s));
                                }
                            } else if (stage.type == QuestStage.StageType.REACH_LOCATION) {
                                if (stage.locationName != null) {
                                    lines.add(ChatColor.GRAY + "Go to " + ChatColor.translateAlternateColorCodes('&', stage.locationName));
                                } else {
                                    lines.add(ChatColor.GRAY + "Reach location: [" + stage.locationToReach + "]");
                                }
                            } else if (stage.type == QuestStage.StageType.USE_ITEM) {
                                lines.add(ChatColor.GRAY + "Use one of the following items:");
                                for (ItemStack i : stage.deliverItems) {
                                    lines.add(ChatColor.GRAY + "- " + ItemManager.getItemName(i) + ChatColor.RESET + "" + ChatColor.GRAY + " x " + i.getAmount());
                                }
                            } else if (stage.type == QuestStage.StageType.INTERACT) {
                                if (stage.locationName != null) {
                                    lines.add(ChatColor.GRAY + "Interact with blocks or entities at " + ChatColor.translateAlternateColorCodes('&', stage.locationName));
                                } else {
                                    lines.add(ChatColor.GRAY + "Interact with blocks or entities at location: [" + stage.locationToReach + "]");
                                }
                            } else {
                                // Every other type has its own branch above, so only a FAKE stage
                                // without a fake objective reaches this line.
                                lines.add(ChatColor.RED + "/quest " + ChatColor.GRAY + "to view progress");
                            }
                        }
                        lines.add("");
                        lines.add(ChatColor.GOLD + "" + ChatColor.BOLD + "In Progress");
                        // For these four types the compass hint depends only on allowTracking; for
                        // the other types it also requires the stage to have a location.
                        if (stage.type == QuestStage.StageType.NPC_DIALOGUE || stage.type == QuestStage.StageType.DELIVER_ITEMS || stage.type == QuestStage.StageType.REACH_LOCATION || stage.type == QuestStage.StageType.INTERACT) {
                            if (stage.allowTracking) {
                                lines.add(ChatColor.DARK_GRAY + "Click to point compass");
                            }
                        } else if (stage.locationToReach != null && stage.allowTracking) {
                            lines.add(ChatColor.DARK_GRAY + "Click to point compass");
                        }

                        meta.setLore(lines);
                        display.setItemMeta(meta);

                        inventory.setItem(counter, display);
                        counter++;
                    }
                }
            }

            for (Quest q : quests) {
                // A quest is listed as available only when it is not active, meets the player's
                // requirements, is not completed, is not hidden at start and has a GUI item.
                if (!questPlayer.currentQuests.containsKey(q.name) && questPlayer.checkRequirements(q) && !questPlayer.completedQuests.contains(q.name) && !q.hideStart && q.guiItem != null) {
                    ItemStack display = new ItemStack(Material.BOOK);
                    ItemMeta meta = display.getItemMeta();

                    meta.setDisplayName(ChatColor.DARK_PURPLE + q.name);
                    LinkedList<String> lines = new LinkedList<>();
                    lines.add(ChatColor.translateAlternateColorCodes('&', q.description));
                    lines.add("");
                    lines.add(ChatColor.GRAY + "Speak to " + q.startNPC.getFullName());
                    lines.add("");
                    lines.add(ChatColor.GREEN + "" + ChatColor.BOLD + "Available" + ChatColor.GRAY + " [Lvl. " + q.lvlReq + "]");
                    // Available quests always show the compass hint, without checking any stage's
                    // allowTracking.
                    lines.add(ChatColor.DARK_GRAY + "Click to point compass");

                    meta.setLore(lines);
                    display.setItemMeta(meta);

                    inventory.setItem(counter, display);
                    counter++;
                }
            }

            player.openInventory(inventory);
        }
        return true;
    }

}
