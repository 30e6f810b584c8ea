/*
 * Reads each player's sidebar lines by score to check the boards the plugin draws. These are the
 * party board, the cooldown board, the general board and how they change when members leave.
 * Parties are formed through the same invite and accept commands the party tests use, and the
 * status command shows lines as the client would render them.
 */
package me.Ralvimex.player;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import me.Ralvimex.TestServer;

import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ScoreboardTest {

    /** The sidebar's lines by score, highest first. */
    private static Map<Integer, String> sidebar(String name) {
        Scoreboard board = TestServer.player(name).getScoreboard();
        Objective objective = board.getObjective(DisplaySlot.SIDEBAR);
        if (objective == null) {
            return null;
        }
        // Reversed comparator gives highest score first; an entry sharing a score with an earlier
        // one replaces it.
        Map<Integer, String> lines = new TreeMap<>((a, b) -> b - a);
        for (String entry : board.getEntries()) {
            // Only entries with a score on the sidebar objective count; other entries on the board
            // are skipped.
            if (objective.getScore(entry).isScoreSet()) {
                lines.put(objective.getScore(entry).getScore(), entry);
            }
        }
        return lines;
    }

    @Test
    void joiningAPartyShowsItsBoardAndLeavingClearsIt() {
        TestServer.join("T5SbLead");
        TestServer.join("T5SbMate");
        assertNull(sidebar("T5SbMate"));
        TestServer.run("T5SbLead /party invite T5SbMate");
        TestServer.run("T5SbMate /party accept T5SbLead");

        Objective objective = TestServer.player("T5SbMate").getScoreboard().getObjective(DisplaySlot.SIDEBAR);
        assertTrue(objective.getDisplayName().endsWith("Your Party"), objective.getDisplayName());
        Map<Integer, String> lines = sidebar("T5SbMate");
        // Each player sees themself first.
        assertEquals("§e§l1: §6[No] §e§lT5SbMate", lines.get(16));
        assertEquals("§e§l2: §6[No] §e§lT5SbLead", lines.get(14));
        assertEquals(4, lines.size(), lines.toString());
        // status shows a line as the client does: the member's health and mana are its team's prefix.
        List<String> status = TestServer.received("T5SbMate", "T5SbMate status");
        // The stats line's health and mana come from its team prefix, so they only show through
        // status.
        assertTrue(status.stream().anyMatch(l -> l.startsWith("status: sidebar 15 ") && l.contains("50/50 \u2764") && l.contains("1000/1000 \u2b50")), status.toString());

        TestServer.run("T5SbMate /party leave");
        assertNull(sidebar("T5SbMate"));
        // After the mate leaves, the leader's board keeps only its own two lines.
        assertEquals(2, sidebar("T5SbLead").size(), sidebar("T5SbLead").toString());
    }

    @Test
    void aMembersStatsFollowItAfterALeaveAndTheGeneralBoardDropsThem() {
        for (String n : new String[] {"T5SdLead", "T5SdB", "T5SdC"}) {
            PlayerDataTest.login(n);
        }
        // Level 2 gives T5SdB 56 health against the others' 52.
        TestServer.run("/givexp T5SdB 100");
        TestServer.tick(40);
        for (String n : new String[] {"T5SdB", "T5SdC"}) {
            TestServer.run("T5SdLead /party invite " + n);
            TestServer.run(n + " /party accept T5SdLead");
        }
        TestServer.tick(40);

        TestServer.run("T5SdB /party leave");
        List<String> status = TestServer.received("T5SdLead", "T5SdLead status");
        // With T5SdB gone, T5SdC moves into the second slot, and its own 52 health, not T5SdB's
        // 56, is shown under it.
        assertTrue(status.contains("status: sidebar 14 §e§l2: §6[Wa] §e§lT5SdC"), status.toString());
        assertTrue(status.contains("status: sidebar 13 §a   52/52 \u2764  §b1000/1000 \u2b50§7"), status.toString());

        TestServer.run("T5SdLead /sidebar general");
        status = TestServer.received("T5SdLead", "T5SdLead status");
        assertTrue(status.contains("status: sidebar 13 §f"), status.toString());
    }

    @Test
    void aFreshWarriorSwitchesToTheCooldownSidebar() {
        PlayerDataTest.login("T5SbWarrior");
        // A freshly logged-in character can switch to the cooldown board straight away.
        List<String> lines = TestServer.received("T5SbWarrior", "T5SbWarrior /sidebar cooldowns");
        assertTrue(lines.contains("chat: §aSidebar changed successfully."), lines.toString());
        Objective objective = TestServer.player("T5SbWarrior").getScoreboard().getObjective(DisplaySlot.SIDEBAR);
        assertTrue(objective.getDisplayName().endsWith("Skill Cooldowns"), objective.getDisplayName());
    }

    @Test
    void aMemberLeavingABigPartyLeavesNoLineBehind() {
        String[] names = {"T5ScLead", "T5ScB", "T5ScC", "T5ScD", "T5ScE", "T5ScF"};
        for (String n : names) {
            TestServer.join(n);
        }
        for (int i = 1; i < names.length; i++) {
            TestServer.run("T5ScLead /party invite " + names[i]);
            TestServer.run(names[i] + " /party accept T5ScLead");
        }
        // The last to join sees all six members, two lines each.
        assertEquals(12, sidebar("T5ScF").size(), sidebar("T5ScF").toString());

        // T5ScE leaves from the middle of the list, and the board must drop both of its lines, not
        // just shift the others.
        TestServer.run("T5ScE /party leave");
        Map<Integer, String> lines = sidebar("T5ScF");
        assertEquals(10, lines.size(), lines.toString());
        assertTrue(lines.values().stream().noneMatch(l -> l.contains("T5ScE")), lines.toString());
    }
}
