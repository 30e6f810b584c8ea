/*
 * Loads one cutscene definition from a JSON object and holds its ID, display name, fade-in flag,
 * actor variables and two ordered action lists: an optional setup script and the required scene
 * script. The constructor builds an actor variable from each entry of the "actors" object and
 * turns each script array element into actions through parseScript, which maps JSON keys to action
 * types. Only the constructor fills the lists, and the getters hand out copies, so callers can
 * reorder or trim what they receive without changing the cutscene.
 */
package me.Ralvimex.cutscenes;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.Ralvimex.Core;
import me.Ralvimex.cutscenes.actors.CutsceneActorVariable;
import me.Ralvimex.cutscenes.script.CutsceneScriptAction;
import me.Ralvimex.cutscenes.script.CutsceneScriptActor;
import me.Ralvimex.cutscenes.script.CutsceneScriptDialogue;
import me.Ralvimex.cutscenes.script.CutsceneScriptDialogueChoice;
import me.Ralvimex.cutscenes.script.CutsceneScriptFadeIn;
import me.Ralvimex.cutscenes.script.CutsceneScriptFadeOut;
import me.Ralvimex.cutscenes.script.CutsceneScriptPathCamera;
import me.Ralvimex.cutscenes.script.CutsceneScriptPlayMusic;
import me.Ralvimex.cutscenes.script.CutsceneScriptResetPlayerTime;
import me.Ralvimex.cutscenes.script.CutsceneScriptRotateCamera;
import me.Ralvimex.cutscenes.script.CutsceneScriptSetPlayerTime;
import me.Ralvimex.cutscenes.script.CutsceneScriptWait;
import me.Ralvimex.cutscenes.script.CutsceneScriptWaitCamera;
import me.Ralvimex.cutscenes.script.CutsceneScriptWaitFor;
import me.Ralvimex.cutscenes.script.ScriptPlayEffects;

public class Cutscene {

    private final String mId;
    private final String mName;
    private boolean mFadeIn = true;
    private final List<CutsceneActorVariable> mActorVariables = new ArrayList<>();
    private final List<CutsceneScriptAction> mSetupScript = new ArrayList<>();
    private final List<CutsceneScriptAction> mActions = new ArrayList<>();


    public Cutscene(Core plugin, JsonObject object) {
        // "id" and "name" are required. Gson returns null for a missing key, so getAsString then
        // fails with a NullPointerException.
        mId = object.get("id").getAsString();
        mName = object.get("name").getAsString();

        // Without a "fade_in" key the flag keeps its default of true.
        if (object.has("fade_in")) {
            mFadeIn = object.get("fade_in").getAsBoolean();
        }

        // "actors" must be present as an object. Each key becomes a variable name, and its value
        // is passed unparsed to CutsceneActorVariable, in the object's entry order.
        JsonObject actorVariables = object.getAsJsonObject("actors");
        for (Map.Entry<String, JsonElement> entry : actorVariables.entrySet()) {
            mActorVariables.add(new CutsceneActorVariable(plugin, entry.getKey(), entry.getValue()));
        }

        // A cutscene without "setup_script" keeps an empty setup list rather than null.
        if (object.has("setup_script")) {
            for (JsonElement element : object.getAsJsonArray("setup_script")) {
                JsonObject scriptObject = element.getAsJsonObject();
                mSetupScript.addAll(parseScript(scriptObject));
            }
        }


        // "scene_script" is required, and each array element must be a JSON object. Actions from
        // every element are appended in array order, so element order sets the order of the list.
        for (JsonElement element : object.getAsJsonArray("scene_script")) {
            JsonObject scriptObject = element.getAsJsonObject();
            mActions.addAll(parseScript(scriptObject));

        }

    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public boolean hasFadeIn() {
        return mFadeIn;
    }

    public List<CutsceneScriptAction> getSetupScript() {
        return new ArrayList<>(mSetupScript);
    }

    public List<CutsceneScriptAction> getScript() {
        return new ArrayList<>(mActions);
    }

    public List<CutsceneActorVariable> getActorVariables() {
        return new ArrayList<>(mActorVariables);
    }

    /**
     * Turns one script object into actions, one per recognised key, in the object's key order. For
     * example, {"wait": ..., "dialogue": ...} yields a wait action followed by a dialogue action.
     * Unrecognised keys are skipped without error, so a misspelt key silently drops that step.
     * Each action gets the raw JSON value and parses it itself. The method is static, so it can be
     * used without a Cutscene.
     */
    public static List<CutsceneScriptAction> parseScript(JsonObject scriptObject) {
        List<CutsceneScriptAction> actions = new ArrayList<>();
        for (Map.Entry<String, JsonElement> entry : scriptObject.entrySet()) {
            switch (entry.getKey()) {
                case "wait":
                    actions.add(new CutsceneScriptWait(entry.getValue()));
                    break;
                case "waitfor":
                    actions.add(new CutsceneScriptWaitFor(entry.getValue()));
                    break;
                case "dialogue":
                    actions.add(new CutsceneScriptDialogue(entry.getValue()));
                    break;
                case "dialogue_choice":
                    actions.add(new CutsceneScriptDialogueChoice(entry.getValue()));
                    break;
                case "play_music":
                    actions.add(new CutsceneScriptPlayMusic(entry.getValue()));
                    break;
                case "set_player_time":
                    actions.add(new CutsceneScriptSetPlayerTime(entry.getValue()));
                    break;
                case "reset_player_time":
                    actions.add(new CutsceneScriptResetPlayerTime(entry.getValue()));
                    break;
                case "fade_in":
                    actions.add(new CutsceneScriptFadeIn(entry.getValue()));
                    break;
                case "fade_out":
                    actions.add(new CutsceneScriptFadeOut(entry.getValue()));
                    break;
                case "script_actor":
                    actions.add(new CutsceneScriptActor(entry.getValue()));
                    break;
                case "path_camera":
                    actions.add(new CutsceneScriptPathCamera(entry.getValue()));
                    break;
                case "rotate_camera":
                    actions.add(new CutsceneScriptRotateCamera(entry.getValue()));
                    break;
                case "play_effects":
                    actions.add(new ScriptPlayEffects(entry.getValue()));
                    break;
                case "wait_camera":
                    actions.add(new CutsceneScriptWaitCamera(entry.getValue()));
                    break;
            }
        }

        return actions;
    }

}
