/*
 * Mob model definition read from JSON: its id, a model id and the melee states from which one is
 * picked at random.
 */
package me.Ralvimex.mobs.models;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MobModel {
    private static final Random RANDOM = new Random();
    private final String mId;
    private final String mModelId;
    private final List<ModelMeleeState> mMeleeStates = new ArrayList<>();

    public MobModel(JsonElement element) {
        JsonObject object = element.getAsJsonObject();
        mId = object.get("id").getAsString();
        mModelId = object.get("model_id").getAsString();

        // Every melee_states entry becomes a ModelMeleeState; the array is required, because a
        // missing key leaves nothing to iterate and construction fails.
        for (JsonElement stateElement : object.getAsJsonArray("melee_states")) {
            mMeleeStates.add(new ModelMeleeState(stateElement));
        }
    }

    public String getId() {
        return mId;
    }

    public String getModelId() {
        return mModelId;
    }

    public ModelMeleeState getRandomMeleeState() {
        if (mMeleeStates.size() > 0) {
            // Each state is equally likely: with 3 states nextInt(3) gives index 0, 1 or 2. With
            // no states, callers get null.
            return mMeleeStates.get(RANDOM.nextInt(mMeleeStates.size()));
        }

        return null;
    }
}
