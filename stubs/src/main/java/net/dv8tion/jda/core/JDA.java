// Stand-in for the JDA 3 Discord library: the bot's connection, here an in-memory guild.
package net.dv8tion.jda.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.dv8tion.jda.core.entities.Guild;
import net.dv8tion.jda.core.entities.Message;
import net.dv8tion.jda.core.entities.TextChannel;
import net.dv8tion.jda.core.entities.User;
import net.dv8tion.jda.core.events.message.guild.GuildMessageReceivedEvent;
import net.dv8tion.jda.core.hooks.ListenerAdapter;

public class JDA {
    private final User self;
    private final Guild guild;
    private final Map<String, User> users = new HashMap<>();
    private final List<Object> listeners = new ArrayList<>();

    public JDA(String botName, String guildName) {
        self = new User(botName, true);
        users.put(botName, self);
        guild = new Guild(this, guildName);
    }

    public User getSelfUser() {
        return self;
    }

    public void addEventListener(Object... added) {
        for (Object l : added) {
            listeners.add(l);
        }
    }

    public List<Guild> getGuilds() {
        return List.of(guild);
    }

    /**
     * An unmatched name makes a new channel here, where JDA returns an empty list.
     */
    public List<TextChannel> getTextChannelsByName(String name, boolean ignoreCase) {
        return guild.getTextChannelsByName(name, ignoreCase);
    }

    // stand-in
    public User getUserByName(String name) {
        return users.computeIfAbsent(name, n -> new User(n, false));
    }

    public void fireMessage(Message message) {
        GuildMessageReceivedEvent event = new GuildMessageReceivedEvent(this, message);
        // Listeners run in the caller's thread here, not on JDA's event threads.
        for (Object l : new ArrayList<>(listeners)) {
            if (l instanceof ListenerAdapter adapter) {
                adapter.onGuildMessageReceived(event);
            }
        }
    }
}
