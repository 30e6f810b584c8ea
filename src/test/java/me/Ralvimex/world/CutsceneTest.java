/*
 * Exercises the cutscene system end to end on a test server. Each test writes actor and cutscene
 * JSON into the plugin's data folder and runs /reloadcutscenes so the manager reads it. It then
 * joins an op player and alternates that player's commands with ticks. The asserts check the chat
 * lines the player received and whether the cutscene manager holds an instance for them. Many
 * asserts rest on tick counts that fall just after the plugin's delays, such as the 21 ticks
 * before a scene's first line shows, so changing a delay means retuning those numbers here.
 */
package me.Ralvimex.world;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import me.Ralvimex.TestServer;
import org.bukkit.craftbukkit.v1_19_R1.entity.CraftPlayer;
import me.Ralvimex.cutscenes.CutsceneInstance;
import org.junit.jupiter.api.Test;

import static me.Ralvimex.TestServer.write;
import static me.Ralvimex.TestServer.has;
import static org.junit.jupiter.api.Assertions.*;

class CutsceneTest {

    /**
     * Follows one scene through a click-gated line, the short window in which proceeding is
     * refused, an out-of-range choice, and the chosen branch ending the scene.
     */
    @Test
    void playsDialogueWaitsForProceedAndBranchesOnChoice() throws Exception {
        // The actor's own name, not the dialogue's display_name, is what prefixes its lines, as
        // the Old Guide check below shows.
        write("cutscenes/actors/cutscenetest_guide.json", "{\"id\":\"cutscenetest_guide\",\"name\":\"Old Guide\",\"mob\":\"cutscenetest_none\"}");
        // The first line needs a click, so the choice prompt is held back until /cutsceneproceed;
        // each choice runs its own one-line script, told apart below by the words Good and Bad.
        write("cutscenes/cutscenes/cutscenetest_talk.json", "{\"id\":\"cutscenetest_talk\",\"name\":\"Talk\",\"actors\":{\"guide\":\"cutscenetest_guide\"},"
                + "\"scene_script\":["
                + "{\"dialogue\":{\"actor\":\"guide\",\"display_name\":\"Nobody\",\"dialogue\":\"Hello @S\",\"required_click\":true}},"
                + "{\"dialogue_choice\":{\"choice_prompt\":\"Ready?\",\"choices\":["
                + "{\"prompt_response\":\"Yes\",\"script\":[{\"dialogue\":{\"actor\":\"none\",\"display_name\":\"Guide\",\"dialogue\":\"Good\",\"required_click\":false}}]},"
                + "{\"prompt_response\":\"No\",\"script\":[{\"dialogue\":{\"actor\":\"none\",\"display_name\":\"Guide\",\"dialogue\":\"Bad\",\"required_click\":false}}]}]}}]}");
        // Reloading after the writes is what makes the new files visible to getCutscene and
        // /cutsceneplay.
        TestServer.run("/reloadcutscenes");
        TestServer.join("CutsceneA");
        TestServer.run("op CutsceneA");

        // Starting prints nothing at once; the first line waits out the start delay.
        List<String> lines = TestServer.received("CutsceneA", "CutsceneA /cutsceneplay cutscenetest_talk");
        assertFalse(has(lines, "Hello"), lines.toString());
        // Twenty-one ticks pass that delay, and @S in the dialogue is replaced by the player's
        // name, giving Hello CutsceneA.
        lines = TestServer.received("CutsceneA", "tick 21");
        assertTrue(has(lines, "Old Guide:"), lines.toString());
        assertTrue(has(lines, "Hello CutsceneA"), lines.toString());
        // The instance stays registered while the click-gated line waits.
        assertNotNull(TestServer.plugin().mCutsceneManager.getCutsceneInstance(TestServer.player("CutsceneA")));

        // the line cannot be skipped in its first 5 ticks
        lines = TestServer.received("CutsceneA", "CutsceneA /cutsceneproceed");
        assertFalse(has(lines, "Ready?"), lines.toString());
        // Six ticks carry the line past that window, so the next proceed is accepted.
        TestServer.tick(6);
        lines = TestServer.received("CutsceneA", "CutsceneA /cutsceneproceed");
        // An accepted proceed shows the ... line and then the prompt, with each response marked by
        // >>.
        assertTrue(has(lines, "..."), lines.toString());
        assertTrue(has(lines, "Ready?"), lines.toString());
        assertTrue(has(lines, ">> Yes"), lines.toString());

        // Choices are counted from zero: with two responses, 2 is rejected and 1 picks the second
        // one, No.
        lines = TestServer.received("CutsceneA", "CutsceneA /cutscenechoice 2");
        assertTrue(has(lines, "Invalid Dialogue Choice number"), lines.toString());
        lines = TestServer.received("CutsceneA", "CutsceneA /cutscenechoice 1");
        assertTrue(has(lines, ">> No"), lines.toString());
        assertTrue(has(lines, "Bad"), lines.toString());
        // Only the chosen branch runs; the other branch's line never appears.
        assertFalse(has(lines, "Good"), lines.toString());
        // No tick passes after the choice, yet the instance is already gone, so a branch ending
        // without a click ends the scene at once.
        assertNull(TestServer.plugin().mCutsceneManager.getCutsceneInstance(TestServer.player("CutsceneA")));
    }

    /**
     * Checks that a second play request leaves the running instance untouched and that the skip
     * needs two sneaks close together.
     */
    @Test
    void runningCutsceneIsNotRestartedAndTwoSneaksSkipIt() throws Exception {
        // The wait holds the scene open through the ticks below, so its closing line is still
        // pending when the skip lands.
        write("cutscenes/cutscenes/cutscenetest_long.json", "{\"id\":\"cutscenetest_long\",\"name\":\"Long\",\"actors\":{},"
                + "\"scene_script\":[{\"wait\":5},{\"dialogue\":{\"actor\":\"none\",\"display_name\":\"End\",\"dialogue\":\"Too late\",\"required_click\":false}}]}");
        TestServer.run("/reloadcutscenes");
        CraftPlayer player = ShardTest.joinOp("CutsceneE");
        TestServer.run("CutsceneE /cutsceneplay cutscenetest_long");
        TestServer.tick(21);
        CutsceneInstance instance = TestServer.plugin().mCutsceneManager.getCutsceneInstance(player);
        assertNotNull(instance);
        // Asking for the same cutscene again while it runs must keep the very same instance, which
        // assertSame checks by identity.
        TestServer.run("CutsceneE /cutsceneplay cutscenetest_long");
        TestServer.tick(21);
        assertSame(instance, TestServer.plugin().mCutsceneManager.getCutsceneInstance(player));

        // one sneak only arms the skip, and it lapses after 20 ticks (each line presses or releases the key)
        TestServer.run("CutsceneE sneak");
        TestServer.run("CutsceneE sneak");
        // Twenty-one ticks let that armed skip lapse.
        TestServer.tick(21);
        // Since the first arm lapsed, this press arms the skip again and shows the prompt instead
        // of skipping.
        List<String> lines = TestServer.received("CutsceneE", "CutsceneE sneak");
        assertTrue(has(lines, "Press §fSNEAK §7again to skip the cutscene."), lines.toString());
        assertNotNull(TestServer.plugin().mCutsceneManager.getCutsceneInstance(player));
        // Releases the key; the next press comes within the 20 ticks, so it skips.
        TestServer.run("CutsceneE sneak");
        lines = TestServer.received("CutsceneE", "CutsceneE sneak");
        assertTrue(has(lines, "Cutscene skipped."), lines.toString());
        assertNull(TestServer.plugin().mCutsceneManager.getCutsceneInstance(player));
        // Eighty ticks after the skip the closing line still never arrives, so skipping drops the
        // rest of the script too.
        assertFalse(has(TestServer.received("CutsceneE", "tick 80"), "Too late"));
    }

    /**
     * Starts the same one-line cutscene twice, five ticks apart, and counts its line over the
     * following 80 ticks.
     */
    @Test
    void cutscenePlayedAgainDuringItsFadeOutRunsOnce() throws Exception {
        write("cutscenes/cutscenes/cutscenetest_once.json", "{\"id\":\"cutscenetest_once\",\"name\":\"Once\",\"actors\":{},"
                + "\"scene_script\":[{\"dialogue\":{\"actor\":\"none\",\"display_name\":\"N\",\"dialogue\":\"Only once\",\"required_click\":false}}]}");
        TestServer.run("/reloadcutscenes");
        ShardTest.joinOp("CutsceneG");
        TestServer.run("CutsceneG /cutsceneplay cutscenetest_once");
        TestServer.tick(5);
        TestServer.run("CutsceneG /cutsceneplay cutscenetest_once");
        List<String> lines = TestServer.received("CutsceneG", "tick 80");
        // Exactly one copy of the line is allowed; two would mean the repeated request ran the
        // script again.
        assertEquals(1, lines.stream().filter(l -> l.contains("Only once")).count(), lines.toString());
    }

    @Test
    void brokenActorFileLeavesTheCutscenesLoading() throws Exception {
        // Truncated JSON that cannot parse.
        write("cutscenes/actors/cutscenetest_broken.json", "{\"id\":");
        write("cutscenes/cutscenes/cutscenetest_after.json", "{\"id\":\"cutscenetest_after\",\"name\":\"After\",\"actors\":{},\"scene_script\":[]}");
        // The reload has to carry on past the bad actor file; the file is deleted straight after
        // so later reloads sharing this data folder do not meet it.
        TestServer.run("/reloadcutscenes");
        new File(TestServer.dataFolder(), "cutscenes/actors/cutscenetest_broken.json").delete();
        // The cutscene read alongside the broken file still loaded.
        assertNotNull(TestServer.plugin().mCutsceneManager.getCutscene("cutscenetest_after"));
    }

    /**
     * Spawns an actor in the setup script, walks it in the scene script, and checks that the
     * dialogue waits on the waitfor step until the walk ends.
     */
    @Test
    void actorSpawnedInSetupWalksItsPathWhileTheSceneWaitsForIt() throws Exception {
        write("cutscenes/actors/cutscenetest_walker.json", "{\"id\":\"cutscenetest_walker\",\"name\":\"Walker\",\"mob\":\"cutscenetest_none\"}");
        // setup_script spawns the walker at 5,64,5; the scene then runs it toward 8,64,5, and
        // waitfor holds the dialogue until that movement finishes.
        write("cutscenes/cutscenes/cutscenetest_walk.json", "{\"id\":\"cutscenetest_walk\",\"name\":\"Walk\",\"actors\":{\"w\":\"cutscenetest_walker\"},"
                + "\"setup_script\":[{\"script_actor\":{\"actor\":\"w\",\"script\":[{\"spawn\":{\"location\":\"5,64,5,0,0\"}}]}}],"
                + "\"scene_script\":[{\"script_actor\":{\"actor\":\"w\",\"script\":[{\"move\":{\"speed\":\"RUN\",\"path\":[\"8,64,5\"]}}]}},"
                + "{\"waitfor\":\"w\"},{\"dialogue\":{\"actor\":\"none\",\"display_name\":\"N\",\"dialogue\":\"Arrived\",\"required_click\":false}}]}");
        TestServer.run("/reloadcutscenes");
        CraftPlayer player = ShardTest.joinOp("CutsceneF");
        TestServer.run("CutsceneF /cutsceneplay cutscenetest_walk");
        List<String> lines = TestServer.received("CutsceneF", "tick 21");
        CutsceneInstance instance = TestServer.plugin().mCutsceneManager.getCutsceneInstance(player);
        var walker = instance.getActor("w");
        assertTrue(walker.isSpawned());
        // After 21 ticks the walker exists but has covered less than one of its three blocks, and
        // the dialogue is still held.
        assertTrue(walker.getEntity().getLocation().getX() < 6, walker.getEntity().getLocation().toString());
        assertFalse(has(lines, "Arrived"), lines.toString());

        // Twenty more ticks bring it to exactly x 8 and release the dialogue.
        lines = TestServer.received("CutsceneF", "tick 20");
        assertTrue(has(lines, "Arrived"), lines.toString());
        assertEquals(8, walker.getEntity().getLocation().getX(), 0.001);
        // Eleven further ticks end the scene, which despawns the actor and drops the instance.
        TestServer.tick(11);
        assertFalse(walker.isSpawned());
        assertNull(TestServer.plugin().mCutsceneManager.getCutsceneInstance(player));
    }

    @Test
    void unknownCutsceneIsRefused() {
        TestServer.join("CutsceneB");
        TestServer.run("op CutsceneB");
        List<String> lines = TestServer.received("CutsceneB", "CutsceneB /cutsceneplay cutscenetest_nothing");
        assertTrue(has(lines, "Invalid Cutscene ID!"), lines.toString());
        // Twenty-five ticks outlast the start delay, so an instance would have appeared by now if
        // the refused play had created one.
        TestServer.tick(25);
        assertNull(TestServer.plugin().mCutsceneManager.getCutsceneInstance(TestServer.player("CutsceneB")));
    }

    @Test
    void recordsABodyAnimationUntilTheHotbarSlotChanges() throws Exception {
        CraftPlayer player = ShardTest.joinOp("CutsceneC");
        List<String> lines = TestServer.received("CutsceneC", "CutsceneC /recordbodyanimation cutscenetest_nod");
        assertTrue(has(lines, "Created a new Body Animation with ID cutscenetest_nod"), lines.toString());
        // Sixty ticks cover the three-second countdown named by the re-record message further
        // down, at 20 ticks a second.
        lines = TestServer.received("CutsceneC", "tick 60");
        assertTrue(has(lines, "Recording started."), lines.toString());
        // Turns to yaw 90, pitch 30 and records for four ticks.
        TestServer.run("CutsceneC look 90 30");
        TestServer.tick(4);
        // Changing the hotbar slot ends the recording and writes the file, leaving no recording
        // registered for the player.
        TestServer.run("CutsceneC slot 1");
        assertNull(TestServer.plugin().mCutsceneManager.getRecordingAnimation(player.getUniqueId()));
        File file = new File(TestServer.dataFolder(), "cutscenes/body_animations/cutscenetest_nod.json");
        String json = Files.readString(file.toPath());
        assertTrue(json.contains("\"id\": \"cutscenetest_nod\""), json);
        // The file is pretty-printed with a space after each colon and stores rotation as yaw and
        // pitch floats joined by a space.
        assertTrue(json.contains("\"rotation\": \"90.0 30.0\""), json);

        // the saved file loads back on the next start, and recording the same id again reuses it
        TestServer.restart();
        ShardTest.joinOp("CutsceneC");
        // The restart reloads the saved frames from disk; four ticks of recording must come back
        // as at least four frames.
        assertTrue(TestServer.plugin().mCutsceneManager.getBodyAnimation("cutscenetest_nod").getAnimations().size() >= 4);
        lines = TestServer.received("CutsceneC", "CutsceneC /recordbodyanimation cutscenetest_nod");
        // Recording an existing id starts the countdown without creating a new animation.
        assertFalse(has(lines, "Created a new Body Animation"), lines.toString());
        assertTrue(has(lines, "Beginning recording in 3 seconds"), lines.toString());
    }

    @Test
    void recordsACameraRotationAndPlaysItBack() throws Exception {
        CraftPlayer player = ShardTest.joinOp("CutsceneD");
        List<String> lines = TestServer.received("CutsceneD", "CutsceneD /testcamerarotation cutscenetest_cam");
        // Testing an id before it is recorded is refused.
        assertTrue(has(lines, "Invalid Camera Rotation ID: cutscenetest_cam"), lines.toString());
        lines = TestServer.received("CutsceneD", "CutsceneD /recordcamerarotation cutscenetest_cam");
        assertTrue(has(lines, "Created a new Camera Rotation with ID cutscenetest_cam"), lines.toString());
        // Sixty-one ticks pass the recording countdown.
        lines = TestServer.received("CutsceneD", "tick 61");
        assertTrue(has(lines, "Starting recording."), lines.toString());
        TestServer.run("CutsceneD look -90 0");
        TestServer.tick(3);
        TestServer.run("CutsceneD slot 1");
        File file = new File(TestServer.dataFolder(), "cutscenes/camera_rotations/cutscenetest_cam.json");
        assertTrue(Files.readString(file.toPath()).contains("cutscenetest_cam"));

        TestServer.restart();
        player = ShardTest.joinOp("CutsceneD");
        // Facing yaw 0 first means the 270 checked below can only come from playback.
        TestServer.run("CutsceneD look 0 0");
        lines = TestServer.received("CutsceneD", "CutsceneD /testcamerarotation cutscenetest_cam");
        assertTrue(has(lines, "Testing Camera Rotation ID: cutscenetest_cam"), lines.toString());
        TestServer.tick(5);
        // The recorded yaw of -90 reads back as 270, the same direction in the 0 to 360 range.
        assertEquals(270, player.getLocation().getYaw(), 0.01);
        lines = TestServer.received("CutsceneD", "CutsceneD /recordcamerarotation cutscenetest_cam");
        // An id that already exists is announced as a re-record.
        assertTrue(has(lines, "Re-recording Camera Rotation ID: cutscenetest_cam"), lines.toString());
    }
}
