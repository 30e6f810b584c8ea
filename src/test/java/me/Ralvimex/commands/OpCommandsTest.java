/*
 * Checks the operator commands by joining players, making them operators and matching the lines
 * TestServer records for a player or for the console. Several checks compare the output with live
 * values read right afterwards, such as player data count, boss count, pending tasks and worlds,
 * so nothing may change those between the command and the read. Tab suggestions are read straight
 * from the CommandAPI command in the server's command map. The handbook and status files are
 * written and reloaded before their ids are expected among the suggestions.
 */
package me.Ralvimex.commands;

import java.io.IOException;
import java.util.List;

import dev.jorel.commandapi.CommandAPIBukkitCommand;
import me.Ralvimex.TestServer;
import me.Ralvimex.player.PlayerData;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

import static me.Ralvimex.TestServer.write;
import static me.Ralvimex.TestServer.has;
import static org.junit.jupiter.api.Assertions.*;

/** The operator commands: nightvision, mainscoreboard, refine, refreshchunks, sfdebug, addwarp, and
 * the refusals of the others. */
class OpCommandsTest {

    private static Player op(String name) {
        // Five ticks after joining pass before the player is made an operator.
        Player player = TestServer.join(name);
        TestServer.tick(5);
        TestServer.run("op " + name);
        return player;
    }

    private static PlayerData data(Player player) {
        return TestServer.plugin().mPlayerManager.getPlayerData(player.getUniqueId());
    }

    @Test
    void consoleGetsTheDebugListsAndNoReplyFromPlayerOnlyCommands() {
        List<String> lines = TestServer.console("/sfdebug check_lists");
        assertTrue(has(lines, "PlayerData: " + TestServer.plugin().mPlayerManager.getAllData().size()), lines.toString());
        // The console gets the same debug counts a player does; ActiveWorkers is expected to be 0.
        assertTrue(has(lines, "ActiveWorkers: 0"), lines.toString());
        lines = TestServer.console("/sfdebug check_worlds");
        assertEquals("World count: " + Bukkit.getWorlds().size(), lines.get(0));
        for (String line : new String[] {"/help", "/itemlock", "/party", "/party list", "/sidebar none", "/refine",
                "/mainscoreboard", "/granttitle x", "/learnhandbook x", "/getitem x", "/enchantrpgitem x 1", "/playtime"}) {
            // Each player-only command run from the console produces no lines at all, not even an
            // error.
            assertEquals(List.of(), TestServer.console(line), line);
        }
    }

    private static List<String> suggest(Player player, String command, String... args) {
        // The command looked up in the command map is cast to CommandAPIBukkitCommand to call its
        // tabComplete for the given player and arguments.
        return ((CommandAPIBukkitCommand) TestServer.server().getCommandMap().getCommand(command)).tabComplete(player, command, args);
    }

    @Test
    void tabCompletionOffersTheLoadedIds() throws IOException {
        write("handbook/opc_entry.json", "{\"id\":\"opc_lore\",\"name\":\"Opc Lore\",\"material\":\"BOOK\",\"description\":[\"Some text\"]}");
        write("statuses/opc_ward.json", "{\"name\":\"opc_ward\",\"displayName\":\"Opc Ward\",\"absorption\":2.5,\"stats\":{},"
                + "\"on_apply\":[],\"on_tick\":[],\"on_expire\":[]}");
        // Both reloads must run after the files are written, or the new ids are not suggested.
        TestServer.run("/reloadhandbook");
        TestServer.run("/reloadeffects");
        Player player = op("OpcTab");
        // The sidebar suggestions are compared as an exact list, so order and count both matter.
        assertEquals(List.of("party", "quests", "general", "cooldowns", "dps", "instance", "none"), suggest(player, "sidebar", ""));
        assertTrue(suggest(player, "learnhandbook", "").contains("opc_lore"));
        assertTrue(suggest(player, "applyeffect", "").contains("opc_ward"));
        // Enchantment names containing spaces are suggested with their quotes, the form
        // /enchantrpgitem accepts.
        assertTrue(suggest(player, "enchantrpgitem", "").containsAll(List.of("\"Hardened Bones\"", "\"Wave Slash\"")));
    }

    @Test
    void nonOperatorsAreRefused() {
        Player player = TestServer.join("OpcPleb");
        TestServer.tick(5);
        for (String line : new String[] {"nightvision", "mainscoreboard", "refine", "refreshchunks 1", "sfdebug check_worlds",
                "granttitle x", "learnhandbook x", "damage OpcPleb 1 1", "applyeffect x 1 1 OpcPleb", "getitem x",
                "enchantrpgitem x 1"}) {
            List<String> lines = TestServer.received("OpcPleb", "OpcPleb /" + line);
            // Each refused command answers with exactly this one chat line and nothing else.
            assertEquals(List.of("chat: §cI'm sorry, but you do not have permission to perform this command."), lines, line);
        }
        // The refused /nightvision must also not have applied the effect.
        assertFalse(player.hasPotionEffect(PotionEffectType.NIGHT_VISION));
    }

    @Test
    void nightVisionToggles() {
        Player player = op("OpcNight");
        List<String> lines = TestServer.received("OpcNight", "OpcNight /nightvision");
        assertTrue(has(lines, "You now have nocturnal vision."), lines.toString());
        PotionEffect effect = player.getPotionEffect(PotionEffectType.NIGHT_VISION);
        // A duration above a million ticks keeps the effect on for practical purposes.
        assertTrue(effect.getDuration() > 1000000, effect.toString());

        // /nv is an alias; the second use turns the effect off.
        lines = TestServer.received("OpcNight", "OpcNight /nv");
        assertTrue(has(lines, "You no longer have nocturnal vision."), lines.toString());
        assertFalse(player.hasPotionEffect(PotionEffectType.NIGHT_VISION));

        // Night vision from elsewhere is removed as well.
        player.addPotionEffect(new PotionEffect(PotionEffectType.NIGHT_VISION, 200, 1));
        TestServer.run("OpcNight /nv");
        // A short effect added by hand is also removed by the toggle.
        assertFalse(player.hasPotionEffect(PotionEffectType.NIGHT_VISION));
    }

    @Test
    void mainScoreboardReplacesThePlayersOwn() {
        Player player = op("OpcBoard");
        // Before the command the player is shown the plug-in's own scoreboard object.
        assertSame(data(player).mScoreboard.mScoreboard, player.getScoreboard());
        List<String> lines = TestServer.received("OpcBoard", "OpcBoard /mainscoreboard");
        assertTrue(has(lines, "Scoreboard set back to the Main Minecraft Scoreboard."), lines.toString());
        assertSame(Bukkit.getScoreboardManager().getMainScoreboard(), player.getScoreboard());
    }

    @Test
    void refineOpensTheRefinementMenu() {
        op("OpcRefine");
        List<String> lines = TestServer.received("OpcRefine", "OpcRefine /refine");
        assertTrue(has(lines, "inventory: open \"Refinement Menu\""), lines.toString());
    }

    @Test
    void refreshChunksResendsTheSquareAroundThePlayer() {
        op("OpcChunks");
        TestServer.run("OpcChunks tp 40 64 -20");
        // Shifting right by 4 gives the chunk coordinate, rounding down: 40 >> 4 = 2, and -20 >> 4
        // = -2, since -1.25 floors to -2.
        int cx = 40 >> 4;
        int cz = -20 >> 4;
        List<String> lines = TestServer.received("OpcChunks", "OpcChunks /refreshchunks 1");
        List<String> packets = lines.stream().filter(l -> l.startsWith("packet: ClientboundLevelChunkWithLightPacket")).toList();
        // Radius 1 covers a 3 by 3 square around the player's chunk, so 9 chunk packets.
        assertEquals(9, packets.size(), lines.toString());
        for (int x = cx - 1; x <= cx + 1; x++) {
            for (int z = cz - 1; z <= cz + 1; z++) {
                // The trailing comma stops "chunk=2,-2," from also matching a longer coordinate
                // such as -22.
                assertTrue(has(packets, "chunk=" + x + "," + z + ","), x + "," + z + " missing: " + packets);
            }
        }
        assertTrue(has(lines, "Chunks within 1 chunks of you have been refreshed!"), lines.toString());

        lines = TestServer.received("OpcChunks", "OpcChunks /refreshchunks 0");
        // Radius 0 resends only the player's own chunk, one packet.
        assertEquals(1, lines.stream().filter(l -> l.startsWith("packet:")).count(), lines.toString());
        assertTrue(has(TestServer.received("OpcChunks", "OpcChunks /refreshchunks"), "Usage: /refreshchunks <radius>"));
    }

    @Test
    void sfdebugReportsCountsAndPansTheCamera() {
        // With a class, so the login camera does not hold the view.
        Player player = ClassCommandsTest.joinWithClass("OpcDebug");
        // The player is made an operator only after the class is chosen.
        TestServer.run("op OpcDebug");
        List<String> lines = TestServer.received("OpcDebug", "OpcDebug /sfdebug check_lists");
        assertTrue(has(lines, "PlayerData: " + TestServer.plugin().mPlayerManager.getAllData().size()), lines.toString());
        assertTrue(has(lines, "Bosses: " + TestServer.plugin().mBossManager.getBosses().size()), lines.toString());
        assertTrue(has(lines, "PendingTasks: " + Bukkit.getScheduler().getPendingTasks().size()), lines.toString());

        // One line per tracked entity: world,x,y,z,valid.
        lines = TestServer.received("OpcDebug", "OpcDebug /sfdebug check_lists extra");
        // The extra argument returns entity lines only, so the line count equals the number of
        // tracked entities.
        assertEquals(TestServer.plugin().mEntityManager.getAllData().size(), lines.size(), lines.toString());
        assertTrue(lines.stream().allMatch(l -> l.matches("chat: world,-?\\d+,-?\\d+,-?\\d+,(true|false)")), lines.toString());

        lines = TestServer.received("OpcDebug", "OpcDebug /sfdebug check_worlds");
        assertEquals("chat: World count: " + Bukkit.getWorlds().size(), lines.get(0));
        // One header line plus one line per world.
        assertEquals(Bukkit.getWorlds().size() + 1, lines.size(), lines.toString());
        assertTrue(lines.contains("chat: world: " + player.getWorld().getEntities().size() + " entities, "
                + player.getWorld().getLoadedChunks().length + " loaded chunks"), lines.toString());

        // Bare: the view turns toward a point moving up and south for 40 ticks, then stops.
        TestServer.run("OpcDebug look 0 0");
        TestServer.run("OpcDebug /sfdebug");
        TestServer.tick(1);
        float firstPitch = player.getLocation().getPitch();
        TestServer.tick(45);
        float pitch = player.getLocation().getPitch();
        // A falling pitch means the view turns upward.
        assertTrue(pitch < firstPitch, firstPitch + " -> " + pitch);
        // After 40 steps the point is 5 east, 10 south: yaw atan2(-5, 10).
        assertEquals(333.435, player.getLocation().getYaw(), 0.01);
        TestServer.run("OpcDebug look 0 0");
        TestServer.tick(5);
        // With the pan over, the reset view stays at pitch 0.
        assertEquals(0f, player.getLocation().getPitch());
    }

    @Test
    void aWarpJustAddedIsDeletedCleanly() {
        op("OpcWarper");
        TestServer.run("OpcWarper /addwarp OpcFresh");
        // One tick passes after adding the warp so that it is in place before it is deleted.
        TestServer.tick(1);
        List<String> lines = TestServer.received("OpcWarper", "OpcWarper /delwarp OpcFresh");
        assertTrue(has(lines, "Deleted Warp §cOpcFresh"), lines.toString());
        // The delete must succeed without the generic error message.
        assertFalse(has(lines, "Something bad happened"), lines.toString());
    }
}
