/*
 * Walks the class menus a player meets after joining. A swing opens class creation, or the
 * character list once a character exists. Slot 10 picks or plays, slot 16 confirms a creation, and
 * a right click on a character asks before deleting. PlayerData from data() shows the outcome:
 * mClasses holds the characters and isLoggedIn tells whether one is being played.
 */
package me.Ralvimex.combat;

import java.util.List;

import me.Ralvimex.TestServer;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.player.PlayerData;

import org.bukkit.craftbukkit.v1_19_R1.entity.CraftPlayer;
import org.junit.jupiter.api.Test;

import static me.Ralvimex.TestServer.has;
import static org.junit.jupiter.api.Assertions.*;

/**
 * Class creation and selection through the class menus (a swing opens them), and /class.
 */
class ClassMenuTest {

    /**
     * Looks PlayerData up by the online player's UUID, so the player must have joined first.
     */
    static PlayerData data(String name) {
        return TestServer.plugin().mPlayerManager.getPlayerData(TestServer.player(name).getUniqueId());
    }

    /** Joins, waits out the loading, creates a Warrior and plays it. */
    static PlayerData login(String name) {
        // Slot 10 is the Warrior; TestServer.login makes the swing and the clicks.
        TestServer.login(name, 10);
        PlayerData data = data(name);
        assertTrue(data.isLoggedIn(), name + " did not log in");
        return data;
    }

    @Test
    void swingOpensClassCreationAndAPickedClassIsCreatedAndPlayed() {
        CraftPlayer player = TestServer.join("T4CmA");
        TestServer.tick(130);
        PlayerData data = data("T4CmA");
        // Every test here waits these 130 ticks before the first swing; mLoading is false by then.
        assertFalse(data.mLoading);

        assertTrue(has(TestServer.received("T4CmA", "T4CmA swing"), "inventory: open \"Select A Class\""));
        // Confirming with no class picked does nothing.
        List<String> lines = TestServer.received("T4CmA", "T4CmA click 16");
        assertFalse(has(lines, "created"), lines.toString());
        assertTrue(data.mClasses.isEmpty());

        lines = TestServer.received("T4CmA", "T4CmA click 10");
        assertTrue(has(lines, "open \"Selected Class - Warrior\""), lines.toString());
        // Picking the class already picked plays nothing again.
        assertTrue(TestServer.received("T4CmA", "T4CmA click 10").stream().noneMatch(l -> l.startsWith("sound")));

        // Confirming a picked class creates it and opens the character list. The player is only
        // logged in once the character is clicked there.
        lines = TestServer.received("T4CmA", "T4CmA click 16");
        assertTrue(has(lines, "You have created a new") && has(lines, "Warrior!"), lines.toString());
        assertTrue(has(lines, "open \"Select a Character\""), lines.toString());
        assertEquals(1, data.mClasses.size());
        assertFalse(data.isLoggedIn());

        lines = TestServer.received("T4CmA", "T4CmA click 10");
        assertTrue(has(lines, "Selected") && has(lines, "Warrior"), lines.toString());
        assertTrue(data.isLoggedIn());
        assertEquals(ClassType.WARRIOR, data.getClassType());
        // Playing the character closes the character list.
        assertNotEquals("Select a Character", player.getOpenInventory().getTitle());

        // Once playing, a swing opens no menu.
        assertFalse(has(TestServer.received("T4CmA", "T4CmA swing"), "inventory: open"));
    }

    @Test
    void classCommandLogsOutOnceAndKeepsTheCharacter() {
        PlayerData data = login("T4CmB");

        // Logging out keeps the one saved character in mClasses.
        TestServer.run("T4CmB /class");
        assertFalse(data.isLoggedIn());
        assertEquals(1, data.mClasses.size());

        // A second /class while logged out is refused and changes nothing.
        List<String> lines = TestServer.received("T4CmB", "T4CmB /class");
        assertTrue(has(lines, "You are already logged out!"), lines.toString());

        // With a saved character, the swing opens the character list instead of class creation.
        assertTrue(has(TestServer.received("T4CmB", "T4CmB swing"), "inventory: open \"Select a Character\""));
        // The list shows the server icon beside the options icon.
        assertTrue(TestServer.player("T4CmB").getOpenInventory().getTopInventory().getItem(6).getItemMeta().getDisplayName().endsWith("Available Servers"));
        // Slot 10 of the list plays the saved character again; two ticks pass before isLoggedIn is
        // read.
        TestServer.run("T4CmB click 10");
        TestServer.tick(2);
        assertTrue(data.isLoggedIn());
    }

    @Test
    void rightClickDeletesACharacterOnlyAfterYes() {
        PlayerData data = login("T4CmC");
        TestServer.run("T4CmC /class");
        TestServer.run("T4CmC swing");

        // A right click on slot 10 asks for confirmation. Slot 15 answers no and returns to the
        // list with the character kept; slot 11 answers yes.
        List<String> lines = TestServer.received("T4CmC", "T4CmC click 10 right");
        assertTrue(has(lines, "open \"Delete this character?\""), lines.toString());
        lines = TestServer.received("T4CmC", "T4CmC click 15");
        assertTrue(has(lines, "open \"Select a Character\""), lines.toString());
        assertEquals(1, data.mClasses.size());

        TestServer.run("T4CmC click 10 right");
        lines = TestServer.received("T4CmC", "T4CmC click 11");
        assertTrue(has(lines, "Character successfully deleted."), lines.toString());
        assertTrue(data.mClasses.isEmpty());
        // The create button now takes the first slot.
        lines = TestServer.received("T4CmC", "T4CmC click 10");
        assertTrue(has(lines, "open \"Select A Class\""), lines.toString());
    }
}
