/*
 * Spawns RPG mobs from JSON made by MobManagerTest's helpers and ticks the server to watch the
 * mob's behaviour: chasing and striking a player, leaving players alone until hurt, wandering near
 * its spawn, and giving up a chase once leashed. Each test uses its own mob id and coordinates,
 * and polling loops have tick limits so a mob that never acts fails the test rather than hanging
 * it.
 */
package me.Ralvimex.mobs;

import me.Ralvimex.TestServer;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_19_R1.entity.CraftPlayer;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.junit.jupiter.api.Test;

import static me.Ralvimex.mobs.MobManagerTest.*;
import static org.junit.jupiter.api.Assertions.*;

/**
 * The goals RPGMob gives its mobs in place of the vanilla AI, ticked by the server.
 */
class MobAITest {

    @Test
    void hostileMobChasesAndStrikesAPlayer() throws Exception {
        loadMob("mat_brute", mob("mat_brute", "ZOMBIE", 100, ""));
        CraftPlayer player = fighter("MatPrey", 600, 200);
        LivingEntity brute = spawn("mat_brute", 606, 200);
        double health = player.getHealth();
        double lowest = health;
        // Ticks until the player's health first drops, for at most 200 ticks.
        for (int i = 0; i < 200 && lowest == health; i++) {
            TestServer.tick(1);
            lowest = Math.min(lowest, player.getHealth());
        }
        assertEquals(player, ((Mob) brute).getTarget());
        // The mob must have closed in to within 2.5 blocks, as a strike needs.
        assertTrue(brute.getLocation().distance(player.getLocation()) < 2.5, brute.getLocation().toString());
        assertTrue(lowest < health, lowest + " of " + health);
    }

    @Test
    void neutralMobLeavesPlayersAloneUntilHurt() throws Exception {
        loadMob("mat_boar", mob("mat_boar", "ZOMBIE", 100, ",\"ai\":\"NEUTRAL\""));
        CraftPlayer player = fighter("MatPoke", 640, 200);
        LivingEntity boar = spawn("mat_boar", 643, 200);
        // Three blocks away for 100 ticks, the neutral mob still has no target.
        TestServer.tick(100);
        assertNull(((Mob) boar).getTarget());

        // One hit is enough, since the loop stops once health is 99 or less out of 100.
        attack("MatPoke", boar, 99);
        TestServer.tick(20);
        assertEquals(player, ((Mob) boar).getTarget());
    }

    @Test
    void idleMobWandersNearItsSpawn() throws Exception {
        loadMob("mat_roamer", mob("mat_roamer", "ZOMBIE", 100, ""));
        // Spawned far from every player, so anything it does is idle movement.
        LivingEntity roamer = spawn("mat_roamer", 2000, 2000);
        Location start = roamer.getLocation();
        double farthest = 0;
        for (int i = 0; i < 600; i++) {
            TestServer.tick(1);
            farthest = Math.max(farthest, roamer.getLocation().distance(start));
        }
        // It moved at least half a block but stayed within 8 blocks of its start.
        assertTrue(farthest > 0.5, "" + farthest);
        assertTrue(farthest <= 8, "" + farthest);
    }

    @Test
    void leashedMobGivesUpTheChaseAndWalksBack() throws Exception {
        // Leash 4; physical damage is set to 0 so the player survives the chase.
        loadMob("mat_guard", mob("mat_guard", "ZOMBIE", 100, ",\"leash\":4").replace("\"physical_damage\":4", "\"physical_damage\":0"));
        CraftPlayer player = fighter("MatLeash", 680, 200);
        LivingEntity guard = spawn("mat_guard", 683, 200);
        // Waits up to 200 ticks for the guard to target the player.
        for (int i = 0; i < 200 && ((Mob) guard).getTarget() == null; i++) {
            TestServer.tick(1);
        }
        // Its spot when it took the target serves as the post it should return to.
        Location post = guard.getLocation();
        // The player steps back out of its sight, though not out of its reach: it gives chase.
        TestServer.run("MatLeash tp " + (post.getX() + 14) + " " + post.getY() + " " + post.getZ());
        double farthest = 0;
        boolean back = false;
        boolean gaveUp = false;
        for (int i = 0; i < 300; i++) {
            TestServer.tick(1);
            double distance = guard.getLocation().distance(post);
            farthest = Math.max(farthest, distance);
            // Once back at its post it may pick the player up again, so the threat is read on the
            // way back.
            gaveUp |= farthest > 4 && !back && MobCombatTest.rpgBoss(guard).getThreatTable().isEmpty();
            // It counts as back only after having gone more than 4 blocks away and then returning
            // to within 2.5.
            back |= farthest > 4 && distance <= 2.5;
        }
        assertTrue(farthest > 4, "" + farthest);
        assertTrue(back, "walked back");
        assertTrue(gaveUp, "threat dropped while leashed");
    }
}
