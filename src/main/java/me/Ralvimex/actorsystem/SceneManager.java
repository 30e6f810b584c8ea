/*
 * Keeps the list of scenes loaded from JSON files under the plugin's "scenes" folder, which player
 * edits each scene, and the one running SceneActive per player UUID. Two ProtocolLib listeners
 * read that per-player map. While a player watches an active, non-preview scene, sound packets are
 * dropped unless their handle was registered through addCutscenePacket, and entity packets are
 * dropped unless SceneActive.checkEntityId accepts the entity id. playScene registers the
 * SceneActive before starting it. Its finish callback runs the caller's runnable, removes the
 * entry and resends nearby entities to the player.
 */
package me.Ralvimex.actorsystem;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import me.Ralvimex.Core;
import me.Ralvimex.actorsystem.actors.Actor;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class SceneManager {

    private final Core mPlugin;
    private final List<Scene> mScenes = new ArrayList<>();
    /**
     * getEditingScene and getEditor both read this map, and setEditor keeps it in step with
     * Scene.mDirector.
     */
    public Map<Scene, Player> mEditor = new HashMap<>();
    /**
     * Static, so it is shared by every SceneManager. It holds raw packet handles, and each one
     * lets exactly one matching sound packet through before it is removed.
     */
    private static Set<Object> mPackets = new HashSet<>();

    /**
     * Holds at most one entry per player, so a later playScene for the same player replaces the
     * earlier entry.
     */
    private final Map<UUID, SceneActive> mActiveScenes = new HashMap<>();

    /**
     * Sound packets that are silenced for a player while their scene plays.
     */
    private static final PacketType[] BLOCKED_PACKETS = new PacketType[] {
            PacketType.Play.Server.ENTITY_SOUND,
            PacketType.Play.Server.CUSTOM_SOUND_EFFECT,
            PacketType.Play.Server.NAMED_SOUND_EFFECT,
    };

    /**
     * Entity packets that reach a watching player only for entity ids the active scene accepts.
     */
    private static final PacketType[] ENTITY_PACKETS = new PacketType[] {
            PacketType.Play.Server.ENTITY_EQUIPMENT,
            PacketType.Play.Server.BED,
            PacketType.Play.Server.ANIMATION,
            PacketType.Play.Server.NAMED_ENTITY_SPAWN,
            PacketType.Play.Server.COLLECT,
            PacketType.Play.Server.SPAWN_ENTITY,
            PacketType.Play.Server.SPAWN_ENTITY_LIVING,
            PacketType.Play.Server.SPAWN_ENTITY_PAINTING,
            PacketType.Play.Server.SPAWN_ENTITY_EXPERIENCE_ORB,
            PacketType.Play.Server.ENTITY_VELOCITY,
            PacketType.Play.Server.REL_ENTITY_MOVE,
            PacketType.Play.Server.ENTITY_LOOK,
            PacketType.Play.Server.ENTITY_MOVE_LOOK,
            PacketType.Play.Server.ENTITY_MOVE_LOOK,
            PacketType.Play.Server.ENTITY_TELEPORT,
            PacketType.Play.Server.ENTITY_HEAD_ROTATION,
            PacketType.Play.Server.ENTITY_STATUS,
            PacketType.Play.Server.ATTACH_ENTITY,
            PacketType.Play.Server.ENTITY_METADATA,
            PacketType.Play.Server.ENTITY_EFFECT,
            PacketType.Play.Server.REMOVE_ENTITY_EFFECT,
            PacketType.Play.Server.BLOCK_BREAK_ANIMATION
    };

    public SceneManager(Core plugin) {
        mPlugin = plugin;
        ProtocolLibrary.getProtocolManager().addPacketListener(new PacketAdapter(plugin, BLOCKED_PACKETS) {

            public void onPacketSending(PacketEvent event) {
                PacketContainer packetContainer = event.getPacket();
                SceneActive sceneActive = mActiveScenes.get(event.getPlayer().getUniqueId());
                if (sceneActive != null && sceneActive.isActive() && !sceneActive.isPreviewing()) {
                    // Handles registered via addCutscenePacket pass once, and removing them keeps
                    // the set from growing.
                    if (mPackets.contains(packetContainer.getHandle())) {
                        mPackets.remove(packetContainer.getHandle());
                        return;
                    }
                    event.setCancelled(true);
                }
            }
        });

        ProtocolLibrary.getProtocolManager().addPacketListener(new PacketAdapter(plugin, ENTITY_PACKETS) {

            public void onPacketSending(PacketEvent event) {
                PacketContainer packetContainer = event.getPacket();
                // Reads the first integer field of the packet as the entity id for every listed
                // packet type.
                int entityID = (int) packetContainer.getIntegers().read(0);
                SceneActive sceneActive = mActiveScenes.get(event.getPlayer().getUniqueId());
                // Players who are previewing still get every entity packet.
                if (sceneActive != null && sceneActive.isActive() && !sceneActive.isPreviewing() && !sceneActive.checkEntityId(entityID)) {
                    event.setCancelled(true);
                }
            }
        });
    }

    /**
     * Being static, this lets playback code mark its own sound packets without a manager
     * reference.
     */
    public static void addCutscenePacket(PacketContainer container) {
        mPackets.add(container.getHandle());
    }

    /**
     * The creating player becomes the editor at once, but nothing is written to disk until
     * saveScene.
     */
    public Scene createScene(Core plugin, String name, Player player) {
        Scene scene = new Scene(plugin, name, player);
        mScenes.add(scene);
        mEditor.put(scene, player);
        return scene;
    }

    /**
     * Matches by UUID rather than Player identity and returns the first hit, or null when the
     * player edits nothing.
     */
    public Scene getEditingScene(Player player) {
        for(Scene scene : mEditor.keySet()) {
            if(mEditor.get(scene).getUniqueId().equals(player.getUniqueId())) {
                return scene;
            }
        }
        return null;
    }

    public void playScene(Scene scene, Location loc, Player player, int endingFrame) {
        // The shorter overloads default to preview false, paused false, no runnable and starting
        // frame 0.
        playScene(scene, loc, player, endingFrame, false, false, null);
    }

    public void playScene(Scene scene, Location loc, Player player, int endingFrame, Runnable runnable) {
        playScene(scene, loc, player, endingFrame, false, false, runnable);
    }

    public void playScene(Scene scene, Location loc, Player player, int endingFrame, boolean preview, boolean paused, Runnable runnable) {
        playScene(scene, loc, player, 0, endingFrame, preview, paused, runnable);
    }

    public void playScene(Scene scene, Location loc, Player player, int startingFrame, int endingFrame, boolean preview, boolean paused, Runnable runnable) {
        // The callback runs the caller's runnable before the entry is removed, so during that
        // runnable getActiveScene still returns this scene.
        SceneActive sceneActive = new SceneActive(Core.getInstance(), player, scene, (finished) -> {
            if(runnable != null)
                runnable.run();
            mActiveScenes.remove(player.getUniqueId());
            // Entities within 60 blocks on each axis are resent, so the client gets fresh state
            // for entities whose packets were dropped during playback.
            for(Entity entity : player.getNearbyEntities(60, 60, 60)) {
                ProtocolLibrary.getProtocolManager().updateEntity(entity, Collections.singletonList(player));
            }
        });
        // The entry is registered before playback starts, so the packet listeners already filter
        // the first packets the scene sends.
        mActiveScenes.put(player.getUniqueId(), sceneActive);
        sceneActive.playScene(loc, preview, paused, startingFrame, endingFrame);
    }

    public void cancelScene(Player player) {
        SceneActive sceneActive = mActiveScenes.get(player.getUniqueId());
        if(sceneActive != null) {
            // This does nothing when the player has no active scene.
            sceneActive.cancel();
        }
    }

    public SceneActive getActiveScene(Player player) {
        return mActiveScenes.get(player.getUniqueId());
    }

    public boolean isInActiveScene(Player player) {
        SceneActive sceneActive = mActiveScenes.get(player.getUniqueId());
        if(sceneActive != null) {
            return sceneActive.isActive();
        }
        return false;
    }

    public boolean isPreviewingScene(Player player) {
        SceneActive sceneActive = mActiveScenes.get(player.getUniqueId());
        if(sceneActive != null) {
            return sceneActive.isActive() && sceneActive.isPreviewing();
        }
        return false;
    }

    public Player getEditor(Scene scene) {
        return mEditor.get(scene);
    }

    public void setEditor(Player player, Scene scene) {
        if(player == null) {
            // A null player clears both the scene's director and its editor entry.
            scene.mDirector = null;
            mEditor.remove(scene);
            return;
        }
        scene.mDirector = player;
        mEditor.put(scene, player);
    }

    public List<Scene> getScenes() {
        // Returns the live list, so callers' changes alter the manager's scenes.
        return mScenes;
    }

    public Scene getScene(String name) {
        for(Scene scene : mScenes) {
            // The comparison is an exact, case-sensitive match on mId, and the first match wins.
            if(scene.mId.equals(name)) {
                return scene;
            }
        }
        return null;
    }

    public Actor getActor(Player player) {
        for(Scene scene : mScenes) {
            for(Actor actor : scene.mActors) {
                // Finds the first actor, in scene and actor order, whose recorder has this
                // player's UUID.
                if(actor.mRecorder != null && actor.mRecorder.getUniqueId().equals(player.getUniqueId())) {
                    return actor;
                }
            }
        }
        return null;
    }

    /**
     * Reloading clears the list first, so scenes created since the last save (at the latest, the
     * last stop) are lost.
     */
    public void loadScenes() {
        mScenes.clear();
        File folder = new File(mPlugin.getDataFolder() + File.separator + "scenes");
        if(!folder.exists()) {
            // The folder is created on first use so that listFiles has a directory to list.
            folder.mkdirs();
        }
        for(File file : folder.listFiles()) {
            loadSceneFiles(file);
        }
    }

    /**
     * Walks subfolders recursively and loads only files ending in ".json", in any letter case.
     * Each file's error is printed and skipped, so one bad file does not stop the rest.
     */
    private void loadSceneFiles(File file) {
        if(file.isDirectory()) {
            for(File f : file.listFiles()) {
                loadSceneFiles(f);
            }
        } else if(file.getName().toLowerCase().endsWith(".json")) {
            JsonParser parser = new JsonParser();

            try (FileReader reader = new FileReader(file)) {
                // A top-level value that is not an object throws here and lands in the generic
                // catch.
                JsonObject json = parser.parse(reader).getAsJsonObject();
                Scene scene = new Scene(mPlugin, json);
                mScenes.add(scene);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void saveScene(Scene scene, boolean async) {
        // The JSON is built on the calling thread, so the async task only writes this object and
        // reads mId.
        JsonObject json = scene.getAsJsonObject();
        if(async) {
            Bukkit.getScheduler().runTaskAsynchronously(mPlugin, () -> {
                saveScene(scene, json);
            });
        } else {
            saveScene(scene, json);
        }
    }

    private void saveScene(Scene scene, JsonObject json) {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        // Every save goes to "<mId>.json" directly in the scenes folder and overwrites any
        // existing file.
        try(FileWriter writer = new FileWriter(new File(mPlugin.getDataFolder() + File.separator + "scenes", scene.mId + ".json"))) {
            gson.toJson(json, writer);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
