// Stand-in for the JDA 3 Discord library: a listener with a no-op handler per event kind.
package net.dv8tion.jda.core.hooks;

import net.dv8tion.jda.core.events.message.guild.GuildMessageReceivedEvent;

public abstract class ListenerAdapter {
    public void onGuildMessageReceived(GuildMessageReceivedEvent event) {
    }
}
