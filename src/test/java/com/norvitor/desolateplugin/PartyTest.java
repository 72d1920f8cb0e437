/*
 * Exercises the party commands through scripted chat lines and asserts on each player's messages
 * and the sidebar line drawn for them. Each test builds its party from scratch and then runs
 * follow-up scripts against the same state. Order inside a run call matters: invites must come
 * before joins, and a party with a leader must exist before kick, leader or leave are tried. A
 * sidebar line reads as the title followed by each member's name and a health number.
 */
package com.norvitor.desolateplugin;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Parties: /party, /pc, party chat, the party sidebar and the party items. */
class PartyTest extends ConsoleTest {

    @Test
    void helpCreateInviteJoinAndChat() {
        // The repeated create and invite commands produce the "already in a party" and "already
        // sent an invitation" replies. Alice's join fails because she was never invited, and the
        // last invite fails because Bryn has joined by then.
        List<String> out = run("join Hayden", "join Bryn", "join Alice",
                "Hayden: /party", "Hayden: /party bogus", "Hayden: /party invite",
                "Hayden: /party create", "Hayden: /party create",
                "Hayden: /party invite Bryn", "Hayden: /party invite Bryn", "Alice: /party join Hayden",
                "Bryn: /party join Hayden", "Hayden: /party invite Bryn");
        assertSaw(out, "[Hayden] === Party Help ===");
        assertSaw(out, "[Hayden] Unknown party command. Type /party for a list of commands.");
        assertSaw(out, "[Hayden] Usage: /party invite (player)");
        assertSaw(out, "[Hayden] You have created a new party!");
        assertSaw(out, "[Hayden] You are already in a party!");
        assertSaw(out, "[Bryn] Hayden has invited you to their party!");
        assertSaw(out, "[Hayden] Your party has already sent an invitation to Bryn.");
        assertSaw(out, "[Alice] You do not have an invitation from that party.");
        assertSaw(out, "[Hayden] Bryn has joined the party!");
        assertSaw(out, "[Bryn] sidebar Party | Hayden 20 | Bryn 20");
        assertSaw(out, "[Hayden] Bryn is already in a party!");

        // Alice is outside the party, so /pc and /party chat refuse her with slightly different
        // wording, and she must never see a [Party] line.
        out = run("Hayden: /pc hello team", "Alice: /pc hi", "Alice: /party chat", "Bryn: /pc",
                "Bryn: /party chat", "Bryn: only the party hears this", "Bryn: /party chat", "Bryn: everyone hears this");
        assertSaw(out, "[Bryn] [Party] Leader Hayden: hello team");
        assertNotSaw(out, "[Alice] [Party]");
        assertSaw(out, "[Alice] You are not in a party.");
        assertSaw(out, "[Alice] You are not in a party!");
        assertSaw(out, "[Bryn] Usage: /pc (message)");
        // The toggle sends Bryn's plain chat to the party only until she toggles it off, so Alice
        // sees only the second message, in public form.
        assertSaw(out, "[Bryn] Party chat enabled.");
        assertSaw(out, "[Hayden] [Party] Bryn: only the party hears this");
        assertNotSaw(out, "[Alice] <Bryn> only the party hears this");
        assertSaw(out, "[Bryn] Party chat disabled.");
        assertSaw(out, "[Alice] <Bryn> everyone hears this");
    }

    @Test
    void kickLeaderAndLeave() {
        run("join Hayden", "join Bryn", "join Alice", "Hayden: /party create",
                "Hayden: /party invite Bryn", "Bryn: /party join Hayden", "Hayden: /party invite Alice", "Alice: /party join Hayden");
        // The refusals come first (a kick by a non-leader, an unknown name, a self-kick), then the
        // real kick of Alice, then a refused self-promotion and a valid leader transfer.
        List<String> out = run("Bryn: /party kick Alice", "Hayden: /party kick Zed", "Hayden: /party kick Hayden",
                "Hayden: /party kick Alice", "Hayden: /party leader Hayden", "Hayden: /party leader Bryn");
        assertSaw(out, "[Bryn] You are not the party leader!");
        assertSaw(out, "[Hayden] Zed is not a member of your party!");
        assertSaw(out, "[Hayden] You cannot kick yourself!");
        assertSaw(out, "[Alice] You have been kicked from the party!");
        assertSaw(out, "[Alice] sidebar (none)");
        assertSaw(out, "[Bryn] Alice has been kicked from the party!");
        assertSaw(out, "[Hayden] You cannot make yourself the leader.");
        assertSaw(out, "[Hayden] Bryn is now the party leader!");

        // After the transfer Hayden is a plain member. He leaves and is reinvited, then Bryn
        // leaves as leader, which disbands the party, so Hayden's final leave finds no party.
        out = run("Hayden: /party leave", "Bryn: /party invite Hayden", "Hayden: /party join Bryn", "Bryn: /party leave", "Hayden: /party leave");
        assertSaw(out, "[Hayden] You have left Bryn's party!");
        assertSaw(out, "[Bryn] Hayden has left the party!");
        assertSaw(out, "[Hayden] Your party has been disbanded because the leader quit.");
        assertSaw(out, "[Hayden] You are not in a party!");
    }

    @Test
    void sidebarRedrawsOnQuitJoinDamageHealingAndDeath() {
        run("join Hayden", "join Bryn", "Hayden: /party create", "Hayden: /party invite Bryn", "Bryn: /party join Hayden");
        // A member who quits stays listed with 0 health, and rejoining shows the real value again
        // after a few ticks.
        assertSaw(run("quit Bryn", "tick"), "[Hayden] sidebar Party | Hayden 20 | Bryn 0");
        assertSaw(run("join Bryn", "tick 5"), "[Hayden] sidebar Party | Hayden 20 | Bryn 20");
        assertSaw(run("damage Bryn 5", "tick"), "[Hayden] sidebar Party | Hayden 20 | Bryn 15");
        // After 80 ticks Bryn's health has risen by one point, from 15 to 16, and the sidebar is
        // redrawn without any command.
        assertSaw(run("tick 80"), "[Hayden] sidebar Party | Hayden 20 | Bryn 16");
        // Killing Bryn redraws the sidebar with full health.
        assertSaw(run("kill Bryn", "tick"), "[Hayden] sidebar Party | Hayden 20 | Bryn 20");
    }

    @Test
    void slotExpanderRaisesTheLimitToTen() {
        run("join Hayden", "Hayden: /party create");
        // Four invited members plus the leader make five, which fills the default limit, so Eve's
        // first invite below is refused.
        for (String name : new String[] {"Bryn", "Alice", "Cole", "Dora"}) {
            run("join " + name, "Hayden: /party invite " + name, name + ": /party join Hayden");
        }
        List<String> out = run("join Eve", "Hayden: /party invite Eve",
                "give Hayden nether_star 6 Party Slot Expander", "interact Hayden right", "Hayden: /party invite Eve");
        assertSaw(out, "[Hayden] Your party is full!");
        assertSaw(out, "[Dora] [Party] The maximum number of members has been increased to 6!");
        assertSaw(out, "[Eve] Hayden has invited you to their party!");

        // Four more uses reach 10, and the fifth is refused. The single star left in slot 0 shows
        // that a refused use does not consume the item.
        out = run("interact Hayden right", "interact Hayden right", "interact Hayden right", "interact Hayden right",
                "interact Hayden right", "inv Hayden");
        assertSaw(out, "increased to 10!");
        assertSaw(out, "[Hayden] Your party already has the maximum number of slots (10).");
        assertSaw(out, "[Hayden]   slot 0: 1 x NETHER_STAR \"Party Slot Expander\"");
    }

    @Test
    void expScrollGivesThePartyABonus() {
        // The first scroll has no duration line and is rejected as invalid. The second, held in
        // slot 1, activates the bonus and is used up. Retrying slot 0 then hits the active-bonus
        // check instead of the validity check.
        List<String> out = run("join Hayden", "Hayden: /party create",
                "give Hayden paper Rare 2x Party Quest Experience", "interact Hayden right",
                "give Hayden paper Rare 1.5x Party Quest Experience | Duration: 30 minutes", "hold Hayden 1", "interact Hayden right",
                "hold Hayden 0", "interact Hayden right", "inv Hayden");
        assertSaw(out, "[Hayden] Error: Invalid EXP scroll.");
        assertSaw(out, "[Hayden] [Party] Hayden has activated a 1.5x Party Quest EXP bonus for 30 minutes!");
        // Once the bonus is active, the sidebar gains a bonus entry after the member list.
        assertSaw(out, "[Hayden] sidebar Party | Hayden 20 |  -1 | EXP Bonus: 1.5x -2");
        assertSaw(out, "[Hayden] Your party already has an exp bonus active.");
        assertNotSaw(out, "slot 1:");
    }
}
