/*
 * Drives the party commands through the test server as real players and checks the chat each
 * player receives along with the party manager's state. Every test uses its own name prefix, so
 * its players, invitations and parties never meet those of another test. The tests cover forming a
 * party by invite and accept, leader-only actions, denied invites, leader handover on leave and
 * quit, and loot sharing. In the loot tests an item dropped or killed near a party goes into a
 * shared pool, and each member rolls on it from the Party Treasury menu.
 */
package me.Ralvimex.player;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import me.Ralvimex.TestServer;
import me.Ralvimex.player.parties.Party;

import org.bukkit.craftbukkit.v1_19_R1.entity.CraftPlayer;
import org.bukkit.Location;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import static me.Ralvimex.TestServer.has;
import static org.junit.jupiter.api.Assertions.*;

class PartyTest {

    /**
     * Looks the party up by the online player, so it returns null for anyone who has left or been
     * kicked.
     */
    private static Party party(String name) {
        return TestServer.plugin().mPartyManager.getParty(TestServer.player(name));
    }

    /**
     * A stack counts as the test gem only if it has meta whose display name contains the item's
     * name; null or empty slots are rejected first.
     */
    private static boolean hasGem(ItemStack stack) {
        return stack != null && stack.hasItemMeta() && stack.getItemMeta().getDisplayName().contains("T5Pa Gem");
    }

    @Test
    void anInviteAcceptedFormsAPartyThatListsItsMembers() {
        TestServer.join("T5PaLead");
        TestServer.join("T5PaMate");
        // received runs the command given as its second argument and returns only what the named
        // player was sent as a result, so the invitee, not the inviter, must see the invite.
        List<String> invited = TestServer.received("T5PaMate", "T5PaLead /party invite T5PaMate");
        assertTrue(has(invited, "You have received a Party Inviation from T5PaLead!"), invited.toString());

        List<String> joined = TestServer.received("T5PaLead", "T5PaMate /party accept T5PaLead");
        assertTrue(has(joined, "T5PaMate §2has joined the party!"), joined.toString());
        Party party = party("T5PaLead");
        // Both lookups must return the one shared Party object, not two equal copies.
        assertSame(party, party("T5PaMate"));
        assertEquals("T5PaLead", party.getLeader().getName());
        // Accepting consumes the invitation, which the second accept at the end of this test
        // relies on.
        assertTrue(TestServer.plugin().mPartyManager.getInvitations().stream().noneMatch(i -> i.mRecipient.getName().equals("T5PaMate")));

        List<String> list = TestServer.received("T5PaMate", "T5PaMate /party list");
        // The list is exact and ordered: a header with the count, the leader's line, then the
        // other members.
        assertEquals(List.of("chat: §a§nParty Members (§b2 in total§a)", "chat: §6  (Leader) - §bT5PaLead", "chat: §a   - §fT5PaMate"), list);

        // A second accept finds no invite left.
        assertTrue(has(TestServer.received("T5PaMate", "T5PaMate /party accept T5PaLead"), "No invitation to accept"));
    }

    @Test
    void onlyTheLeaderInvitesKicksAndPromotes() {
        // T5PbOut never joins a party and T5PbOther stays outside it, to test refusals from
        // outside.
        for (String n : new String[] {"T5PbLead", "T5PbTwo", "T5PbThree", "T5PbOut", "T5PbOther"}) {
            TestServer.join(n);
        }
        TestServer.run("T5PbLead /party invite T5PbTwo");
        TestServer.run("T5PbTwo /party accept T5PbLead");
        TestServer.run("T5PbLead /party invite T5PbThree");
        TestServer.run("T5PbThree /party accept T5PbLead");

        assertTrue(has(TestServer.received("T5PbTwo", "T5PbTwo /party invite T5PbOut"), "You are not the party leader!"));
        // A player already in a party cannot be invited by anyone, even by someone who is not in a
        // party.
        assertTrue(has(TestServer.received("T5PbOther", "T5PbOther /party invite T5PbTwo"), "That player is in a party."));
        assertTrue(has(TestServer.received("T5PbTwo", "T5PbTwo /party kick T5PbThree"), "You are not the party leader!"));
        assertTrue(has(TestServer.received("T5PbLead", "T5PbLead /party kick T5PbNobody"), "T5PbNobody is not in your party."));
        assertTrue(has(TestServer.received("T5PbOut", "T5PbOut /party kick T5PbTwo"), "You are not in a party!"));
        assertTrue(has(TestServer.received("T5PbOut", "T5PbOut /party leave"), "You are not in a party!"));

        // The name is typed in lower case, so kick matches members regardless of case, and the
        // message echoes the name as typed. The kicked player still receives it.
        List<String> kicked = TestServer.received("T5PbThree", "T5PbLead /party kick t5pbthree");
        assertTrue(has(kicked, "t5pbthree §4has been kicked from the party."), kicked.toString());
        assertNull(party("T5PbThree"));
        // Of three members, two remain after the kick.
        assertEquals(2, party("T5PbLead").getPlayerUUIDs().size());
        // T5PbThree was just kicked, so promoting them does nothing and leadership stays put.
        TestServer.run("T5PbLead /party promote T5PbThree");
        assertEquals("T5PbLead", party("T5PbLead").getLeader().getName(), "not a member: no promotion");

        assertTrue(has(TestServer.received("T5PbTwo", "T5PbLead /party promote T5PbTwo"), "has promoted §fT5PbTwo§e to Party Leader!"));
        assertEquals("T5PbTwo", party("T5PbLead").getLeader().getName());
        // After handing leadership to T5PbTwo, the old leader can no longer promote, not even
        // themself.
        assertTrue(has(TestServer.received("T5PbLead", "T5PbLead /party promote T5PbLead"), "You are not the party leader!"));

        // The invitation from one who is no longer leader is refused and left in place.
        TestServer.run("T5PbTwo /party invite T5PbOut");
        // Leadership goes back to T5PbLead, so T5PbTwo's invite to T5PbOut now comes from a
        // non-leader. Accepting it must fail and leave T5PbOut partyless.
        TestServer.run("T5PbTwo /party promote T5PbLead");
        assertTrue(has(TestServer.received("T5PbOut", "T5PbOut /party accept T5PbTwo"), "is not the leader of that party!"));
        assertNull(party("T5PbOut"));
    }

    @Test
    void aDeniedInviteIsDroppedAndTheInviterTold() {
        TestServer.join("T5PcAsker");
        TestServer.join("T5PcRefuser");
        // A known player with no pending invite and an unknown name give different errors.
        assertTrue(has(TestServer.received("T5PcRefuser", "T5PcRefuser /party deny T5PcAsker"), "No invitation to deny"));
        assertTrue(has(TestServer.received("T5PcRefuser", "T5PcRefuser /party deny T5PcNobody"), "Invalid player."));
        TestServer.run("T5PcAsker /party invite T5PcRefuser");
        List<String> told = TestServer.received("T5PcAsker", "T5PcRefuser /party deny T5PcAsker");
        // With no party of their own, the inviter alone is told, in the second-person wording.
        assertTrue(has(told, "T5PcRefuser§c has denied your invitation."), told.toString());
        assertTrue(has(TestServer.received("T5PcRefuser", "T5PcRefuser /party accept T5PcAsker"), "No invitation to accept"));
        assertNull(party("T5PcAsker"));

        // An inviter with a party: the whole party hears of the refusal.
        TestServer.join("T5PcMate");
        TestServer.run("T5PcAsker /party invite T5PcMate");
        TestServer.run("T5PcMate /party accept T5PcAsker");
        TestServer.run("T5PcAsker /party invite T5PcRefuser");
        // Once the inviter leads a party, the refusal goes to every member, so here the mate is
        // asked for it, and the wording changes.
        told = TestServer.received("T5PcMate", "T5PcRefuser /party deny T5PcAsker");
        assertTrue(has(told, "T5PcRefuser§c has denied the invitation."), told.toString());
    }

    @Test
    void aLeavingLeaderHandsOverAndTheLastOnlineMemberEndsTheParty() {
        TestServer.join("T5PdLead");
        TestServer.join("T5PdTwo");
        TestServer.join("T5PdThree");
        TestServer.run("T5PdLead /party invite T5PdTwo");
        TestServer.run("T5PdTwo /party accept T5PdLead");
        TestServer.run("T5PdLead /party invite T5PdThree");
        TestServer.run("T5PdThree /party accept T5PdLead");
        // The Party object is held so its leader can still be checked after the original leader is
        // gone.
        Party party = party("T5PdLead");

        List<String> left = TestServer.received("T5PdTwo", "T5PdLead /party leave");
        assertTrue(has(left, "T5PdLead §4has left the party."), left.toString());
        // Leaving as leader both announces the departure and promotes another member.
        assertTrue(has(left, "to Party Leader!"), left.toString());
        assertEquals("T5PdTwo", party.getLeader().getName());
        assertNull(party("T5PdLead"));

        // With one member left, that member takes over.
        TestServer.run("T5PdTwo /party leave");
        // T5PdThree is the only member left, takes over, and the same Party object lives on.
        assertEquals("T5PdThree", party.getLeader().getName());
        assertSame(party, party("T5PdThree"));
        // T5PdLead, now partyless, starts a new party with T5PdTwo, which the quit checks below
        // use.
        TestServer.run("T5PdLead /party invite T5PdTwo");
        TestServer.run("T5PdTwo /party accept T5PdLead");

        // Quitting keeps the party while another member is online; the last one out drops it.
        party = party("T5PdLead");
        TestServer.run("quit T5PdLead");
        // Quitting does not remove the party while T5PdTwo is still online; only the last online
        // member's quit drops it from the manager's list.
        assertTrue(TestServer.plugin().mPartyManager.getParties().contains(party));
        TestServer.run("quit T5PdTwo");
        assertFalse(TestServer.plugin().mPartyManager.getParties().contains(party));
    }

    @Test
    void pickedUpLootIsRolledOnAndGoesToTheHighestRoll() throws Exception {
        File file = new File(TestServer.dataFolder(), "items/t5pa/t5pa_gem.json");
        file.getParentFile().mkdirs();
        // Writes a rare item definition straight into the plugin's items folder, then reloads
        // items so /getitem can create it.
        Files.writeString(file.toPath(), "{\"name\":\"t5pa_gem\",\"displayName\":\"T5Pa Gem\",\"material\":\"paper\",\"tier\":\"rare\"}");
        TestServer.run("/reloaditems");
        CraftPlayer finder = PlayerDataTest.login("T5PeFinder");
        PlayerDataTest.login("T5PePasser");
        // Op is needed for /getitem below.
        TestServer.run("op T5PeFinder");
        // /party loot is refused outside a party, and inside one it reports an empty treasury
        // until something is pooled.
        assertTrue(has(TestServer.received("T5PeFinder", "T5PeFinder /party loot"), "You are not in a party!"));
        TestServer.run("T5PeFinder /party invite T5PePasser");
        TestServer.run("T5PePasser /party accept T5PeFinder");
        assertTrue(has(TestServer.received("T5PeFinder", "T5PeFinder /party loot"), "There is no loot to view in the Party Treasury!"));
        // A bare /party prints usage, starting with the invite syntax.
        assertTrue(TestServer.received("T5PeFinder", "T5PeFinder /party").get(0).contains("/party invite <player>"));

        TestServer.run("T5PeFinder /getitem T5Pa Gem");
        ItemStack gem = null;
        // Keeps the last matching slot; the gem is then moved from the inventory into a world drop
        // so it can be picked up again.
        for (ItemStack stack : finder.getInventory().getContents()) {
            if (hasGem(stack)) {
                gem = stack;
            }
        }
        finder.getInventory().remove(gem);
        Item drop = finder.getWorld().dropItem(new Location(finder.getWorld(), -640.5, 64, 520.5), gem);
        // The drop is tagged before anyone is near it, and the pickup that follows is expected to
        // route it into the party pool rather than the inventory.
        drop.addScoreboardTag("ItemDropTag");
        // Records how many messages the other member had, so only the notice caused by this pickup
        // is checked.
        int before = TestServer.player("T5PePasser").getReceived().size();
        // Standing by the drop picks it up once its pickup delay has run out.
        TestServer.run("T5PeFinder tp -640 64 520");
        // Eleven ticks let the drop's pickup delay run out while the finder stands on it.
        TestServer.tick(11);
        assertFalse(drop.isValid());
        assertTrue(has(TestServer.player("T5PePasser").getReceived().subList(before, TestServer.player("T5PePasser").getReceived().size()), "/party loot"));
        // The picked-up gem is now one entry in the party pool and not in the finder's inventory.
        assertEquals(1, party("T5PeFinder").getPartyItems().size());
        assertFalse(java.util.Arrays.stream(finder.getInventory().getContents()).anyMatch(PartyTest::hasGem));

        List<String> lines = TestServer.received("T5PeFinder", "T5PeFinder /party loot");
        assertTrue(lines.contains("inventory: open \"Party Treasury\" (27 slots)"), lines.toString());
        // Slot 20 acts only after an item is chosen. Slot 10 selects the pooled gem, slot 20 then
        // records the finder's roll, and a second roll is refused with the item still pooled.
        assertTrue(has(TestServer.received("T5PeFinder", "T5PeFinder click 20"), "You must select an item!"));
        TestServer.run("T5PeFinder click 10");
        TestServer.run("T5PeFinder click 20");
        assertTrue(has(TestServer.received("T5PeFinder", "T5PeFinder click 20"), "You have already rolled on this item!"));
        assertEquals(1, party("T5PeFinder").getPartyItems().size());

        TestServer.run("T5PePasser /party loot");
        TestServer.run("T5PePasser click 10");
        // The other member selects the gem and clicks slot 24. That settles the roll, the finder
        // wins, the pool empties and the gem lands in the finder's inventory.
        lines = TestServer.received("T5PeFinder", "T5PePasser click 24");
        assertTrue(has(lines, "§6T5PeFinder §ewins!"), lines.toString());
        assertTrue(party("T5PeFinder").getPartyItems().isEmpty());
        assertTrue(java.util.Arrays.stream(finder.getInventory().getContents()).anyMatch(PartyTest::hasGem));
    }

    @Test
    void aMobKilledInAPartySharesItsExperienceAndPoolsItsRpgLoot() throws Exception {
        TestServer.write("items/t5pf_fang.json", "{\"name\":\"t5pf_fang\",\"displayName\":\"T5 Fang\",\"material\":\"bone\",\"tier\":\"rare\"}");
        File table = new File(TestServer.server().getWorlds().get(0).getWorldFolder(), "datapacks/t5pf_pack/data/t5pf/loot_tables/wolf.json");
        table.getParentFile().mkdirs();
        // A datapack loot table yields paper whose lore names the plugin item; the mob file points
        // its loottable at this table by its namespaced key.
        Files.writeString(table.toPath(), "{\"pools\":[{\"rolls\":1,\"entries\":[{\"type\":\"minecraft:item\",\"name\":\"minecraft:paper\","
            + "\"functions\":[{\"function\":\"minecraft:set_lore\",\"lore\":[\"ITEM: t5pf_fang\"]}]}]}]}");
        // Zero speed keeps the mob where it spawns, and xp_values sets the 200 experience split
        // below.
        TestServer.write("mobs/t5pf_wolf.json", "{\"id\":\"t5pf_wolf\",\"entityType\":\"ZOMBIE\",\"chestLoc\":\"\",\"name\":\"T5 Wolf\","
            + "\"health\":10,\"vision\":12,\"speed\":0,\"level\":1,\"defense_values\":{},\"damage_values\":{\"physical_damage\":1},"
            + "\"tags\":[],\"sounds\":{\"soundAmbient\":[],\"soundHurt\":[],\"soundDeath\":[]},\"quest_components\":[],\"xp_values\":200,"
            + "\"loottable\":\"t5pf:wolf\"}");
        TestServer.run("/reloaditems");
        TestServer.run("/reloadmobs");
        CraftPlayer hunter = PlayerDataTest.login("T5PfHunter");
        CraftPlayer mate = PlayerDataTest.login("T5PfMate");
        TestServer.run("T5PfHunter /party invite T5PfMate");
        TestServer.run("T5PfMate /party accept T5PfHunter");
        TestServer.run("op T5PfHunter");
        // The mate stands three blocks from the spawn point so the kill counts for both members;
        // the hunter spawns the mob at its own spot and then steps aside.
        TestServer.run("T5PfHunter tp -700 64 700");
        TestServer.run("T5PfMate tp -697 64 700");
        TestServer.run("T5PfHunter /spawnrpgmob t5pf_wolf");
        TestServer.run("T5PfHunter tp -702 64 700");
        // The console entity listing is searched for the zombie at the spawn point.
        String wolf = TestServer.console("entities").stream().filter(l -> l.contains(" ZOMBIE ") && l.contains(" at world -700.0 64.0 700.0")).findFirst().orElseThrow();
        // Keeps the first token with its trailing space. The attack command drops the leading
        // character, and the presence check uses the space so a longer id with the same start does
        // not match.
        String id = wolf.substring(0, wolf.indexOf(' ') + 1);
        // Attacks every ten ticks until the mob is gone from the listing, giving up after 20
        // rounds.
        for (int i = 0; i < 20 && has(TestServer.console("entities"), id); i++) {
            TestServer.run("T5PfHunter attack " + id.substring(1).trim());
            TestServer.tick(10);
        }
        TestServer.tick(100);
        // 200, and 75% more for the second member, split in two.
        assertEquals(175, PlayerDataTest.data(hunter).mClassData.mTotalXp);
        assertEquals(175, PlayerDataTest.data(mate).mClassData.mTotalXp);
        // the hunter, to whom the drop is attuned, picks it up into the party's pool
        TestServer.run("T5PfHunter tp -700 64 700");
        TestServer.tick(1);
        TestServer.run("T5PfMate /party loot");
        assertTrue(has(TestServer.received("T5PfMate", "T5PfMate inventory"), "T5 Fang"));
    }
}
