/*
 * Tests warps end to end. A warp added at a set position and facing is written to
 * warps/<name>.json, survives a server restart, teleports a player with its yaw and pitch, and is
 * listed by /warps. /back returns to the spot held before the warp, and /delwarp removes the file.
 * /back is refused for a player with no earlier warp.
 */
package me.Ralvimex.world;

import java.io.File;
import java.util.List;

import me.Ralvimex.TestServer;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_19_R1.entity.CraftPlayer;
import org.junit.jupiter.api.Test;

import static me.Ralvimex.TestServer.has;
import static org.junit.jupiter.api.Assertions.*;

class WarpTest {

    @Test
    void warpSavedToAFileIsLoadedAndUsedThenBackReturns() throws Exception {
        CraftPlayer player = ShardTest.joinOp("WarpA");
        TestServer.run("WarpA tp 12.5 80 -4.5");
        TestServer.run("WarpA look 45 15");
        List<String> lines = TestServer.received("WarpA", "WarpA /addwarp WarpTest_Tower");
        // "WarpTest_Tower" is stored as WarpTestTower, with the underscore dropped.
        assertTrue(has(lines, "Created a new warp named §aWarpTestTower"), lines.toString());
        // An all-lowercase name counts as the same warp, so the existence check ignores case.
        assertTrue(has(TestServer.received("WarpA", "WarpA /addwarp warptesttower"), "This warp already exists!"));
        TestServer.tick(1);
        TestServer.restart();
        // The file is named after the stored form of the name, not the typed one.
        File file = new File(TestServer.dataFolder(), "warps/WarpTestTower.json");
        assertTrue(file.exists());

        player = ShardTest.joinOp("WarpA");
        TestServer.run("WarpA tp 0 64 0");
        // The lowercase name finds the warp after the reload.
        lines = TestServer.received("WarpA", "WarpA /warp warptesttower");
        assertTrue(has(lines, "Teleported to Warp WarpTestTower"), lines.toString());
        Location at = player.getLocation();
        assertEquals(12.5, at.getX(), 0.001);
        assertEquals(80, at.getY(), 0.001);
        assertEquals(-4.5, at.getZ(), 0.001);
        assertEquals(45, at.getYaw(), 0.001);
        assertEquals(15, at.getPitch(), 0.001);
        // /warps lists each name followed by ", ".
        assertTrue(has(TestServer.received("WarpA", "WarpA /warps"), "WarpTestTower, "));

        // The previous location is 0 64 0, where the player stood before /warp.
        lines = TestServer.received("WarpA", "WarpA /back");
        assertTrue(has(lines, "Warping to your previous location."), lines.toString());
        assertEquals(0, player.getLocation().getX(), 0.001);
        assertEquals(64, player.getLocation().getY(), 0.001);

        lines = TestServer.received("WarpA", "WarpA /delwarp WarpTestTower");
        assertTrue(has(lines, "Deleted Warp §cWarpTestTower"), lines.toString());
        assertFalse(file.exists());
        assertTrue(has(TestServer.received("WarpA", "WarpA /warp WarpTestTower"), "That warp does not exist!"));
        // Both /warp and /delwarp refuse the deleted name.
        assertTrue(has(TestServer.received("WarpA", "WarpA /delwarp WarpTestTower"), "That warp does not exist!"));
    }

    @Test
    void backWithoutAnEarlierWarpIsRefused() {
        ShardTest.joinOp("WarpB");
        assertTrue(has(TestServer.received("WarpB", "WarpB /back"), "You do not have a previous location to go back to."));
    }
}
