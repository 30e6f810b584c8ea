/*
 * Tests shard instances, which copy a shard's world into a new world for a player, a party or a
 * solo entrant. Each test writes shard JSON under shards/, runs /reloadshards, enters with
 * /entershard and steps ticks. It then checks which worlds and positions players end up in and
 * what the shard manager holds. Covered are the exit and return points on leaving, party portals,
 * field and objective changes, prerequisites and quest regions. Copied world folders are removed
 * with deleteCopies, and joinOp supplies the op players that the other world tests also use.
 */
package me.Ralvimex.world;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import me.Ralvimex.TestServer;
import me.Ralvimex.shards.ShardInstance;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_19_R1.entity.CraftPlayer;
import org.junit.jupiter.api.Test;

import static me.Ralvimex.TestServer.has;
import static org.junit.jupiter.api.Assertions.*;

class ShardTest {

    /**
     * A player made an op who, once loaded, swings, creates a Warrior (or picks the saved one) and
     * plays it, so the login camera lets them go.
     */
    static CraftPlayer joinOp(String name) {
        // Being op lets the commands run under this player's name pass their permission checks.
        CraftPlayer player = TestServer.login(name, 10);
        TestServer.run("op " + name);
        return player;
    }

    /** Removes the copies of the master world whose names start with the prefix. */
    static void deleteCopies(String prefix) throws Exception {
        // Instance copies are made beside the first loaded world, so its parent folder is searched
        // for the prefix.
        File folder = TestServer.server().getWorlds().get(0).getWorldFolder();
        File[] copies = folder.getAbsoluteFile().getParentFile().listFiles((dir, name) -> name.startsWith(prefix));
        for (File copy : copies) {
            try (var walk = Files.walk(copy.toPath())) {
                // Reverse order deletes each folder's contents before the folder itself, since a
                // directory must be empty to be deleted.
                walk.sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
    }

    private static void loadCave() throws Exception {
        File file = new File(TestServer.dataFolder(), "shards/shardtest/cave.json");
        file.getParentFile().mkdirs();
        // spawnpoint carries no world because it is placed in the instance; exitpoint names the
        // world it leads back to.
        Files.writeString(file.toPath(), "{\"id\":\"shardtest_cave\",\"name\":\"Cave\",\"world\":\"world\",\"spawnpoint\":\"10,64,10\","
                + "\"exitpoint\":\"world,3,70,3\",\"onEnter\":[],\"onExit\":[],\"onAbandon\":[]}");
        TestServer.run("/reloadshards");
        // Each test that calls this fails early if the cave did not load.
        assertNotNull(TestServer.plugin().mShardManager.getShard("shardtest_cave"));
    }

    /**
     * One player opens an instance and a second joins by naming them; each then leaves a different
     * way, and the empty instance is torn down.
     */
    @Test
    void entersAShardAnotherJoinsAndBothLeave() throws Exception {
        loadCave();
        CraftPlayer owner = joinOp("ShardA");
        CraftPlayer guest = joinOp("ShardB");
        World world = owner.getWorld();
        // This point is where an abandoning player is returned to.
        TestServer.run("ShardA tp 5 64 5");

        List<String> lines = TestServer.received("ShardA", "ShardA /entershard shardtest_cave");
        assertTrue(has(lines, "Generating Shard Instance... (ID: shardtest_cave)"), lines.toString());
        // Generation finishes within ten ticks and then teleports the owner in at the spawnpoint's
        // x of 10.
        lines = TestServer.received("ShardA", "tick 10");
        assertTrue(has(lines, "Teleporting you into a Shard Instance..."), lines.toString());
        World instance = owner.getWorld();
        assertTrue(instance.getName().startsWith("shardtest_cave_"), instance.getName());
        // The instance is a real world folder on disk, checked again after it is torn down.
        assertTrue(instance.getWorldFolder().isDirectory());
        assertEquals(10, owner.getLocation().getX(), 0.01);
        ShardInstance shard = TestServer.plugin().mShardManager.getShard(owner);
        assertEquals("shardtest_cave", shard.mShard.mId);

        // Joining needs only the name of a player already inside.
        TestServer.run("ShardB /joinshard ShardA");
        TestServer.tick(1);
        assertEquals(instance, guest.getWorld());

        // leaving normally goes to the exit point; abandoning goes back where the player came from
        TestServer.run("ShardB /leaveshard false");
        TestServer.tick(1);
        assertEquals(world, guest.getWorld());
        // x 3 is the exit point.
        assertEquals(3, guest.getLocation().getX(), 0.01);
        TestServer.run("ShardA /leaveshard true");
        TestServer.tick(1);
        assertEquals(world, owner.getWorld());
        // x 5 is where the owner stood before entering.
        assertEquals(5, owner.getLocation().getX(), 0.01);
        assertNull(TestServer.plugin().mShardManager.getShard(owner));
        // With nobody left, five ticks are enough to unload the instance and delete its folder.
        TestServer.tick(5);
        assertFalse(shard.isLoaded());
        assertFalse(instance.getWorldFolder().exists());
    }

    /**
     * An unknown id, joining someone outside a shard, and leaving while outside are each refused
     * with a message.
     */
    @Test
    void refusesUnknownShardsAndPlayersOutsideShards() throws Exception {
        loadCave();
        joinOp("ShardC");
        joinOp("ShardD");
        assertTrue(has(TestServer.received("ShardC", "ShardC /entershard shardtest_none"), "Invalid Shard ID."));
        assertTrue(has(TestServer.received("ShardC", "ShardC /joinshard ShardD"), "That player is not in a Shard!"));
        assertTrue(has(TestServer.received("ShardC", "ShardC /leaveshard false"), "You are not in a Shard!"));
    }

    /**
     * A party enters through its leader; an instance its players leave by teleport is swept, and a
     * solo shard admits one member alone.
     */
    @Test
    void partyEntersThroughTheLeadersPortalAndAnEmptyInstanceIsFlushed() throws Exception {
        loadCave();
        CraftPlayer leader = joinOp("ShardE");
        CraftPlayer member = joinOp("ShardF");
        World world = leader.getWorld();
        TestServer.run("ShardE tp 40 64 40");
        TestServer.run("ShardF tp 41 64 40");
        TestServer.run("ShardE /party invite ShardF");
        TestServer.run("ShardF /party accept ShardE");
        assertSame(TestServer.plugin().mPartyManager.getParty(leader), TestServer.plugin().mPartyManager.getParty(member));

        List<String> lines = TestServer.received("ShardF", "ShardF /entershard shardtest_cave");
        // A party member cannot open a shard for the party.
        assertTrue(has(lines, "You cannot create a Shard while in a Party! Only the Party Leader can do that!"), lines.toString());
        // The leader's command is issued while the member's messages are collected, so the portal
        // and countdown notices shown here are the ones reaching the member.
        lines = TestServer.received("ShardF", "ShardE /entershard shardtest_cave");
        lines.addAll(TestServer.received("ShardF", "tick 20"));
        assertTrue(has(lines, "has opened up a Shard Portal!"), lines.toString());
        assertTrue(has(lines, "All party members present! Countdown initiated..."), lines.toString());
        // The member is still in the main world while the countdown runs.
        assertEquals(world, member.getWorld());
        // 220 more ticks finish the countdown and move both players into one instance.
        TestServer.tick(220);
        World instance = leader.getWorld();
        assertTrue(instance.getName().startsWith("shardtest_cave_"), instance.getName());
        assertEquals(instance, member.getWorld());
        ShardInstance shard = TestServer.plugin().mShardManager.getShard(leader);

        // players who leave by other ways leave an empty instance behind, ended by the 30 second sweep
        TestServer.run("ShardE tp 40 64 40 world");
        TestServer.run("ShardF tp 41 64 40 world");
        // 600 ticks are 30 seconds at 20 ticks a second, long enough for the sweep to find the
        // instance empty and end it.
        TestServer.tick(600);
        assertFalse(shard.isLoaded());

        // a solo shard lets a party member in alone
        File solo = new File(TestServer.dataFolder(), "shards/shardtest/solo.json");
        // solo lets a party member enter without the leader.
        Files.writeString(solo.toPath(), "{\"id\":\"shardtest_solo\",\"world\":\"world\",\"spawnpoint\":\"0,64,0\",\"solo\":true,"
                + "\"onEnter\":[],\"onExit\":[],\"onAbandon\":[]}");
        TestServer.run("/reloadshards");
        TestServer.run("ShardF /entershard shardtest_solo");
        lines = TestServer.received("ShardF", "tick 10");
        assertTrue(has(lines, "You have entered a Solo Shard"), lines.toString());
        assertTrue(member.getWorld().getName().startsWith("shardtest_solo_"));
        // The leader stays in the main world.
        assertEquals(world, leader.getWorld());
        TestServer.run("ShardF /leaveshard true");
        TestServer.tick(5);
        solo.delete();
        // Leaving the party and deleting the copies restore the shared server for later tests.
        TestServer.run("ShardF /party leave");
        deleteCopies("shardtest_cave_");
        deleteCopies("shardtest_solo_");
    }

    /**
     * A reload ends a running instance and skips a shard file lacking required keys while
     * accepting a minimal one.
     */
    @Test
    void reloadingShardsEndsInstancesAndSkipsBrokenFiles() throws Exception {
        loadCave();
        CraftPlayer player = joinOp("ShardG");
        TestServer.run("ShardG tp -20 64 -20");
        TestServer.run("ShardG /entershard shardtest_cave");
        TestServer.tick(10);
        ShardInstance shard = TestServer.plugin().mShardManager.getShard(player);
        assertNotNull(shard);
        // The player is moved out by teleport, leaving the instance running but empty for the
        // reload to end.
        TestServer.run("ShardG tp -20 64 -20 world");

        File broken = new File(TestServer.dataFolder(), "shards/shardtest/broken.json");
        // No spawnpoint: this file is skipped.
        Files.writeString(broken.toPath(), "{\"id\":\"shardtest_broken\",\"world\":\"world\"}");
        File bare = new File(TestServer.dataFolder(), "shards/shardtest/bare.json");
        // Only id, world and spawnpoint: enough to load, and the name falls back to the id.
        Files.writeString(bare.toPath(), "{\"id\":\"shardtest_bare\",\"world\":\"world\",\"spawnpoint\":\"1,2,3\"}");
        List<String> lines = TestServer.received("ShardG", "/reloadshards");
        assertTrue(has(lines, "All Shards reloaded!"), lines.toString());
        TestServer.tick(5);
        // The reload ends the instance that was running before it.
        assertFalse(shard.isLoaded());
        assertNull(TestServer.plugin().mShardManager.getShard("shardtest_broken"));
        assertEquals("shardtest_bare", TestServer.plugin().mShardManager.getShard("shardtest_bare").mName);
        broken.delete();
        bare.delete();
        deleteCopies("shardtest_cave_");
    }

    @Test
    void reloadingShardsWithAPlayerInsideSendsThemBackAndReadsTheShards() throws Exception {
        loadCave();
        CraftPlayer player = joinOp("ShardJ");
        World world = player.getWorld();
        TestServer.run("ShardJ tp -30 64 -30");
        TestServer.run("ShardJ /entershard shardtest_cave");
        TestServer.tick(10);
        ShardInstance shard = TestServer.plugin().mShardManager.getShard(player);
        assertNotNull(shard);

        // The reload is run from the console; the player still inside is sent back to where they
        // entered from, x -30.
        List<String> lines = TestServer.console("/reloadshards");
        assertTrue(has(lines, "Loading Shards..."), lines.toString());
        assertTrue(has(lines, "All Shards reloaded!"), lines.toString());
        TestServer.tick(5);
        assertEquals(world, player.getWorld());
        assertEquals(-30, player.getLocation().getX(), 0.01);
        assertFalse(shard.isLoaded());
        deleteCopies("shardtest_cave_");
    }

    @Test
    void fieldsAndObjectivesChangeBySignedAmountsAndTheLastObjectiveEndsTheRun() throws Exception {
        // A vault shard with one required objective, keys, that completes at 3.
        File vault = new File(TestServer.dataFolder(), "shards/shardtest/vault.json");
        vault.getParentFile().mkdirs();
        Files.writeString(vault.toPath(), "{\"id\":\"shardtest_vault\",\"world\":\"world\",\"spawnpoint\":\"0,64,0\",\"exitpoint\":\"world,9,70,9\","
                + "\"onEnter\":[],\"onExit\":[],\"onAbandon\":[],\"shard_objectives\":[{\"objective_id\":\"keys\",\"objective_description\":\"Keys\","
                + "\"objective_data\":3,\"optional\":false,\"hidden\":false,\"onObjectiveComplete\":[],\"onObjectiveStage\":[]}]}");
        TestServer.run("/reloadshards");
        CraftPlayer player = joinOp("ShardH");
        TestServer.run("ShardH /entershard shardtest_vault");
        TestServer.tick(10);
        ShardInstance shard = TestServer.plugin().mShardManager.getShard(player);

        // A leading + or - adjusts the field by that amount and a bare number sets it: 5, then
        // 5+3=8, then 8-2=6, then 1.
        shard.changeField("lever", "+5");
        shard.changeField("lever", "+3");
        assertEquals(8, shard.mShardFields.get("lever"));
        shard.changeField("lever", "-2");
        assertEquals(6, shard.mShardFields.get("lever"));
        shard.changeField("lever", "1");
        assertEquals(1, shard.mShardFields.get("lever"));

        // Objective ids match regardless of case; 2 sets the count and -1 lowers it to 1.
        shard.changeObjective("KEYS", "2");
        shard.changeObjective("keys", "-1");
        assertEquals(1, shard.mObjectives.get(0).getData());
        assertEquals(shard.getInstanceWorld(), player.getWorld());
        // Remembers how many messages have arrived so only the later ones are searched.
        int before = player.getReceived().size();
        // +2 brings keys from 1 to 3, its target; completing the only required objective ends the
        // run and sends the player to the exit point at x 9.
        shard.changeObjective("keys", "+2");
        TestServer.tick(5);
        assertTrue(has(player.getReceived().subList(before, player.getReceived().size()), "Shard Instance complete! Exiting the Instance..."));
        assertEquals(9, player.getLocation().getX(), 0.01);
        assertFalse(shard.isLoaded());
        vault.delete();
        deleteCopies("shardtest_vault_");
    }

    @Test
    void prerequisitesGuardTheShardAndItsActionsAndRegionsRun() throws Exception {
        File gate = new File(TestServer.dataFolder(), "shards/shardtest/gate.json");
        gate.getParentFile().mkdirs();
        // check_tags demands the shardtest_key scoreboard tag, onEnter shows a dialog, and the
        // quest region spans x 10 to 14, y 60 to 70 and z -2 to 2.
        Files.writeString(gate.toPath(), "{\"id\":\"shardtest_gate\",\"world\":\"world\",\"spawnpoint\":\"0,64,0\","
                + "\"prerequisites\":{\"check_tags\":[\"shardtest_key\"]},"
                + "\"onEnter\":[{\"actions\":{\"dialog\":{\"raw_text\":\"ShardTest welcome\"}}}],\"onExit\":[],\"onAbandon\":[],"
                + "\"questRegions\":[{\"region\":{\"corner1\":\"10,60,-2\",\"corner2\":\"14,70,2\"},"
                + "\"quest_components\":[{\"actions\":{\"dialog\":{\"raw_text\":\"ShardTest altar\"}}}]}]}");
        TestServer.run("/reloadshards");
        CraftPlayer player = joinOp("ShardI");
        List<String> lines = TestServer.received("ShardI", "ShardI /entershard shardtest_gate");
        assertTrue(has(lines, "You do not meet the prerequisites to enter this Shard!"), lines.toString());
        // Adding the tag with the server's /tag command meets the prerequisite.
        TestServer.run("/tag ShardI add shardtest_key");
        TestServer.run("ShardI /entershard shardtest_gate");
        lines = TestServer.received("ShardI", "tick 10");
        assertTrue(has(lines, "ShardTest welcome"), lines.toString());
        World instance = player.getWorld();

        // the region's actions run on each entry, not while the player stays inside
        TestServer.run("ShardI tp 12 64 0 " + instance.getName());
        lines = TestServer.received("ShardI", "tick 10");
        // Ten ticks standing at x 12 inside the region run its actions once, not once per tick.
        assertEquals(1, lines.stream().filter(l -> l.contains("ShardTest altar")).count(), lines.toString());
        // Stepping out to x 0 and back in counts as a fresh entry, so the actions run again.
        TestServer.run("ShardI tp 0 64 0 " + instance.getName());
        TestServer.tick(5);
        TestServer.run("ShardI tp 12 64 0 " + instance.getName());
        assertTrue(has(TestServer.received("ShardI", "tick 5"), "ShardTest altar"));

        // Abandons the shard, then removes its file and world copies so later tests start without
        // them.
        TestServer.run("ShardI /leaveshard true");
        TestServer.tick(5);
        gate.delete();
        deleteCopies("shardtest_gate_");
    }
}
