// Stand-in for the JDA 3 Discord library: a message posted in a guild text channel.
package net.dv8tion.jda.core.events.message.guild;

import net.dv8tion.jda.core.JDA;
import net.dv8tion.jda.core.entities.Member;
import net.dv8tion.jda.core.entities.Message;
import net.dv8tion.jda.core.entities.TextChannel;
import net.dv8tion.jda.core.entities.User;

public class GuildMessageReceivedEvent {
    /**
     * Stored but never returned here, unlike JDA's event, whose getJDA() gives it back.
     */
    private final JDA jda;
    private final Message message;

    public GuildMessageReceivedEvent(JDA jda, Message message) {
        this.jda = jda;
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }

    public User getAuthor() {
        return message.getAuthor();
    }

    public Member getMember() {
        return message.getMember();
    }

    public TextChannel getChannel() {
        return message.getTextChannel();
    }
}
