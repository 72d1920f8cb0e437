/*
 * Bukkit listener that drives the plugin's random events from player actions. On join, the player
 * is registered with the shared event state in DesolateMain. A few ticks later they are shown
 * either the running treasure hunt's current hint and time left or the trivia prompt. Mob deaths
 * and block clicks walk the active TreasureHunt's tree of sub-hunts: they add hints to each
 * EventPlayer's found-hints list or end the hunt, and a named compass reports the distance to the
 * nearest chest in that tree. Damage handling shields some MythicMobs factions and rescales
 * invader hits, and chat lines are passed to a running trivia event.
 */
package com.norvitor.desolateplugin.random_events;

import com.norvitor.desolateplugin.DesolateMain;
import com.norvitor.desolateplugin.util.MiscUtil;

import java.util.List;

import net.elseland.xikage.MythicMobs.API.Bukkit.Events.MythicMobDeathEvent;
import net.elseland.xikage.MythicMobs.API.IMobsAPI;
import net.elseland.xikage.MythicMobs.Mobs.ActiveMob;
import net.elseland.xikage.MythicMobs.MythicMobs;
import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Holds no state of its own; every handler reads the current hunt, event and player records
 * through DesolateMain.getInstance().
 */
public class EventListener implements Listener {

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // Entities carrying NPC metadata are skipped, so they never get event records or messages.
        if(player.hasMetadata("NPC")) return;
        if(DesolateMain.getInstance().getActiveEvent() != null) {
            // A rejoining player keeps their existing record, and with it any hints already found
            // and their detector cooldown.
            if(!DesolateMain.getInstance().getEventPlayers().containsKey(player.getName()))
                DesolateMain.getInstance().addEventPlayer(player.getName());

            // The 5-tick delay sends the messages after the join itself. The task reads the active
            // hunt and event again when it runs, so an event that ended in between shows nothing.
            DesolateMain.getInstance().getServer().getScheduler().scheduleSyncDelayedTask(DesolateMain.getInstance(), new Runnable() {
                @Override
                public void run() {

                    DesolateMain plugin = DesolateMain.getInstance();

                    if(plugin.getActiveHunt() != null) {

                        long time = DesolateMain.getInstance().getActiveHuntTime();
                        TreasureHunt hunt = DesolateMain.getInstance().getActiveHunt();

                        player.sendMessage(ChatColor.GOLD + "-----------------------------------------------");
                        player.sendMessage(ChatColor.LIGHT_PURPLE + "" + ChatColor.BOLD + "[EVENT] " + ChatColor.YELLOW + "" + ChatColor.BOLD + "TREASURE HUNT");
                        player.sendMessage(ChatColor.GRAY + "Find the hidden treasure for a great reward!");
                        player.sendMessage("");
                        EventPlayer eventPlayer = DesolateMain.getInstance().getEventPlayer(player.getName());
                        // Label and text follow hint progress: with no found hints the hunt's own
                        // hint is shown as "Hint", with one found hint it is shown as "Hint 2",
                        // and with two or more the entry at index 1 is shown as "Hint 3".
                        if(!eventPlayer.getFoundHints().isEmpty()) {
                            if(eventPlayer.getFoundHints().size() < 2) {

                                TextComponent msg = new TextComponent("§b§l§nView Hint 2");
                                String newHint = "\"" + eventPlayer.getFoundHints().get(0) + "\"";
                                msg.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(ChatColor.GRAY + "" + ChatColor.ITALIC + newHint).create()));
                                player.spigot().sendMessage(msg);

                            } else {
                                TextComponent msg = new TextComponent("§b§l§nView Hint 3");
                                String newHint = "\"" + eventPlayer.getFoundHints().get(1) + "\"";
                                msg.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(ChatColor.GRAY + "" + ChatColor.ITALIC + newHint).create()));
                                player.spigot().sendMessage(msg);
                            }
                        } else {
                            TextComponent msg = new TextComponent("§b§l§nView Hint");
                            String newHint = "\"" + hunt.getHint() + "\"";
                            msg.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(ChatColor.GRAY + "" + ChatColor.ITALIC + newHint).create()));
                            player.spigot().sendMessage(msg);
                        }

                        player.sendMessage("");
                        // getActiveHuntTime is read as an end time in epoch milliseconds; for
                        // example, 90,000 ms left gives 1.5, which becomes 2 minutes.
                        long timeDifference = time - System.currentTimeMillis();
                        // Rounded to the nearest whole minute.
                        timeDifference = Math.round((timeDifference / 60000.0));
                        // Only exactly 1 takes the singular; 0, or a negative value after the end
                        // time has passed, reads as "minutes".
                        if(timeDifference == 1) {
                            player.sendMessage(ChatColor.GRAY + "" + timeDifference + " minute remaining..");
                        } else {
                            player.sendMessage(ChatColor.GRAY + "" + timeDifference + " minutes remaining..");
                        }
                        player.sendMessage(ChatColor.GOLD + "-----------------------------------------------");



                    } else if(plugin.getActiveEvent() != null) {
                        // Any other active event is handed to Trivia so it can resend its prompt
                        // to the joining player.
                        Trivia trivia = (Trivia) plugin.getActiveEvent();
                        trivia.sendTriviaMessage(player);
                    }

                }
            }, 5L);
        }
    }

    /**
     * Turns MythicMobs kills into hints during MEDIUM or HARD hunts: the hunt's own monster yields
     * the first hint, and on HARD the first sub-hunt's monster yields the next one.
     */
    @EventHandler
    public void onEntityDeathEvent(MythicMobDeathEvent event) {

        if(event.getKiller() instanceof Player) {
            if(DesolateMain.getInstance().getActiveHunt() != null) {

                TreasureHunt hunt = DesolateMain.getInstance().getActiveHunt();
                TreasureHunt.TreasureDifficulty difficulty = hunt.getDifficulty();

                if(difficulty == TreasureHunt.TreasureDifficulty.MEDIUM || difficulty == TreasureHunt.TreasureDifficulty.HARD) {

                    String name = event.getMobInstance().getType().getInternalName();
                    // The dead mob is matched by its MythicMobs internal name against the monster
                    // name configured on the hunt.
                    if(hunt.getMonster() != null && hunt.getMonster().equals(name)) {

                        Player player = (Player) event.getKiller();
                        EventPlayer eventPlayer = DesolateMain.getInstance().getEventPlayer(player.getName());
                        // The first hint is granted only to a player holding none; a player who
                        // already has hints does not return here and falls through to the HARD
                        // check below.
                        if(eventPlayer.getFoundHints().isEmpty()) {

                            List<String> hints = eventPlayer.getFoundHints();
                            String hint = "";
                            // When the first sub-hunt has no hint of its own, the hint comes from
                            // one level deeper, from that sub-hunt's first sub-hunt.
                            if(hunt.getSubHunts().get(0).getHint() != null) {
                                hint = hunt.getSubHunts().get(0).getHint();
                            } else {
                                hint = hunt.getSubHunts().get(0).getSubHunts().get(0).getHint();
                            }
                            // The list from getFoundHints is appended to in place and then set
                            // back on the record.
                            hints.add(hint);
                            player.sendMessage(ChatColor.GRAY + "Inside of the monster's corpse, you find a scroll. It states:");
                            String newHint = "\"" + hint + "\"";
                            player.sendMessage(ChatColor.GRAY + "" + ChatColor.ITALIC + newHint);
                            eventPlayer.setFoundHints(hints);

                            return;
                        }

                    }

                    if(difficulty == TreasureHunt.TreasureDifficulty.HARD) {

                        // On HARD the second monster belongs to the first sub-hunt, and the scroll
                        // text comes from getNextHintHunt rather than straight from the tree.
                        TreasureHunt subHunt = hunt.getSubHunts().get(0);
                        if(subHunt.getMonster() != null && subHunt.getMonster().equals(name)) {

                            Player player = (Player) event.getKiller();
                            EventPlayer eventPlayer = DesolateMain.getInstance().getEventPlayer(player.getName());
                            TreasureHunt hintHunt = hunt.getNextHintHunt();
                            // Capped at two found hints, so repeat kills after that add nothing.
                            if(eventPlayer.getFoundHints().size() < 2 && hintHunt != null) {

                                List<String> hints = eventPlayer.getFoundHints();
                                hints.add(hintHunt.getHint());
                                player.sendMessage(ChatColor.GRAY + "Inside of the monster's corpse, you find a scroll. It states:");
                                String newHint = "\"" + hintHunt.getHint() + "\"";
                                player.sendMessage(ChatColor.GRAY + "" + ChatColor.ITALIC + newHint);
                                eventPlayer.setFoundHints(hints);

                            }

                        }

                    }

                }

            }
        }

    }

    /**
     * LOWEST priority makes this run before other listeners of the same event. Clicked blocks are
     * compared with locations read from the hunt tree to grant hints or end the hunt, and
     * afterwards a held compass named Treasure Detector is handled.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerInteract(PlayerInteractEvent e) {

        Player player = e.getPlayer();

        if(player.hasMetadata("NPC")) return;

        if(DesolateMain.getInstance().getActiveHunt() != null) {

            TreasureHunt hunt = DesolateMain.getInstance().getActiveHunt();
            TreasureHunt.TreasureDifficulty difficulty = hunt.getDifficulty();

            if(e.getClickedBlock() != null) {
                Block clickedBlock = e.getClickedBlock();
                // On EASY the hunt's own location is the only chest, and clicking it ends the
                // hunt.
                if(difficulty == TreasureHunt.TreasureDifficulty.EASY) {

                    Location targetLocation = MiscUtil.readLocation(hunt.getLocation());
                    if(clickedBlock.getLocation().equals(targetLocation)) {

                        hunt.endHunt(player, targetLocation);

                    }

                } else {

                    // On other difficulties the hunt's own location is an intermediate chest:
                    // clicking it grants the first sub-hunt's hint, or that sub-hunt's first
                    // child's hint when it is null, to a player holding no hints.
                    if(hunt.getLocation() != null) {

                        Location targetLocation = MiscUtil.readLocation(hunt.getLocation());
                        if(clickedBlock.getLocation().equals(targetLocation)) {

                            if(!hunt.getSubHunts().isEmpty() ) {

                                if(hunt.getSubHunts().get(0).getHint() != null) {

                                    String hint = hunt.getSubHunts().get(0).getHint();
                                    EventPlayer eventPlayer = DesolateMain.getInstance().getEventPlayer(player.getName());
                                    if(eventPlayer.getFoundHints().isEmpty()) {

                                        foundIntermediateTreasure(player, eventPlayer, targetLocation, hint);

                                    }
                                    // Returning whether or not a hint was given keeps this click
                                    // away from the final-chest checks and from the detector
                                    // handling.
                                    return;

                                } else {

                                    String hint = hunt.getSubHunts().get(0).getSubHunts().get(0).getHint();
                                    EventPlayer eventPlayer = DesolateMain.getInstance().getEventPlayer(player.getName());
                                    if(eventPlayer.getFoundHints().isEmpty()) {

                                        foundIntermediateTreasure(player, eventPlayer, targetLocation, hint);

                                    }
                                    return;

                                }

                            }

                        }

                    }

                    // MEDIUM has a single final chest, at the first sub-hunt's location.
                    if(difficulty == TreasureHunt.TreasureDifficulty.MEDIUM) {

                        if(!hunt.getSubHunts().isEmpty() ) {

                            Location targetLocation = MiscUtil.readLocation(hunt.getSubHunts().get(0).getLocation());
                            if(clickedBlock.getLocation().equals(targetLocation)) {

                                hunt.endHunt(player, targetLocation);

                            }

                        }

                    } else {

                        // For any difficulty other than EASY and MEDIUM, the hunt's second
                        // sub-hunt, when present, holds a final chest.
                        if(hunt.getSubHunts().size() > 1 ) {

                            Location targetLocation = MiscUtil.readLocation(hunt.getSubHunts().get(1).getLocation());
                            if(clickedBlock.getLocation().equals(targetLocation)) {

                                hunt.endHunt(player, targetLocation);
                                return;

                            }

                        }

                        // The first sub-hunt's location is a second intermediate chest. Its scroll
                        // comes from that sub-hunt's first child, or else from the hunt's second
                        // sub-hunt, and is given while the player has fewer than two hints.
                        if(!hunt.getSubHunts().isEmpty() ) {

                            TreasureHunt subHunt = hunt.getSubHunts().get(0);
                            if(subHunt.getLocation() != null) {

                                Location targetLocation = MiscUtil.readLocation(subHunt.getLocation());
                                if(clickedBlock.getLocation().equals(targetLocation)) {

                                    if(!subHunt.getSubHunts().isEmpty()) {

                                        String hint = subHunt.getSubHunts().get(0).getHint();
                                        EventPlayer eventPlayer = DesolateMain.getInstance().getEventPlayer(player.getName());
                                        if(eventPlayer.getFoundHints().size() < 2) {

                                            foundIntermediateTreasure(player, eventPlayer, targetLocation, hint);

                                        }
                                        return;

                                    } else if(hunt.getSubHunts().size() > 1 ) {

                                        String hint = hunt.getSubHunts().get(1).getHint();
                                        EventPlayer eventPlayer = DesolateMain.getInstance().getEventPlayer(player.getName());
                                        if(eventPlayer.getFoundHints().size() < 2) {

                                            foundIntermediateTreasure(player, eventPlayer, targetLocation, hint);

                                        }
                                        return;

                                    }

                                }

                            }

                            // When the first sub-hunt carries its own hint, its first child is a
                            // final chest.
                            if(subHunt.getHint() != null) {

                                if(!subHunt.getSubHunts().isEmpty()) {

                                    Location targetLocation = MiscUtil.readLocation(subHunt.getSubHunts().get(0).getLocation());
                                    if(clickedBlock.getLocation().equals(targetLocation)) {

                                        hunt.endHunt(player, targetLocation);
                                        return;

                                    }

                                }

                            } else {

                                // Otherwise its first child is an intermediate chest, whose scroll
                                // comes from its second child or else from the hunt's second
                                // sub-hunt.
                                if(!subHunt.getSubHunts().isEmpty()) {

                                    Location targetLocation = MiscUtil.readLocation(subHunt.getSubHunts().get(0).getLocation());
                                    if(clickedBlock.getLocation().equals(targetLocation)) {

                                        if(subHunt.getSubHunts().size() > 1) {

                                            String hint = subHunt.getSubHunts().get(1).getHint();
                                            EventPlayer eventPlayer = DesolateMain.getInstance().getEventPlayer(player.getName());
                                            if(eventPlayer.getFoundHints().size() < 2) {

                                                foundIntermediateTreasure(player, eventPlayer, targetLocation, hint);

                                            }
                                            return;

                                        } else if(hunt.getSubHunts().size() > 1) {

                                            String hint = hunt.getSubHunts().get(1).getHint();
                                            EventPlayer eventPlayer = DesolateMain.getInstance().getEventPlayer(player.getName());
                                            if(eventPlayer.getFoundHints().size() < 2) {

                                                foundIntermediateTreasure(player, eventPlayer, targetLocation, hint);

                                            }
                                            return;

                                        }

                                    }

                                }

                                // In that same case the first sub-hunt's second child is a final
                                // chest.
                                if(subHunt.getSubHunts().size() > 1) {

                                    Location targetLocation = MiscUtil.readLocation(subHunt.getSubHunts().get(1).getLocation());
                                    if(clickedBlock.getLocation().equals(targetLocation)) {

                                        hunt.endHunt(player, targetLocation);
                                        return;

                                    }

                                }

                            }

                        }

                    }

                }

            }

            // Block checks that did not return fall through to here, so a click that also matched
            // a chest can still use the detector.
            if(e.getItem() != null) {
                ItemStack item = e.getItem();
                // The detector is recognised only by material and by its display name with colour
                // codes stripped, so a recoloured "Treasure Detector" compass still counts.
                if(item.getType().equals(Material.COMPASS) && item.hasItemMeta()) {
                    ItemMeta meta = item.getItemMeta();
                    
                    if(meta.getDisplayName() == null)
                        return;

                    if(ChatColor.stripColor(meta.getDisplayName()).equals(ChatColor.stripColor("Treasure Detector"))) {

                        // The timer holds the epoch-millisecond time at which the detector can be
                        // used again; the default of 0 means it is ready.
                        long cooldown = DesolateMain.getInstance().getEventPlayer(player.getName()).getDetectorTimer();
                        if(cooldown > System.currentTimeMillis()) {

                            // Truncates: 4500 ms left reports 4 seconds.
                            long seconds = Math.round((cooldown - System.currentTimeMillis()) / 1000);
                            player.sendMessage(ChatColor.RED + "This item is currently on cooldown. (" + seconds + " seconds remaining)");

                        } else {

                            // 100.1 starts just beyond the 100-block range, so when no chest
                            // location is available the result is "no treasure detected".
                            double chestDistance = 100.1;
                            if(hunt.getLocation() != null) {
                                chestDistance = chestDistance(player, MiscUtil.readLocation(hunt.getLocation()));
                            }

                            // The smallest distance is kept over the hunt's own location, the
                            // first sub-hunt, its first two children and the hunt's second
                            // sub-hunt; for example, chests at 140 and 37 blocks report 37.
                            if(!hunt.getSubHunts().isEmpty()) {
                                if(hunt.getSubHunts().get(0) != null) {

                                    TreasureHunt subHunt = hunt.getSubHunts().get(0);
                                    if(subHunt.getLocation() != null) {
                                        Location loc = MiscUtil.readLocation(subHunt.getLocation());
                                        if(chestDistance(player, loc) < chestDistance) {
                                            chestDistance = (chestDistance(player, loc));
                                        }
                                    }

                                    if(!subHunt.getSubHunts().isEmpty()) {
                                        if(subHunt.getSubHunts().get(0).getLocation() != null) {
                                            Location loc = MiscUtil.readLocation(subHunt.getSubHunts().get(0).getLocation());
                                            if(chestDistance(player, loc) < chestDistance) {
                                                chestDistance = (chestDistance(player, loc));
                                            }
                                        }

                                        if(subHunt.getSubHunts().size() > 1 && subHunt.getSubHunts().get(1).getLocation() != null) {
                                            Location loc = MiscUtil.readLocation(subHunt.getSubHunts().get(1).getLocation());
                                            if(chestDistance(player, loc) < chestDistance) {
                                                chestDistance = (chestDistance(player, loc));
                                            }
                                        }

                                    }

                                }

                                if(hunt.getSubHunts().size() > 1 && hunt.getSubHunts().get(1).getLocation() != null) {
                                    Location loc = MiscUtil.readLocation(hunt.getSubHunts().get(1).getLocation());
                                    if(chestDistance(player, loc) < chestDistance) {
                                        chestDistance = (chestDistance(player, loc));
                                    }
                                }
                            }

                            // Both outcomes start a 300,000 ms (5-minute) cooldown.
                            if(chestDistance <= 100) {
                                player.sendMessage(ChatColor.YELLOW + "Treasure detected within " + ChatColor.GOLD + Math.round(chestDistance) + ChatColor.YELLOW + " blocks.");
                                DesolateMain.getInstance().getEventPlayer(player.getName()).setDetectorTimer((System.currentTimeMillis() + 300000));
                            } else {
                                player.sendMessage(ChatColor.RED + "No treasure chests detected within 100 blocks.");
                                DesolateMain.getInstance().getEventPlayer(player.getName()).setDetectorTimer((System.currentTimeMillis() + 300000));
                            }
                        }
                    }
                }
            }
        } else if(e.getItem() != null) {

            // With no active hunt, the detector only reports that and sets no cooldown.
            ItemStack item = e.getItem();
            if(item.getType().equals(Material.COMPASS) && item.hasItemMeta()) {
                ItemMeta meta = item.getItemMeta();

                if(meta.getDisplayName() == null)
                    return;

                if(ChatColor.stripColor(meta.getDisplayName()).equals(ChatColor.stripColor("Treasure Detector"))) {
                    player.sendMessage(ChatColor.RED + "There is currently no active Treasure Hunt.");
                }
            }
        }
    }

    /**
     * Appends the hint to the player's live list and sets the list back. It then plays a
     * chest-open sound at the chest with volume 1 and pitch 0, and shows the scroll text in
     * quotes.
     */
    private static void foundIntermediateTreasure(Player player, EventPlayer eventPlayer, Location targetLocation, String hint) {
        List<String> hints = eventPlayer.getFoundHints();
        hints.add(hint);
        eventPlayer.setFoundHints(hints);
        player.playSound(targetLocation, Sound.CHEST_OPEN, 1F, 0F);
        player.sendMessage(ChatColor.GRAY + "Buried underneath the ground, you find a scroll. It states:");
        String newHint = "\"" + hint + "\"";
        player.sendMessage(ChatColor.GRAY + "" + ChatColor.ITALIC + newHint);
    }

    /**
     * Distance in blocks from the player to loc, computed only when both are in the same world. A
     * location in another world returns 100.1, just past the detector's 100-block range, so it is
     * never reported. The initial 200 is always overwritten.
     */
    private static double chestDistance(Player player, Location loc) {
        double distance = 200;
        if(player.getWorld().equals(loc.getWorld())) {
            distance = player.getLocation().distance(loc);
        } else {
            distance = 100.1;
        }
        return distance;
    }

    /**
     * Invasion guard and bomb marker mobs don't take damage from players,
     * and invader attacks deal a share of the player's max health.
     */
    @EventHandler
    public void onEntityDamage(EntityDamageByEntityEvent event) {
        // Three cases, chosen by the damager: a player hitting directly, a projectile shot by a
        // player, or a MythicMob hitting a player.
        IMobsAPI api = MythicMobs.inst().getAPI().getMobAPI();
        if(event.getDamager() instanceof Player) {
            Entity entity = event.getEntity();
            if(api.isMythicMob(entity)) {

                ActiveMob mob = api.getMythicMobInstance(entity);
                // Mobs without a faction are left alone.
                if(mob.getType().getFaction() == null)
                    return;

                if(!event.isCancelled() && (
                        mob.getType().getFaction().equals("InvasionGuard") ||
                        mob.getType().getFaction().equals("BombMarker"))) {
                    event.setCancelled(true);
                    return;
                }

                // A player's melee hit on an invader also takes 100,000 health straight off the
                // mob, clamped at 0, in addition to the event's own damage; for example, 250,000
                // becomes 150,000 and 60,000 becomes 0.
                if(mob.getType().getFaction().equals("WhiteroofInvader")) {
                    LivingEntity livingEntity = mob.getLivingEntity();
                    if(livingEntity.getHealth() > 100000) {
                        livingEntity.setHealth(livingEntity.getHealth() - 100000);
                    } else {
                        livingEntity.setHealth(0);
                    }
                }
            }
        } else if(event.getDamager() instanceof Projectile) {
            // Projectile hits from players only get the guard and bomb-marker protection; the
            // invader health cut applies to melee hits only.
            Projectile shot = (Projectile) event.getDamager();
            if(shot.getShooter() instanceof Player) {
                Entity entity = event.getEntity();
                if(api.isMythicMob(entity)) {
                    ActiveMob mob = api.getMythicMobInstance(entity);
                    if(!event.isCancelled() && mob.getType().getFaction() != null && (
                            mob.getType().getFaction().equals("InvasionGuard") ||
                            mob.getType().getFaction().equals("BombMarker"))) {
                        event.setCancelled(true);
                        return;
                    }
                }
            }
        }
        else if(event.getEntity() instanceof Player && api.isMythicMob(event.getDamager()) && !event.isCancelled()) {

            // Reached only when the hit is not already cancelled, so a cancelled invader attack is
            // not rescaled.
            ActiveMob mob = api.getMythicMobInstance(event.getDamager());
            if(mob.getType().getFaction() == null) return;

            if(mob.getType().getFaction().equals("WhiteroofInvader")) {
                String name = mob.getType().getInternalName();

                // Damage as a percentage of the player's max health, by invader type
                double percent = 5;
                if(name.equals("UndeadGiantWarrior")) percent = 40;
                else if(name.equals("UndeadRiderWR") || name.equals("NecroSkeleton")) percent = 10;
                else if(name.equals("UndeadNecromancer") || name.equals("UndeadHealer")) percent = 25;
                else if(name.equals("UndeadWarrior") || name.equals("UndeadRiderHorseWR")) percent = 15;

                // Converts to a fraction; for example, 40 becomes 0.4, so against 20 max health an
                // UndeadGiantWarrior deals 8.
                percent /= 100;

                Player player = (Player) event.getEntity();
                double amount = player.getMaxHealth() * percent;
                // The original hit is cancelled and replaced by damage based on max health, so the
                // mob's own damage value plays no part.
                event.setCancelled(true);
                player.damage(amount);

            }

        }

    }

    /**
     * AsyncPlayerChatEvent can fire off the main server thread.
     */
    @EventHandler
    public void onChat(AsyncPlayerChatEvent chatEvent){

        Player player = chatEvent.getPlayer();
        DesolateMain plugin = DesolateMain.getInstance();

        // chat messages count as answers while a trivia event runs
        ActiveEvent activeEvent = plugin.getActiveEvent();

        if(activeEvent != null && activeEvent instanceof Trivia){
            Trivia trivia =  (Trivia) activeEvent;
            // The message is lowercased first, and the chat event itself is passed along so Trivia
            // can act on it.
            trivia.testMessage(player,chatEvent.getMessage().toLowerCase(), chatEvent, plugin.getEventPlayer(player.getName()));
        }

    }

}
