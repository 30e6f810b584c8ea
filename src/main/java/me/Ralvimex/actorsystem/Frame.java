/*
 * Stores one numbered frame of a scene: an optional chat message and an optional camera keyframe,
 * kept as an offset from the scene origin. Setting the camera keeps the scene's sorted
 * camera-frame list and its interpolated path cache in step. Frames can be saved to and loaded
 * from JSON.
 */
package me.Ralvimex.actorsystem;

import com.google.gson.JsonObject;

import java.util.Comparator;

import me.Ralvimex.utils.Utils;

import org.bukkit.Location;

public class Frame {

    public final int mFrameNumber;
    public String mMessage;
    public Scene mScene;
    /**
     * An offset from the scene origin, not a world position; null means this frame is not a camera
     * keyframe.
     */
    private Location mCameraPosition;
    public boolean mCameraTP = false;

    public Frame(Scene scene, int frameNumber) {
        this.mFrameNumber = frameNumber;
        this.mScene = scene;
    }

    public Frame(Scene scene, int frameNumber, JsonObject json) {
        this(scene, frameNumber);
        if (json.has("message")) this.mMessage = json.get("message").getAsString();
        if (json.has("camera")) {
            this.mCameraPosition = Utils.getLocation(json.get("camera").getAsString(), true, scene.mOrigin.getWorld());
            this.mCameraTP = json.get("instantTP").getAsBoolean();
        }
    }

    public void setCameraPosition(Location loc) {
        if (loc == null) {
            this.mCameraPosition = null;
        } else {
            this.mCameraPosition = loc.clone().subtract(mScene.mOrigin);
        }


        // The camera list stays sorted by frame number and free of duplicates, which
        // calculateCameraPath needs to pair each keyframe with the next; the cache is rebuilt on
        // every call, removals included.
        if (mCameraPosition == null){
            mScene.mCameraFrames.remove(this);
        }else if (!mScene.mCameraFrames.contains(this)) {
            mScene.mCameraFrames.add(this);
            mScene.mCameraFrames.sort(Comparator.comparingInt(o->o.mFrameNumber));
        }

        mScene.mPathCache = mScene.calculateCameraPath();
    }

    public Location getCameraPosition(Location origin){
       if(mCameraPosition != null) {
           Location loc = mCameraPosition.clone();
           if (origin != null){
               // The clone takes origin's world before the add, so the result lies in that world;
               // a null origin returns the raw offset, as calculateCameraPath uses.
               loc.setWorld(origin.getWorld());
               return loc.add(origin);
           }
           else return loc;
       }
       return null;
    }

    public JsonObject getAsJsonObject() {
        JsonObject json = new JsonObject();
        if (mMessage != null) json.addProperty("message", mMessage);
        if (mCameraPosition != null){
            json.addProperty("camera", mCameraPosition.getX() + "," + mCameraPosition.getY() + "," + mCameraPosition.getZ() + "," + mCameraPosition.getYaw() + "," + mCameraPosition.getPitch());
            json.addProperty("instantTP", mCameraTP);
        }
        return json;
    }
}
