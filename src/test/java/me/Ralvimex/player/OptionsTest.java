/*
 * Sets options through the Game Options Menu with a sequence of left, right and shift clicks. It
 * then quits and rejoins to check that the values are saved to the player's JSON and read back
 * into PlayerData. Values are saved as numbers, enum names and booleans.
 */
package me.Ralvimex.player;

import java.util.List;
import java.util.UUID;

import com.google.gson.JsonObject;

import me.Ralvimex.TestServer;
import me.Ralvimex.player.options.RPGOption;

import org.bukkit.craftbukkit.v1_19_R1.entity.CraftPlayer;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class OptionsTest {

    @Test
    void optionsChangedInTheMenuAreSavedAndLoadedBack() throws Exception {
        CraftPlayer player = PlayerDataTest.login("T5OpTuner");
        UUID uuid = player.getUniqueId();
        TestServer.run("T5OpTuner click 13");
        List<String> opened = TestServer.received("T5OpTuner", "T5OpTuner click 23");
        // Slot 23 of the Character Menu opens the options page.
        assertTrue(opened.contains("inventory: open \"Game Options Menu\" (54 slots)"), opened.toString());

        // The saved values checked below are the expected result of this exact click sequence, so
        // adding, removing or reordering a click changes them.
        TestServer.run("T5OpTuner click 29 shift_right");
        TestServer.run("T5OpTuner click 29 left");
        TestServer.run("T5OpTuner click 30 left");
        TestServer.run("T5OpTuner click 31 shift_left");
        TestServer.run("T5OpTuner click 38 left");
        TestServer.run("T5OpTuner click 39 right");
        TestServer.run("T5OpTuner click 40 left");
        TestServer.run("T5OpTuner click 40 left");
        TestServer.run("T5OpTuner click 13");
        TestServer.run("T5OpTuner click 29");
        TestServer.run("T5OpTuner click 30");
        TestServer.run("T5OpTuner click 30");
        // Reads slot 29 of whatever page is open after the last clicks.
        assertTrue(player.getOpenInventory().getTopInventory().getItem(29).getItemMeta().getLore().get(0).endsWith("true"));

        TestServer.run("quit T5OpTuner");
        // quit writes the player file, which savedJson reads back.
        JsonObject options = PlayerDataTest.savedJson(uuid).getAsJsonObject("options");
        assertEquals(91, options.get("particle_global").getAsInt());
        assertEquals(100, options.get("particle_self").getAsInt());
        assertEquals(100, options.get("particle_players").getAsInt());
        assertEquals("OPAQUE", options.get("damage_tags_self").getAsString());
        assertEquals("INVISIBLE", options.get("damage_tags_players").getAsString());
        assertEquals("INVISIBLE", options.get("damage_tags_entities").getAsString());
        assertTrue(options.get("music_now_playing").getAsBoolean());
        assertTrue(options.get("combat_music").getAsBoolean());

        player = TestServer.join("T5OpTuner");
        // A few ticks pass before the rejoined player's data is read.
        TestServer.tick(5);
        PlayerData data = PlayerDataTest.data(player);
        assertEquals(91, data.mOptions.getOptionValue(RPGOption.PARTICLE_GLOBAL));
        // Enum options come back as values whose string form matches the saved name.
        assertEquals("OPAQUE", data.mOptions.getOptionValue(RPGOption.DAMAGE_TAGS_SELF).toString());
        assertEquals(true, data.mOptions.getOptionValue(RPGOption.MUSIC_NOW_PLAYING));
    }
}
