package me.Ralvimex.cutscenes.actors;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.cutscenes.MovementInterpolation;

public class ActorHeadAnimation {
    /**
     * Represents a head rotation
     */
    public static class HeadRotation {
        private final float mYaw;
        private final float mPitch;

        // In seconds
        private final double mTime;
        private final MovementInterpolation mInterpolation;

        /**
         * Initialize a rotation from json
         */
        public HeadRotation(JsonObject serialized) {
            // Unlike body frames, head rotations are stored as "yaw,pitch" separated by a comma.
            String[] rotationSplit = serialized.get("rotation").getAsString().split(",");
            mYaw = Float.parseFloat(rotationSplit[0]);
            mPitch = Float.parseFloat(rotationSplit[1]);
            mTime = serialized.get("time").getAsDouble();
            mInterpolation = MovementInterpolation.valueOf(serialized.get("interpolation").getAsString());
        }

        /**
         * @return The rotation change from the last point in time
         */
        public float[] getRotationChange(int tick, float yaw, float pitch) {
            // The tick count is turned into seconds at 20 ticks per second to match mTime; the
            // interpolation decides what fraction of the remaining yaw and pitch gap to cover.
            double multiplier = mInterpolation.getMultiplier((double) tick / 20.0, mTime);

            // The result is a delta from the given current rotation, not an absolute rotation.
            return new float[] {(float) ((mYaw - yaw) * multiplier), (float) ((mPitch - pitch) * multiplier)};
        }

        public float getYaw() {
            return mYaw;
        }

        public float getPitch() {
            return mPitch;
        }

        /**
         * @return Time in ticks
         */
        public int getTime() {
            // Seconds to ticks, truncated: 1.26 seconds gives 25 ticks.
            return (int) (mTime * 20.0);
        }
    }

    // ID of the animation in the manager
    private final String mId;

    // All rotations watched
    private final List<HeadRotation> mRotations = new ArrayList<>();

    /**
     * Create a new animation watcher
     * @param serialized Serialized ActorHeadAnimation
     */
    public ActorHeadAnimation(JsonObject serialized) {
        mId = serialized.get("id").getAsString();
        for (JsonElement element : serialized.getAsJsonArray("rotations")) mRotations.add(new HeadRotation(element.getAsJsonObject()));
    }

    /**
     * @return The ID of this in the manager
     */
    public String getId() {
        return mId;
    }

    /**
     * @return All rotations in this actor head animation
     */
    public List<HeadRotation> getRotations() {
        return new ArrayList<>(mRotations);
    }
}
