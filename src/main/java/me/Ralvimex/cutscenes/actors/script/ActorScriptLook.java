/*
 * Script step that turns an actor over a set time, either to a fixed yaw and pitch or toward a
 * target location. The constructor picks the form from the rotation string. executeAction turns
 * either form into a direction, yaw and pitch for the actor.
 */
package me.Ralvimex.cutscenes.actors.script;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.concurrent.CompletableFuture;

import me.Ralvimex.cutscenes.CutsceneInstance;
import me.Ralvimex.cutscenes.MovementInterpolation;
import me.Ralvimex.cutscenes.actors.CutsceneActorInstance;
import me.Ralvimex.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.util.Vector;

public class ActorScriptLook implements ActorScriptAction {
    private Location mTargetLoc;
    private float mYaw;
    private float mPitch;
    private final double mTime;
    private final MovementInterpolation mInterpolation;
    private boolean mLock;

    public ActorScriptLook(final JsonElement value) {
        JsonObject object = value.getAsJsonObject();

        String[] split = object.get("rotation").getAsString().split(",");
        // Three or more comma-separated parts are parsed as a target in the first loaded world.
        // Fewer parts are read as yaw then pitch, so "90,10" gives yaw 90 and pitch 10.
        if (split.length >= 3) {
            mTargetLoc = Utils.getLocation(object.get("rotation").getAsString(), false, Bukkit.getWorlds().get(0));
        } else {
            mYaw = Float.parseFloat(split[0]);
            mPitch = Float.parseFloat(split[1]);
        }

        mTime = object.get("time").getAsDouble();
        mInterpolation = MovementInterpolation.valueOf(object.get("interpolation").getAsString());
        // lock is optional and stays false when absent.
        if (object.has("lock")) {
            mLock = object.get("lock").getAsBoolean();
        }
    }

    @Override
    public CompletableFuture<Void> executeAction(CutsceneActorInstance actor, CutsceneInstance cutscene) {
        // An origin location carries the stored yaw and pitch so that getDirection can turn them
        // into a unit vector.
        Location loc = new Location(Bukkit.getWorlds().get(0), 0, 0, 0, mYaw, mPitch);
        Vector dir = loc.getDirection();

        // With a target, the direction comes from the actor's current position, and setDirection
        // rewrites yaw and pitch to match.
        if (mTargetLoc != null) {
            dir = Utils.getDirectionTo(mTargetLoc, actor.getEntity().getLocation());
            loc.setDirection(dir);
        }

        // normalizeYaw folds the yaw into the range -180 to 180, so 270 becomes -90.
        actor.look(dir.normalize(), Location.normalizeYaw(loc.getYaw()), loc.getPitch(), mTime, mInterpolation, mLock);
        return null;
    }
}
