/*
 * Represents one stage of a quest, filled from configuration by load and then used to drive a
 * player through that stage. load reads every setting from keys under
 * quests.<key>.stages.<string>. For dialogue and delivery stages it also looks up the NPC through
 * Citizens, and for item stages it parses item strings into stacks. Dialogue advances in one of
 * two ways: processDialogue sends one line per call and keeps the next index in the player's
 * currentDialogue map, while runDialogue chains timed steps on the server scheduler. When a stage
 * is finished, control passes to the owning quest's nextStage or completeQuest.
 */
package com.norvitor.desolateplugin;

import com.norvitor.desolateplugin.item.ItemManager;
import com.norvitor.desolateplugin.util.QuestUtil;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.npc.NPC;
import net.md_5.bungee.api.ChatColor;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class QuestStage {

    /**
     * load chooses the constant by upper-casing the config's type string, so an unknown name makes
     * valueOf throw IllegalArgumentException.
     */
    public static enum StageType {
        NPC_DIALOGUE, DELIVER_ITEMS, KILL_MOBS, REACH_LOCATION, CINEMATIC_DIALOGUE, USE_ITEM, FAKE, INTERACT
    }

    Quest quest;
    /**
     * For cinematic stages, message lines are paired with "DELAY <ticks>" entries that runDialogue
     * parses; for clicked dialogue, each entry is one message.
     */
    List<String> dialogue = new LinkedList<>();
    NPC npc;
    StageType type;
    public String locationToReach;
    /**
     * Stays 0 unless a distance key is given next to a location key.
     */
    int reachDistance = 0;
    int deathFailStages = 0;
    int slotsRequired = 0;
    List<String> startCommands = new LinkedList<>();
    List<String> requiredQuests = new LinkedList<>();
    List<String> deniedQuests = new LinkedList<>();
    Map<String, EnumMap<Quest.VariableRequirementType, Integer>> variableRequirements = new HashMap<>();
    List<Integer> hideNPCs = new LinkedList<>();
    List<Integer> showNPCs = new LinkedList<>();
    List<ItemStack> deliverItems = new LinkedList<>();
    /**
     * Keys are the mob-names entries and values the matching mob-amounts entries; QuestsCommand
     * looks up these keys with the same strings it finds in the player's kill data.
     */
    public Map<String, Integer> killMobs = new HashMap<>();
    public String fakeObjective;
    public String startMessage;
    public String failMessageDeliver;
    public String locationName;
    /**
     * Only read from config for DELIVER_ITEMS, USE_ITEM and INTERACT stages; every other stage
     * keeps true.
     */
    boolean takeItems = true;
    boolean allowTracking = true;
    boolean blockCommandOutput = false;
    boolean shareKillsOutsideClan = false;
    boolean autoStartDialogue = false;

    public void startCinematicDialogue(DesolatePlayer questPlayer, Quest q) {
        // A delay of 0 makes the scheduler run the first step on the next tick.
        runDialogue(0, 0, q, questPlayer);
    }

    /**
     * Each call schedules a single step after delay ticks on the main thread. A step either reads
     * a DELAY entry and reschedules itself with that many ticks, or sends a line and takes the
     * following entry's second word as the delay, skipping both entries. For example, with
     * ["Hi","DELAY 40","Bye"], step 0 sends "Hi" and schedules index 2 after 40 ticks; index 2 is
     * the last entry, so it sends "Bye", a blank line, and then advances the quest.
     */
    public void runDialogue(int delay, int currentDialogue, Quest q, DesolatePlayer questPlayer) {
        DesolateMain.getInstance().getServer().getScheduler().scheduleSyncDelayedTask(DesolateMain.getInstance(), new Runnable() {
            @Override
            public void run() {
                // Matches names case-insensitively; if the player has gone offline, the chain
                // stops and the quest is not advanced.
                boolean isPlayer = false;
                for (Player p : DesolateMain.getInstance().getServer().getOnlinePlayers()) {
                    if (p.getName().toLowerCase().equals(questPlayer.getPlayer().getName().toLowerCase())) {
                        isPlayer = true;
                        break;
                    }
                }

                if (!isPlayer) {
                    return;
                }
                // An index past the end yields "", so an empty or fully consumed list still
                // reaches the branch that advances the quest.
                String initial = currentDialogue < dialogue.size() ? dialogue.get(currentDialogue) : "";
                if (currentDialogue < dialogue.size() - 1) {
                    if (initial.contains("DELAY")) {
                        // The second space-separated word must be an integer tick count, otherwise
                        // parseInt throws and the chain ends.
                        int delay = Integer.parseInt(initial.split(" ")[1]);
                        runDialogue(delay, currentDialogue + 1, q, questPlayer);
                    } else {
                        questPlayer.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', initial));
                        // The entry after any message line is treated as a delay: its second word
                        // is parsed whether or not it contains DELAY.
                        String next = dialogue.get(currentDialogue + 1);
                        int delay = Integer.parseInt(next.split(" ")[1]);
                        runDialogue(delay, currentDialogue + 2, q, questPlayer);
                    }
                } else {
                    if (!initial.equals("")) {
                        questPlayer.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', initial));
                    }
                    questPlayer.getPlayer().sendMessage("");
                    // currentQuests holds the player's stage index, so matching the last index
                    // completes the quest instead of moving to another stage.
                    if (questPlayer.currentQuests.get(q.name) == q.stages.size() - 1) {
                        q.completeQuest(questPlayer);
                    } else {
                        q.nextStage(questPlayer);
                    }
                }
            }
        }, delay);
    }

    private String getFormattedDialogue(int index, Player player) {
        String msg = dialogue.get(index);
        msg = msg.replaceAll("<player>", player.getName());
        return ChatColor.translateAlternateColorCodes('&', msg);
    }

    public void processDialogue(Player player, DesolatePlayer desolatePlayer) {
        if (!desolatePlayer.currentDialogue.containsKey(quest.name)) {
            player.sendMessage("");
            player.sendMessage(getFormattedDialogue(0, player));
            if (dialogue.size() > 1) {
                desolatePlayer.currentDialogue.put(quest.name, 1);
            } else {
                quest.nextStage(desolatePlayer);
            }
        } else {
            int dialogueNumber = desolatePlayer.currentDialogue.get(quest.name);
            player.sendMessage(getFormattedDialogue(dialogueNumber, player));
            if (dialogueNumber >= dialogue.size() - 1) {
                desolatePlayer.currentDialogue.remove(quest.name);
                player.sendMessage("");
                quest.nextStage(desolatePlayer);
            } else {
                desolatePlayer.currentDialogue.replace(quest.name, dialogueNumber + 1);
            }
        }
    }

    /**
     * Returns a message for the caller to show when delivery does not happen; returns empty once
     * the stage has been advanced.
     */
    public Optional<String> processDeliverItems(Player player, DesolatePlayer desolatePlayer) {
        boolean hasItems = true;
        // The check stops at the first stack the player lacks.
        for (ItemStack i : deliverItems) {
            if (!ItemManager.hasItem(player, i)) {
                hasItems = false;
                break;
            }
        }
        if (!hasItems) {
            if (failMessageDeliver != null) {
                return Optional.of(ChatColor.translateAlternateColorCodes('&', failMessageDeliver));
            }
            else {
                // The default message uses npc, which load only sets for NPC_DIALOGUE,
                // DELIVER_ITEMS and CINEMATIC_DIALOGUE stages.
                return Optional.of(npc.getFullName() + ChatColor.WHITE + ": You do not have all the items.");
            }
        } else {
            // Take items and proceed.
            if (takeItems) {
                for (ItemStack item : deliverItems) {
                    // An empty display name is passed for stacks without a custom name, so removal
                    // then matches on type, durability and amount.
                    String displayName = "";
                    if (item.hasItemMeta() && item.getItemMeta().hasDisplayName()) {
                        displayName = item.getItemMeta().getDisplayName();
                    }
                    // If a removal fails, the error is returned at once and the stage is not
                    // advanced.
                    if (!ItemManager.removeItem(player, displayName, item.getType(), item.getDurability(), item.getAmount())) {
                        return Optional.of(ChatColor.RED + "ERROR! Unable to retrieve the quest items. Please contact an admin.");
                    }
                }
            }
            quest.nextStage(desolatePlayer);
        }
        return Optional.empty();
    }

    /**
     * key is the quest id and string is the stage id inside that quest. Optional keys that are
     * absent leave the field defaults in place.
     */
    public void load(FileConfiguration config, String key, String string, Quest quest) {
        this.quest = quest;

        // Stage type
        type = StageType.valueOf(config.getString("quests." + key + ".stages." + string + ".type").toUpperCase());

        startMessage = config.getString("quests." + key + ".stages." + string + ".start-message");

        // Fake objective
        fakeObjective = config.getString("quests." + key + ".stages." + string + ".fake-objective");

        locationName = config.getString("quests." + key + ".stages." + string + ".location-name");

        if (config.contains("quests." + key + ".stages." + string + ".death-fail-stages")) {
            deathFailStages = config.getInt("quests." + key + ".stages." + string + ".death-fail-stages");
        }

        if (config.contains("quests." + key + ".stages." + string + ".required-slots")) {
            slotsRequired = config.getInt("quests." + key + ".stages." + string + ".required-slots");
        }

        if (config.contains("quests." + key + ".stages." + string + ".start-commands")) {
            startCommands = config.getStringList("quests." + key + ".stages." + string + ".start-commands");
        }

        if (config.contains("quests." + key + ".stages." + string + ".required-quests")) {
            requiredQuests = config.getStringList("quests." + key + ".stages." + string + ".required-quests");
        }

        if (config.contains("quests." + key + ".stages." + string + ".denied-quests")) {
            deniedQuests = config.getStringList("quests." + key + ".stages." + string + ".denied-quests");
        }

        if (config.contains("quests." + key + ".stages." + string + ".required-variables")) {
            // Cleared first so that calling load again on the same object replaces the
            // requirements instead of merging them.
            variableRequirements.clear();
            QuestUtil.fillVariableRequirements(key + " stage " + string, config.getStringList("quests." + key + ".stages." + string + ".required-variables"), variableRequirements);
        }

        if (config.contains("quests." + key + ".stages." + string + ".hide-npcs")) {
            hideNPCs = config.getIntegerList("quests." + key + ".stages." + string + ".hide-npcs");
        }

        if (config.contains("quests." + key + ".stages." + string + ".show-npcs")) {
            showNPCs = config.getIntegerList("quests." + key + ".stages." + string + ".show-npcs");
        }

        if (type == StageType.DELIVER_ITEMS || type == StageType.NPC_DIALOGUE || type == StageType.CINEMATIC_DIALOGUE) {
            // getInt returns 0 when npc-id is absent, so the registry is then asked for id 0.
            npc = CitizensAPI.getNPCRegistry().getById(config.getInt("quests." + key + ".stages." + string + ".npc-id"));
        }

        if (config.contains("quests." + key + ".stages." + string + ".dialogue")) {
            dialogue = config.getStringList("quests." + key + ".stages." + string + ".dialogue");
        }

        if (config.contains("quests." + key + ".stages." + string + ".allow-tracking")) {
            allowTracking = config.getBoolean("quests." + key + ".stages." + string + ".allow-tracking");
        }

        if (config.contains("quests." + key + ".stages." + string + ".share-kills-outside-clan")) {
            shareKillsOutsideClan = config.getBoolean("quests." + key + ".stages." + string + ".share-kills-outside-clan");
        }

        if (config.contains("quests." + key + ".stages." + string + ".auto-start")) {
            autoStartDialogue = config.getBoolean("quests." + key + ".stages." + string + ".auto-start");
        }

        if (config.contains("quests." + key + ".stages." + string + ".block-command-output")) {
            blockCommandOutput = config.getBoolean("quests." + key + ".stages." + string + ".block-command-output");
        }

        // mob-names and mob-amounts are parallel lists. For example, [zombie, skeleton] with [5,
        // 3] gives {zombie=5, skeleton=3}. indexOf finds the first match, and a name with no
        // amount at its position throws IndexOutOfBoundsException.
        if (type == StageType.KILL_MOBS) {
            List<String> mobs = config.getStringList("quests." + key + ".stages." + string + ".mob-names");
            List<Integer> amounts = config.getIntegerList("quests." + key + ".stages." + string + ".mob-amounts");
            for (String s : mobs) {
                killMobs.put(s, amounts.get(mobs.indexOf(s)));
            }
        }

        if (config.contains("quests." + key + ".stages." + string + ".location")) {
            locationToReach = config.getString("quests." + key + ".stages." + string + ".location");
            if (config.contains("quests." + key + ".stages." + string + ".distance")) {
                reachDistance = config.getInt("quests." + key + ".stages." + string + ".distance");
            }
        }

        // Parsed stacks are appended to deliverItems, so a second load on the same object adds
        // them again.
        if (type == StageType.DELIVER_ITEMS || type == StageType.USE_ITEM || type == StageType.INTERACT) {
            failMessageDeliver = config.getString("quests." + key + ".stages." + string + ".deliver-fail-message");

            if (config.contains("quests." + key + ".stages." + string + ".take-items")) {
                takeItems = config.getBoolean("quests." + key + ".stages." + string + ".take-items");
            }

            List<String> items = config.getStringList("quests." + key + ".stages." + string + ".items");
            for (String s : items) {
                ItemStack i = ItemManager.readItemStack(s);
                deliverItems.add(i);
            }
        }
    }

    /**
     * Denied quests are checked first, then required quests, then variable conditions; any failure
     * returns false, and empty lists pass.
     */
    public boolean checkRequirements(DesolatePlayer questPlayer) {
        // check denied quests
        for (String questName : deniedQuests) {
            if (questPlayer.completedQuests.contains(questName)) {
                return false;
            }
        }

        // check required quests
        for (String questName : requiredQuests) {
            if (!questPlayer.completedQuests.contains(questName)) {
                return false;
            }
        }

        // check variable conditions
        if (!variableRequirements.isEmpty()) {
            // The Player is fetched only when there are variable requirements to test.
            Player player = questPlayer.getPlayer();

            if (!QuestUtil.checkVariableRequirements(player, variableRequirements)) {
                return false;
            }
        }

        return true;
    }
}
