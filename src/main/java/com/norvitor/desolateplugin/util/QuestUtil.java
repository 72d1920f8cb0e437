/*
 * Parses quest requirement strings into per-variable comparison maps and checks a player's
 * MagicSpells variables against them. It also tells a player how long until a quest can be redone.
 */
package com.norvitor.desolateplugin.util;

import com.norvitor.desolateplugin.DesolatePlayer;
import com.norvitor.desolateplugin.Quest;
import com.nisovin.magicspells.MagicSpells;
import com.nisovin.magicspells.variables.VariableManager;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class QuestUtil {
    public static void fillVariableRequirements(String errorName, List<String> variableList,
                                                Map<String, EnumMap<Quest.VariableRequirementType, Integer>> variableRequirements) {
        /* Parse variable requirements */
        for (String variableString : variableList) {
            // Parse what type of requirement this is.
            Quest.VariableRequirementType type = Quest.VariableRequirementType.EQUAL;
            // '>' is tested first, so an entry holding both '>' and '<' becomes GREATER_THAN. With
            // neither, the type stays EQUAL and '=' is optional.
            if (variableString.contains(">")) {
                type = Quest.VariableRequirementType.GREATER_THAN;
            } else if (variableString.contains("<")) {
                type = Quest.VariableRequirementType.LESS_THAN;
            }
            // The expected form is the name, one space, then the operator touching the number.
            // "kills >5" becomes "kills 5", giving GREATER_THAN 5. "kills > 5" leaves two spaces,
            // so token 1 is empty and parsing fails.
            String variableName = variableString.replaceAll(">", "")
                    .replaceAll("<", "").replaceAll("=", "");
            try {
                int variableAmount = Integer.parseInt(variableName.split(" ")[1]);
                variableName = variableName.split(" ")[0];

                // Different types for the same variable accumulate, so "kills >2" and "kills <10"
                // form a range. A repeated type overwrites the earlier amount.
                if (variableRequirements.containsKey(variableName)) {
                    EnumMap<Quest.VariableRequirementType, Integer> varReqMap = variableRequirements.get(variableName);
                    varReqMap.put(type, variableAmount);
                } else {
                    EnumMap<Quest.VariableRequirementType, Integer> varReqMap = new EnumMap<>(Quest.VariableRequirementType.class);
                    varReqMap.put(type, variableAmount);
                    variableRequirements.put(variableName, varReqMap);
                }
            } catch (Exception ex) {
                Bukkit.getLogger().warning("Error in variable requirements for quest " + errorName);
                ex.printStackTrace();
            }
        }
    }

    /**
     * Every comparison must hold, and each comparison is strict; the first failure returns false.
     * An empty map passes.
     */
    public static boolean checkVariableRequirements(Player player, Map<String, EnumMap<Quest.VariableRequirementType, Integer>> variableRequirements) {
        for (String variable : variableRequirements.keySet()) {
            VariableManager manager = MagicSpells.getVariableManager();
            EnumMap<Quest.VariableRequirementType, Integer> varReqTypes = variableRequirements.get(variable);
            // The variable's value is cast to int before comparing.
            int playerVarAmount = (int) manager.getValue(variable, player);
            for (Quest.VariableRequirementType type : varReqTypes.keySet()) {
                int reqVarAmount = varReqTypes.get(type);
                switch (type) {
                    case EQUAL:
                        if (playerVarAmount != reqVarAmount) {
                            return false;
                        }
                        break;
                    case GREATER_THAN:
                        if (playerVarAmount <= reqVarAmount) {
                            return false;
                        }
                        break;
                    case LESS_THAN:
                        if (playerVarAmount >= reqVarAmount) {
                            return false;
                        }
                        break;
                }
            }
        }
        return true;
    }

    public static void sendRedoDelayMessages(Player player, DesolatePlayer desolatePlayer, String questName) {
        // redoableQuests holds the quest's redo time as epoch milliseconds, so the difference is
        // the time remaining.
        long timeLeft = desolatePlayer.redoableQuests.get(questName) - System.currentTimeMillis();
        long timeLeftSec = Math.round(timeLeft / 1000L);
        // Thresholds in seconds: up to 300 is shown in seconds (including zero or negative), up to
        // 10800 in minutes, up to 259200 in hours, then days. Division is integer, so 20000 s
        // shows as 5 hours.
        if (timeLeftSec > 300 && timeLeftSec <= 10800) {
            player.sendMessage(ChatColor.RED + "You cannot take another quest for " +
                    Math.round(timeLeftSec / 60L) + " minutes.");
        } else if (timeLeftSec > 10800 && timeLeftSec <= 259200) {
            player.sendMessage(ChatColor.RED + "You cannot take another quest for " +
                    Math.round(timeLeftSec / 3600L) + " hours.");
        } else if (timeLeftSec > 259200) {
            player.sendMessage(ChatColor.RED + "You cannot take another quest for " +
                    Math.round(timeLeftSec / 86400L) + " days.");
        } else {
            player.sendMessage(ChatColor.RED + "You cannot take another quest for " +
                    timeLeftSec + " seconds.");
        }
    }
}
