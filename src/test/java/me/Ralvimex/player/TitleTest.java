/*
 * Tests player titles: title JSON files are written once under player_titles/t5ti and loaded
 * through mTitleManager.loadFiles before any test runs, then granted with /granttitle and picked
 * or dropped in the title menu by slot clicks. Every test uses its own player, so titles owned in
 * one test do not carry into another, while the loaded title list is shared. The tests cover how
 * prefix and suffix titles are displayed, which ids a grant accepts, paging past 28 titles, and a
 * file with no affix type.
 */
package me.Ralvimex.player;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import me.Ralvimex.TestServer;

import org.bukkit.craftbukkit.v1_19_R1.entity.CraftPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static me.Ralvimex.TestServer.has;
import static org.junit.jupiter.api.Assertions.*;

class TitleTest {

    @BeforeAll
    static void writeTitles() throws Exception {
        File folder = new File(TestServer.dataFolder(), "player_titles/t5ti");
        folder.mkdirs();
        Files.writeString(new File(folder, "t5ti_knight.json").toPath(), "{\"id\":\"t5ti_knight\",\"title\":\"Sir\",\"affix_type\":\"PREFIX\"}");
        // "odd" is not an affix type constant, and the menu test below shows it is displayed as a
        // suffix.
        Files.writeString(new File(folder, "t5ti_champion.json").toPath(), "{\"id\":\"t5ti_champion\",\"title\":\"the Champion\",\"affix_type\":\"odd\"}");
        // Writes 29 titles, t5tp_0 to t5tp_28, one more than fits on a page, to force a second
        // page.
        for (int i = 0; i < 29; i++) {
            Files.writeString(new File(folder, "t5tp_" + i + ".json").toPath(), "{\"id\":\"t5tp_" + i + "\",\"title\":\"Page " + i + "\",\"affix_type\":\"SUFFIX\"}");
        }
        TestServer.plugin().mTitleManager.loadFiles();
    }

    @Test
    void aGrantedTitleIsPickedAndDroppedInTheTitleMenu() {
        CraftPlayer player = PlayerDataTest.login("T5TiHolder");
        TestServer.run("op T5TiHolder");
        TestServer.run("T5TiHolder click 13");
        // The second click at slot 13 yields the message that the player has no titles yet.
        assertTrue(has(TestServer.received("T5TiHolder", "T5TiHolder click 13"), "You do not have any Titles!"));

        List<String> granted = TestServer.received("T5TiHolder", "T5TiHolder /granttitle t5ti_knight");
        // A prefix title is shown before the placeholder, so the first line ends with "Sir ...".
        assertTrue(has(granted, "New Title acquired: ") && granted.get(0).endsWith("Sir ..."), granted.toString());
        TestServer.run("T5TiHolder /granttitle t5ti_champion");

        List<String> opened = TestServer.received("T5TiHolder", "T5TiHolder click 13");
        // "(None)" in the menu name shows that no title is selected yet.
        assertTrue(opened.contains("inventory: open \"Title Menu (None)\" (27 slots)"), opened.toString());
        // An affix type that names no constant reads as a suffix.
        assertTrue(player.getOpenInventory().getTopInventory().getItem(11).getItemMeta().getDisplayName().endsWith("... the Champion"));

        opened = TestServer.received("T5TiHolder", "T5TiHolder click 10");
        // Knight was granted first and sits in slot 10; picking it puts it in the menu name and
        // selects it.
        assertTrue(opened.contains("inventory: open \"Title Menu (Sir ...)\" (27 slots)"), opened.toString());
        assertEquals("t5ti_knight", PlayerDataTest.data(player).getTitle().getId());
        // Clicking the selected title again clears it, so getTitle returns null.
        opened = TestServer.received("T5TiHolder", "T5TiHolder click 10");
        assertTrue(opened.contains("inventory: open \"Title Menu (None)\" (27 slots)"), opened.toString());
        assertNull(PlayerDataTest.data(player).getTitle());

        opened = TestServer.received("T5TiHolder", "T5TiHolder click 22");
        // Slot 22 leads back to the 45-slot Character Menu.
        assertTrue(opened.contains("inventory: open \"Character Menu\" (45 slots)"), opened.toString());
    }

    @Test
    void onlyAnUnownedKnownIdIsGranted() {
        CraftPlayer player = PlayerDataTest.login("T5TiGrantee");
        TestServer.run("op T5TiGrantee");
        TestServer.run("T5TiGrantee /granttitle t5ti_knight");
        // A second grant of an owned id fails, as does an id that was never loaded.
        assertTrue(has(TestServer.received("T5TiGrantee", "T5TiGrantee /granttitle t5ti_knight"), "Failed to give you a Title! (Title ID: t5ti_knight)"));
        assertTrue(has(TestServer.received("T5TiGrantee", "T5TiGrantee /granttitle t5ti_nobody"), "Failed to give you a Title! (Title ID: t5ti_nobody)"));
        // Part of a known id is no id.
        assertTrue(has(TestServer.received("T5TiGrantee", "T5TiGrantee /granttitle t5ti_champ"), "Failed to give you a Title! (Title ID: t5ti_champ)"));
        // Only the first of the four grants succeeded.
        assertEquals(1, PlayerDataTest.data(player).getTitles().size());
    }

    @Test
    void aLongTitleListPagesByTwentyEight() {
        CraftPlayer player = PlayerDataTest.login("T5TiCollector");
        TestServer.run("op T5TiCollector");
        for (int i = 0; i < 29; i++) {
            TestServer.run("T5TiCollector /granttitle t5tp_" + i);
        }
        TestServer.run("T5TiCollector click 13");
        List<String> opened = TestServer.received("T5TiCollector", "T5TiCollector click 13");
        // Twenty-nine titles need the larger 54-slot menu.
        assertTrue(opened.contains("inventory: open \"Title Menu (None)\" (54 slots)"), opened.toString());
        var page = player.getOpenInventory().getTopInventory();
        // Four rows of seven slots, 10 to 16, 19 to 25, 28 to 34 and 37 to 43, hold 28 titles, so
        // slot 43 holds Page 27, the 28th.
        assertTrue(page.getItem(43).getItemMeta().getDisplayName().endsWith("... Page 27"));
        assertTrue(page.getItem(53).getItemMeta().getDisplayName().endsWith("Next Page"));

        TestServer.run("T5TiCollector click 53");
        page = player.getOpenInventory().getTopInventory();
        // The second page holds only the 29th title, Page 28, in slot 10, leaving slot 11 empty.
        assertTrue(page.getItem(10).getItemMeta().getDisplayName().endsWith("... Page 28"));
        assertEquals("PAPER", page.getItem(10).getType().name());
        assertNull(page.getItem(11));
        assertTrue(page.getItem(45).getItemMeta().getDisplayName().endsWith("Previous Page"));
        TestServer.run("T5TiCollector click 45");
        // Previous Page brings back the first page, starting again with Page 0.
        assertTrue(player.getOpenInventory().getTopInventory().getItem(10).getItemMeta().getDisplayName().endsWith("... Page 0"));
    }

    @Test
    void aTitleWithoutAnAffixTypeLoadsAsASuffix() throws Exception {
        File folder = new File(TestServer.dataFolder(), "player_titles/t5ti");
        // This file has no affix_type field at all.
        Files.writeString(new File(folder, "t5ti_plain.json").toPath(), "{\"id\":\"t5ti_plain\",\"title\":\"the Plain\"}");
        TestServer.plugin().mTitleManager.loadFiles();
        assertEquals("... the Plain", TestServer.plugin().mTitleManager.getTitle("t5ti_plain").getTitleMenuDisplay());
        // Reloading still finds the title from the earlier file, so adding a file does not lose
        // the ones loaded before.
        assertNotNull(TestServer.plugin().mTitleManager.getTitle("t5ti_knight"));
    }
}
