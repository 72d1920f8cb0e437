/*
 * Forwards public in-game chat to the Discord chat-log channel and blocks messages that match a
 * slur filter. NPCs and players with clan, ally or party chat mode on are skipped before the
 * filter. Blocked messages are cancelled for the server as well, while item showcases and muted
 * players are only kept off Discord.
 */
package com.norvitor.desolateplugin.discord;

import com.norvitor.desolateplugin.DesolateMain;
import com.norvitor.desolateplugin.clan.Clan;
import com.norvitor.desolateplugin.clan.ClanMember;
import com.norvitor.desolateplugin.party.Party;
import com.norvitor.desolateplugin.util.MiscUtil;
import com.earth2me.essentials.Essentials;

import java.util.UUID;
import java.util.regex.Pattern;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class DiscordListener implements Listener {

    /**
     * ignoreCancelled skips chat that another listener already cancelled.
     */
    @EventHandler(ignoreCancelled = true)
    public void onPlayerSpeak(AsyncPlayerChatEvent event){
        Player player = event.getPlayer();
        if(player.hasMetadata("NPC")){
            return;
        }

        UUID id =  event.getPlayer().getUniqueId();
        DesolateMain plugin = DesolateMain.getInstance();

        //Check if player has clan chat/ally chat turned on
        if(plugin.isOnlineClanPlayer(id)){
            Clan clan = plugin.getClan(id);
            ClanMember member = clan.getMember(id);

            if(member.getClanChat() || member.getAllyChat()){
                return;
            }
        }
        //Check if player has party chat on
        if(plugin.isInParty(player)){
            Party party = plugin.getParty(player);
            if(party.isChatMember(player.getName())){
                return;
            }
        }

        //Check for n word
        String msg = event.getMessage().toLowerCase().replaceAll(" ","").replaceAll("_","").replaceAll("-","").replaceAll("/","").replaceAll("\"","").replaceAll("!","").replaceAll("\\|","");

        // The text was lowercased and stripped of spaces and several separator characters first,
        // so spaced or punctuated spellings still match; leading and trailing .* with matches()
        // make each pattern act as a substring search.
        Pattern nWordPattern = Pattern.compile(".*[n]+[i1l]*[gq5][gq5]+[e3a]r+.*");
        Pattern nWordPattern2 = Pattern.compile(".*[n]+[i1l]+[gq][gq]+[ae]+.*");
        // Normalized messages of two characters or fewer skip the filter.
        if(msg.length() > 2) {
            if (nWordPattern.matcher(msg).matches() || nWordPattern2.matcher(msg).matches() || msg.contains("nigge") || msg.contains("negro") || msg.contains("niggr") || msg.contains("nigr")|| msg.contains("niger")) {
                // One exact normalized phrase is exempt.
                if(!msg.equals("nigerundayo")) {
                    player.sendMessage(ChatColor.RED + "Imagine trying to say the n word on Desolate Lands. Calm yourself.");
                    // Cancelling stops both the server broadcast and the Discord relay.
                    event.setCancelled(true);
                    return;
                }
            }
        }

        //Don't print item showcase
        if(event.getMessage().contains("$showitem")){
            return;
        }

        //Check if player is muted
        Essentials ess = plugin.getEssentialsPlugin();
        // Muted players' messages are not relayed.
        if(ess.getUser(player.getName()) != null){
            if(ess.getUser(player.getName()).isMuted()){
                return;
            }
        }

        // Bold name in Discord markdown; a space after each @ keeps Discord from resolving
        // mentions, and two capitalizations of a slur are redacted.
        String message = "**" + player.getName() + "** ➤ " + event.getMessage().replaceAll("nigger","[REDACTED]").replaceAll("Nigger","[REDACTED]").replaceAll("@","@ ");
        MiscUtil.sendDiscordMessage("chat-log", message);
    }

    /**
     * Case-sensitive check against three fixed substrings.
     */
    private static boolean nWordCheck(String msg){
        if(msg.contains("nigga") || msg.contains("niggr") || msg.contains("nggr")){
            return true;
        }else{
            return false;
        }
    }
}
