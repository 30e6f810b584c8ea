/*
 * Tests the director-driven scene system. A player creates or directs a scene, adds and assigns
 * actors, and records them frame by frame. Scenes persist across a restart, and JSON files under
 * scenes/, subfolders included, are read on start. The tests check the scene manager's editing,
 * preview and active-scene state alongside the chat lines each player receives.
 */
package me.Ralvimex.world;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import me.Ralvimex.TestServer;
import me.Ralvimex.actorsystem.Scene;
import org.bukkit.craftbukkit.v1_19_R1.entity.CraftPlayer;
import org.junit.jupiter.api.Test;

import static me.Ralvimex.TestServer.has;
import static org.junit.jupiter.api.Assertions.*;

class SceneTest {

    /**
     * Builds a scene by command, records its one actor for ten ticks, then probes frame bounds and
     * ending playback.
     */
    @Test
    void directorRecordsAnActorFrameByFrameUntilTheSwapKey() {
        CraftPlayer director = ShardTest.joinOp("SceneA");
        List<String> lines = TestServer.received("SceneA", "SceneA /scene create scenetest_intro");
        assertTrue(has(lines, "Created the scene scenetest_intro!"), lines.toString());
        assertTrue(has(TestServer.received("SceneA", "SceneA /scene actors create hero"), "Created the Actor hero for scene scenetest_intro."));
        // Actor names clash regardless of case, so HERO is refused after hero.
        assertTrue(has(TestServer.received("SceneA", "SceneA /scene actors create HERO"), "This actor already exists!"));
        assertTrue(has(TestServer.received("SceneA", "SceneA /scene assign SceneA villain"), "Invalid actor villain"));
        // Assignment messages both the assigned player and the director; here they are the same
        // player.
        lines = TestServer.received("SceneA", "SceneA /scene assign SceneA hero");
        assertTrue(has(lines, "You have been assigned to the §ahero§2 Actor."), lines.toString());
        assertTrue(has(lines, "Assigned SceneA to the actor hero"), lines.toString());
        assertTrue(has(TestServer.received("SceneA", "SceneA /scene list"), " - §bscenetest_intro"));

        lines = TestServer.received("SceneA", "SceneA /scene record");
        assertTrue(has(lines, "Starting recording in 5 seconds..."), lines.toString());
        // The countdown runs five seconds, 100 ticks, announcing once a second; the extra tick
        // lets the start message arrive.
        lines = TestServer.received("SceneA", "tick 101");
        assertTrue(has(lines, "Recording in 1 seconds..."), lines.toString());
        assertTrue(has(lines, "Recording started."), lines.toString());
        TestServer.tick(10);
        // The swap key ends the recording and clears the recording task.
        TestServer.run("SceneA swap");
        Scene scene = TestServer.plugin().mSceneManager.getEditingScene(director);
        assertNull(scene.mRecordingRunnable);
        int frames = scene.mFrames.size();
        // Ten ticks of recording should give about one frame per tick; the range allows for a
        // frame either side of that.
        assertTrue(frames >= 10 && frames <= 12, "frames " + frames);
        // The actor holds one frame for each scene frame.
        assertEquals(frames, scene.getActor("hero").mFrames.size());

        // Frames are numbered from 1, so frame 1 exists and the frame count plus one is out of
        // range.
        assertTrue(has(TestServer.received("SceneA", "SceneA /scene frame 1"), "inventory: "));
        assertTrue(has(TestServer.received("SceneA", "SceneA /scene frame " + (frames + 1)), "Frame number out of range!"));
        // Recording may resume from an existing frame but not from beyond the last one.
        assertTrue(has(TestServer.received("SceneA", "SceneA /scene record " + (frames + 1)), "You cannot start recording from a frame that is beyond"));
        assertTrue(has(TestServer.received("SceneA", "SceneA /scene endplayback"), "Ended the playback early."));
        // A second endplayback finds nothing left to end.
        assertTrue(has(TestServer.received("SceneA", "SceneA /scene endplayback"), "There is no playback currently!"));
    }

    @Test
    void createdSceneIsStillListedAfterARestart() {
        ShardTest.joinOp("SceneD");
        TestServer.run("SceneD /scene create scenetest_kept");
        // The restart drops in-memory state, so the listing afterwards must come from what the
        // create saved.
        TestServer.restart();
        ShardTest.joinOp("SceneD");
        assertTrue(has(TestServer.received("SceneD", "SceneD /scene list"), " - §bscenetest_kept"));
    }

    @Test
    void scenePlayedByItsIdShowsEveryFrameTheLastIncluded() throws Exception {
        File file = new File(TestServer.dataFolder(), "scenes/scenetest_three.json");
        file.getParentFile().mkdirs();
        // Frames are keyed by their 1-based number as strings.
        Files.writeString(file.toPath(), "{\"id\":\"scenetest_three\",\"origin\":\"world,0,64,0\",\"frames\":{\"1\":{\"message\":\"SceneTest one\"},"
                + "\"2\":{\"message\":\"SceneTest two\"},\"3\":{\"message\":\"SceneTest three\"}},\"actors\":[]}");
        // The restart is what reads the file written above.
        TestServer.restart();
        ShardTest.joinOp("SceneE");
        assertTrue(has(TestServer.received("SceneE", "SceneE /scene play scenetest_none"), "This scene does not exist."));
        List<String> lines = TestServer.received("SceneE", "SceneE /scene play scenetest_three");
        lines.addAll(TestServer.received("SceneE", "tick 10"));
        // All three messages must appear within ten ticks, the last frame included.
        for (String message : new String[] {"SceneTest one", "SceneTest two", "SceneTest three"}) {
            assertTrue(has(lines, message), message + " " + lines);
        }
    }

    @Test
    void actorWalkingOverGrassPlaysGrassStepsToTheSceneEnd() throws Exception {
        // The walker's positions advance one block a frame along x, three blocks in all.
        TestServer.write("scenes/scenetest_walk.json", "{\"id\":\"scenetest_walk\",\"origin\":\"world,0,64,0\",\"frames\":{\"1\":{},\"2\":{},\"3\":{},"
                + "\"4\":{\"message\":\"SceneTest walked\"}},\"actors\":[{\"id\":\"walker\",\"copyViewer\":false,\"frames\":{\"1\":{\"position\":\"0,0,0,0,0\"},"
                + "\"2\":{\"position\":\"1,0,0,0,0\"},\"3\":{\"position\":\"2,0,0,0,0\"},\"4\":{\"position\":\"3,0,0,0,0\"}}}]}");
        TestServer.restart();
        ShardTest.joinOp("SceneF");
        TestServer.run("SceneF /scene play scenetest_walk");
        List<String> lines = TestServer.received("SceneF", "tick 10");
        assertTrue(has(lines, "SceneTest walked"));
        // a step every 1.5 blocks walked, the first after 0.75
        List<String> sounds = lines.stream().filter(l -> l.startsWith("packet: CUSTOM_SOUND_EFFECT")).toList();
        // Over three blocks the steps fall at 0.75 and 2.25; the next would be at 3.75, past the
        // end, so exactly two grass-step sounds play.
        assertEquals(List.of("packet: CUSTOM_SOUND_EFFECT minecraft:block.grass.step", "packet: CUSTOM_SOUND_EFFECT minecraft:block.grass.step"), sounds);
    }

    /**
     * Frames 2 to 40 as empty JSON entries, each with its leading comma, appended after frame 1 to
     * give the 40 frames checked below.
     */
    private static final String EMPTY_FRAMES = java.util.stream.IntStream.rangeClosed(2, 40)
            .mapToObj(i -> ",\"" + i + "\":{}").collect(java.util.stream.Collectors.joining());

    @Test
    void sceneLoadedFromAFileIsDirectedByOneAndPreviewed() throws Exception {
        File file = new File(TestServer.dataFolder(), "scenes/scenetest/gate.json");
        file.getParentFile().mkdirs();
        // The file sits in a subfolder of scenes/, which is searched too.
        Files.writeString(file.toPath(), "{\"id\":\"scenetest_gate\",\"summary\":[\"The gate opens\"],\"origin\":\"world,0,64,0\",\"frames\":{\"1\":{\"message\":\"Open\"}" + EMPTY_FRAMES + "},"
                + "\"actors\":[{\"id\":\"guard\",\"copyViewer\":false,\"frames\":{}}]}");
        TestServer.restart();
        CraftPlayer director = ShardTest.joinOp("SceneB");
        ShardTest.joinOp("SceneC");
        // Preview is only for a player who is directing a scene.
        assertTrue(has(TestServer.received("SceneC", "SceneC /scene preview"), "You are not directing a scene!"));
        assertTrue(has(TestServer.received("SceneB", "SceneB /scene direct scenetest_none"), "This scene does not exist."));
        assertTrue(has(TestServer.received("SceneB", "SceneB /scene direct scenetest_gate"), "You are now editing this scene!"));
        // A scene has one director at a time.
        assertTrue(has(TestServer.received("SceneC", "SceneC /scene direct scenetest_gate"), "Someone is currently directing this scene."));
        assertEquals(40, TestServer.plugin().mSceneManager.getEditingScene(director).mFrames.size());

        assertTrue(has(TestServer.received("SceneB", "SceneB /scene preview"), "You are now previewing this scene."));
        assertTrue(TestServer.plugin().mSceneManager.isPreviewingScene(director));
        assertTrue(has(TestServer.received("SceneB", "SceneB /scene preview"), "You are no longer previewing this scene."));
        // Turning preview off leaves the director in no active scene.
        assertFalse(TestServer.plugin().mSceneManager.isInActiveScene(director));

        // a played scene is watched, not previewed, and two sneaks skip it with its summary
        List<String> lines = TestServer.received("SceneB", "SceneB /scene play");
        // Three ticks reach frame 1's message.
        lines.addAll(TestServer.received("SceneB", "tick 3"));
        assertTrue(has(lines, "Open"), lines.toString());
        assertTrue(TestServer.plugin().mSceneManager.isInActiveScene(director));
        // While watching a played scene the director cannot switch to preview.
        assertTrue(has(TestServer.received("SceneB", "SceneB /scene preview"), "You are currently watching a scene."));
        TestServer.run("SceneB sneak");
        TestServer.run("SceneB sneak");
        // Press, release, press: the second press skips, and the skip message is followed by the
        // summary lines, each prefixed by a dash.
        lines = TestServer.received("SceneB", "SceneB sneak");
        assertTrue(has(lines, "Cutscene skipped."), lines.toString());
        assertTrue(has(lines, " - §fThe gate opens"), lines.toString());
        assertFalse(TestServer.plugin().mSceneManager.isInActiveScene(director));
    }
}
