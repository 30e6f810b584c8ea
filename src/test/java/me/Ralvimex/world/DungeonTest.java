/*
 * Loads dungeon definitions from JSON under dungeons/ with /reloaddungeons. It then checks that
 * /generatedungeon copies the configured world into a new instance world named after the dungeon
 * id and places the player at its spawn. Afterwards the test unloads and deletes that copy.
 */
package me.Ralvimex.world;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import me.Ralvimex.TestServer;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_19_R1.entity.CraftPlayer;
import org.junit.jupiter.api.Test;

import static me.Ralvimex.TestServer.has;
import static org.junit.jupiter.api.Assertions.*;

class DungeonTest {

    @Test
    void generatesAnInstanceWorldAndSendsThePlayerToItsSpawn() throws Exception {
        File file = new File(TestServer.dataFolder(), "dungeons/dungeontest/crypt.json");
        file.getParentFile().mkdirs();
        // The spawn string's values come back below as x 4, z -6 and yaw 90.
        Files.writeString(file.toPath(), "{\"id\":\"dungeontest_crypt\",\"worldname\":\"world\",\"spawn\":\"4,70,-6,90,10\",\"displayName\":\"Old Crypt\"}");
        // a file missing a required key is skipped, the others load
        Files.writeString(new File(file.getParentFile(), "broken.json").toPath(), "{\"id\":\"dungeontest_broken\",\"worldname\":\"world\"}");
        CraftPlayer player = ShardTest.joinOp("DungeonA");
        List<String> lines = TestServer.received("DungeonA", "/reloaddungeons");
        assertTrue(has(lines, "All rooms and dungeons reloaded!"), lines.toString());
        // The file missing keys is skipped without stopping the reload.
        assertNull(TestServer.plugin().mDungeonManager.getDungeon("dungeontest_broken"));
        World world = player.getWorld();

        // The id is given in upper case and still resolves, so the lookup ignores case.
        lines = TestServer.received("DungeonA", "DungeonA /generatedungeon DUNGEONTEST_CRYPT");
        assertTrue(has(lines, "Attempting to generate dungeon Old Crypt. Moment of truth..."), lines.toString());
        TestServer.tick(2);
        World instance = player.getWorld();
        assertNotEquals(world, instance);
        assertTrue(instance.getName().startsWith("dungeontest_crypt_"), instance.getName());
        assertEquals(4, player.getLocation().getX(), 0.01);
        assertEquals(-6, player.getLocation().getZ(), 0.01);
        assertEquals(90, player.getLocation().getYaw(), 0.01);
        // The instance world's own spawn location is set to the same point the player lands on.
        assertEquals(instance.getSpawnLocation(), player.getLocation());
        // Moves the player out before unloading, since Bukkit refuses to unload a world that still
        // holds players.
        TestServer.run("DungeonA tp 0 64 0 world");
        TestServer.server().unloadWorld(instance, false);
        ShardTest.deleteCopies("dungeontest_crypt_");

        lines = TestServer.received("DungeonA", "DungeonA /generatedungeon dungeontest_none");
        assertTrue(has(lines, "Invalid Dungeon."), lines.toString());
    }
}
