// Stand-in for the Discord bot helper library: Discord-side server commands (none are used here).
package com.tjplaysnow.discord.object;

public class CommandSpigotManager {
    public CommandSpigotManager() {
    }
}
