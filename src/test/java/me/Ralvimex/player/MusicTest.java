/*
 * Tests songs and music packs read from data-folder files, their playback in zones and on the
 * login screen, and what gets saved. A small .nbs file is built byte by byte, and a song JSON
 * points at it. A second song points at a missing file, and a pack lists both plus an unknown id.
 * A zone then names that pack as its ambience. Sounds reach a player's received lines as real time
 * passes, so the tests sleep after ticking and copy the new lines while holding the list's lock.
 */
package me.Ralvimex.player;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.TestServer;
import me.Ralvimex.player.music.RPGMusicPack;

import org.bukkit.craftbukkit.v1_19_R1.entity.CraftPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class MusicTest {

    /**
     * Writes the low 16 bits of v, low byte first; for 0x1234 it writes 0x34 then 0x12.
     */
    private static void shortLE(ByteArrayOutputStream out, int v) {
        out.write(v & 0xff);
        out.write((v >> 8) & 0xff);
    }

    /**
     * Writes four bytes little-endian as two shorts, the low half first.
     */
    private static void intLE(ByteArrayOutputStream out, int v) {
        shortLE(out, v);
        shortLE(out, v >> 16);
    }

    /**
     * Writes a UTF-8 string after its byte length as a little-endian int; an empty string writes
     * only four zero bytes.
     */
    private static void string(ByteArrayOutputStream out, String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        intLE(out, bytes.length);
        out.writeBytes(bytes);
    }

    /** An old-layout .nbs song: one layer, a harp note on each of ticks 0 to 3, 20 ticks a second. */
    private static byte[] song() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        shortLE(out, 4);
        shortLE(out, 1);
        string(out, "T5 Tune");
        string(out, "T5 Band");
        string(out, "");
        string(out, "");
        shortLE(out, 2000);
        out.write(0);
        out.write(0);
        out.write(4);
        for (int i = 0; i < 5; i++) {
            intLE(out, 0);
        }
        string(out, "");
        for (int tick = 0; tick < 4; tick++) {
            shortLE(out, 1);
            shortLE(out, 1);
            out.write(0);
            out.write(45);
            shortLE(out, 0);
        }
        shortLE(out, 0);
        string(out, "Melody");
        out.write(100);
        out.write(0);
        return out.toByteArray();
    }

    @BeforeAll
    static void writeMusic() throws Exception {
        File data = TestServer.dataFolder();
        // The nbs subfolder holds the song files, and the song and pack JSON go in their own
        // subfolders.
        new File(data, "music/nbs").mkdirs();
        new File(data, "music/t5mu").mkdirs();
        new File(data, "music_packs/t5mu").mkdirs();
        Files.write(new File(data, "music/nbs/t5mu_tune.nbs").toPath(), song());
        Files.writeString(new File(data, "music/t5mu/t5mu_tune.json").toPath(),
            "{\"id\":\"t5mu_tune\",\"name\":\"T5 Tune\",\"author\":\"T5 Band\",\"file\":\"t5mu_tune.nbs\"}");
        Files.writeString(new File(data, "music/t5mu/t5mu_broken.json").toPath(),
            "{\"id\":\"t5mu_broken\",\"name\":\"Broken\",\"file\":\"t5mu_missing.nbs\"}");
        Files.writeString(new File(data, "music_packs/t5mu/t5mu_pack.json").toPath(),
            "{\"id\":\"t5mu_pack\",\"music\":[\"t5mu_tune\",\"t5mu_broken\",\"t5mu_unknown\"]}");

        File layers = new File(data.getParentFile(), "ScriptedQuests/zone_layers");
        layers.mkdirs();
        Files.writeString(new File(layers, "t5mu_layer.json").toPath(), "{\"name\":\"t5mu_layer\",\"zones\":[{\"name\":\"t5mu_hall\","
            + "\"pos1\":[6000,0,6000],\"pos2\":[6100,255,6100],\"info\":{\"id\":\"t5mu_hall\",\"name\":\"T5 Hall\",\"ambience_music_pack\":\"t5mu_pack\"}}]}");
        TestServer.run("/reloadquests");
    }

    @Test
    void reloadedMusicPlaysInTheZoneOfItsPack() throws Exception {
        CraftPlayer player = PlayerDataTest.login("T5MuListener");
        List<String> lines = TestServer.received("T5MuListener", "/reloadmusic");
        // The song whose file is missing is skipped while the rest still load.
        assertTrue(lines.contains("chat: RPGSong t5mu_broken did not have a valid song file! Skipping..."), lines.toString());
        assertTrue(lines.contains("chat: §aAll Music and Music Packs reloaded!"), lines.toString());
        // Mixed case on purpose: the pack lookup ignores case.
        RPGMusicPack pack = TestServer.plugin().mMusicManager.getMusicPack("T5MU_Pack");
        // The pack listed three ids but keeps only the one song that loaded.
        assertEquals(1, pack.mSongs.size());
        assertEquals("T5 Tune", pack.mSongs.get(0).mName);
        assertNull(TestServer.plugin().mMusicManager.getSong("t5mu_broken"));

        TestServer.run("T5MuListener tp 6050 64 6050");
        int before = player.getReceived().size();
        TestServer.tick(10);
        // Ten ticks let zone tracking start the song, and the sleep lets its notes arrive before
        // the new lines are copied.
        Thread.sleep(400);
        List<String> heard;
        synchronized (player.getReceived()) {
            heard = new ArrayList<>(player.getReceived().subList(before, player.getReceived().size()));
        }
        assertTrue(heard.stream().anyMatch(l -> l.contains("New Music Discovered: ") && l.contains("T5 Tune - [By T5 Band]")), heard.toString());
        assertTrue(heard.stream().anyMatch(l -> l.startsWith("sound: block.note_block.harp")), heard.toString());
        assertTrue(PlayerDataTest.data(player).getMusicDiscoveries().contains("t5mu_tune"));

        // Leaving the zone fades the song out; coming back plays it again without a second discovery.
        TestServer.run("T5MuListener tp 5950 64 6050");
        // The ticks give the fade-out time to finish. The start index is taken only after a short
        // sleep, so late notes from the fade are not counted.
        TestServer.tick(45);
        Thread.sleep(100);
        before = player.getReceived().size();
        Thread.sleep(300);
        synchronized (player.getReceived()) {
            heard = new ArrayList<>(player.getReceived().subList(before, player.getReceived().size()));
        }
        assertTrue(heard.stream().noneMatch(l -> l.contains("note_block")), heard.toString());
        assertNull(PlayerDataTest.data(player).mMusic.mSong);
        TestServer.run("T5MuListener tp 6050 64 6050");
        before = player.getReceived().size();
        TestServer.tick(10);
        Thread.sleep(300);
        synchronized (player.getReceived()) {
            heard = new ArrayList<>(player.getReceived().subList(before, player.getReceived().size()));
        }
        // The song is already discovered, so coming back replays it without a discovery or
        // now-playing line.
        assertTrue(heard.stream().noneMatch(l -> l.contains("New Music Discovered") || l.contains("Now playing")), heard.toString());
        assertTrue(heard.stream().anyMatch(l -> l.startsWith("sound: block.note_block.harp")), heard.toString());

        TestServer.run("quit T5MuListener");
        // Quitting saves the player, and the saved music array keeps the discovery.
        assertTrue(PlayerDataTest.savedJson(player.getUniqueId()).getAsJsonArray("music").toString().contains("\"t5mu_tune\""));
    }

    @Test
    void reloadedLoginPackPlaysOnTheLoginScreen() throws Exception {
        File login = new File(TestServer.dataFolder(), "music_packs/login.json");
        // login.json is backed up and replaced so that the login pack plays the test song. The
        // finally block restores the file and reloads, so later tests see the original pack.
        String saved = Files.readString(login.toPath());
        Files.writeString(login.toPath(), "{\"id\":\"login\",\"music\":[\"t5mu_tune\"]}");
        try {
            TestServer.run("/reloadmusic");
            CraftPlayer player = TestServer.join("T5MuNewcomer");
            int before = player.getReceived().size();
            // 125 ticks give the login-screen music time to start for the newly joined player.
            TestServer.tick(125);
            Thread.sleep(400);
            List<String> heard;
            synchronized (player.getReceived()) {
                heard = new ArrayList<>(player.getReceived().subList(before, player.getReceived().size()));
            }
            assertTrue(heard.stream().anyMatch(l -> l.startsWith("sound: block.note_block.harp")), heard.toString());
        } finally {
            TestServer.run("quit T5MuNewcomer");
            Files.writeString(login.toPath(), saved);
            TestServer.run("/reloadmusic");
        }
    }
}
