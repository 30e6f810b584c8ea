/*
 * Loads cutscenes, actors, camera rotations and body and head animations from JSON files under the
 * plugin data folder's "cutscenes" directory, and tracks the running CutsceneInstance of each
 * player by UUID. playCutscene takes an instance through a fade-out, a 20-tick wait, its setup
 * script, an optional fade-in, the main script and cleanup, then unregisters it and runs the
 * caller's callback. Each loader clears its collection, walks its folder recursively and skips
 * files without a .json ending; a file that fails to parse is logged and skipped. Camera rotations
 * and body animations can also be created in memory, looked up by the UUID of the player recording
 * them, and saved back by id.
 */
package me.Ralvimex.cutscenes;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import me.Ralvimex.Core;
import me.Ralvimex.cutscenes.actors.ActorBodyAnimation;
import me.Ralvimex.cutscenes.actors.ActorHeadAnimation;
import me.Ralvimex.cutscenes.actors.CutsceneActor;
import me.Ralvimex.cutscenes.camera.CameraCustomRotation;
import me.Ralvimex.cutscenes.script.CutsceneScriptFadeIn;
import me.Ralvimex.cutscenes.script.CutsceneScriptFadeOut;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class CutsceneManager {

    private final Core mPlugin;
    /**
     * Keyed by actor id; a later file with the same id replaces an earlier one.
     */
    private final Map<String, CutsceneActor> mActors = new HashMap<>();
    /**
     * Keyed by cutscene id; a later file with the same id replaces an earlier one.
     */
    private final Map<String, Cutscene> mCutscenes = new HashMap<>();
    /**
     * These three lists are not keyed, so two entries may share an id; the id lookups return the
     * first match.
     */
    private final List<ActorHeadAnimation> mHeadAnimations = new ArrayList<>();
    private final List<ActorBodyAnimation> mBodyAnimations = new ArrayList<>();
    private final List<CameraCustomRotation> mCameraRotations = new ArrayList<>();
    /**
     * Holds one entry per player while a cutscene is starting, playing or finishing; playCutscene
     * uses it to refuse a second start.
     */
    private final Map<UUID, CutsceneInstance> mCutsceneInstances = new HashMap<>();

    public CutsceneManager(Core plugin) {
        mPlugin = plugin;
    }

    public CutsceneActor getActor(String id) {
        return mActors.get(id);
    }

    public Set<String> getCutsceneKeys() {
        // This is the map's live key view, so a reload changes what callers see.
        return mCutscenes.keySet();
    }

    public Cutscene getCutscene(String id) {
        return mCutscenes.get(id);
    }

    public CutsceneInstance getCutsceneInstance(Player player) {
        // Null when the player has no cutscene registered.
        return mCutsceneInstances.get(player.getUniqueId());
    }

    public ActorHeadAnimation getHeadAnimation(String id) {
        // Linear search; returns the first animation whose id matches, or null.
        for (ActorHeadAnimation headAnimation : mHeadAnimations) {
            if (headAnimation.getId().equals(id)) {
                return headAnimation;
            }
        }
        return null;
    }

    public ActorBodyAnimation getBodyAnimation(String id) {
        for (ActorBodyAnimation bodyAnimation : mBodyAnimations) {
            if (bodyAnimation.getId().equals(id)) {
                return bodyAnimation;
            }
        }
        return null;
    }

    public List<ActorBodyAnimation> getBodyAnimations() {
        // Returns a copy, so callers cannot add or remove animations through it.
        return new ArrayList<>(mBodyAnimations);
    }

    public ActorBodyAnimation createBodyAnimation(String id) {
        // Added without an id check; if the id already exists, getBodyAnimation keeps returning
        // the earlier entry.
        ActorBodyAnimation bodyAnimation = new ActorBodyAnimation(id, mPlugin);
        mBodyAnimations.add(bodyAnimation);
        return bodyAnimation;
    }

    public ActorBodyAnimation getRecordingAnimation(UUID uuid) {
        // Entries without a recorder are skipped; returns the first animation being recorded by
        // this UUID, or null.
        for (ActorBodyAnimation bodyAnimation : mBodyAnimations) {
            if (bodyAnimation.getRecorder() != null && bodyAnimation.getRecorder().equals(uuid)) {
                return bodyAnimation;
            }
        }
        return null;
    }

    public List<CameraCustomRotation> getCameraRotations() {
        // Returns a copy, so callers cannot change the stored list.
        return new ArrayList<>(mCameraRotations);
    }

    public CameraCustomRotation createCameraRotation(String id) {
        CameraCustomRotation cameraRotation = new CameraCustomRotation(mPlugin, id);
        mCameraRotations.add(cameraRotation);
        return cameraRotation;
    }

    public CameraCustomRotation getRecordingCameraRotation(UUID uuid) {
        // Entries without a recorder are skipped; returns the first rotation being recorded by
        // this UUID, or null.
        for (CameraCustomRotation cameraRotation : mCameraRotations) {
            if (cameraRotation.getRecorder() != null && cameraRotation.getRecorder().equals(uuid)) {
                return cameraRotation;
            }
        }
        return null;
    }

    public CameraCustomRotation getCameraRotation(String id) {
        for (CameraCustomRotation cameraRotation : mCameraRotations) {
            if (cameraRotation.getId().equals(id)) {
                return cameraRotation;
            }
        }
        return null;
    }

    /**
     * Does nothing if the player already has a registered instance. The instance is registered
     * as soon as it is created, so a second call during the 20-tick fade-out or during setup
     * is blocked.
     */
    public void playCutscene(Player player, Cutscene cutscene, Runnable onFinish) {
        if (!mCutsceneInstances.containsKey(player.getUniqueId())) {
            CutsceneInstance instance = new CutsceneInstance(player, cutscene);
            mCutsceneInstances.put(player.getUniqueId(), instance);
            // The fade-out starts right away, and the 20-tick delay below lets it finish before
            // setup spawns actors or moves the camera.
            new CutsceneScriptFadeOut(1, false).executeAction(instance);
            Bukkit.getScheduler().runTaskLater(mPlugin, () -> {
                CompletableFuture<Void> setupFuture = instance.setup();
                // whenComplete runs even if setup failed, so play still starts.
                setupFuture.whenComplete((unused, throwable) -> {
                    if (cutscene.hasFadeIn()) {
                        new CutsceneScriptFadeIn(1.5, false).executeAction(instance);
                    }
                    CompletableFuture<Void> finishFuture = instance.play();
                    // Reached both at the natural end of the script and after finishEarly, since
                    // both complete the same future.
                    finishFuture.whenComplete((unused2, throwable2) -> {
                        instance.finishCutscene();
                        // The player is unregistered right after finishCutscene schedules its
                        // cleanup, which only runs 10 ticks later.
                        mCutsceneInstances.remove(player.getUniqueId());
                        if (onFinish != null) {
                            onFinish.run();
                        }
                    });
                });
            }, 20L);
        }
    }

    public void loadCutscenes() {
        mCutscenes.clear();

        // Reads from <data folder>/cutscenes/cutscenes, which is created if it is missing so that
        // listFiles has a directory to read.
        File f = new File(mPlugin.getDataFolder() + File.separator + "cutscenes" + File.separator + "cutscenes");
        if (!f.exists()) {
            f.mkdirs();
        }

        for (File listFile : f.listFiles()) {
            loadCutsceneFiles(listFile);
        }

    }

    public void loadCutsceneFiles(File file) {
        // Subfolders are walked recursively, so cutscenes can be grouped in any folder layout.
        if (file.isDirectory()) {
            for (File listFile : file.listFiles()) {
                loadCutsceneFiles(listFile);
            }
            return;
        }

        // The extension check ignores case, so ".JSON" files load too.
        if (!file.getName().toLowerCase().endsWith(".json")) {
            return;
        }

        JsonParser parser = new JsonParser();
        try (FileReader reader = new FileReader(file)) {
            // Throws if the file's top level is not a JSON object; such errors are caught
            // here so the remaining files still load.
            JsonObject obj = parser.parse(reader).getAsJsonObject();
            Cutscene cutscene = new Cutscene(mPlugin, obj);
            // Keyed by the id inside the JSON, not by the file name.
            mCutscenes.put(cutscene.getId(), cutscene);
        } catch (JsonParseException | IllegalStateException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void loadActors() {
        mActors.clear();

        // Actors come from <data folder>/cutscenes/actors, created if missing.
        File f = new File(mPlugin.getDataFolder() + File.separator + "cutscenes" + File.separator + "actors");
        if (!f.exists()) {
            f.mkdirs();
        }

        for (File listFile : f.listFiles()) {
            loadActorFiles(listFile);
        }
    }

    public void loadActorFiles(File file) {
        // Same recursive walk and .json filter as loadCutsceneFiles.
        if (file.isDirectory()) {
            for (File listFile : file.listFiles()) {
                loadActorFiles(listFile);
            }
            return;
        }

        if (!file.getName().toLowerCase().endsWith(".json")) {
            return;
        }

        JsonParser parser = new JsonParser();
        try (FileReader reader = new FileReader(file)) {
            JsonObject obj = parser.parse(reader).getAsJsonObject();
            CutsceneActor cutsceneActor = new CutsceneActor(mPlugin, obj);
            // Keyed by the id inside the JSON; a later file with the same id replaces the earlier
            // actor.
            mActors.put(cutsceneActor.getId(), cutsceneActor);
        } catch (JsonParseException | IllegalStateException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void saveCameraRotation(CameraCustomRotation rotation) {
        // Writes pretty-printed JSON to camera_rotations/<id>.json, overwriting any file of that
        // name. The folder is made by loadCameraRotations, and if it is missing, FileWriter throws
        // an IOException that is only logged.
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        try (FileWriter writer = new FileWriter(new File(mPlugin.getDataFolder() + File.separator + "cutscenes" + File.separator + "camera_rotations", rotation.getId() + ".json"))) {
            gson.toJson(rotation.getAsJsonObject(), writer);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void loadCameraRotations() {
        mCameraRotations.clear();

        // Rotations come from <data folder>/cutscenes/camera_rotations, the same folder that
        // saveCameraRotation writes to.
        File f = new File(mPlugin.getDataFolder() + File.separator + "cutscenes" + File.separator + "camera_rotations");
        if (!f.exists()) {
            f.mkdirs();
        }

        for (File listFile : f.listFiles()) {
            loadCameraRotationFiles(listFile);
        }
    }

    public void loadCameraRotationFiles(File file) {
        if (file.isDirectory()) {
            for (File listFile : file.listFiles()) {
                loadCameraRotationFiles(listFile);
            }
            return;
        }

        if (!file.getName().toLowerCase().endsWith(".json")) {
            return;
        }

        JsonParser parser = new JsonParser();
        try (FileReader reader = new FileReader(file)) {
            JsonObject obj = parser.parse(reader).getAsJsonObject();
            // Appended without an id check, so a reload does not merge with rotations created in
            // memory; the list was cleared first.
            mCameraRotations.add(new CameraCustomRotation(mPlugin, obj));
        } catch (JsonParseException | IllegalStateException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void saveBodyAnimation(ActorBodyAnimation animation) {
        // Writes to body_animations/<id>.json, overwriting any existing file; an IOException is
        // logged, not rethrown.
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        try (FileWriter writer = new FileWriter(new File(mPlugin.getDataFolder() + File.separator + "cutscenes" + File.separator + "body_animations", animation.getId() + ".json"))) {
            gson.toJson(animation.getAsJsonObject(), writer);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void loadBodyAnimations() {
        mBodyAnimations.clear();

        // Read from the same body_animations folder that saveBodyAnimation writes to.
        File f = new File(mPlugin.getDataFolder() + File.separator + "cutscenes" + File.separator + "body_animations");
        if (!f.exists()) {
            f.mkdirs();
        }

        for (File listFile : f.listFiles()) {
            loadBodyAnimationFiles(listFile);
        }
    }

    public void loadBodyAnimationFiles(File file) {
        if (file.isDirectory()) {
            for (File listFile : file.listFiles()) {
                loadBodyAnimationFiles(listFile);
            }
            return;
        }

        if (!file.getName().toLowerCase().endsWith(".json")) {
            return;
        }

        JsonParser parser = new JsonParser();
        try (FileReader reader = new FileReader(file)) {
            JsonObject obj = parser.parse(reader).getAsJsonObject();
            // Appended as loaded; getBodyAnimation returns the first entry with a given id.
            mBodyAnimations.add(new ActorBodyAnimation(mPlugin, obj));
        } catch (JsonParseException | IllegalStateException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void loadHeadAnimations() {
        mHeadAnimations.clear();

        // Head animations come from <data folder>/cutscenes/head_animations; there is no save
        // method for them here.
        File f = new File(mPlugin.getDataFolder() + File.separator + "cutscenes" + File.separator + "head_animations");
        if (!f.exists()) {
            f.mkdirs();
        }

        for (File listFile : f.listFiles()) {
            loadHeadAnimationFiles(listFile);
        }
    }

    public void loadHeadAnimationFiles(File file) {
        if (file.isDirectory()) {
            for (File listFile : file.listFiles()) {
                loadHeadAnimationFiles(listFile);
            }
            return;
        }

        if (!file.getName().toLowerCase().endsWith(".json")) {
            return;
        }

        JsonParser parser = new JsonParser();
        try (FileReader reader = new FileReader(file)) {
            JsonObject obj = parser.parse(reader).getAsJsonObject();
            // Unlike the other loaders, this one builds head animations from the JSON alone,
            // without the plugin.
            mHeadAnimations.add(new ActorHeadAnimation(obj));
        } catch (JsonParseException | IllegalStateException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
