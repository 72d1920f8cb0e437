/*
 * Moves a player into a LuckPerms group and can run a follow-up task once the change completes.
 */
package com.norvitor.desolateplugin.util;

import com.norvitor.desolateplugin.DesolateMain;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.group.Group;
import net.luckperms.api.node.NodeType;
import net.luckperms.api.node.types.InheritanceNode;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class PermissionUtil {
    /**
     * Groups in this set are kept as inherited parents when another group is assigned.
     */
    private static final Set<String> savedRanks = new HashSet<>(Arrays.asList("king", "lord", "duke", "noble", "helper", "mod", "owner"));

    /**
     * Returns null, not a failed future, when the group does not exist, so callers must check for
     * null.
     */
    public static CompletableFuture<Void> changeGroup(Player player, String groupName) {
        LuckPerms api = getLuckPerms();

        Group group = api.getGroupManager().getGroup(groupName);

        if (group == null) {
            ErrorUtil.error("Unknown LuckPerms group: " + groupName);
            return null;
        }

        InheritanceNode newGroupNode = InheritanceNode.builder(group).build();

        // Inside the user edit, each inherited group is dropped unless it is a saved rank or
        // equals the target ignoring case. The target is then added and made primary.
        return api.getUserManager().modifyUser(player.getUniqueId(), user -> {
            Set<String> groupNames = user.getNodes(NodeType.INHERITANCE).stream()
                    .map(InheritanceNode::getGroupName)
                    .collect(Collectors.toSet());

            for (String currGroupName : groupNames) {
                if (!savedRanks.contains(currGroupName) && !currGroupName.equalsIgnoreCase(groupName)) {
                    user.data().remove(InheritanceNode.builder(currGroupName).build());
                }
            }

            user.data().add(newGroupNode);

            user.setPrimaryGroup(groupName);
        });
    }

    /**
     * Example: maxTries 3 and tickDelay 20 give checks at ticks 20, 40, 60 and 80. If the change
     * is still pending at the last check, the task never runs.
     */
    public static void changeGroup(Player player, String groupName, Consumer<Player> task, int maxTries, int tickDelay) {
        CompletableFuture<Void> result = changeGroup(player, groupName);
        if (result == null) {
            return;
        }

        runTask(player, result, task, 0, maxTries, tickDelay);
    }

    private static void runTask(Player player, CompletableFuture<Void> result, Consumer<Player> task, int currTries, int maxTries, int tickDelay) {
        Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(DesolateMain.getInstance(), () -> {
            // The task runs only while a player with that name is online. A future that completed
            // exceptionally also counts as done, so the task runs then too.
            if (Bukkit.getPlayer(player.getName()) != null) {
                if (result.isDone()) {
                    task.accept(player);
                } else {
                    if (currTries < maxTries) {
                        runTask(player, result, task, currTries + 1, maxTries, tickDelay);
                    }
                }
            }
        }, tickDelay);
    }

    private static LuckPerms getLuckPerms() {
        return LuckPermsProvider.get();
    }
}
