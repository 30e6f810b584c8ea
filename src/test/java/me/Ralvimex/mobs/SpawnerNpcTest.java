/*
 * Tests that spawners read from JSON or YAML files under spawners/ and NPCs read from npcs/ only
 * bring their entities into the world once a player stands nearby, and that the reload commands
 * report problems and replace what they spawned. Each test writes its own file with
 * TestServer.write, places a player, runs a reload, advances the server by whole ticks and then
 * counts entities. The spawners and NPCs sit at separate x coordinates (600 to 900), so one test's
 * mobs are not counted by another. The two static helpers count valid entities at an exact x in
 * the first world for the NPC checks.
 */
package me.Ralvimex.mobs;

import java.time.Duration;
import java.util.List;

import me.Ralvimex.TestServer;
import me.Ralvimex.mobs.spawners.SpawnerEntity;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Villager;
import org.junit.jupiter.api.Test;

import static me.Ralvimex.TestServer.write;
import static me.Ralvimex.mobs.MobManagerTest.*;
import static org.junit.jupiter.api.Assertions.*;

/**
 * Spawners (/reloadspawners) and NPCs (/reloadnpcs), both brought to life by a player nearby.
 */
class SpawnerNpcTest {

    @Test
    void spawnerFillsItsSlotsNearAPlayerAndRefillsAfterTheCooldown() throws Exception {
        // The mob must be defined before the spawner file names it. The second group names
        // snt_nobody, which is never defined, so the reload reports it in chat and still finishes.
        loadMob("snt_rat", mob("snt_rat", "ZOMBIE", 20, ""));
        write("spawners/snt.json", "{\"spawners\":[{\"loc\":\"world,800,80,200\",\"groups\":["
            + "{\"mob\":\"snt_rat\",\"loc\":\"800,80,200\",\"amount\":2,\"spawnRate\":1,\"wanderRadius\":0},"
            + "{\"mob\":\"snt_nobody\",\"loc\":\"800,80,200\",\"amount\":1,\"spawnRate\":1}]}]}");
        // The player starts well away from the spawner, so after forty ticks no rat exists yet.
        fighter("SntOp", 1500, 1500);
        TestServer.run("op SntOp");
        // received returns the lines this player got while the command ran, so both the
        // missing-mob warning and the success message can be checked.
        List<String> lines = TestServer.received("SntOp", "SntOp /reloadspawners");
        assertTrue(lines.contains("chat: §cTried to get mob snt_nobody for a spawner, but it does not exist!"), lines.toString());
        assertTrue(lines.contains("chat: §aAll spawners reloaded!"), lines.toString());
        TestServer.tick(40);
        assertEquals(0, mobs("snt_rat").size());

        // Within 72 blocks of a player the spawner fills its two slots.
        TestServer.run("SntOp tp 830 80 200");
        // At x 830 the player is 30 blocks from the spawner at 800, inside the 72-block range.
        TestServer.tick(40);
        List<LivingEntity> rats = mobs("snt_rat");
        assertEquals(2, rats.size());
        assertTrue(rats.get(0).hasMetadata("SpawnerGroupMetakey"));

        // A slain slot waits its spawn rate (1 s) out, then spawns again.
        LivingEntity rat = rats.get(0);
        // The metadata value is the SpawnerEntity slot that owns this rat, and its mEntity field
        // holds the slot's live entity.
        SpawnerEntity slot = (SpawnerEntity) rat.getMetadata("SpawnerGroupMetakey").get(0).value();
        attack("SntOp", rat, 0);
        // Killing the rat empties its slot at once, before any ticks pass.
        assertNull(slot.mEntity);
        // Seventy ticks is 3.5 seconds, well past the one-second spawn rate, so the slot refills
        // and the count returns to 2.
        TestServer.tick(70);
        assertEquals(2, mobs("snt_rat").size());
        assertNotNull(slot.mEntity);
        TestServer.run("/reloadspawners");
    }

    @Test
    void spawnerWithARadiusPutsItsMobsOnTheGround() throws Exception {
        loadMob("snt_mole", mob("snt_mole", "ZOMBIE", 20, ""));
        // Instead of a fixed loc and amount, this group uses a spawn block: three mobs placed
        // somewhere within radius 4 of the centre.
        write("spawners/snt_radius.json", "{\"spawners\":[{\"loc\":\"world,600,80,200\",\"groups\":[{\"mob\":\"snt_mole\","
            + "\"spawn\":{\"center\":\"600,80,200\",\"radius\":4,\"amount\":3},\"spawnRate\":1,\"wanderRadius\":0}]}]}");
        fighter("SntRadius", 650, 200);
        TestServer.run("/reloadspawners");
        // JUnit runs the ticks on another thread and aborts after 20 seconds of real time, so a
        // search for ground that never ends fails the test instead of hanging it.
        List<LivingEntity> moles = assertTimeoutPreemptively(Duration.ofSeconds(20), () -> {
            TestServer.tick(40);
            return mobs("snt_mole");
        });
        assertEquals(3, moles.size());
        for (LivingEntity mole : moles) {
            // The tolerance of 4 matches the spawn radius around x 600.
            assertEquals(600, mole.getLocation().getX(), 4);
            assertFalse(mole.getLocation().getBlock().getType().isSolid());
            // An open block at the feet and a solid block beneath them mean the mob stands on the
            // ground rather than in the air or inside a block.
            assertTrue(mole.getLocation().subtract(0, 1, 0).getBlock().getType().isSolid(), mole.getLocation().toString());
        }
    }

    @Test
    void yamlSpawnerFillsItsSlotsAtItsLocation() throws Exception {
        loadMob("snt_yml", mob("snt_yml", "ZOMBIE", 20, ""));
        // The YAML group gives no loc of its own, so its mobs appear at the spawner's loc.
        write("spawners/snt_yml.yml", "spawners:\n- loc: world,700,80,400\n  groups:\n"
            + "  - mob: snt_yml\n    amount: 2\n    spawnRate: 1\n    wanderRadius: 0\n");
        fighter("SntYml", 740, 400);
        TestServer.run("/reloadspawners");
        TestServer.tick(40);
        List<LivingEntity> mobs = mobs("snt_yml");
        assertEquals(2, mobs.size());
        // A tolerance of one block allows for the mob's position inside its spawn block.
        assertEquals(700, mobs.get(0).getLocation().getX(), 1);
    }

    @Test
    void yamlSpawnerTakesWholeNumberSpeeds() throws Exception {
        loadMob("snt_walker", mob("snt_walker", "ZOMBIE", 20, ""));
        // pathSpeed and wanderSpeed are written as whole numbers; the test only passes if the file
        // still loads and the mob spawns.
        write("spawners/snt_walker.yml", "spawners:\n- loc: world,700,80,550\n  groups:\n"
            + "  - mob: snt_walker\n    amount: 1\n    spawnRate: 1\n    pathSpeed: 1\n    wanderSpeed: 1\n");
        fighter("SntWalker", 710, 550);
        TestServer.run("/reloadspawners");
        TestServer.tick(40);
        assertEquals(1, mobs("snt_walker").size());
    }

    @Test
    void npcSpawnsNearAPlayerAndReloadReplacesIt() throws Exception {
        // The NPC file sets a villager profession, a coloured name and sub-name, and a sqID.
        write("npcs/snt_smith.json", "{\"mob\":\"VILLAGER\",\"name\":\"&6Snt Smith\",\"subName\":\"&7Blacksmith\","
            + "\"sqID\":\"snt_smith\",\"profession\":\"ARMORER\",\"loc\":\"world,900,80,200\"}");
        fighter("SntNpc", 905, 200);
        TestServer.run("op SntNpc");
        List<String> lines = TestServer.received("SntNpc", "SntNpc /reloadnpcs");
        assertTrue(lines.contains("chat: §aAll NPCs reloaded!"), lines.toString());
        TestServer.tick(35);
        // villagersAt compares x with ==, so the NPC must stand exactly at x 900.0.
        List<Villager> smiths = villagersAt(900);
        assertEquals(1, smiths.size());
        Villager smith = smiths.get(0);
        assertTrue(smith.isInvulnerable());
        // Its name, sub-name and quest marker stand above it.
        assertEquals(3, standsAt(900));

        // A reload takes the old NPC away before the new one spawns.
        TestServer.run("/reloadnpcs");
        TestServer.tick(35);
        // The first villager is no longer valid, so the reload removed it rather than leaving it
        // next to the new one.
        assertFalse(smith.isValid());
        assertEquals(1, villagersAt(900).size());
        assertEquals(3, standsAt(900));
    }

    static List<Villager> villagersAt(double x) {
        // Compares doubles with exact equality and skips invalid entities, so removed villagers
        // are not counted.
        return TestServer.server().getWorlds().get(0).getEntities().stream()
            .filter(e -> e instanceof Villager && e.isValid() && e.getLocation().getX() == x)
            .map(e -> (Villager) e).toList();
    }

    static long standsAt(double x) {
        // Counts rather than collects, since the tests only check how many stands float above the
        // NPC.
        return TestServer.server().getWorlds().get(0).getEntities().stream()
            .filter(e -> e instanceof ArmorStand && e.isValid() && e.getLocation().getX() == x).count();
    }
}
