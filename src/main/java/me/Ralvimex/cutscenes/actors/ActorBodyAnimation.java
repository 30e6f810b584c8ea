package me.Ralvimex.cutscenes.actors;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.Ralvimex.Core;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class ActorBodyAnimation {
    /**
     * Represents an animation for an actor
     */
    public static class Animation {
        private final Location mLoc;
        private boolean mSwing = false;

        /**
         * Create a frame from a rotation and a swing flag
         */
        public Animation(Location loc, boolean swing) {
            mLoc = loc;
            mSwing = swing;
        }

        /**
         * Initialize a rotation from json
         */
        public Animation(JsonObject serialized) {
            String[] rotationSplit = serialized.get("rotation").getAsString().split(" ");
            // Only yaw and pitch are read from the "rotation" string of two space separated
            // numbers; the world and coordinates are placeholders.
            mLoc = new Location(Bukkit.getWorlds().get(0), 0, 0, 0, Float.parseFloat(rotationSplit[0]), Float.parseFloat(rotationSplit[1]));
            if (serialized.has("swing")) mSwing = serialized.get("swing").getAsBoolean();
        }

        /**
         * @return Yaw and Pitch of the rotation
         */
        public Location getRotationLoc() {
            return mLoc;
        }

        /**
         * @return Whether the actor should swing
         */
        public boolean doesSwing() {
            return mSwing;
        }

        /**
         * @return This class serialized
         */
        public JsonObject getAsJsonObject() {
            JsonObject object = new JsonObject();
            object.addProperty("rotation", mLoc.getYaw() + " " + mLoc.getPitch());
            // The swing key is written only when true, matching the read side that defaults to
            // false when it is absent.
            if (mSwing) object.addProperty("swing", true);
            return object;
        }
    }

    private final Core mPlugin;

    // ID of the animation in the manager
    private final String mId;

    // All rotations watched
    private List<Animation> mAnimations = new ArrayList<>();

    // For recording
    private BukkitRunnable mRecordRunnable = null;
    private boolean mSwing = false;

    /**
     * Create a new animation following an actor's rotation
     * @param id The ID of the animation in the manager
     */
    public ActorBodyAnimation(String id, Core plugin) {
        mPlugin = plugin;
        mId = id;
    }

    /**
     * Create an animation from a serialized JsonObject
     */
    public ActorBodyAnimation(Core plugin, JsonObject serialized) {
        mPlugin = plugin;
        mId = serialized.get("id").getAsString();

        for (JsonElement element : serialized.getAsJsonArray("frames")) mAnimations.add(new Animation(element.getAsJsonObject()));
    }

    /**
     * @return The ID of this in the manager
     */
    public String getId() {
        return mId;
    }

    /**
     * @return All frames in this actor body animation
     */
    public List<Animation> getAnimations() {
        // Returns a copy so callers cannot change the stored frame list.
        return new ArrayList<>(mAnimations);
    }

    // Who is recording
    private UUID mRecorder = null;

    /**
     * Starts a record session with a player
     * @param player The player who is recording
     */
    public void record(Player player) {
        player.sendMessage(ChatColor.YELLOW + "Beginning recording in 3 seconds...");
        player.sendMessage(ChatColor.YELLOW + "Your rotation will be set to yaw = 0, pitch = 0 for relativity purposes");
        player.sendMessage(ChatColor.YELLOW + "Turn your head in the pattern that you want to be an animation. Mainhand Swings will also be captured.");
        player.sendMessage(ChatColor.YELLOW + "Swap hand slots to stop recording.");
        new BukkitRunnable() {
            final Location loc;
            int t = 0;
            {
                loc = player.getLocation();
                loc.setYaw(0);
                loc.setPitch(0);
            }

            @Override
            public void run() {
                t++;
                player.teleport(loc, true);
                // The countdown task fires every tick, so 60 ticks is the 3 seconds announced to
                // the player; until then the player is held at yaw 0, pitch 0 each tick.
                if (t >= 60) {
                    cancel();
                    List<Animation> animations = new ArrayList<>();
                    player.sendMessage(ChatColor.YELLOW + "Recording started.");
                    mRecorder = player.getUniqueId();
                    // Only one recording task is kept per animation; a previous one is cancelled
                    // first, which also saves whatever it captured.
                    if (mRecordRunnable != null) mRecordRunnable.cancel();
                    mRecordRunnable = new BukkitRunnable() {
                        // Stopping is routed through cancel so that every stop path clears the
                        // recorder, swaps in the captured frames and saves this animation.
                        @Override
                        public void cancel() {
                            super.cancel();
                            mRecorder = null;
                            mRecordRunnable = null;
                            // The new frame list replaces the old one wholesale only on stop, so
                            // an unfinished recording never leaves a partial list in place.
                            mAnimations = animations;

                            mPlugin.mCutsceneManager.saveBodyAnimation(ActorBodyAnimation.this);

                            player.sendMessage(ChatColor.YELLOW + "Recording stopped and saved as " + mId);
                        }

                        @Override
                        public void run() {
                            // One frame per tick; the position is zeroed so only yaw and pitch
                            // matter, and the pending swing flag is consumed by this frame.
                            animations.add(new Animation(player.getLocation().set(0, 0, 0), mSwing));
                            mSwing = false;
                        }
                    };
                    mRecordRunnable.runTaskTimer(mPlugin, 0, 1);
                }
            }
        }.runTaskTimer(mPlugin, 0, 1);
    }

    public void cancelRecording() {
        if (mRecordRunnable != null) mRecordRunnable.cancel();
    }

    /**
     * Sets a flag that the next recorded frame picks up and clears, so several swings within one
     * tick become a single swinging frame.
     */
    public void swing() {
        mSwing = true;
    }

    /**
     * Null when no recording is running.
     */
    public UUID getRecorder() {
        return mRecorder;
    }

    /**
     * @return A JsonObject representing this class
     */
    public JsonObject getAsJsonObject() {
        JsonObject object = new JsonObject();
        object.addProperty("id", mId);
        JsonArray array = new JsonArray();
        for (Animation anim : mAnimations) array.add(anim.getAsJsonObject());
        object.add("frames", array);
        return object;
    }
}
