/*
 * Holds a sound name, volume and pitch read from a JSON object's "sound", "volume" and "pitch"
 * keys and plays it at a location. A value that isn't an object, or a missing key, fails in Gson
 * during construction.
 */
package me.Ralvimex.mobs.rpg;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.bukkit.Location;

public class MobSound {
    private String mSound;
    private Float mVolume, mPitch;

    public MobSound(final JsonElement value) throws Exception {
        JsonObject object = value.getAsJsonObject();

        if (object == null) {
            throw new Exception("mob_sound value is not an object!");
        }

        mSound = object.get("sound").getAsString();
        
        if (mSound == null) {
            throw new Exception("sound value is not a string!");
        }

        mVolume = object.get("volume").getAsFloat();

        if (mVolume == null) {
            throw new Exception("volume value is not a string!");
        }

        mPitch = object.get("pitch").getAsFloat();

        if (mPitch == null) {
            throw new Exception("pitch value is not a string!");
        }
    }

    /**
     * Plays in the location's own world, so loc must have a world.
     */
    public void playSound(final Location loc) {
        loc.getWorld().playSound(loc, mSound, mVolume, mPitch);
    }
}
