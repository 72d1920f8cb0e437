/*
 * Drives the Discord bridge through console lines and checks what each side receives. Game chat
 * goes to the chat-log channel and chat-log messages come back to players, while other channels
 * are not relayed. Bot commands in chat-log answer in code blocks, and !muteplayer is obeyed or
 * ignored depending on who sends it. A tab completion containing braces is cancelled and reported
 * to the game-log channel.
 */
package com.norvitor.desolateplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The Discord bridge: the example discord.yml has a token, so the bot runs; "Mod" is an
 * administrator of the stand-in guild (discord-guild.yml).
 */
class DiscordTest extends ConsoleTest {

    @Test
    void chatGoesBothWaysThroughChatLog() {
        run("join Alice", "join Bob");
        // The @everyone in game chat reaches the channel broken up as "@ everyone", and the
        // #general line must never reach a player.
        List<String> out = run("Alice: hello @everyone", "discord #chat-log Zed: hi there", "discord #general Zed: elsewhere",
                "discord #chat-log Zed: !list");
        assertSaw(out, "[discord #chat-log] **Alice** ➤ hello @ everyone");
        assertSaw(out, "[Bob] [Discord] Zed: hi there");
        assertNotSaw(out, "elsewhere");
        assertNotSaw(out, "[Discord] Bot");
        assertSaw(out, "[discord #chat-log] ```Online players (2): Alice, Bob```");
    }

    @Test
    void muteplayerIsForAdministrators() {
        run("join Alice", "join Bob");
        // Zed's command is relayed to players as ordinary chat rather than obeyed, while Mod's
        // mutes Bob, so Bob's later line must not appear in the channel.
        List<String> out = run("discord #chat-log Zed: !muteplayer Bob", "discord #chat-log Mod: !muteplayer Bob 10m", "tick 1", "Bob: can I talk");
        assertSaw(out, "[Alice] [Discord] Zed: !muteplayer Bob");
        assertSaw(out, "[discord #chat-log] ```Successfully muted player Bob```");
        assertNotSaw(out, "**Bob** ➤ can I talk");

        // Repeated without a duration, the command unmutes Bob; an unknown name and a missing name
        // each get their own reply, and none of Mod's commands are relayed as chat.
        out = run("discord #chat-log Mod: !muteplayer Bob", "discord #chat-log Mod: !muteplayer Nobody", "discord #chat-log Mod: !muteplayer", "tick 1");
        assertSaw(out, "[discord #chat-log] ```Successfully unmuted player Bob```");
        assertSaw(out, "[discord #chat-log] ```Unknown player: Nobody```");
        assertSaw(out, "[discord #chat-log] ```Usage: !muteplayer (player) (duration)```");
        assertNotSaw(out, "[Alice] [Discord] Mod");
    }

    @Test
    void tabCompleteWithBracesIsCancelledAndReported() {
        run("join Alice");
        List<String> out = run("tab Alice /clan {x}", "tab Alice /clan in");
        assertSaw(out, "[Alice] Possible exploit detected. Ignored tab completions.");
        assertSaw(out, "[discord #game-log] ```Alice tried to crash the server!```");
        // Exactly two lines are printed, so the second completion, which has no braces, prints
        // nothing.
        assertEquals(2, out.size());
    }
}
