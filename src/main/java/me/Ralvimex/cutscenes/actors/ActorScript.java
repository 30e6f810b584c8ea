/*
 * Holds an actor's cutscene script as a flat list of actions parsed once from JSON, then runs them
 * in order for a given actor instance. Execution registers the script with the actor instance and
 * walks the list by index, waiting on each action's future before moving on. The returned future
 * completes at the end of the list, or as soon as the cutscene is neither running nor being set
 * up. Loops in the JSON are unrolled at parse time, so the runner only sees a linear sequence.
 */
package me.Ralvimex.cutscenes.actors;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import me.Ralvimex.cutscenes.CutsceneInstance;
import me.Ralvimex.cutscenes.actors.script.ActorScriptAction;
import me.Ralvimex.cutscenes.actors.script.ActorScriptCancelLook;
import me.Ralvimex.cutscenes.actors.script.ActorScriptChangeEquipment;
import me.Ralvimex.cutscenes.actors.script.ActorScriptCrouch;
import me.Ralvimex.cutscenes.actors.script.ActorScriptFocus;
import me.Ralvimex.cutscenes.actors.script.ActorScriptItemSheathing;
import me.Ralvimex.cutscenes.actors.script.ActorScriptLook;
import me.Ralvimex.cutscenes.actors.script.ActorScriptMove;
import me.Ralvimex.cutscenes.actors.script.ActorScriptSit;
import me.Ralvimex.cutscenes.actors.script.ActorScriptSpawn;
import me.Ralvimex.cutscenes.actors.script.ActorScriptSwingMainhand;
import me.Ralvimex.cutscenes.actors.script.ActorScriptSwingOffhand;
import me.Ralvimex.cutscenes.actors.script.ActorScriptWait;
import me.Ralvimex.cutscenes.actors.script.PlayHeadAnimation;
import me.Ralvimex.cutscenes.script.ScriptPlayEffects;

/**
 * A script for an actor in a cutscene
 */
public class ActorScript {
    /**
     * Flattened action sequence: action_loop entries are already expanded into repeated actions
     * and waits, so list order is execution order.
     */
    private final List<ActorScriptAction> mActions;

    /**
     * Creates a script from a list of serialized actions
     * @param script JsonArray of serialized actions
     */
    public ActorScript(JsonArray script) {
        mActions = parseScript(script);
    }

    /**
     * Execute this script
     * @param instance The current instance
     * @return A future representing when the script finishes
     */
    public CompletableFuture<Void> execute(CutsceneActorInstance actorInstance, CutsceneInstance instance) {
        CompletableFuture<Void> future = new CompletableFuture<>();
        actorInstance.addScript(this);
        runScriptLine(actorInstance, instance, future, 0);
        // Returned before any asynchronous action has finished; it completes later, from whichever
        // action callback ends the run.
        return future;
    }

    private void runScriptLine(CutsceneActorInstance actorInstance, CutsceneInstance instance, CompletableFuture<Void> future, int line) {
        // Checked before every action, so a stopped cutscene ends the script at the next step, and
        // the future completes normally rather than exceptionally.
        if (!instance.isRunning() && !instance.isBeingSetup()) {
            future.complete(null);
            return;
        }
        if (line < mActions.size()) {
            ActorScriptAction action = mActions.get(line);

            CompletableFuture<Void> actionFuture = action.executeAction(actorInstance, instance);
            // A null future means the action finished at once, so the next line runs straight away
            // within the same call.
            if (actionFuture != null) {
                // whenComplete fires on both normal and exceptional completion, so a failed action
                // does not halt the script; the next line still runs.
                actionFuture.whenComplete((v, ex) -> {
                    runScriptLine(actorInstance, instance, future, line + 1);
                });
            } else runScriptLine(actorInstance, instance, future, line + 1);
        } else future.complete(null);
    }

    /**
     * Each array element is an object whose keys name actions; an object with several keys yields
     * several actions in entry order, and unknown keys are skipped because the switch has no
     * default.
     */
    private static List<ActorScriptAction> parseScript(JsonArray json) {
        List<ActorScriptAction> actions = new ArrayList<>();

        for (JsonElement element : json) {
            JsonObject object = element.getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                switch (entry.getKey()) {
                    case "spawn" -> actions.add(new ActorScriptSpawn(entry.getValue()));
                    case "move" -> actions.add(new ActorScriptMove(entry.getValue()));
                    case "focus" -> actions.add(new ActorScriptFocus(entry.getValue()));
                    case "play_head_animation" -> actions.add(new PlayHeadAnimation(entry.getValue()));
                    case "wait" -> actions.add(new ActorScriptWait(entry.getValue()));
                    case "swing_mainhand" -> actions.add(new ActorScriptSwingMainhand(entry.getValue()));
                    case "swing_offhand" -> actions.add(new ActorScriptSwingOffhand(entry.getValue()));
                    case "look" -> actions.add(new ActorScriptLook(entry.getValue()));
                    case "sit" -> actions.add(new ActorScriptSit(entry.getValue()));
                    case "crouch" -> actions.add(new ActorScriptCrouch(entry.getValue()));
                    case "sheathe" -> actions.add(new ActorScriptItemSheathing(entry.getValue()));
                    case "play_effects" -> actions.add(new ScriptPlayEffects(entry.getValue()));
                    case "cancel_look" -> actions.add(new ActorScriptCancelLook(entry.getValue()));
                    case "equipment" -> actions.add(new ActorScriptChangeEquipment(entry.getValue()));
                    case "action_loop" -> {
                        JsonObject actionLoop = entry.getValue().getAsJsonObject();
                        int iterations = actionLoop.get("iterations").getAsInt();
                        // time is read before the iterations check, so it must be present even for
                        // a loop that adds nothing.
                        double time = actionLoop.get("time").getAsDouble();

                        // Example: iterations 3, script [A], time 0.5 gives A, wait(0.5), A,
                        // wait(0.5), A; waits go only between copies, never after the last.
                        if (iterations > 0) {
                            JsonArray loopScript = actionLoop.getAsJsonArray("script");
                            for (int i = 0; i < iterations; i++) {
                                // The body is reparsed for each iteration, so every copy gets its
                                // own action objects, and nested action_loop entries unroll
                                // recursively.
                                actions.addAll(parseScript(loopScript));
                                if (i + 1 < iterations) actions.add(new ActorScriptWait(time));
                            }
                        }
                    }
                }
            }
        }

        return actions;
    }
}
