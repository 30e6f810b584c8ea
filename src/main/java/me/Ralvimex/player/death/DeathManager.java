/*
 * Loads death safe spots from JSON files under the plugin's death/safe_spots folder and indexes
 * them by world. Each spot is linked to the zone info of every matching zone that the
 * ScriptedQuests zone manager reports at its location. findNearestSafeSpot then returns the
 * closest spot in the player's world whose zone id appears in the player's zone list.
 * loadSafeSpots must run before lookups, and calling it again rebuilds the index from scratch.
 */
package me.Ralvimex.player.death;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.playmonumenta.scriptedquests.Plugin;
import com.playmonumenta.scriptedquests.zones.Zone;
import com.playmonumenta.scriptedquests.zones.ZoneInfo;
import com.playmonumenta.scriptedquests.zones.ZoneLayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.Ralvimex.Core;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;

public class DeathManager {
    /**
     * Maps each world to its spots; the lists are filled by loadSafeSpotFiles and emptied only by
     * loadSafeSpots.
     */
    private Map<World, List<DeathSafeSpot>> mSafeSpots = new HashMap<>();
    private Core mPlugin;
    public DeathManager(Core plugin) {
        mPlugin = plugin;
    }

    public void loadSafeSpots() {
        // Clearing first makes a reload replace the old spots instead of adding duplicates.
        mSafeSpots.clear();
        Bukkit.getConsoleSender().sendMessage(ChatColor.GOLD + "Loading Safe Spots...");

        JsonParser parser = new JsonParser();

        File folder = new File(mPlugin.getDataFolder() + File.separator + "death" + File.separator + "safe_spots");
        if (!folder.exists()) {
            //noinspection ResultOfMethodCallIgnored
            folder.mkdirs();
        }
        int loaded = 0;
        // Each entry in the folder is loaded recursively, and the total counts spots added, not
        // files read.
        for (File file : folder.listFiles()) {
            loaded += loadSafeSpotFiles(parser, file);
        }
        Bukkit.getConsoleSender().sendMessage(ChatColor.GREEN + "Loaded " + loaded + " Safe Spot Files!");
    }

    /**
     * Returns null when the world has no spots or none of its spots lie in a zone listed for the
     * player.
     */
    public DeathSafeSpot findNearestSafeSpot(PlayerData data, Location loc) {
        List<DeathSafeSpot> safeSpots = mSafeSpots.get(loc.getWorld());
        if (safeSpots != null) {
            DeathSafeSpot nearest = null;
            // This holds the distance of the current pick; the first eligible spot is taken, and
            // later ones replace it only when closer.
            double maxDist = 0;
            for (DeathSafeSpot safeSpot : safeSpots) {
                double dist = loc.distance(safeSpot.mLoc);
                // Spots in zones not listed in data.mZones are skipped.
                if (!data.mZones.contains(safeSpot.mZone.mId)) continue;
                // Example: spots at distances 30 (zone not listed), 12 and 8 give: skip 30, take
                // 12, then replace it with 8, so the spot at 8 is returned.
                if (nearest == null || dist < maxDist) {
                    nearest = safeSpot;
                    maxDist = dist;
                }
            }
            return nearest;
        }
        return null;
    }


    /**
     * Directories are walked depth-first, and only files ending in .json are parsed; any other
     * file adds 0.
     */
    private int loadSafeSpotFiles(JsonParser parser, File file) {
        int loaded = 0;
        if (file.isDirectory()) {
            for (File f : file.listFiles()) {
                loaded += loadSafeSpotFiles(parser, f);
            }
        } else if (file.getName().endsWith(".json")) {
            try (FileReader reader = new FileReader(file)) {
                JsonObject json = parser.parse(reader).getAsJsonObject();
                // Expects a top-level "safe_spots" array of strings, each turned into a Location
                // by Utils.getLocation.
                for (JsonElement element : json.get("safe_spots").getAsJsonArray()) {
                    Location loc = Utils.getLocation(element.getAsString(), true);
                    Map<String, Zone> zoneLayers = Plugin.getInstance().mZoneManager.getZones(loc);
                    for (String str : zoneLayers.keySet()) {
                        Zone zone = zoneLayers.get(str);
                        ZoneLayer layer = zone.getLayer();
                        World world = Bukkit.getWorld(layer.getWorld());
                        // A zone is kept only when its layer's world is loaded and matches the
                        // spot's world by name, ignoring case.
                        if (world != null && world.getName().equalsIgnoreCase(loc.getWorld().getName())) {
                            ZoneInfo info = zone.getZoneInfo();
                            if (info != null) {
                                // A location covered by several zones yields one spot per zone,
                                // each counted separately.
                                DeathSafeSpot safeSpot = new DeathSafeSpot(loc);
                                safeSpot.mZone = info;
                                List<DeathSafeSpot> safeSpots = mSafeSpots.get(world);
                                // The list is created on the first spot for a world, and put
                                // stores it so that later spots append to the same list.
                                if (safeSpots == null) safeSpots = new ArrayList<>();
                                safeSpots.add(safeSpot);
                                mSafeSpots.put(world, safeSpots);
                                loaded++;
                            }
                        }
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return loaded;
    }


}
