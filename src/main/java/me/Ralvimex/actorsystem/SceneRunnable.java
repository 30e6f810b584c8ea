/*
 * Drives playback of one scene for one viewing player, one frame per run() tick. The constructor
 * makes an ActorInstance per scene actor bound to the viewer and copies the scene's cached camera
 * path. Each unpaused tick advances mFrame and plays it: it sends the frame message, plays every
 * actor and moves the camera. In normal playback the player is switched to spectator, teleported,
 * then made to spectate an invisible AI-less skeleton that is moved each frame. cancel() despawns
 * everything, restores the player's game mode and location, and calls the finish action two ticks
 * later.
 */
package me.Ralvimex.actorsystem;

import com.comphenix.protocol.ProtocolLibrary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import me.Ralvimex.actorsystem.actors.Actor;
import me.Ralvimex.actorsystem.actors.ActorInstance;
import me.Ralvimex.threads.ThreadRunnable;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Skeleton;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class SceneRunnable extends BukkitRunnable {

    private final Scene mScene;
    /**
     * One instance per scene actor, in scene order, emptied by cancel.
     */
    public List<ActorInstance> mActors = new ArrayList<>();
    private Location mOrigin;
    /**
     * The number of the last played frame, counted from 1. run increments it before playing, so a
     * startingFrame of 0 plays frame 1 first.
     */
    private int mFrame;
    /**
     * Playback stops after this frame. With mEndFrame 3, mFrame passes the check at 0, 1 and 2, so
     * frames 1, 2 and 3 are played, with the count also capped at the scene's frame count.
     */
    private int mEndFrame;
    /**
     * moveCamera also sets this during async teleports, and the completed teleport future clears
     * it.
     */
    public boolean mPause = false;
    public boolean mPreviewing = false;

    public GameMode mSavedGamemode = GameMode.ADVENTURE;
    public Location mSavedLocation = null;
    public Player mPlayer;
    public SceneFinishAction mAction;

    public LivingEntity mCamera;
    public Location mCameraLocation;
    public boolean mCameraStarted = false;

    /**
     * Frame number to camera location. Cached entries are offsets added to mOrigin in moveCamera,
     * while entries from calculateCameraPath are used as given.
     */
    Map<Integer, Location> mPath;

    /**
     * Ticks run so far. Zero triggers the skip notice, and in paused preview the path is redrawn
     * every 15 ticks.
     */
    public int t = 0;
    public ThreadRunnable mCameraThread = null;
    public BukkitRunnable mRunnable = null;
    private boolean mFromCache = true;

    public SceneRunnable(Location origin, Scene scene, Player player, int startingFrame, SceneFinishAction action, int endFrame) {
        mScene = scene;
        mOrigin = origin;
        mFrame = startingFrame;
        mEndFrame = endFrame;
        mAction = action;
        mPlayer = player;
        for(Actor actor : mScene.mActors) {
            ActorInstance actorInstance = new ActorInstance(actor);
            actorInstance.mViewer = player;
            if(actor.mCopyViewer) {
                actorInstance.mCopy = player;
            }
            this.mActors.add(actorInstance);
        }
        // The runnable keeps its own copy of the scene's cache, so replacing mPath never touches
        // the scene.
        mPath = new HashMap<>(mScene.mPathCache);
    }

    public int getFrame() {
        return mFrame;
    }

    @Override
    public void cancel() {
        // super.cancel stops further run calls before actors are despawned and the camera thread
        // is stopped.
        super.cancel();
        for(ActorInstance actor : mActors) {
            actor.despawn();
        }
        mActors.clear();
        if(mCameraThread != null) {
            mCameraThread.cancel();
            mCameraThread = null;
        }
        // Removing the camera and restoring the player are queued as a main-thread task on the
        // scene's plugin.
        Bukkit.getScheduler().runTask(mScene.mPlugin, () -> {
            if(mCamera != null) {
                mCamera.remove();
                mCamera = null;
            }
            // mSavedLocation is set only when the camera started in non-preview playback, so
            // otherwise no restore happens and mAction is not called.
            if(mSavedLocation != null) {
                mPlayer.setGameMode(mSavedGamemode);
                mPlayer.teleport(mSavedLocation);
                new BukkitRunnable() {
                    @Override
                    public void run() {
                        if(mPlayer != null && mAction != null) {
                            mAction.onSceneFinish(mPlayer);
                        }
                    }
                }.runTaskLater(mScene.mPlugin, 2);
            }
        });
    }

    @Override
    public void run() {
        // The skip notice is sent only on the first tick and never in preview.
        if(t == 0 && !mPreviewing) {
            FormattedMessage.sendMessage(mPlayer, MessageFormat.NOTICE, ChatColor.translateAlternateColorCodes('&', "&7Double-press &fSNEAK &7to skip the cutscene."));
        }
        ++t;
        if(mPause) {
            if(mPreviewing && t % 15 == 0) {
                // Switching to a computed path sets mFromCache false, so moveCamera stops adding
                // the origin to its points.
                mPath = calculateCameraPath();
                mFromCache = false;
                // Send particles to generated points
                for(Location loc : mPath.values()) {
                    ParticleEffect.FLAME.display(0, 0, 0, 0, 1, loc, 100);
                }
            }
            return;
        }
        // Both the scene length and the end frame bound playback. A preview is not cancelled at
        // the end and keeps running.
        if(mFrame < mScene.mFrames.size() && mFrame < mEndFrame) {
            System.currentTimeMillis();
            nextFrame();
        } else {
            if(!mPreviewing) {
                cancel();
            }
        }
    }

    /**
     * Expects camera keyframes in rising mFrameNumber order. Each keyframe's position is stored,
     * and gaps before a keyframe without mCameraTP are filled linearly. For keyframes 10 and 14,
     * frameDiff is 4, so frames 11, 12 and 13 get one, two and three steps of the move vector.
     */
    public Map<Integer, Location> calculateCameraPath() {
        Map<Integer, Location> points = new HashMap<>();
        List<Frame> cameraFrames = mScene.mCameraFrames;
        for(int i = 0; i < cameraFrames.size(); ++i) {
            Frame frame = cameraFrames.get(i);
            Location cameraLoc = frame.getCameraPosition(mOrigin);
            points.put(frame.mFrameNumber, cameraLoc.clone());
            if(i + 1 < cameraFrames.size()) {
                Frame nextFrame = cameraFrames.get(i + 1);
                // When the next keyframe teleports, its gap gets no points, and moveCamera skips
                // those frames.
                if(!nextFrame.mCameraTP) {
                    int frameDiff = nextFrame.mFrameNumber - frame.mFrameNumber;
                    Location loc = cameraLoc.clone();
                    Location from = cameraLoc.clone();
                    Location to = nextFrame.getCameraPosition(mOrigin);
                    Vector move = Utils.getDirectionTo(to, from, false).multiply(1D/frameDiff);
                    Vector look = from.getDirection().normalize();
                    // Each in-between frame adds a quarter (one frameDiff share) of the difference
                    // between the two unit look vectors. look is changed in place by add, so the
                    // share accumulates frame by frame.
                    Vector turnVector = to.getDirection().normalize().subtract(from.getDirection().normalize());
                    double x = turnVector.getX() / frameDiff;
                    double y = turnVector.getY() / frameDiff;
                    double z = turnVector.getZ() / frameDiff;
                    for(int j = frame.mFrameNumber + 1; j < nextFrame.mFrameNumber; ++j) {
                        loc.add(move);
                        loc.setDirection(look.add(new Vector(x, y, z)));
                        points.put(j, loc.clone());
                    }
                }
            }
        }
        return points;
    }

    public void moveCamera(Integer frameNumber) {
        // The result is null for frames with no path point, and then nothing moves.
        mCameraLocation = mPath.get(frameNumber);
        if(mCameraLocation != null) {
            Location loc = mCameraLocation.clone();
            if(mFromCache) {
                loc.setWorld(mOrigin.getWorld());
                loc.add(mOrigin.toVector());
            }
            if(!mPreviewing) {
                // The first camera frame saves the player's game mode and location, switches to
                // spectator and pauses until the async teleport completes. No skeleton exists yet,
                // so this frame returns early.
                if (!mCameraStarted) {
                    mPause = true;
                    mSavedLocation = mPlayer.getLocation();
                    mSavedGamemode = mPlayer.getGameMode();
                    mPlayer.setGameMode(GameMode.SPECTATOR);
                    mCameraStarted = true;
                    mPlayer.setSpectatorTarget(null);
                    CompletableFuture<Boolean> future = mPlayer.teleportAsync(loc);
                    future.thenApply(result -> {
                        mPause = false;
                        return result;
                    });
                    return;
                }
                // A camera is spawned when none exists or the old one was removed, as after a
                // camera teleport.
                if(mCamera == null || !mCamera.isValid()) {
                    mCamera = loc.getWorld().spawn(loc, Skeleton.class, (skeleton) -> {
                        skeleton.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, 1999980, 0));
                        skeleton.setAI(false);
                        skeleton.setSilent(true);
                        skeleton.setInvulnerable(true);
                        skeleton.setGravity(true);
                        skeleton.setCollidable(false);
                        skeleton.setPersistent(true);
                        skeleton.setRemoveWhenFarAway(false);
                        skeleton.addScoreboardTag("CutsceneCamera");
                        skeleton.getEquipment().clear();
                    });
                    // The new camera is resent to this viewer so its client learns of the entity.
                    ProtocolLibrary.getProtocolManager().updateEntity(mCamera, Collections.singletonList(mPlayer));
                }
                // mFrames is indexed from 0 and frames are numbered from 1, and playFrame has
                // already bounded frameNumber.
                Frame frame = mScene.mFrames.get(frameNumber - 1);
                // On a teleport keyframe the skeleton is removed and the player is teleported
                // directly while paused. The next frame then spawns a fresh camera.
                if(frame != null && frame.mCameraTP) {
                    mPause = true;
                    mCamera.remove();
                    CompletableFuture<Boolean> future = mPlayer.teleportAsync(loc);
                    future.thenApply(result -> {
                        mPause = false;
                        return result;
                    });
                    return;
                }
                mPlayer.setSpectatorTarget(mCamera);
                if(mCamera != null && mCamera.isValid()) {
                    mCamera.teleport(loc, true);
                } else {
                    mPlayer.teleport(loc, true);
                }
            } else {
                // In preview, seven particles spaced half a block along the look direction and
                // raised 0.15 show where the camera points.
                Location l = loc.clone();
                for(int i = 0; i < 7; ++i) {
                    l.add(l.getDirection().multiply(0.5));
                    ParticleEffect.SOUL_FIRE_FLAME.display(0, 0, 0, 0, 1, l.clone().add(0, 0.15, 0), 100);
                }
            }
        }
    }

    public void nextFrame() {
        ++mFrame;
        playFrame();
    }

    public void prevFrame() {
        // This can reach 0, which playFrame ignores.
        --mFrame;
        playFrame();
    }

    public void playFrame() {
        // Frames are numbered from 1, so frame 0 has nothing to play
        if(mFrame > mScene.mFrames.size() || mFrame <= 0) {
            return;
        }
        Frame sceneFrame = mScene.mFrames.get(mFrame - 1);
        if(sceneFrame.mMessage != null) {
            // The player's name is substituted and '&' color codes are translated before the
            // message is sent.
            mPlayer.sendMessage(ChatColor.translateAlternateColorCodes('&', Utils.translatePlayerName(mPlayer, sceneFrame.mMessage)));
        }
        for(ActorInstance actor : mActors) {
            actor.playFrame(mOrigin, mFrame);
        }
        // The camera moves after the actors have played this frame.
        moveCamera(mFrame);
    }
}
