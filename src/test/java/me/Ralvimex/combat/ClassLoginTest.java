/*
 * Checks class logins. /reloadlogins reads files both directly in logins and in its subfolders.
 * Every login's dialog is sent when a character is played, but new_classes ones only on a
 * character's first play. A tag prerequisite still holds after TestServer.restart.
 */
package me.Ralvimex.combat;

import java.util.List;

import me.Ralvimex.TestServer;
import me.Ralvimex.player.PlayerData;

import org.junit.jupiter.api.Test;

import static me.Ralvimex.TestServer.write;
import static me.Ralvimex.TestServer.has;
import static org.junit.jupiter.api.Assertions.*;

/**
 * Class logins: /reloadlogins reads logins/*.json, and each login's quest components run when a
 * character is played; logins marked new_classes only for a new character.
 */
class ClassLoginTest {

    /**
     * Builds a login file with one quest component whose only action is a dialog of the given
     * text.
     */
    static String login(boolean newClasses, String text) {
        return "{\"new_classes\":" + newClasses + ",\"quest_components\":[{\"actions\":[{\"dialog\":{\"raw_text\":\"" + text + "\"}}]}]}";
    }

    @Test
    void reloadedLoginsRunOnClassLoginAndNewClassOnesOnlyForNewCharacters() throws Exception {
        write("logins/t4_first.json", login(true, "T4 first steps"));
        write("logins/t4/t4_every.json", login(false, "T4 welcome back"));
        // A file with no quest components sits beside the others: the reload still reports
        // success, and both other logins still run.
        write("logins/t4/t4_broken.json", "{\"new_classes\":true}");
        TestServer.join("T4LgA");
        List<String> lines = TestServer.received("T4LgA", "/reloadlogins");
        assertTrue(has(lines, "All Class Logins reloaded!"), lines.toString());

        PlayerData data = ClassMenuTest.login("T4LgB");
        lines = TestServer.player("T4LgB").getReceived();
        assertTrue(has(lines, "T4 first steps"), lines.toString());
        assertTrue(has(lines, "T4 welcome back"), lines.toString());

        // Logging out and playing the saved character again makes it no longer new. Only the lines
        // from that click and the next two ticks are checked, so the earlier first-steps dialog
        // cannot match.
        TestServer.run("T4LgB /class");
        TestServer.run("T4LgB swing");
        lines = TestServer.received("T4LgB", "T4LgB click 10");
        lines.addAll(TestServer.received("T4LgB", "tick 2"));
        assertTrue(data.isLoggedIn());
        assertTrue(has(lines, "T4 welcome back"), lines.toString());
        assertFalse(has(lines, "T4 first steps"), lines.toString());
    }

    @Test
    void aLoginOnATagStillRunsAfterARestart() throws Exception {
        write("logins/t4_veteran.json", "{\"new_classes\":false,\"quest_components\":[{\"prerequisites\":{\"check_tags\":[\"t4_veteran\"]},"
                + "\"actions\":[{\"dialog\":{\"raw_text\":\"T4 veteran\"}}]}]}");
        TestServer.join("T4LgTag");
        // The tag is given before the restart, so the check_tags prerequisite passes only if the
        // tag outlives it.
        TestServer.run("/tag T4LgTag add t4_veteran");
        TestServer.restart();
        ClassMenuTest.login("T4LgTag");
        assertTrue(has(TestServer.player("T4LgTag").getReceived(), "T4 veteran"), TestServer.player("T4LgTag").getReceived().toString());
    }
}
