/*
 * Checks the clan feature end to end by driving the server with console lines and reading back
 * chat output, raw coloured output and the YAML files the plugin saves under
 * plugins/DesolatePlugin. Each test starts from a fresh copy of the example server, so players
 * join, clans are formed through the create helper and honor is set with the console clan honor
 * command before the behaviour under test. Output is checked by fragment through assertSaw and
 * assertNotSaw, which only see the lines printed by that one run call; assertRaw instead scans
 * every uncoloured and coloured line since boot. Clan Ember and its leader Erin come from the
 * example data, not from these tests.
 */
package com.norvitor.desolateplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

/** The clan jobs: /clan and its subcommands, clan and ally chat, honor, menus and saving. */
class ClanTest extends ConsoleTest {

    /**
     * Gives the player exactly one gold nugget named &6Golden Chunk and then runs /clan create,
     * returning the output of both lines; the creation tests show that create fails without that
     * named nugget.
     */
    private List<String> create(String player, String clan) {
        return run("give " + player + " GOLD_NUGGET 1 &6Golden Chunk", player + ": /clan create " + clan);
    }

    /**
     * Reads a plugin data file from the temporary server folder; the path is relative to
     * plugins/DesolatePlugin, as in "clans.yml" or "clan-data/Foo.yml". Bukkit returns an empty
     * configuration for a missing file, so absent keys read as null, 0 or empty lists.
     */
    private YamlConfiguration file(String name) {
        return YamlConfiguration.loadConfiguration(dir.resolve("plugins/DesolatePlugin/" + name).toFile());
    }

    /**
     * Searches the whole output since boot with the colour codes still in it, so it can check the
     * § colour of join and leave messages, but it cannot tell which run call printed the line.
     */
    private static void assertRaw(String line) {
        assertTrue(standin.Host.output.contains(line), () -> "expected raw line " + line);
    }

    /**
     * Spawns one ClanRaider at 5 64 5 and returns the entity id that spawnmob printed, ready for
     * an attack line.
     */
    private String spawnRaider() {
        return spawnmob("ClanRaider 5 64 5");
    }

    @Test
    void createInviteJoinAndClanChat() {
        // Bob joins first, so he is online to receive the announcement of the new clan.
        run("join Alice", "join Bob");
        assertSaw(create("Alice", "Foo"), "[Bob] Alice has formed a new clan, Foo!");
        List<String> out = run("Alice: /clan invite Bob", "Bob: /clan join Foo", "Bob: /cc hello clan");
        assertSaw(out, "[Alice] Bob has joined the clan!");
        assertSaw(out, "[Alice] [Foo] Member Bob: hello clan");
        // Membership is also saved in the joining player's own data file, keyed by UUID, under
        // "clan".
        assertEquals("Foo", file("data/" + player("Bob").getUniqueId() + ".yml").getString("clan"));
    }

    @Test
    void creatingAndJoiningRefusals() {
        // Neither create line has a Golden Chunk, yet "Fo.o" gets the name error and not the chunk
        // error. The name is therefore checked before the payment.
        List<String> out = run("join Alice", "join Bob", "Alice: /clan", "Alice: /clan create Foo", "Alice: /clan create Fo.o");
        assertSaw(out, "[Alice] /clan create (name): Create a clan for 1 golden chunk");
        assertSaw(out, "[Alice] You need one Golden Chunk to create a clan.");
        assertSaw(out, "[Alice] Error: Clan name cannot have slashes or dots.");
        create("Alice", "Foo");
        // Bob was never invited, so every line of his is refused, and his /cc must not reach Foo's
        // chat.
        out = run("Alice: /clan invite Zed", "Bob: /clan join Foo", "Bob: /cc hi", "Bob: /clan info");
        assertSaw(out, "[Alice] Unknown player.");
        assertSaw(out, "[Bob] You do not have an invitation from that clan.");
        assertSaw(out, "[Bob] You are not in a clan.");
        assertNotSaw(out, "[Alice] [Foo]");
    }

    @Test
    void infoDescriptionMotdListAndLevel() {
        run("join Alice", "join Bob");
        create("Alice", "Foo");
        // Bob holds the Member rank, so his description change is refused while Alice's goes
        // through and is announced to him. His bare /clan motd then shows the motd that Alice set.
        List<String> out = run("Alice: /clan invite Bob", "Bob: /clan join Foo", "Alice: /clan info", "Bob: /clan description Ours",
                "Alice: /clan description Ours now", "Alice: /clan motd Hi all", "Bob: /clan motd", "Alice: /clan list", "Alice: /clan level");
        // The bracket after the clan name is its level: a new clan is level 1, with 0 of 100 honor
        // towards level 2.
        assertSaw(out, "[Alice] === Foo [1] ===");
        assertSaw(out, "[Alice] Members: Bob");
        assertSaw(out, "[Bob] You do not have permission to do this in your clan.");
        assertSaw(out, "[Bob] Alice has changed the clan description.");
        assertSaw(out, "[Bob] Hi all");
        assertSaw(out, "[Alice] Foo [2 Online]");
        assertSaw(out, "[Alice] [Foo] Level Progress: 0/100 [1]");
    }

    @Test
    void theChatModeSendsPlainChatToTheClanOnly() {
        run("join Alice", "join Bob", "join Carl");
        create("Alice", "Foo");
        // /cc with no text prints its usage. /clan chat is a toggle: while it is on, Alice's plain
        // chat goes only to the clan, and a second /clan chat turns it off again.
        List<String> out = run("Alice: /clan invite Bob", "Bob: /clan join Foo", "Bob: /cc", "Alice: /clan chat", "Alice: just us",
                "Alice: /clan chat", "Alice: everyone");
        assertSaw(out, "[Bob] Usage: /cc (message)");
        assertSaw(out, "[Alice] Clan chat enabled.");
        assertSaw(out, "[Bob] [Foo] Leader Alice: just us");
        assertNotSaw(out, "[Carl] [Foo] Leader Alice: just us");
        // Once the mode is off, the same plain chat goes out as ordinary server chat and reaches
        // Carl, who is not in the clan.
        assertSaw(out, "[Carl] <Alice> everyone");
    }

    @Test
    void ranksLeadershipKickAndLeave() {
        run("join Alice", "join Bob", "join Carl");
        create("Alice", "Foo");
        run("Alice: /clan invite Bob", "Bob: /clan join Foo");
        // The lines run in order, and each one depends on the state left by the one before. Bob
        // first fails to kick Alice as a Member and is then promoted to Officer. Making him Leader
        // only prints the /clan leader hint, and as Officer he still cannot kick the Leader. The
        // rank prefix set here shows up in Alice's chat line. The last lines hand over leadership
        // so that Alice can leave.
        List<String> out = run("Bob: /clan kick Alice", "Alice: /clan rank create Recruit", "Alice: /clan rank create Recruit",
                "Alice: /clan rank set Bob Officer", "Alice: /clan rank set Bob Leader", "Bob: /clan kick Alice",
                "Alice: /clan leader prefix Chief", "Alice: /cc ready", "Alice: /clan leave",
                "Alice: /clan leader Bob", "Bob: /clan rank remove Recruit", "Bob: /clan rank remove Officer", "Alice: /clan leave");
        assertSaw(out, "[Bob] You do not have permission to do this in your clan.");
        assertSaw(out, "[Alice] New rank created: Recruit!");
        assertSaw(out, "[Alice] Recruit is already an existing rank!");
        assertSaw(out, "[Bob] Alice has promoted you to Officer!");
        assertSaw(out, "[Alice] To transfer leadership, type /clan leader (player)");
        assertSaw(out, "[Bob] You can only kick clan members below your rank.");
        assertSaw(out, "[Bob] [Foo] Chief Alice: ready");
        assertSaw(out, "[Alice] You cannot leave the clan as the leader.");
        assertSaw(out, "[Bob] Alice has transferred clan leadership to Bob!");
        assertSaw(out, "[Bob] You have removed the Recruit rank!");
        // The Officer rank still holds Bob's old place in the order only if it has members. The
        // refusal shows that rank removal checks membership, while the empty Recruit rank was
        // removed.
        assertSaw(out, "[Bob] You can only remove ranks that have no members in them.");
        assertSaw(out, "[Bob] Alice has left the clan.");
        // a clan at its Recruitment slots takes no one more
        out = run("Bob: /clan invite Carl", "Carl: /clan join Foo", "Bob: /clan invite Alice", "Bob: /clan kick Carl");
        assertSaw(out, "[Carl] You have joined the clan Foo!");
        assertSaw(out, "[Bob] Your clan is full.");
        assertSaw(out, "[Carl] You have been kicked from your clan!");
        assertNotSaw(out, "[Carl] Bob has kicked");
    }

    @Test
    void rankSetRaisesNoOneAboveTheCaller() {
        run("join Alice", "join Bob", "join Carl");
        create("Alice", "Foo");
        // With 30 honor the first perk slot is bought before the invites, so that Foo can hold
        // three members. Carl is put in the new Recruit rank, and slot 8 of the Member permissions
        // menu is toggled for Bob's rank.
        run("console: clan honor Foo 30", "Alice: /clan perks", "click Alice 0", "close Alice", "Alice: /clan invite Bob",
                "Bob: /clan join Foo", "Alice: /clan invite Carl", "Carl: /clan join Foo", "Alice: /clan rank create Recruit",
                "Alice: /clan rank set Carl Recruit", "Alice: /clan permissions Member", "click Alice 8", "close Alice");
        List<String> out = run("Bob: /clan rank set Carl Officer");
        // The refusal is about rank order and not the general permission message, so Bob got past
        // the permission check and was stopped only because Officer ranks above his own Member
        // rank.
        assertSaw(out, "[Bob] You can only change the ranks of clan members below your own rank.");
        assertNotSaw(out, "promoted");
    }

    @Test
    void helpPagesFollowRankPermissions() {
        run("join Alice", "join Bob");
        create("Alice", "Foo");
        run("Alice: /clan invite Bob", "Bob: /clan join Foo");
        // The leader sees three help pages and a Member sees two, so pages are built from the
        // caller's permissions. A page argument that is not a number gives the usage line.
        List<String> out = run("Alice: /clan help 2", "Alice: /clan help 3", "Bob: /clan help", "Bob: /clan help x");
        assertSaw(out, "[Alice] === Clan Help 2/3 ===");
        assertSaw(out, "[Alice] /clan leader prefix (prefix): Change the prefix of the Leader rank");
        assertSaw(out, "[Alice] === Clan Help 3/3 ===");
        assertSaw(out, "[Alice] /clan skills: Cast clan skills");
        assertSaw(out, "[Bob] === Clan Help 1/2 ===");
        assertSaw(out, "[Bob] Usage: /clan help (page)");
        assertNotSaw(out, "[Bob] /clan disband");
    }

    @Test
    void alliesEnemiesAllyChatAndJoinMessages() {
        run("join Alice", "join Bob", "join Carl");
        create("Alice", "Foo");
        create("Carl", "Bar");
        run("Alice: /clan invite Bob", "Bob: /clan join Foo");
        // Bob lacks the ally permission, and both an unknown name and the own clan are refused. A
        // repeated request from Alice is refused as already sent, and Carl's request back to Foo
        // completes the alliance. /ac and the /ally toggle then send Bob's words to Bar's leader.
        List<String> out = run("Bob: /clan ally Bar", "Alice: /clan ally Nope", "Alice: /clan ally Foo", "Alice: /clan ally Bar",
                "Alice: /clan ally Bar", "Carl: /clan ally Foo", "Bob: /ac hello allies", "Bob: /ally", "Bob: ally words",
                "quit Carl", "join Carl");
        assertSaw(out, "[Bob] You do not have permission to change allies in your clan.");
        assertSaw(out, "[Alice] Nope is not an existing clan!");
        assertSaw(out, "[Alice] You cannot ally your own clan!");
        assertSaw(out, "[Carl] [Bar] Foo would like to form an alliance with your clan.");
        assertSaw(out, "[Alice] Your clan has already sent an ally request to Bar.");
        assertSaw(out, "[Alice] [Foo] You are now allies with Bar!");
        assertSaw(out, "[Carl] [Foo] Member Bob: hello allies");
        assertSaw(out, "[Bob] Ally chat enabled.");
        assertSaw(out, "[Carl] [Foo] Member Bob: ally words");
        // Raw lines keep the colour codes: allies see an ally's name in §a, a player sees his own
        // name in §b, and below an enemy is shown in §c.
        assertRaw("[Alice] §aCarl§e left the game");
        assertRaw("[Alice] §aCarl§e joined the game");
        assertRaw("[Carl] §bCarl§e joined the game");
        // enemies: one side declares, the ally link goes, and join messages turn red
        out = run("Alice: /clan enemy Bar", "Alice: /clan info Bar", "Alice: /clan enemy Bar", "Alice: /clan enemy Bar", "quit Carl", "join Carl");
        assertRaw("[Alice] §cCarl§e joined the game");
        assertSaw(out, "[Carl] [Bar] You are now enemies with Foo!");
        assertSaw(out, "[Alice] Allies: None");
        assertSaw(out, "[Alice] Enemies: Foo");
        assertSaw(out, "[Carl] [Bar] Foo would like to remove your enemy status with them.");
        assertSaw(out, "[Alice] Your clan has already sent a neutral request to Bar.");
        // The enemy link is saved under the declaring clan's entry in clans.yml, and its allies
        // list no longer holds Bar.
        assertTrue(file("clans.yml").getStringList("clans.Foo.enemies").contains("Bar"));
        assertFalse(file("clans.yml").getStringList("clans.Foo.allies").contains("Bar"));
    }

    @Test
    void renameAndDisband() {
        run("join Alice", "join Bob", "op Bob");
        create("Alice", "Foo");
        create("Bob", "Bar");
        // Renaming costs 25 items named &6Gold Bar. Without them the rename is refused, and
        // renaming to an existing clan's name fails even after paying. The first disband only asks
        // for confirmation, and the second within 10 seconds carries it out.
        List<String> out = run("Alice: /clan rename Fizz", "give Alice GOLD_INGOT 25 &6Gold Bar", "Alice: /clan rename Bar",
                "Alice: /clan rename Fizz", "Alice: /clan info Fizz", "Alice: /clan disband", "Alice: /clan disband");
        assertSaw(out, "[Alice] You need 25 Gold Bars to rename your clan.");
        assertSaw(out, "[Alice] Error: Clan name is already taken.");
        assertSaw(out, "[Bob] The clan Foo has been renamed to Fizz!");
        assertSaw(out, "[Alice] === Fizz [1] ===");
        assertSaw(out, "[Alice] Type the command again within 10 seconds to disband your clan forever.");
        assertSaw(out, "[Bob] The clan Fizz has been disbanded!");
        assertSaw(out, "[Alice] Your clan has been disbanded!");
        // The saved data is removed under the clan's old name Foo, in both clans.yml and
        // clan-data/Foo.yml, which shows the rename did not leave a copy under Foo behind.
        assertFalse(file("clans.yml").contains("clans.Foo"));
        assertFalse(dir.resolve("plugins/DesolatePlugin/clan-data/Foo.yml").toFile().exists());
        // Alice is not op and cannot disband another clan. The console can disband only a clan
        // that is online, so the already disbanded Fizz gets the error while Bar is removed and
        // its leader Bob is left clanless.
        out = run("Alice: /clan disband Bar", "console: clan disband Fizz", "console: clan disband Bar", "Bob: /clan info");
        assertSaw(out, "[Alice] You do not have permission to do this.");
        assertSaw(out, "Error: Not an online clan. To remove offline clans, enter the configuration file.");
        assertSaw(out, "[Alice] The clan Bar has been disbanded!");
        assertSaw(out, "[Bob] You are not in a clan.");
    }

    @Test
    void honorCommandLevelsAndLeaderboardHighestFirst() {
        run("join Alice", "join Bob", "join Carl");
        create("Alice", "Foo");
        create("Bob", "Bar");
        // The honor command adds to a clan's honor rather than setting it: Bar ends at 60 + 10 =
        // 70. 150 honor passes the 100 needed for level 2, so the next goal shown is 300. Carl is
        // refused until he is op.
        List<String> out = run("console: clan honor Foo 150", "console: clan honor Bar 60", "console: clan honor Nope 5",
                "Carl: /clan honor Foo 5", "op Carl", "Carl: /clan honor Bar 10", "Alice: /clan level", "Alice: /clan leaderboard");
        assertSaw(out, "[Alice] [Foo] CLAN LEVEL UP! [2]");
        assertSaw(out, "Successfully increased Foo's honor to 150");
        assertSaw(out, "Error: Unknown clan.");
        assertSaw(out, "[Carl] You do not have permission to do this, criminal.");
        assertSaw(out, "[Carl] Successfully increased Bar's honor to 70");
        assertSaw(out, "[Alice] [Foo] Level Progress: 150/300 [2]");
        // Ember (40) comes from leaderboard.yml; the plugin sorts with MiscUtil.sortByValue
        int foo = out.indexOf("[Alice] 1. Foo [2], 150 Honor");
        assertTrue(foo > 0, () -> String.join("\n", out));
        assertEquals("[Alice] 2. Bar [1], 70 Honor", out.get(foo + 1));
        assertEquals("[Alice] 3. Ember [1], 40 Honor", out.get(foo + 2));
        // The leaderboard file keeps each clan's honor under clans.<name>.
        assertEquals(150, file("leaderboard.yml").getInt("clans.Foo"));
    }

    @Test
    void pvpRulesAndHonorOnDeath() {
        run("join Alice", "join Bob", "join Carl", "join Dana");
        create("Alice", "Foo");
        create("Carl", "Bar");
        run("Alice: /clan invite Bob", "Bob: /clan join Foo", "console: clan honor Foo 1000", "console: clan honor Bar 1000");
        // Members of one clan cannot damage each other, and neither can members of one party.
        List<String> out = run("attack Alice Bob", "Dana: /party create", "Dana: /party invite Carl", "Carl: /party join Dana",
                "attack Dana Carl");
        assertSaw(out, "[Alice] You can't damage fellow clan members!");
        assertSaw(out, "[Dana] You can't damage fellow party members!");
        // Level 30 puts Dana in another tier from Alice, so outside an arena the hit is refused.
        // Once Alice stands at 310 64 310 the same hit is allowed, so the refusal appears only
        // once.
        player("Dana").setLevel(30);
        out = run("attack Dana Alice", "tp Alice 310 64 310", "attack Dana Alice", "tp Alice 0 64 0");
        assertSaw(out, "[Dana] You can only damage players within your tier.");
        assertEquals(1, out.stream().filter(l -> l.contains("within your tier")).count());
        // equal honor and levels: 2.5% of 1000 is lost, 75% of that gained
        out = run("damage Carl 19", "attack Alice Carl");
        assertSaw(out, "[Alice] Carl has been slain by Alice!");
        assertSaw(out, "[Carl] [Bar] Carl died to Alice and lost 25 honor!");
        assertSaw(out, "[Alice] [Foo] Alice has slain Carl for 19 honor!");
        // an enemy clan loses and gives a quarter more
        out = run("Carl: /clan enemy Foo", "damage Carl 19", "attack Bob Carl");
        assertSaw(out, "[Carl] [Bar] Carl died to Bob and lost 28 honor!");
        assertSaw(out, "[Bob] [Foo] Bob has slain Carl for 21 honor!");
        // allies trade no honor
        out = run("Carl: /clan enemy Foo", "Alice: /clan enemy Bar", "Alice: /clan ally Bar", "Carl: /clan ally Foo",
                "damage Carl 19", "attack Alice Carl");
        assertSaw(out, "[Carl] Carl has been slain by Alice!");
        assertNotSaw(out, "honor!");
        assertEquals(947, file("clans.yml").getInt("clans.Bar.honor"));
    }

    @Test
    void honorFromMythicMobsAndPlaytime() {
        run("join Alice");
        create("Alice", "Foo");
        // A ClanRaider kill gives the killer's clan 20 honor. After the Honor Boost perk is
        // bought, the next kill gives 30.
        List<String> out = run("attack Alice " + spawnRaider());
        assertSaw(out, "[Alice] [Foo] Alice slayed Clan Raider for 20 honor.");
        run("console: clan honor Foo 100", "Alice: /clan perks");
        out = run("click Alice 2", "attack Alice " + spawnRaider());
        assertSaw(out, "[Alice] [Foo] Alice has purchased the Honor Boost perk!");
        assertSaw(out, "[Alice] [Foo] Alice slayed Clan Raider for 30 honor.");
        // Worked: 20 + 100 + 30 = 150 honor earned, and 140 remaining means the Honor Boost cost
        // 10.
        assertEquals(140, file("clans.yml").getInt("clans.Foo.honor"));
        // Erin's clan comes from the example data with 55 minutes played; the timer adds 5
        out = run("Alice: /clan info Ember", "join Erin", "tick 3", "Erin: /clan info");
        assertSaw(out, "[Alice] Leader: Erin");
        assertSaw(out, "[Erin] === Ember ===");
        assertSaw(out, "[Erin] Honor: 40");
        // A stored moment of 1 lies long in the past, so the next minute check counts. That lifts
        // Erin's play time to 60 minutes, one hour, and gives Ember 41 honor.
        setField(plugin, "minuteTimer", 1);
        out = run("tick 60");
        assertSaw(out, "[Erin] You have gained another hour of playtime and earned the clan 1 honor. (Total: 1h)");
        assertEquals(41, file("clans.yml").getInt("clans.Ember.honor"));
        assertEquals(60, file("clans.yml").getInt("clans.Ember.members." + player("Erin").getUniqueId() + ".play-time"));
    }

    @Test
    void permissionMenusToggleRiskableHonorAndOrder() {
        run("join Alice", "join Bob");
        create("Alice", "Foo");
        run("Alice: /clan invite Bob", "Bob: /clan join Foo");
        // A Member can open the permissions view of his own rank, where allowed entries show in
        // green and others in red, but he cannot edit other ranks. The leader cannot edit his own
        // Leader rank.
        List<String> out = run("Bob: /clan permissions", "close Bob", "Bob: /clan permissions Officer", "Alice: /clan permissions Leader",
                "Alice: /clan permissions Officer");
        assertSaw(out, "[Bob] opened \"Clan Permissions\"");
        assertRaw("[Bob]   slot 2: 1 x STAINED_GLASS_PANE \"§aSpeak in Clan Chat\"");
        assertRaw("[Bob]   slot 3: 1 x STAINED_GLASS_PANE \"§cInvite Players\"");
        assertSaw(out, "[Bob] You do not have permission to do this in your clan.");
        assertSaw(out, "[Alice] You can only edit ranks that are below your own rank.");
        assertSaw(out, "[Alice] opened \"Rank Permissions | Officer\"");
        assertSaw(out, "[Alice]   slot 0: 10 x NETHER_STAR \"Riskable Honor: 10\"");
        // grant permission editing to Officers, raise and lower their riskable honor
        run("click Alice 7", "click Alice 1", "click Alice 0", "click Alice 0", "click Alice 0 right");
        YamlConfiguration data = file("clan-data/Foo.yml");
        // dropping an inherited permission cuts the link and copies the rest of Member's over
        assertEquals(List.of("invite", "kick", "description", "motd", "permissions.edit", "chat.speak", "island.enter"),
                data.getStringList("ranks.Officer.permissions"));
        assertEquals(11, data.getInt("ranks.Officer.riskable-honor"));
        // Slot 26 opens the rank order menu. Clicking Officer moves it below Member, which is
        // saved as Member's order 2 and as the rank list in clans.yml.
        out = run("click Alice 26", "tick 2", "click Alice 2", "tick 2");
        assertSaw(out, "[Alice] opened \"Rank Order\"");
        assertSaw(out, "[Alice]   slot 2: 1 x PAPER \"Officer\"");
        assertEquals(2, file("clan-data/Foo.yml").getInt("ranks.Member.order"));
        assertEquals(List.of("Leader", "Member", "Officer"), file("clans.yml").getStringList("clans.Foo.ranks"));
        // With Officer now under Member, moving Bob to Officer counts as a demotion, and from
        // there he cannot edit Member.
        out = run("close Alice", "Alice: /clan rank set Bob Officer", "Bob: /clan permissions Member");
        assertSaw(out, "[Bob] Alice has demoted you to Officer!");
        assertSaw(out, "[Bob] You can only edit ranks that are below your own rank.");
    }

    @Test
    void perksAndSkillsRallyAndInspire() {
        run("join Alice", "join Bob");
        create("Alice", "Foo");
        run("Alice: /clan invite Bob", "Bob: /clan join Foo");
        // With no honor the click buys nothing. Bob, a Member, cannot change perks at all.
        List<String> out = run("Alice: /clan perks", "click Alice 3", "Bob: /clan perks", "click Bob 3", "close Bob");
        assertNotSaw(out, "purchased");
        assertSaw(out, "[Bob] You do not have permission to change perks in your clan.");
        run("console: clan honor Foo 30", "Alice: /clan perks");
        // 30 honor pays for Rally, Inspire and Unity together and leaves 0. Bob cannot answer a
        // rally that has not been cast, nor open the skills menu.
        out = run("click Alice 3", "Alice: /clan perks", "click Alice 4", "Alice: /clan perks", "click Alice 5", "Bob: /clan rally",
                "Bob: /clan skills");
        assertSaw(out, "[Alice] [Foo] Alice has purchased the Rally perk!");
        assertSaw(out, "[Alice] [Foo] Alice has purchased the Inspire perk!");
        assertSaw(out, "[Bob] You do not have a Clan Rally request.");
        assertSaw(out, "[Bob] You do not have permission to access your clan's skills.");
        assertSaw(out, "[Alice] [Foo] Alice has purchased the Unity perk!");
        assertEquals(0, file("clans.yml").getInt("clans.Foo.honor"));
        assertEquals(1, file("clan-data/Foo.yml").getInt("perks.&9&lRally"));
        // Rally is cast from skill slot 0, Bob answers it and his rally damage rises. After 200
        // ticks Rally is still on cooldown.
        out = run("Alice: /clan skills", "click Alice 0", "Bob: /clan rally", "tick 200", "Alice: /clan skills", "click Alice 0");
        assertSaw(out, "[Alice] opened \"Clan Skills\"");
        assertNotSaw(out, "\"Unity\""); // a passive skill is not cast from the menu
        assertSaw(out, "[Bob] [Foo] Alice has cast Rally!");
        assertSaw(out, "[Bob] You answer the clan rally.");
        assertSaw(out, "[Bob] You have accepted a Clan Rally. Fight for your clan!");
        assertSaw(out, "[Bob] Your rally damage rises.");
        assertSaw(out, "[Alice] You cannot use this ability yet (");
        out = run("Alice: /clan skills", "click Alice 1");
        assertSaw(out, "[Bob] [Foo] Alice has cast Inspire!");
        assertSaw(out, "[Bob] Your cooldowns have been reset and your Mana has been restored.");
    }

    @Test
    void unityAddsSkillDamageForEachClanMateNearby() {
        // Bob stands 5 blocks from Alice, close enough to count as a clan mate nearby for Unity.
        run("join Alice", "join Bob", "tp Alice 0 60 0", "tp Bob 0 60 5");
        create("Alice", "Foo");
        run("Alice: /clan invite Bob", "Bob: /clan join Foo", "console: clan honor Foo 30", "Alice: /clan perks", "click Alice 5", "close Alice");
        String dummy = spawnmob("EmberDummy 3 60 0");
        // The Wand carries only a level line, so the cast gets no stat bonuses.
        run("give Alice STICK Wand | &7Level: 5", "cast Alice flamelash");
        // 10 x (1 + 0.05 for Bob)
        assertEquals(50 - 10.5, entity(dummy).getHealth(), 0.001);
    }

    @Test
    void flagMenusAndAddonShops() {
        run("join Alice", "join Bob");
        create("Alice", "Foo");
        run("Alice: /clan invite Bob", "Bob: /clan join Foo");
        // Bob is refused. For Alice, each click that opens another menu is followed by tick 2
        // before the next click, and the output shows the next menu open.
        List<String> out = run("Bob: /clan flag", "Alice: /clan flag", "click Alice 0", "tick 2", "click Alice 2", "tick 2");
        assertSaw(out, "[Bob] You do not have permission to edit your clan flag.");
        assertSaw(out, "[Alice] opened \"Clan Flag Editor\"");
        assertSaw(out, "[Alice] opened \"Clan Flag Color Editor\"");
        // Slot 14 of the color editor sets the base color saved as "Red".
        out = run("click Alice 14", "tick 2");
        assertSaw(out, "[Alice]   slot 8: 1 x BANNER \"Addon Slot #6\"");
        assertEquals("Red", file("clans.yml").getString("clans.Foo.flag"));
        // The Top Stripe addon costs Gold Bars: the first purchase fails without them, and the
        // second succeeds after two are given.
        out = run("Alice: /clan flag", "click Alice 1", "tick 2", "click Alice 0", "give Alice GOLD_INGOT 2 &6Gold Bar",
                "Alice: /clan flag", "click Alice 1", "tick 2", "click Alice 0");
        assertSaw(out, "[Alice] opened \"Flag Addon Shop\"");
        assertSaw(out, "[Alice] You do not have enough Gold Bars to purchase this item.");
        assertSaw(out, "[Bob] [Foo] Alice has purchased a new flag addon: Top Stripe!");
        // Creeper Face is paid with the RewardsPoints variable, so only the try after the points
        // are added prints one purchase line.
        out = run("Alice: /clan flag", "click Alice 2", "tick 2", "click Alice 0", "console: cast modifyvariable RewardsPoints Alice 10",
                "Alice: /clan flag", "click Alice 2", "tick 2", "click Alice 0");
        assertEquals(1, out.stream().filter(l -> l.startsWith("[Alice] [Foo] Alice has purchased a new flag addon: Creeper Face!")).count());
        assertEquals(List.of("STRIPE_TOP", "CREEPER"), file("clan-data/Foo.yml").getStringList("flag-addons"));
        // The flag string holds the base color, then ";" before each addon as color and pattern
        // separated by a comma.
        out = run("Alice: /clan flag", "click Alice 0", "tick 2", "click Alice 3", "tick 2", "click Alice 1", "tick 2", "click Alice 11", "tick 2");
        assertSaw(out, "[Alice] opened \"Addon Editor #1\"");
        assertSaw(out, "[Alice]   slot 1: 1 x BANNER \"Creeper Face\"");
        assertSaw(out, "[Alice] opened \"Select your Color - Addon #1\"");
        assertEquals("Red;Blue,CREEPER", file("clans.yml").getString("clans.Foo.flag"));
    }

    @Test
    void anUnreadableClansFileIsNotRewrittenWithOneClan() throws IOException {
        run("join Alice");
        create("Alice", "Foo");
        Path clans = dir.resolve("plugins/DesolatePlugin/clans.yml");
        // A tab used as indentation is not valid YAML, so after this append clans.yml can no
        // longer be parsed.
        Files.writeString(clans, "\t:\n", StandardOpenOption.APPEND);
        run("Alice: /clan leader prefix Leader", "Alice: /clan description Ours", "Alice: /clan disband", "Alice: /clan disband");
        // Several saving commands and a disband run against the unreadable file. Ember's entry
        // from the example data is still there afterwards, so the file was not replaced by a save
        // holding Foo alone.
        assertTrue(Files.readString(clans).contains("Ember:"));
    }

    @Test
    void clanSurvivesARestart() {
        run("join Alice", "join Bob");
        create("Alice", "Foo");
        run("Alice: /clan invite Bob", "Bob: /clan join Foo", "Alice: /clan description Still here", "console: clan honor Foo 120",
                "Alice: /clan rank create Scout");
        // restart stops the server and boots it on the same folder before its first tick. The
        // "tick 5" that follows does what boot does after start.
        restart();
        List<String> out = run("tick 5", "join Bob", "tick 3", "Bob: /clan info", "Bob: /cc back", "Bob: /clan leaderboard");
        assertSaw(out, "[Bob] === Foo ===");
        assertSaw(out, "[Bob] Still here");
        assertSaw(out, "[Bob] Honor: 120");
        assertSaw(out, "[Bob] Leader: Alice");
        // The Scout rank made before the restart is still listed, with no members.
        assertSaw(out, "[Bob] Scouts: None");
        assertSaw(out, "[Bob] [Foo] Member Bob: back");
        assertSaw(out, "[Bob] 1. Foo [2], 120 Honor");
        assertTrue(new File(dir.toFile(), "plugins/DesolatePlugin/clan-data/Foo.yml").exists());
    }
}
