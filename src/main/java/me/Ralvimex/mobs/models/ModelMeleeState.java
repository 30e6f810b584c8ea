/*
 * One melee animation state read from JSON: the state name, its hit delay and the timed sound
 * actions played with it.
 */
package me.Ralvimex.mobs.models;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class ModelMeleeState {
    private final String mState;
    private final int mHitDelay;

    private List<MeleeStateSoundAction> mAnimSounds = new ArrayList<>();

    public ModelMeleeState(JsonElement element) {
        JsonObject object = element.getAsJsonObject();
        mState = object.get("state").getAsString();
        mHitDelay = object.get("hit_delay").getAsInt();

        for (JsonElement soundElement : object.getAsJsonArray("sounds")) {
            try {
                // A sound entry that fails to build is printed and skipped, so the list can be
                // shorter than the sounds array.
                mAnimSounds.add(new MeleeStateSoundAction(soundElement));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String getState() {
        return mState;
    }

    public int getHitDelay() {
        return mHitDelay;
    }

    public List<MeleeStateSoundAction> getAnimSounds() {
        // Returns a new list on each call, so callers can change it without altering this state's
        // sounds.
        return new ArrayList<>(mAnimSounds);
    }
}
