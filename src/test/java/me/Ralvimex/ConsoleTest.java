/*
 * Drives one whole session through console lines alone. Data files are written and reloaded, and
 * two players join. One creates and plays a Warrior, forms a party, and is refused an item until
 * made operator. The console's entity list must then show that player. Each check reads only what
 * arrived during one run call, through TestServer.received or console, so earlier output never
 * counts.
 */
package me.Ralvimex;

import java.util.List;

import org.junit.jupiter.api.Test;

import static me.Ralvimex.TestServer.write;
import static me.Ralvimex.TestServer.has;
import static org.junit.jupiter.api.Assertions.*;

/**
 * A new user's way through the console lines only: a swing opens the class menu, an op gets an
 * item, and what the screen shows is read from status, inventory and entities.
 */
class ConsoleTest {

    @Test
    void aNewPlayerPicksAClassAndAnOpGetsAnItemThroughConsoleLines() throws Exception {
        write("logins/con/con_welcome.json", "{\"new_classes\":true,\"quest_components\":[{\"actions\":[{\"dialog\":{\"raw_text\":\"Con welcome\"}}]}]}");
        write("items/con/con_blade.json", "{\"name\":\"con_blade\",\"displayName\":\"Con Blade\",\"material\":\"IRON_SWORD\"}");
        write("items/con/con_gem.json", "{\"name\":\"con_gem\",\"displayName\":\"Con Gem\",\"material\":\"DIAMOND\"}");
        TestServer.run("/reloadlogins");
        TestServer.run("/reloaditems");
        TestServer.run("join ConAlex");
        TestServer.run("join ConBea");
        // 130 ticks is the same wait ClassMenuTest uses before the first swing; by then
        // PlayerData.mLoading is false.
        TestServer.tick(130);

        List<String> lines = TestServer.received("ConAlex", "ConAlex swing");
        assertTrue(has(lines, "inventory: open \"Select A Class\""), lines.toString());
        // Slot 10 picks the Warrior and slot 16 confirms it, the same clicks TestServer.login
        // makes.
        TestServer.run("ConAlex click 10");
        assertTrue(has(TestServer.received("ConAlex", "ConAlex click 16"), "You have created a new"));
        // Slot 10 of the character list plays the new character. The two following ticks are read
        // into the same list, so "Selected" and the welcome dialog may arrive in either.
        lines = TestServer.received("ConAlex", "ConAlex click 10");
        lines.addAll(TestServer.received("ConAlex", "tick 2"));
        assertTrue(has(lines, "Selected") && has(lines, "Con welcome"), lines.toString());

        TestServer.run("ConAlex /party invite ConBea");
        TestServer.run("ConBea /party accept ConAlex");
        TestServer.tick(40);
        lines = TestServer.received("ConAlex", "ConAlex status");
        // After the accept and 40 ticks, the status output carries the world, the ADVENTURE game
        // mode and health, and also the party with ConBea in it.
        assertTrue(has(lines, "status: world ") && has(lines, ", ADVENTURE, health "), lines.toString());
        assertTrue(has(lines, "Your Party\"") && has(lines, "ConBea"), lines.toString());

        assertTrue(has(TestServer.received("ConAlex", "ConAlex /getitem con blade"), "you do not have permission"));
        assertEquals(List.of("Made ConAlex a server operator"), TestServer.console("op ConAlex"));
        // The search "con blade" matches con_blade and not con_gem. With no menu open, the
        // player's own inventory view has Bukkit's title "Crafting".
        TestServer.run("ConAlex /getitem con blade");
        lines = TestServer.received("ConAlex", "ConAlex inventory");
        assertTrue(has(lines, "inventory: window \"Crafting\""), lines.toString());
        assertTrue(has(lines, "Con Blade\" x1") && !has(lines, "Con Gem"), lines.toString());
        assertTrue(has(TestServer.received("ConAlex", "ConAlex /getitem nosuchitem"), "No items found under that search!"));

        lines = TestServer.console("entities");
        // Each entity line holds an id, the type, the quoted name, the world and health.
        assertTrue(lines.stream().anyMatch(l -> l.matches("#\\d+ PLAYER \"ConAlex\" at world .*, health .*")), lines.toString());
    }
}
