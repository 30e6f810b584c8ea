/*
 * Checks where a dead player respawns, using two zones and a set of safe spots written to disk
 * before any test runs. A death gives the player a body in PlayerData. A swing then opens the
 * Death Menu, whose slot 22 respawns the player, or a long wait brings the natural respawn. Both
 * ways are expected to pick the nearest safe spot, but only among spots in zones the player has
 * discovered, which PlayerData keeps in mZones.
 */
package me.Ralvimex.player;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import me.Ralvimex.TestServer;

import org.bukkit.craftbukkit.v1_19_R1.entity.CraftPlayer;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class DeathTest {

    @BeforeAll
    static void mapZonesAndSafeSpots() throws Exception {
        // Zones load from the ScriptedQuests folder next to this plugin's data folder. The field
        // spans x and z 5000 to 5100, and the cave spans x 5200 to 5300 over the same z range.
        File layers = new File(TestServer.dataFolder().getParentFile(), "ScriptedQuests/zone_layers");
        layers.mkdirs();
        Files.writeString(new File(layers, "t5de_layer.json").toPath(), "{\"name\":\"t5de_layer\",\"zones\":["
            + "{\"name\":\"t5de_field\",\"pos1\":[5000,0,5000],\"pos2\":[5100,255,5100],\"info\":{\"id\":\"t5de_field\",\"name\":\"T5 Field\"}},"
            + "{\"name\":\"t5de_cave\",\"pos1\":[5200,0,5000],\"pos2\":[5300,255,5100],\"info\":{\"id\":\"t5de_cave\",\"name\":\"T5 Cave\"}}]}");
        TestServer.run("/reloadquests");

        File folder = new File(TestServer.dataFolder(), "death/safe_spots/t5de");
        folder.mkdirs();
        Files.writeString(new File(folder, "t5de_spots.json").toPath(),
            "{\"safe_spots\":[\"world,5010,64,5010\",\"world,5090,64,5090\",\"world,5210,64,5010\",\"world,5150,64,5150\"]}");
        // The last spot lies outside every zone, so it is not kept.
        List<String> lines = TestServer.console("/reloadsafespots");
        // Spots 5010,5010 and 5090,5090 fall in the field and 5210,5010 in the cave, which gives
        // the expected 3.
        assertTrue(lines.contains("§aLoaded 3 Safe Spot Files!"), lines.toString());
    }

    private static CraftPlayer diedAt(String name, double x, double z) {
        CraftPlayer player = PlayerDataTest.login(name);
        // A first stop at 5005,5005 inside the field lets zone tracking mark it discovered before
        // the player moves to the death point.
        TestServer.run(name + " tp 5005 64 5005");
        TestServer.tick(10);
        TestServer.run(name + " tp " + x + " 64 " + z);
        TestServer.tick(10);
        // The damage far exceeds any health, and a non-null mBody is what these tests read as
        // dead.
        TestServer.run("/damage " + name + " 100000 0");
        TestServer.tick(2);
        assertNotNull(PlayerDataTest.data(player).mBody);
        return player;
    }

    @Test
    void theDeathMenuRespawnsAtTheNearestSafeSpotOfTheZone() {
        CraftPlayer player = diedAt("T5DeFallen", 5005, 5005);
        assertTrue(PlayerDataTest.data(player).mZones.contains("t5de_field"));

        List<String> lines = TestServer.received("T5DeFallen", "T5DeFallen swing");
        assertTrue(lines.contains("inventory: open \"Death Menu\" (36 slots)"), lines.toString());
        List<String> lore = player.getOpenInventory().getTopInventory().getItem(22).getItemMeta().getLore();
        // The last lore line of the menu item names the zone whose spot will be used.
        assertTrue(lore.get(lore.size() - 1).endsWith("T5 Field"), lore.toString());

        TestServer.run("T5DeFallen click 22");
        TestServer.tick(2);
        assertNull(PlayerDataTest.data(player).mBody);
        // Spot 5010,5010 lies about 7 blocks from 5005,5005, and 5090,5090 about 120, so the
        // nearer one is chosen.
        assertEquals(new Vector(5010, 64, 5010), player.getLocation().toVector());

        // Back on its feet, the player can die again.
        TestServer.run("/damage T5DeFallen 100000 0");
        TestServer.tick(2);
        assertNotNull(PlayerDataTest.data(player).mBody);
    }

    @Test
    void aNearerSpotInAnUndiscoveredZoneIsPassedOverOnTheNaturalRespawn() {
        // Between the zones, nearest to the cave's spot, which this player never found.
        CraftPlayer player = diedAt("T5DeWanderer", 5195, 5010);
        assertFalse(PlayerDataTest.data(player).mZones.contains("t5de_cave"));
        // Waits past the natural respawn without opening the menu.
        TestServer.tick(1205);
        assertNull(PlayerDataTest.data(player).mBody);
        // Distances from 5195,5010: the cave spot is 15 away, 5090,5090 about 132 and 5010,5010
        // 185. The cave is undiscovered, so 5090,5090 wins.
        assertEquals(new Vector(5090, 64, 5090), player.getLocation().toVector());
    }

    @Test
    void aFirstListedSpotInAnUndiscoveredZoneIsNotOffered() {
        // Outside every zone and never in one, so the field whose spot is listed first is unknown.
        CraftPlayer player = PlayerDataTest.login("T5DeStranger");
        TestServer.run("T5DeStranger tp 5150 64 5150");
        TestServer.tick(10);
        TestServer.run("/damage T5DeStranger 100000 0");
        TestServer.tick(2);
        // The only move was a tp straight to 5150,5150, so no zone was ever entered.
        assertFalse(PlayerDataTest.data(player).mZones.contains("t5de_field"));

        List<String> lines = TestServer.received("T5DeStranger", "T5DeStranger swing");
        assertTrue(lines.contains("inventory: open \"Death Menu\" (36 slots)"), lines.toString());
        List<String> lore = player.getOpenInventory().getTopInventory().getItem(22).getItemMeta().getLore();
        // No field spot shows in the menu lore, even though a field spot is first in the list.
        assertTrue(lore.stream().noneMatch(l -> l.contains("T5 Field")), lore.toString());
    }
}
