/*
 * Handles the /event command for players and for owners. With no arguments, a player sees the
 * current event: a treasure hunt's hint link and the minutes left, or the trivia message. "perks"
 * or "info" opens a menu through a console command. Holders of desolate.owner can start a treasure
 * hunt or trivia, either by default or by name, and can stop the active event. All event state is
 * read from the DesolateMain singleton at each call, and every branch returns true, so Bukkit
 * never prints the command's usage text.
 */
package com.norvitor.desolateplugin.random_events;

import com.norvitor.desolateplugin.DesolateMain;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class EventCommand implements CommandExecutor {
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        DesolateMain plugin = DesolateMain.getInstance();
        // A player with no arguments gets a status view. An active hunt is checked before the
        // active event, so the trivia view appears only when no hunt is set.
        if (args.length < 1 && sender instanceof Player) {
            Player player = (Player) sender;

            if (plugin.getActiveHunt() != null) {
                long time = plugin.getActiveHuntTime();
                TreasureHunt hunt = plugin.getActiveHunt();
                player.sendMessage(ChatColor.GOLD+""+"-----------------------------------------------");
                player.sendMessage(ChatColor.LIGHT_PURPLE+""+ChatColor.BOLD+"[EVENT] "+ChatColor.YELLOW+""+ChatColor.BOLD+"TREASURE HUNT");
                player.sendMessage(ChatColor.GRAY+"Find the hidden treasure for a great reward!");
                player.sendMessage("");
                String newHint;
                TextComponent msg;
                // Per-player progress keyed by name. The found-hints list decides which hint the
                // hover link reveals.
                EventPlayer eventPlayer = plugin.getEventPlayer(player.getName());
                // Each hint the player has found unlocks the next one to display
                if(!eventPlayer.getFoundHints().isEmpty()) {
                    // With one found hint, the link is labelled "Hint 2" and shows found hint 0.
                    // With two or more, it is labelled "Hint 3" and shows found hint 1, so any
                    // hints beyond the second are never shown. With none, the hunt's own starting
                    // hint is shown.
                    if(eventPlayer.getFoundHints().size() < 2) {
                        msg = new TextComponent("§b§l§nView Hint 2");
                        newHint = "\""+eventPlayer.getFoundHints().get(0)+"\"";
                        msg.setHoverEvent( new HoverEvent( HoverEvent.Action.SHOW_TEXT,
                                new ComponentBuilder(ChatColor.GRAY+""+ChatColor.ITALIC+newHint ).create() ) );
                        player.spigot().sendMessage(msg);
                    } else {
                        msg = new TextComponent("§b§l§nView Hint 3");
                        newHint = "\""+eventPlayer.getFoundHints().get(1)+"\"";
                        msg.setHoverEvent( new HoverEvent( HoverEvent.Action.SHOW_TEXT,
                                new ComponentBuilder(ChatColor.GRAY+""+ChatColor.ITALIC+newHint ).create() ) );
                        player.spigot().sendMessage(msg);
                    }
                } else {
                    msg = new TextComponent("§b§l§nView Hint");
                    newHint = "\""+hunt.getHint()+"\"";
                    msg.setHoverEvent( new HoverEvent( HoverEvent.Action.SHOW_TEXT,
                            new ComponentBuilder(ChatColor.GRAY+""+ChatColor.ITALIC+newHint ).create() ) );
                    player.spigot().sendMessage(msg);
                }
                player.sendMessage("");
                // The active hunt time is treated as an end timestamp in milliseconds, so the
                // difference is the time left.
                long timeDifference = time - System.currentTimeMillis();
                // The long division truncates before Math.round runs, so 119,999 ms shows "1
                // minute" and 59,999 ms shows "0 minutes". A hunt past its end time also shows 0
                // or a negative count.
                timeDifference = Math.round(timeDifference/60000);
                if(timeDifference == 1) {
                    player.sendMessage(ChatColor.GRAY+""+timeDifference+" minute remaining..");
                } else {
                    player.sendMessage(ChatColor.GRAY+""+timeDifference+" minutes remaining..");
                }
                player.sendMessage(ChatColor.GOLD+""+"-----------------------------------------------");
            } else if (plugin.getActiveEvent() instanceof Trivia) {
                Trivia trivia = (Trivia) plugin.getActiveEvent();
                trivia.sendTriviaMessage(player);
            } else {
                player.sendMessage(ChatColor.RED + "Unfortunately, there is no event active right now.");
            }
            return true;
        } else if(args.length == 1 && sender instanceof Player
                && (args[0].equalsIgnoreCase("Perks") || args[0].equalsIgnoreCase("info"))) {
            Player player = (Player) sender;
            // The command runs as the console, so it does not depend on the player's own
            // permissions. Only the player's name is passed in.
            player.getServer().dispatchCommand(player.getServer().getConsoleSender(),
                    "cast forcecast "+player.getName()+" eventsmenu");
            return true;
        } else if (args.length < 1) {
            return true;
        } else if(sender.hasPermission("desolate.owner")) {
            if (args[0].equalsIgnoreCase("start")) {
                if (args.length < 2) {
                    sender.sendMessage(ChatColor.RED+"Usage: /event start (name)");
                    return true;
                }
                // The name is lower-cased so the exact equals check below matches the
                // case-insensitive check on the next line.
                String eventName = args[1].toLowerCase();
                if (args[1].equalsIgnoreCase("treasurehunt") || args[1].equalsIgnoreCase("trivia")) {
                    // Two arguments load a default event, three load one by name, and more are
                    // rejected.
                    if (args.length < 3) {
                        if (plugin.getActiveEvent() != null) {
                            sender.sendMessage(ChatColor.RED + "There is already a event active!");
                        } else {
                            if(eventName.equals("treasurehunt")) {
                                plugin.loadTreasureHunt();
                                // The hunt is started only if loading actually set one, since
                                // loading can leave the active hunt null.
                                if (plugin.getActiveHunt() != null) {
                                    plugin.getActiveHunt().startHunt();
                                }
                            } else {
                                plugin.loadTrivia();
                            }

                        }
                    } else if (args.length < 4) {
                        if (plugin.getActiveEvent() != null) {
                            sender.sendMessage(ChatColor.RED + "There is already an event active!");
                        } else {
                            if(eventName.equals("treasurehunt")) {
                                // The boolean result tells whether the named hunt was found. Only
                                // then is an active hunt there to start.
                                if(plugin.loadTreasureHunt(args[2])) {
                                    plugin.getActiveHunt().startHunt();
                                } else {
                                    sender.sendMessage(ChatColor.RED + "Unknown Treasure Hunt.");
                                }
                            } else {
                                if(!plugin.loadTrivia(args[2])) {
                                    sender.sendMessage(ChatColor.RED + "Unknown Trivia type.");
                                }
                            }

                        }
                    } else {
                        sender.sendMessage(ChatColor.RED + "Unknown Treasure Hunt or Trivia.");
                    }
                } else {
                    sender.sendMessage(ChatColor.RED + "Unknown event name.");
                }
            } else if (args[0].equalsIgnoreCase("stop")) {
                if (plugin.getActiveEvent() == null) {
                    sender.sendMessage(ChatColor.RED + "There is no event active!");
                } else {
                    // The event is ended first, while the reference is still held. Then the hunt
                    // timer, hunt and event players are cleared, so the next /event status sees no
                    // hunt.
                    plugin.getActiveEvent().end();
                    plugin.setActiveHuntTimer(0);
                    plugin.setActiveHunt(null);
                    plugin.removeEventPlayers();
                    sender.sendMessage(ChatColor.AQUA + "Event stopped.");
                }
            } else {
                sender.sendMessage(ChatColor.RED + "Unknown command.");
            }
            return true;
        } else if(args[0].equals("start") || args[0].equals("stop")) {
            sender.sendMessage(ChatColor.RED+"You do not have permission to do this. Who do you think you are? NoodleKing?");
            return true;
        } else {
            sender.sendMessage(ChatColor.RED + "Unknown command.");
            return true;
        }
    }
}
