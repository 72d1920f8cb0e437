// Stand-in for the JDA 3 Discord library: one posted message.
package net.dv8tion.jda.core.entities;

public class Message {
    private final Member member;
    private final TextChannel channel;
    private final String content;

    public Message(Member member, TextChannel channel, String content) {
        this.member = member;
        this.channel = channel;
        this.content = content;
    }

    /** No mentions to resolve here, so the same as the raw text. */
    public String getContentDisplay() {
        return content;
    }

    public User getAuthor() {
        return member.getUser();
    }

    public Member getMember() {
        return member;
    }

    public TextChannel getTextChannel() {
        return channel;
    }
}
