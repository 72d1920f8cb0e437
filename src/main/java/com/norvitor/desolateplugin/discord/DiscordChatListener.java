/*
 * Bridges the Discord chat-log channel into the game: human guild messages there are broadcast to
 * every online player. Two commands are handled instead of relayed: !list replies with the player
 * list through MiscUtil, and !muteplayer lets Discord administrators run the server mute command.
 * JDA delivers the event on its own thread, so the mute command is scheduled onto the Bukkit main
 * thread and its outcome is posted back to chat-log.
 */
package com.norvitor.desolateplugin.discord;

import com.norvitor.desolateplugin.DesolateMain;
import com.norvitor.desolateplugin.util.MiscUtil;
import com.earth2me.essentials.Essentials;
import com.earth2me.essentials.User;
import com.vdurmont.emoji.EmojiParser;

import net.dv8tion.jda.core.Permission;
import net.dv8tion.jda.core.events.message.guild.GuildMessageReceivedEvent;
import net.dv8tion.jda.core.hooks.ListenerAdapter;
import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class DiscordChatListener extends ListenerAdapter {
    @Override
    public void onGuildMessageReceived(GuildMessageReceivedEvent event){
        DesolateMain plugin = DesolateMain.getInstance();
        // Messages without a member and the bot's own messages are ignored, so relayed game chat
        // is not echoed back in.
        if(event.getMember() != null) {
            if (!event.getAuthor().equals(plugin.getDiscordBot().getBot().getSelfUser())) {
                if (!event.getChannel().getName().equals("chat-log")) {
                    return;
                } else {
                    // Prefers the server nickname, falling back to the effective name.
                    String name = event.getMember().getNickname();
                    if (name == null) {
                        name = event.getMember().getEffectiveName();
                    }
                    String msg = event.getMessage().getContentDisplay();

                    //Send the player list
                    if(msg.equals("!list")){
                        MiscUtil.sendListToDiscord();
                        return;
                    }

                    // For members without administrator permission the command text falls through
                    // and is relayed as ordinary chat.
                    if(msg.startsWith("!muteplayer")){
                        if(event.getMember().hasPermission(Permission.ADMINISTRATOR)){
                            Essentials ess = plugin.getEssentialsPlugin();
                            // Splits on single spaces: "!muteplayer Steve 10m" gives three parts
                            // and passes the duration, "!muteplayer Steve" gives two, and any
                            // other count gets the usage reply.
                            if(msg.split(" ").length == 3){
                                String playerName = msg.split(" ")[1];
                                String length = msg.split(" ")[2];

                                // Command dispatch and the Essentials lookup run on the main
                                // thread; the mute state read afterwards decides whether the reply
                                // says muted or unmuted.
                                Bukkit.getScheduler().runTask(plugin, () -> {
                                // Nothing is posted when dispatchCommand returns false.
                                if(Bukkit.getServer().dispatchCommand(Bukkit.getServer().getConsoleSender(), "mute " + playerName + " " + length)){
                                    User user = ess.getUser(playerName);
                                    if(user != null){
                                        if(user.isMuted()){
                                            MiscUtil.sendDiscordMessage("chat-log", "```Successfully muted player " + playerName + "```");
                                        }else{
                                            MiscUtil.sendDiscordMessage("chat-log", "```Successfully unmuted player " + playerName + "```");
                                        }
                                    }else{
                                        MiscUtil.sendDiscordMessage("chat-log", "```Unknown player: " + playerName + "```");
                                    }
                                }
                                });
                            }else if(msg.split(" ").length == 2){
                                String playerName = msg.split(" ")[1];

                                Bukkit.getScheduler().runTask(plugin, () -> {
                                if(Bukkit.getServer().dispatchCommand(Bukkit.getServer().getConsoleSender(), "mute " + playerName)){
                                    User user = ess.getUser(playerName);
                                    if(user != null){
                                        if(user.isMuted()){
                                            MiscUtil.sendDiscordMessage("chat-log", "```Successfully muted player " + playerName + "```");
                                        }else{
                                            MiscUtil.sendDiscordMessage("chat-log", "```Successfully unmuted player " + playerName + "```");
                                        }
                                    }else{
                                        MiscUtil.sendDiscordMessage("chat-log", "```Unknown player: " + playerName + "```");
                                    }
                                }
                                });
                            }else{
                                MiscUtil.sendDiscordMessage("chat-log", "```Usage: !muteplayer (player) (duration)```");
                            }
                            return;
                        }
                    }

                    // Color codes are stripped from the name and text so Discord users cannot
                    // color game chat, and emoji become their :alias: text.
                    String message = ChatColor.AQUA + "[Discord] " + ChatColor.GRAY + ChatColor.stripColor(name) + ChatColor.WHITE + ": " + ChatColor.stripColor(EmojiParser.parseToAliases(event.getMessage().getContentDisplay()));
                    for (Player player : Bukkit.getServer().getOnlinePlayers()) {
                        player.sendMessage(message);
                    }
                }
            }
        }
    }
}
