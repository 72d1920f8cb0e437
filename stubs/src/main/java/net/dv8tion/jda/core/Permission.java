// Stand-in for the JDA 3 Discord library: guild member permissions.
package net.dv8tion.jda.core;

public enum Permission {
    ADMINISTRATOR, MANAGE_SERVER, MANAGE_CHANNEL, KICK_MEMBERS, BAN_MEMBERS, MESSAGE_READ, MESSAGE_WRITE
}
