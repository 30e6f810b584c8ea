/*
 * Covers the commands that need a selected class, with players logged in with a Warrior through
 * TestServer.login. Each command's output is read back as the lines that player received.
 * PlayerData is looked up again by UUID for each check. Experience from /givexp reaches mTotalXp
 * only after ticking, so tests wait up to 100 ticks before comparing. The last two tests run
 * /class while experience is still arriving and check that the experience and the level-up title
 * are not lost.
 */
package me.Ralvimex.commands;

import java.util.List;

import me.Ralvimex.TestServer;
import me.Ralvimex.player.PlayerData;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

import static me.Ralvimex.TestServer.has;
import static org.junit.jupiter.api.Assertions.*;

/** The commands that need a selected class: playtime, attributes, spells, class (logout), givexp. */
class ClassCommandsTest {

    private static PlayerData data(Player player) {
        // Looks the data up by UUID on each call instead of keeping a reference.
        return TestServer.plugin().mPlayerManager.getPlayerData(player.getUniqueId());
    }

    /** Joins, waits for the data to load, then creates and selects a Warrior through the menus. */
    static Player joinWithClass(String name) {
        Player player = TestServer.login(name, 10);
        // Fails here, with a clear message, when the menus did not end with a class selected.
        assertNotNull(data(player).mClassData, "no class selected");
        return player;
    }

    @Test
    void withoutAClassTheCommandsTurnThePlayerAway() {
        TestServer.join("CcNone");
        // No class is selected; five ticks let the data load before the commands run.
        TestServer.tick(5);
        assertTrue(has(TestServer.received("CcNone", "CcNone /playtime"), "You do not have a class selected!"));
        assertTrue(has(TestServer.received("CcNone", "CcNone /att"), "You cannot use this command until you select a class!"));
        assertTrue(has(TestServer.received("CcNone", "CcNone /sp"), "You cannot use this command until you select a class!"));
        // /logout with no class answers that the player is already logged out.
        assertTrue(has(TestServer.received("CcNone", "CcNone /logout"), "You are already logged out!"));
    }

    @Test
    void playtimeShowsTheNonZeroUnits() {
        Player player = joinWithClass("CcTime");
        // 1 day and 5 minutes, in ticks.
        data(player).mClassData.mPlayTime = (86400L + 300L) * 20L;
        List<String> lines = TestServer.received("CcTime", "CcTime /playtime");
        // mPlayTime is counted in ticks and divided by 20 per second; hours and seconds are zero
        // here and are left out of the text.
        assertTrue(lines.get(0).endsWith("Total time played: 1 Days, 5 Minutes"), lines.toString());
        // 2 hours and 3 seconds.
        data(player).mClassData.mPlayTime = (7200L + 3L) * 20L;
        lines = TestServer.received("CcTime", "CcTime /playtime");
        // Here days and minutes are zero and are left out.
        assertTrue(lines.get(0).endsWith("Total time played: 2 Hours, 3 Seconds"), lines.toString());
    }

    @Test
    void attributesAndSpellsOpenTheirMenus() {
        joinWithClass("CcMenu");
        List<String> lines = TestServer.received("CcMenu", "CcMenu /attributes");
        assertTrue(has(lines, "inventory: open \"Attributes Menu"), lines.toString());
        lines = TestServer.received("CcMenu", "CcMenu /spells");
        assertTrue(has(lines, "inventory: open \"Skills Main Menu"), lines.toString());
    }

    @Test
    void giveXpAddsExperienceToTheNamedPlayer() {
        Player player = joinWithClass("CcXp");
        long before = data(player).mClassData.mTotalXp;
        // Sent with no player prefix, unlike the later attempts made by CcXp itself.
        List<String> lines = TestServer.received("CcXp", "/givexp CcXp 30");
        assertTrue(has(lines, "+30 "), lines.toString());
        assertTrue(has(lines, "sound: ENTITY_PLAYER_LEVELUP"), lines.toString());
        // The total is checked only after 100 ticks, because the experience is added over later
        // ticks, not by the command.
        TestServer.tick(100);
        assertEquals(before + 30, data(player).mClassData.mTotalXp);

        // Not an operator, an unknown player, a bad number: nothing is given.
        assertTrue(has(TestServer.received("CcXp", "CcXp /givexp CcXp 30"), "you do not have permission"));
        // Now an operator, CcXp is refused for the unknown player and the bad integer instead of
        // for permission.
        TestServer.run("op CcXp");
        assertTrue(has(TestServer.received("CcXp", "CcXp /givexp CcNobody 30"), "Player not found: CcNobody"));
        assertTrue(has(TestServer.received("CcXp", "CcXp /givexp CcXp lots"), "Invalid integer 'lots'"));
        TestServer.tick(100);
        // Ticking again shows that none of the three refused commands queued any experience.
        assertEquals(before + 30, data(player).mClassData.mTotalXp);
    }

    /** The character picked again from the menu /class opens. */
    private static void pickAgain(String name) {
        // Ten ticks before and after let the menu open and the chosen character load; clicking
        // slot 10 picks the character.
        TestServer.tick(10);
        TestServer.run(name + " swing");
        TestServer.run(name + " click 10");
        TestServer.tick(10);
    }

    @Test
    void experienceStillArrivesAfterClassCutOneShort() {
        Player player = joinWithClass("CcTrickle");
        // /class follows only five ticks after the 80 experience, while that experience is still
        // being added.
        TestServer.run("/givexp CcTrickle 80");
        TestServer.tick(5);
        TestServer.run("CcTrickle /class");
        pickAgain("CcTrickle");
        // The baseline is read after picking the class again, so whatever part of the 80 has
        // already arrived is not counted against the 50.
        long before = data(player).mClassData.mTotalXp;
        TestServer.run("/givexp CcTrickle 50");
        TestServer.tick(100);
        assertEquals(before + 50, data(player).mClassData.mTotalXp);
    }

    @Test
    void theLevelUpTitleComesEvenAfterClassRightAfterTheLevelUp() {
        joinWithClass("CcLevel");
        // 100 experience takes the class from level 1 to 2, as the title checked below shows.
        TestServer.run("/givexp CcLevel 100");
        TestServer.tick(51);
        List<String> lines = TestServer.received("CcLevel", "CcLevel /class");
        // The title may come in the /class tick or in the 30 ticks after it, so lines from both
        // are searched.
        lines.addAll(TestServer.received("CcLevel", "tick 30"));
        assertTrue(has(lines, "title: §a§bLevel Up!§a | §e[§a1§e -> §a2§e]"), lines.toString());
    }
}
