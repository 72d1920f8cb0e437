// Stand-in for the JDA 3 Discord library: a guild text channel; posts print as [discord #name] text.
package net.dv8tion.jda.core.entities;

import net.dv8tion.jda.core.requests.restaction.MessageAction;
import standin.Host;

public class TextChannel {
    private final Guild guild;
    private final String name;

    public TextChannel(Guild guild, String name) {
        this.guild = guild;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Sent by the bot when queued; the bot's listeners get its own message too, as on Discord. */
    public MessageAction sendMessage(String text) {
        return new MessageAction(() -> {
            Host.print("[discord #" + name + "] " + text);
            Message message = new Message(guild.getMember(guild.getJDA().getSelfUser()), this, text);
            guild.getJDA().fireMessage(message);
            return message;
        });
    }
}
