/*
 * Plays out /party between several joined players and checks the party through the plug-in's party
 * manager. Invites are accepted by naming the inviter. The test reads membership from the Party
 * object of one member. Offline members, refusals without a party and the empty loot treasury are
 * each covered.
 */
package me.Ralvimex.commands;

import java.util.List;

import me.Ralvimex.TestServer;
import me.Ralvimex.player.parties.Party;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

import static me.Ralvimex.TestServer.has;
import static org.junit.jupiter.api.Assertions.*;

/** /party and its subcommands, played out between several players. */
class PartyCommandsTest {

    private static Player join(String name) {
        Player player = TestServer.join(name);
        TestServer.tick(5);
        return player;
    }

    private static Party party(Player player) {
        return TestServer.plugin().mPartyManager.getParty(player);
    }

    @Test
    void bareCommandPrintsTheSubcommands() {
        join("PtHelp");
        List<String> lines = TestServer.received("PtHelp", "PtHelp /party");
        // Bare /party prints exactly six lines.
        assertEquals(6, lines.size(), lines.toString());
        assertTrue(has(lines, "/party invite <player> : "), lines.toString());
        assertTrue(has(lines, "/party deny : "), lines.toString());
    }

    @Test
    void offlineMembersAreListedAndCanBeKicked() {
        Player a = join("PtStays");
        Player b = join("PtGone");
        TestServer.run("PtStays /party invite PtGone");
        TestServer.run("PtGone /party accept PtStays");
        // The invited player leaves the server, but the party keeps them while another member is
        // online.
        TestServer.run("quit PtGone");
        Party party = party(a);
        assertTrue(party.getPlayerUUIDs().contains(b.getUniqueId()), "kept while a member is online");

        List<String> lines = TestServer.received("PtStays", "PtStays /party list");
        // The third line of the list is the offline member, marked as offline.
        assertTrue(lines.get(2).endsWith("PtGone [Offline...]"), lines.toString());
        TestServer.run("PtStays /party kick PtGone");
        // Kicking works on an offline member, leaving only the remaining player's UUID.
        assertEquals(List.of(a.getUniqueId()), party.getPlayerUUIDs());
    }

    @Test
    void withoutAPartyOrInviterTheSubcommandsSaySo() {
        join("PtAlone");
        for (String sub : new String[] {"list", "kick PtAlone", "leave", "promote PtAlone", "loot"}) {
            // All five subcommands answer the same way when the player has no party.
            assertTrue(has(TestServer.received("PtAlone", "PtAlone /party " + sub), "You are not in a party!"), sub);
        }
        // Accept and deny with an unknown inviter say "Invalid player", while invite with an
        // unknown target has its own message.
        assertTrue(has(TestServer.received("PtAlone", "PtAlone /party accept PtGhost"), "Invalid player."));
        assertTrue(has(TestServer.received("PtAlone", "PtAlone /party deny PtGhost"), "Invalid player."));
        assertTrue(has(TestServer.received("PtAlone", "PtAlone /party invite PtGhost"), "No player was found"));
    }

    @Test
    void lootWithAnEmptyTreasuryOpensNothing() {
        join("PtLooter");
        join("PtLootMate");
        TestServer.run("PtLooter /party invite PtLootMate");
        TestServer.run("PtLootMate /party accept PtLooter");
        List<String> lines = TestServer.received("PtLooter", "PtLooter /party loot");
        assertTrue(has(lines, "There is no loot to view in the Party Treasury!"), lines.toString());
        // With an empty treasury no inventory window opens.
        assertFalse(has(lines, "inventory: open"), lines.toString());
    }
}
