// Stand-in for the JDA 3 Discord library: the one in-memory guild, its channels and members.
package net.dv8tion.jda.core.entities;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.dv8tion.jda.core.JDA;

public class Guild {
    private final JDA jda;
    private final String name;
    private final Map<String, TextChannel> channels = new LinkedHashMap<>();
    private final Map<User, Member> members = new LinkedHashMap<>();

    public Guild(JDA jda, String name) {
        this.jda = jda;
        this.name = name;
    }

    public JDA getJDA() {
        return jda;
    }

    /** A channel asked for by name is made if it does not exist yet. */
    public List<TextChannel> getTextChannelsByName(String channelName, boolean ignoreCase) {
        List<TextChannel> found = new ArrayList<>();
        for (TextChannel c : channels.values()) {
            if (ignoreCase ? c.getName().equalsIgnoreCase(channelName) : c.getName().equals(channelName)) {
                found.add(c);
            }
        }
        if (found.isEmpty()) {
            found.add(getOrCreateChannel(channelName));
        }
        return found;
    }

    public Member getMember(User user) {
        return members.computeIfAbsent(user, u -> new Member(this, u));
    }

    // stand-in
    public TextChannel getOrCreateChannel(String channelName) {
        return channels.computeIfAbsent(channelName, n -> new TextChannel(this, n));
    }
}
