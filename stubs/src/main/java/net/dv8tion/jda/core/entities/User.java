// Stand-in for the JDA 3 Discord library: a Discord account, one object per name.
package net.dv8tion.jda.core.entities;

public class User {
    private final String name;
    private final boolean bot;

    public User(String name, boolean bot) {
        this.name = name;
        this.bot = bot;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "U:" + name;
    }
}
