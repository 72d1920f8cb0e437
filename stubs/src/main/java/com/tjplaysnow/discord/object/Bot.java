// Stand-in for the Discord bot helper library: a bot on an in-memory guild, no network.
package com.tjplaysnow.discord.object;

import java.io.File;
import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import net.dv8tion.jda.core.JDA;
import net.dv8tion.jda.core.Permission;
import net.dv8tion.jda.core.entities.Guild;
import net.dv8tion.jda.core.entities.Member;
import net.dv8tion.jda.core.entities.Message;
import net.dv8tion.jda.core.entities.TextChannel;

public class Bot {
    private final JDA jda;
    private final String prefix;
    private ThreadHandle thread;
    private CommandSpigotManager consoleCommandManager;

    /** The guild starts with the channels the plugin posts to; others are made when asked for. */
    public Bot(String token, String prefix) {
        running = this;
        this.prefix = prefix;
        this.jda = new JDA("Bot", "Guild");
        Guild guild = jda.getGuilds().get(0);
        guild.getOrCreateChannel("chat-log");
        guild.getOrCreateChannel("game-log");
        // the guild's administrators: discord-guild.yml in the server folder, "administrators: [name, ...]"
        File roles = new File(Bukkit.getServer().getWorldContainer(), "discord-guild.yml");
        for (String name : YamlConfiguration.loadConfiguration(roles).getStringList("administrators")) {
            grantPermission(name, Permission.ADMINISTRATOR);
        }
    }

    public JDA getBot() {
        return jda;
    }

    public void setBotThread(ThreadHandle thread) {
        this.thread = thread;
    }

    public void setConsoleCommandManager(CommandSpigotManager manager) {
        this.consoleCommandManager = manager;
    }

    // stand-in
    /** The bot started last; the console posts Discord messages through it. */
    public static Bot running;

    /** Someone named author posts text in the channel; the bot's listeners receive it. */
    public void receiveMessage(String channel, String author, String text) {
        Guild guild = jda.getGuilds().get(0);
        TextChannel c = guild.getOrCreateChannel(channel);
        Member member = guild.getMember(jda.getUserByName(author));
        jda.fireMessage(new Message(member, c, text));
    }

    public void grantPermission(String author, Permission permission) {
        jda.getGuilds().get(0).getMember(jda.getUserByName(author)).getPermissionSet().add(permission);
    }
}
