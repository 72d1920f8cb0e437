// Stand-in for the Discord bot helper library: the bot's worker thread (events run in the caller here).
package com.tjplaysnow.discord.object;

public class ThreadHandle {
    public ThreadHandle() {
    }
}
