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
        assertEquals(6, lines.size(), lines.toString());
        assertTrue(has(lines, "/party invite <player> : "), lines.toString());
        assertTrue(has(lines, "/party deny : "), lines.toString());
    }

    @Test
    void inviteAcceptListPromoteKickAndLeave() {
        Player a = join("PtLead");
        Player b = join("PtMate");
        Player c = join("PtThird");

        assertTrue(has(TestServer.received("PtLead", "PtLead /party invite PtMate"), "You have sent a Party Invitation to PtMate!"));
        List<String> lines = TestServer.received("PtMate", "PtLead /party invite PtMate");
        assertTrue(has(lines, "You have received a Party Inviation from PtLead!"), lines.toString());
        assertTrue(has(lines, "[Accept Invite]"), lines.toString());
        assertNull(party(a), "the party forms only on accept");

        lines = TestServer.received("PtLead", "PtMate /party accept PtLead");
        assertTrue(has(lines, "PtMate §2has joined the party!"), lines.toString());
        Party party = party(a);
        assertSame(party, party(b));
        assertEquals(a.getUniqueId(), party.getLeader().getUniqueId());

        TestServer.run("PtLead /party invite PtThird");
        TestServer.run("PtThird /party accept PtLead");
        lines = TestServer.received("PtMate", "PtMate /party list");
        assertTrue(lines.get(0).contains("Party Members (§b3 in total"), lines.toString());
        assertTrue(lines.get(1).endsWith("(Leader) - §bPtLead"), lines.toString());
        assertEquals(4, lines.size(), "the leader is listed once: " + lines);
        assertTrue(has(lines, "- §fPtMate") && has(lines, "- §fPtThird"), lines.toString());

        // Only the leader kicks, and only members.
        assertTrue(has(TestServer.received("PtMate", "PtMate /party kick PtThird"), "You are not the party leader!"));
        assertTrue(has(TestServer.received("PtLead", "PtLead /party kick PtNobody"), "PtNobody is not in your party."));
        lines = TestServer.received("PtThird", "PtLead /party kick ptthird");
        assertTrue(has(lines, "has been kicked from the party."), lines.toString());
        assertNull(party(c));
        assertEquals(2, party.getPlayerUUIDs().size());

        // A member cannot invite; the leader cannot invite someone already in a party.
        assertTrue(has(TestServer.received("PtMate", "PtMate /party invite PtThird"), "You are not the party leader!"));
        assertTrue(has(TestServer.received("PtThird", "PtThird /party invite PtMate"), "That player is in a party."));

        assertTrue(has(TestServer.received("PtMate", "PtMate /party promote PtLead"), "You are not the party leader!"));
        TestServer.run("PtLead /party promote PtThird");
        assertEquals(a.getUniqueId(), party.getLeader().getUniqueId(), "not a member: no promotion");
        lines = TestServer.received("PtMate", "PtLead /party promote PtMate");
        assertTrue(has(lines, "PtLead§e has promoted §fPtMate§e to Party Leader!"), lines.toString());
        assertEquals(b.getUniqueId(), party.getLeader().getUniqueId());

        lines = TestServer.received("PtMate", "PtLead /party leave");
        assertTrue(has(lines, "PtLead §4has left the party."), lines.toString());
        assertNull(party(a));
        assertEquals(List.of(b.getUniqueId()), party.getPlayerUUIDs());
    }

    @Test
    void offlineMembersAreListedAndCanBeKicked() {
        Player a = join("PtStays");
        Player b = join("PtGone");
        TestServer.run("PtStays /party invite PtGone");
        TestServer.run("PtGone /party accept PtStays");
        TestServer.run("quit PtGone");
        Party party = party(a);
        assertTrue(party.getPlayerUUIDs().contains(b.getUniqueId()), "kept while a member is online");

        List<String> lines = TestServer.received("PtStays", "PtStays /party list");
        assertTrue(lines.get(2).endsWith("PtGone [Offline...]"), lines.toString());
        TestServer.run("PtStays /party kick PtGone");
        assertEquals(List.of(a.getUniqueId()), party.getPlayerUUIDs());
    }

    @Test
    void denyTellsTheInviterAndUsesUpTheInvitation() {
        join("PtAsker");
        join("PtDecliner");
        TestServer.run("PtAsker /party invite PtDecliner");
        List<String> lines = TestServer.received("PtAsker", "PtDecliner /party deny PtAsker");
        assertTrue(has(lines, "PtDecliner§c has denied your invitation."), lines.toString());
        assertTrue(has(TestServer.received("PtDecliner", "PtDecliner /party deny PtAsker"), "No invitation to deny... :("));
        assertTrue(has(TestServer.received("PtDecliner", "PtDecliner /party accept PtAsker"), "No invitation to accept... :("));
        assertTrue(TestServer.plugin().mPartyManager.getInvitations().stream()
                .noneMatch(i -> i.mInviter.getName().equals("PtAsker")));

        // An inviter with a party: the whole party hears of the refusal.
        join("PtAskerMate");
        TestServer.run("PtAsker /party invite PtAskerMate");
        TestServer.run("PtAskerMate /party accept PtAsker");
        TestServer.run("PtAsker /party invite PtDecliner");
        lines = TestServer.received("PtAskerMate", "PtDecliner /party deny PtAsker");
        assertTrue(has(lines, "PtDecliner§c has denied the invitation."), lines.toString());
    }

    @Test
    void withoutAPartyOrInviterTheSubcommandsSaySo() {
        join("PtAlone");
        for (String sub : new String[] {"list", "kick PtAlone", "leave", "promote PtAlone", "loot"}) {
            assertTrue(has(TestServer.received("PtAlone", "PtAlone /party " + sub), "You are not in a party!"), sub);
        }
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
        assertFalse(has(lines, "inventory: open"), lines.toString());
    }
}
