/*
 * Holds a recorded cutscene: its frames, camera keyframes, actors and a world origin that stored
 * positions are relative to. record runs a five-second countdown, then captures recording actors
 * each tick while replaying the others, and hands over to play when its task is cancelled.
 * calculateCameraPath turns the sorted camera keyframes into a per-frame camera map kept in
 * mPathCache. The JSON constructor and getAsJsonObject load and save the scene, keying frames by
 * their 1-based position.
 */
package me.Ralvimex.actorsystem;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.Ralvimex.Core;
import me.Ralvimex.actorsystem.actors.Actor;
import me.Ralvimex.actorsystem.actors.ActorFrame;
import me.Ralvimex.actorsystem.actors.ActorInstance;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;
import me.Ralvimex.utils.Utils;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class Scene {

    public final Core mPlugin;
    public final String mId;
    public Player mDirector = null;
    /**
     * Index i holds frame number i+1; record reads mFrames.get(frame - 1) and saving keys frames
     * by position, so the list must stay in that order without gaps.
     */
    public List<Frame> mFrames = new ArrayList<>();
    /**
     * The subset of mFrames that have a camera position, sorted by frame number.
     */
    public List<Frame> mCameraFrames = new ArrayList<>();
    public List<Actor> mActors = new ArrayList<>();
    public List<String> mSummary = new ArrayList<>();
    public boolean mPreview = false;
    public Location mOrigin;
    public BukkitRunnable mRecordingRunnable = null;
    public SceneRunnable mPlayback = null;
    /**
     * Maps a frame number to a camera offset from the origin, rebuilt from mCameraFrames whenever
     * they change.
     */
    public Map<Integer, Location> mPathCache = new HashMap<>();

    public Scene(Core plugin, String id) {
        mPlugin = plugin;
        mId = id;
    }

    public Scene(Core plugin, String id, Player director) {
        this(plugin, id);
        mDirector = director;
        // The origin snaps to the corner of the block the director stands on.
        mOrigin = mDirector.getLocation().getBlock().getLocation();
    }

    public Scene(Core plugin, JsonObject json) {
        this(plugin, json.get("id").getAsString());
        if (json.has("summary")) {
            JsonArray array = json.get("summary").getAsJsonArray();
            for (JsonElement element : array) {
                mSummary.add(element.getAsString());
            }
        }
        this.mOrigin = Utils.getLocation(json.get("origin").getAsString(), false);
        JsonObject frames = json.get("frames").getAsJsonObject();
        // Gson keeps object members in document order, so frames written as 1, 2, 3 by
        // getAsJsonObject come back in that order and the camera frames stay sorted.
        for (Map.Entry<String, JsonElement> entry : frames.entrySet()) {
            Integer number = Integer.parseInt(entry.getKey());
            Frame frame = new Frame(this, number, entry.getValue().getAsJsonObject());
            if(frame.getCameraPosition(this.mOrigin) != null) mCameraFrames.add(frame);
            mFrames.add(frame);
        }

        this.mPathCache = calculateCameraPath();
        JsonArray actors = json.get("actors").getAsJsonArray();
        for (JsonElement element : actors) {
            new Actor(this, element.getAsJsonObject());
        }
    }

    public int actorsWithRecorders() {
        int amt = 0;
        for (Actor actor : mActors) {
            if (actor.mRecorder != null) amt++;
        }
        return amt;
    }

    public Location translatePosition(Location position) {
        // Location.add adds only coordinates and keeps the origin's yaw and pitch, so the recorded
        // view angles are copied over explicitly.
        Location loc = mOrigin.clone().add(position);
        loc.setYaw(position.getYaw());
        loc.setPitch(position.getPitch());
        return loc;
    }

    public Actor getActor(Player player) {
        for (Actor actor : mActors) {
            if (actor.mRecorder != null && actor.mRecorder.getUniqueId().equals(player.getUniqueId()))
                return actor;
        }
        return null;
    }

    /**
     * Case-insensitive id match; the first hit wins, and null is returned if none matches.
     */
    public Actor getActor(String id) {
        for (Actor actor : mActors) {
            if (actor.mId.equalsIgnoreCase(id)) return actor;
        }
        return null;
    }

    public void record(int startingFrame) {
        if (mDirector == null) return;
        if (mPlayback != null) {
            mPlayback.cancel();
            mPlayback = null;
        }
        for (Actor actor : mActors) {
            if (actor.mRecorder != null) {
                for (int i = startingFrame + 1; i < mFrames.size(); i++) {
                    ActorFrame frame = actor.mFrames.remove(i);
                    if (actor.mFirstFrame != null && frame != null && frame.mFrameNumber == actor.mFirstFrame.mFrameNumber)
                        actor.mFirstFrame = null;
                }
            }
        }
        // Actors without a recorder are replayed as instances so recorders can act against them; a
        // starting frame of 0 shows frame 1, because frames are numbered from 1.
        List<ActorInstance> actors = new ArrayList<>();
        for (Actor actor : mActors) {
            if (actor.mRecorder == null) {
                ActorInstance actorInstance = new ActorInstance(actor);
                if (startingFrame == 0) {
                    actorInstance.playFrame(mOrigin, 1);
                } else {
                    actorInstance.playFrame(mOrigin, startingFrame);
                }
                actors.add(actorInstance);
            }
        }
        // Needed because inside the anonymous runnables this refers to the runnable, and new
        // Frames need the scene.
        Scene scene = this;
        FormattedMessage.sendMessage(mDirector, MessageFormat.SCENE, ChatColor.GREEN + "Starting recording in 5 seconds...");
        new BukkitRunnable() {
            // Decremented before use and run every 20 ticks from tick 0, so the runs show 5, 4, 3,
            // 2, 1, 0; the run at t = 0, 100 ticks after the start, begins recording.
            int t = 6;

            public void run() {
                t--;
                for (Actor actor : mActors) {
                    if (actor.mRecorder != null) {
                        actor.mRecorder.sendMessage(ChatColor.GREEN + "Recording in " + t + " seconds...");
                        // Recorders who start from their previous take are teleported every second
                        // to their recorded position at the starting frame.
                        if (actor.mStartPrevious && actor.mFrames.size() > 0) {
                            ActorFrame frame = actor.getFrame(startingFrame);
                            if (frame != null) {
                                actor.mRecorder.teleport(translatePosition(frame.mPosition));
                            }
                        }
                    }
                }
                if (t <= 0) {
                    cancel();
                    FormattedMessage.sendMessage(mDirector, MessageFormat.SCENE, ChatColor.GREEN + "Recording started.");
                    for (Actor actor : mActors) {
                        if (actor.mRecorder != null)
                            actor.mRecorder.sendMessage(ChatColor.GREEN + "Recording started. Look sharp!");
                    }
                    mRecordingRunnable = new BukkitRunnable() {
                        // Pre-incremented in run, so with startingFrame 0 the first captured frame
                        // is 1, matching the 1-based mFrames indexing.
                        int frame = startingFrame;

                        @Override
                        public void cancel() {
                            super.cancel();
                            mRecordingRunnable = null;
                            FormattedMessage.sendMessage(mDirector, MessageFormat.SCENE, ChatColor.GREEN + "Recording finished. Playback in 3 seconds...");
                            for (Actor actor : mActors) {
                                if (actor.mRecorder != null)
                                    actor.mRecorder.sendMessage(ChatColor.GREEN + "Recording finished and save. Beginning playback in 3 seconds...");
                            }
                            for (ActorInstance actorInstance : actors) {
                                actorInstance.despawn();
                            }
                            // The finish action sets mPlayback back to null once playback reports
                            // completion.
                            mPlayback = play(mOrigin, startingFrame, mDirector, player -> mPlayback = null);
                        }

                        public void run() {
                            frame++;
                            for (Actor actor : mActors) {
                                if (actor.mRecorder != null) {
                                    actor.addFrame(mOrigin, frame);
                                }
                            }
                            for (ActorInstance actorInstance : actors) {
                                actorInstance.playFrame(mOrigin, frame);
                            }
                            // Past the end of the list an empty frame is appended, so a longer
                            // take grows the scene by one frame per tick; otherwise the existing
                            // frame's message is sent to each recorder with & colour codes
                            // translated.
                            if (frame > mFrames.size()) {
                                Frame sceneFrame = new Frame(scene, frame);
                                mFrames.add(sceneFrame);
                            } else {
                                Frame sceneFrame = mFrames.get(frame - 1);
                                if (sceneFrame.mMessage != null) {
                                    for (Actor actor : mActors) {
                                        if (actor.mRecorder != null)
                                            actor.mRecorder.sendMessage(ChatColor.translateAlternateColorCodes('&', sceneFrame.mMessage));
                                    }
                                }
                            }
                        }
                    };
                    mRecordingRunnable.runTaskTimer(mPlugin, 0L, 1L);
                }
            }
        }.runTaskTimer(mPlugin, 0L, 20L);
    }

    public SceneRunnable play(Location origin, int startingFrame, Player player, SceneFinishAction action) {
        // Defaults are a 60-tick delay before the first frame and an end frame of 999999.
        return play(origin, startingFrame, player, action, 60, 999999);
    }

    public SceneRunnable play(Location origin, int startingFrame, Player player, SceneFinishAction action, int delay, int endFrame) {
        SceneRunnable runnable = new SceneRunnable(origin, this, player, startingFrame, action, endFrame);
        // Instances are placed on the starting frame right away, so the actors stand in position
        // during the delay.
        for (ActorInstance actorInstance : runnable.mActors) {
            actorInstance.playFrame(origin, startingFrame);
        }
        runnable.runTaskTimer(mPlugin, delay, 1L);
        return runnable;
    }

    public Map<Integer, Location> calculateCameraPath() {
        Map<Integer, Location> points = new HashMap<>();
        List<Frame> cameraFrames = this.mCameraFrames;
        for(int i = 0; i < cameraFrames.size(); i++) {
            Frame frame = cameraFrames.get(i);
            Location cameraLoc = frame.getCameraPosition(null);
            // Each keyframe stores its exact offset, and the gap up to the next keyframe is filled
            // in. If that next keyframe is an instant teleport, the frames in between get no
            // entry.
            points.put(frame.mFrameNumber, cameraLoc.clone());

            if (i+1 < cameraFrames.size()){
                Frame nextFrame = cameraFrames.get(i+1);
                if (!nextFrame.mCameraTP) {
                    int frameDiff = nextFrame.mFrameNumber - frame.mFrameNumber;
                    Location loc = cameraLoc.clone();
                    Location from = cameraLoc.clone();
                    Location to = nextFrame.getCameraPosition(null);

                    // The per-frame step is Utils.getDirectionTo's vector scaled by 1/frameDiff;
                    // the change between the two unit view directions is likewise split into
                    // frameDiff parts.
                    Vector move = Utils.getDirectionTo(to, from, false).multiply(1.0 / frameDiff);
                    Vector look = from.getDirection().normalize();
                    Vector turnVector = to.getDirection().normalize().subtract(from.getDirection().normalize());
                    double x = turnVector.getX() / frameDiff;
                    double y = turnVector.getY() / frameDiff;
                    double z = turnVector.getZ() / frameDiff;

                    // Interpolate position and view direction for the frames between two camera keyframes
                    for (int j = frame.mFrameNumber + 1; j < nextFrame.mFrameNumber; j++) {
                        // Example: keyframes at 10 and 14 give frameDiff 4, so frames 11, 12 and
                        // 13 each add a quarter of the step and of the turn. Frame 14 gets its
                        // exact value on the next outer pass. look is changed in place, so the
                        // turn accumulates from frame to frame.
                        loc.add(move);
                        loc.setDirection(look.add(new Vector(x, y, z)));
                        points.put(j, loc.clone());
                    }
                }
            }
        }
        return points;
    }

    public JsonObject getAsJsonObject() {
        JsonObject json = new JsonObject();
        json.addProperty("id", mId);
        json.addProperty("origin", Utils.serializeLocation(mOrigin));
        JsonArray summary = new JsonArray();
        for (String entry : mSummary) {
            summary.add(entry);
        }
        json.add("summary", summary);

        JsonObject frames = new JsonObject();
        for (int i = 0; i < mFrames.size(); i++) {
            // Keys are the 1-based list position, not mFrameNumber; the two agree only while index
            // i holds frame i+1.
            frames.add("" + (i + 1), mFrames.get(i).getAsJsonObject());
        }
        json.add("frames", frames);
        JsonArray actors = new JsonArray();
        for (Actor actor : mActors) {
            actors.add(actor.getAsJsonObject());
        }
        json.add("actors", actors);

        return json;
    }
}
