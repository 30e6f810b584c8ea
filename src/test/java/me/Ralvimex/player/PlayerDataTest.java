/*
 * Tests player data and the login flow: quitting writes players/<uuid>.json in the plugin's data
 * folder, joining reads it back, and the character menus, reached by the player's swing and slot
 * clicks, pick which character is played. Other tests cover name history, chat prompts stored as
 * player metadata, the login camera, switching between two characters, recovery from a saved world
 * that no longer exists, and the name tag follow task. The login and data helpers are also used by
 * TitleTest. Slot numbers in the clicks depend on the menu layouts the plugin builds.
 */
package me.Ralvimex.player;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import me.Ralvimex.TestServer;
import me.Ralvimex.utils.ChatResponse;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_19_R1.entity.CraftPlayer;
import org.bukkit.metadata.FixedMetadataValue;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

public class PlayerDataTest {

    /** Joins, waits out the loading screen and creates and selects a Warrior, as a new player does. */
    public static CraftPlayer login(String name) {
        CraftPlayer player = TestServer.login(name, 10);
        // The test stops here if the player ended up without a selected character, since every
        // later step relies on mClassData.
        assertNotNull(data(player).mClassData, name + " did not log into a class");
        return player;
    }

    static PlayerData data(CraftPlayer player) {
        // Returns null once the player has quit, as the first test checks.
        return TestServer.plugin().mPlayerManager.getPlayerData(player.getUniqueId());
    }

    static JsonObject savedJson(UUID uuid) throws Exception {
        File file = new File(TestServer.dataFolder(), "players/" + uuid + ".json");
        // Reads the saved file straight from disk, so the assertions see exactly what was written
        // and not the in-memory state.
        return JsonParser.parseString(Files.readString(file.toPath())).getAsJsonObject();
    }

    @Test
    void quitSavesTheCharacterAndTheNextJoinLoadsItBack() throws Exception {
        CraftPlayer player = login("T5PdSaver");
        UUID uuid = player.getUniqueId();
        // Sets the level directly so a value other than the starting one can be traced through
        // saving and loading.
        data(player).mClassData.mLevel = 3;

        TestServer.run("quit T5PdSaver");
        assertNull(TestServer.plugin().mPlayerManager.getPlayerData(uuid));
        JsonObject json = savedJson(uuid);
        assertEquals("T5PdSaver", json.get("name").getAsString());
        assertEquals(1, json.getAsJsonArray("classes").size());
        JsonObject saved = json.getAsJsonArray("classes").get(0).getAsJsonObject();
        assertEquals(3, saved.get("level").getAsInt());

        player = TestServer.join("T5PdSaver");
        // Running two hundred ticks collects every line the player gets while the saved data
        // loads.
        List<String> loaded = TestServer.received("T5PdSaver", "tick 200");
        assertTrue(loaded.stream().anyMatch(l -> l.contains("Player data loaded successfully!")), loaded.toString());
        PlayerData data = data(player);
        assertEquals(1, data.mClasses.size());
        assertEquals(3, data.mClasses.get(0).mLevel);
        // After loading, the saved character sits in mClasses but none is selected yet, so
        // mClassData stays null until the player picks one.
        assertNull(data.mClassData);
        // A swing now offers the saved character rather than class creation.
        List<String> menu = TestServer.received("T5PdSaver", "T5PdSaver swing");
        assertTrue(menu.contains("inventory: open \"Select a Character\" (27 slots)"), menu.toString());
        // Slot 10 holds the first saved character, the Warrior created by login.
        assertTrue(player.getOpenInventory().getTopInventory().getItem(10).getItemMeta().getDisplayName().contains("Select Warrior"));
    }

    @Test
    void joiningUnderANewNameRecordsItAndKeepsTheOldOne() throws Exception {
        // Builds the UUID from "OfflinePlayer:" plus the name, as offline-mode servers do, so the
        // file written below belongs to the player who joins as T5PdNewName.
        UUID uuid = UUID.nameUUIDFromBytes("OfflinePlayer:T5PdNewName".getBytes(StandardCharsets.UTF_8));
        File file = new File(TestServer.dataFolder(), "players/" + uuid + ".json");
        file.getParentFile().mkdirs();
        // The prepared file holds the old name and turns zone_alert off, so the join must both
        // update the name and keep the stored options.
        Files.writeString(file.toPath(), "{\"uuid\":\"" + uuid + "\",\"name\":\"T5PdOldName\",\"previousNames\":[\"T5PdOldName\"],"
            + "\"options\":{\"zone_alert\":false},\"classes\":[]}");

        CraftPlayer player = TestServer.join("T5PdNewName");
        TestServer.tick(5);

        JsonObject json = savedJson(uuid);
        assertEquals("T5PdNewName", json.get("name").getAsString());
        // The new name is added after the old one, and the old entry stays first.
        assertEquals("[\"T5PdOldName\",\"T5PdNewName\"]", json.getAsJsonArray("previousNames").toString());
        assertEquals(false, data(player).mOptions.getOptionValue(me.Ralvimex.player.options.RPGOption.ZONE_ALERT));
    }

    @Test
    void aChatPromptTakesTheNextMessageUnlessItIsCancel() {
        CraftPlayer player = TestServer.join("T5PdChatter");
        List<String> answers = new ArrayList<>();
        // ChatResponse takes a method reference, so each answer the prompt receives is appended to
        // the list.
        ChatResponse prompt = answers::add;

        player.setMetadata("ChatResponseMetakey", new FixedMetadataValue(TestServer.plugin(), prompt));
        List<String> lines = TestServer.received("T5PdChatter", "T5PdChatter my answer");
        assertEquals(List.of("my answer"), answers);
        // The prompt is single use: its metadata is removed after the first answer.
        assertFalse(player.hasMetadata("ChatResponseMetakey"));
        // The answer goes only to the prompt and is never shown in chat.
        assertTrue(lines.stream().noneMatch(l -> l.contains("my answer")), lines.toString());

        player.setMetadata("ChatResponseMetakey", new FixedMetadataValue(TestServer.plugin(), prompt));
        lines = TestServer.received("T5PdChatter", "T5PdChatter CANCEL");
        // CANCEL reaches no prompt; the list still holds only the first answer.
        assertEquals(List.of("my answer"), answers);
        assertTrue(lines.contains("chat: §cOperation cancelled."), lines.toString());
        assertFalse(player.hasMetadata("ChatResponseMetakey"));

        // Without a prompt, chat goes out on the chat channel and not as a vanilla broadcast.
        lines = TestServer.received("T5PdChatter", "T5PdChatter hello");
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("packet: plugin message spellforged:chat")), lines.toString());
        // No line starting with "chat:" reaches the player, so the message is not broadcast as
        // normal chat.
        assertTrue(lines.stream().noneMatch(l -> l.startsWith("chat:")), lines.toString());
    }

    @Test
    void theLoginCameraPansUntilACharacterIsPicked() {
        CraftPlayer player = TestServer.join("T5PdViewer");
        TestServer.tick(5);
        // Until a character is picked, the player watches from spectator mode.
        assertEquals(GameMode.SPECTATOR, player.getGameMode());
        Location before = player.getLocation();
        TestServer.tick(5);
        // Along the config's path, from 0 80 0 toward 20 80 20.
        assertEquals(80, player.getLocation().getY(), 0.001);
        // After five more ticks the camera has moved along x at a fixed height of 80.
        assertTrue(player.getLocation().getX() > before.getX(), before + " -> " + player.getLocation());

        TestServer.tick(130);
        // After the wait, the same swing and clicks that create and pick a first character end the
        // camera pan.
        for (String action : new String[] {" swing", " click 10", " click 16", " click 10"}) {
            TestServer.run("T5PdViewer" + action);
        }
        TestServer.tick(5);
        assertEquals(GameMode.ADVENTURE, player.getGameMode());
        before = player.getLocation();
        TestServer.tick(5);
        // Once a character is played, five ticks no longer move the player.
        assertEquals(before, player.getLocation());
    }

    @Test
    void eachCharacterKeepsItsOwnLevelAndPlace() {
        CraftPlayer player = login("T5PdTwoChars");
        TestServer.run("T5PdTwoChars tp 30 64 30");
        data(player).mClassData.mLevel = 4;
        // /class leaves the Warrior at level 4 and position 30 64 30, the values checked after
        // switching back.
        TestServer.run("T5PdTwoChars /class");
        TestServer.tick(10);
        // A second character, a Ranger, created from the character list and played.
        for (String action : new String[] {" swing", " click 11", " click 11", " click 16", " click 11"}) {
            TestServer.run("T5PdTwoChars" + action);
        }
        TestServer.tick(10);
        // The new Ranger starts at level 1, separate from the Warrior's level 4.
        assertEquals("Ranger", data(player).mClass.getName());
        assertEquals(1, data(player).mClassData.mLevel);
        TestServer.run("T5PdTwoChars tp 40 64 40");

        TestServer.run("T5PdTwoChars /class");
        TestServer.tick(10);
        TestServer.run("T5PdTwoChars swing");
        // Slot 10 is the Warrior, the first character created.
        TestServer.run("T5PdTwoChars click 10");
        TestServer.tick(10);
        assertEquals("Warrior", data(player).mClass.getName());
        assertEquals(4, data(player).mClassData.mLevel);
        // Switching back restores the Warrior's own saved position, x 30, not the Ranger's 40.
        assertEquals(30, player.getLocation().getX(), 0.001);
        assertEquals(2, data(player).mClasses.size());
    }

    @Test
    void aCharacterSavedInAWorldThatIsGoneLogsInAtTheSpawnWithANotice() throws Exception {
        UUID uuid = login("T5PdGone").getUniqueId();
        TestServer.run("T5PdGone tp 40 64 40");
        TestServer.run("quit T5PdGone");
        File file = new File(TestServer.dataFolder(), "players/" + uuid + ".json");
        // Saved locations start with the world name and a comma, so this swaps the world for one
        // that is not loaded.
        Files.writeString(file.toPath(), Files.readString(file.toPath()).replace("\"world,", "\"oldworld,"));

        CraftPlayer player = TestServer.join("T5PdGone");
        TestServer.tick(130);
        TestServer.run("T5PdGone swing");
        List<String> lines = TestServer.received("T5PdGone", "T5PdGone click 10");
        // Two more ticks catch a notice sent after the click.
        lines.addAll(TestServer.received("T5PdGone", "tick 2"));
        assertTrue(lines.stream().anyMatch(l -> l.contains("The world you were in no longer existed")), lines.toString());
        // The character lands exactly at the spawn location of its current world.
        assertEquals(player.getWorld().getSpawnLocation(), player.getLocation());
    }

    @Test
    void aCharacterSavedDeadInAWorldThatIsGoneIsRevivedOnLogin() throws Exception {
        UUID uuid = login("T5PdGoneDead").getUniqueId();
        TestServer.run("T5PdGoneDead tp 40 64 40");
        TestServer.run("quit T5PdGoneDead");
        File file = new File(TestServer.dataFolder(), "players/" + uuid + ".json");
        // The dead flag is found by exact text, so the replace only changes anything if the saved
        // file writes a space after the colon.
        Files.writeString(file.toPath(), Files.readString(file.toPath()).replace("\"world,", "\"oldworld,").replace("\"dead\": false", "\"dead\": true"));

        TestServer.join("T5PdGoneDead");
        TestServer.tick(130);
        TestServer.run("T5PdGoneDead swing");
        List<String> lines = TestServer.received("T5PdGoneDead", "T5PdGoneDead click 10");
        assertTrue(lines.stream().anyMatch(l -> l.contains("Your character was dead when logging in")), lines.toString());
    }

    @Test
    void theNameTagFollowTaskKeepsTheTagAboveThePlayer() {
        CraftPlayer player = login("T5PdTagged");
        EntityNameTag tag = data(player).getNameTag();
        TestServer.run("T5PdTagged tp 70 64 70");
        // Calls run directly instead of waiting for a scheduled task, so the stand's place can be
        // checked at once.
        new EntityNameTagFollow(tag).run();
        Location stand = tag.getStandLines().get(0).getBukkitEntity().getLocation();
        assertEquals(70.0, stand.getX(), 1e-9);
        assertEquals(70.0, stand.getZ(), 1e-9);
        // The first stand sits 0.2 above the top of the player at y 64, right above its x and z.
        assertEquals(64 + player.getHeight() + 0.2, stand.getY(), 1e-9);
    }
}
