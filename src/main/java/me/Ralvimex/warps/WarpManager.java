/*
 * Keeps the in-memory list of warps and mirrors it to one pretty-printed JSON file per warp, named
 * after the warp, in the plugin's warps data folder. loadWarps rebuilds the list from every .json
 * file in that folder tree. saveWarps writes all warps on an asynchronous task, and deleteWarp
 * removes one warp from the list and from disk. WarpCommands reads and changes the list returned
 * by getWarps directly.
 */
package me.Ralvimex.warps;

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
import java.util.List;

import me.Ralvimex.Core;

import org.bukkit.Bukkit;

public class WarpManager {
    private Core mPlugin;
    private List<RPGWarp> mWarps = new ArrayList();

    public WarpManager(Core plugin) {
        this.mPlugin = plugin;
    }

    /**
     * Returns the live list, so additions made through it stay in memory and reach disk only
     * through saveWarps.
     */
    public List<RPGWarp> getWarps() {
        return this.mWarps;
    }

    /**
     * Returns the first match ignoring case, or null; if two names differ only in case, the
     * earlier one in the list wins.
     */
    public RPGWarp getWarp(String name) {
        for (RPGWarp warp : this.mWarps) {
            if (warp.mName.equalsIgnoreCase(name)) {
                return warp;
            }
        }

        return null;
    }

    public void loadWarps() {
        // The list is cleared first, so a reload replaces the warps instead of adding to them.
        this.mWarps.clear();
        File folder = new File(this.mPlugin.getDataFolder() + File.separator + "warps");
        if (!folder.exists()) {
            folder.mkdirs();
        }

        for (File file : folder.listFiles()) {
            this.loadWarpFiles(file);
        }

    }

    /**
     * Subfolders are walked recursively and the suffix check ignores case, so "a.JSON" loads too.
     * Any read or parse failure is printed and only that file is skipped.
     */
    private void loadWarpFiles(File file) {
        if (file.isDirectory()) {
            for (File f : file.listFiles()) {
                this.loadWarpFiles(f);
            }
        } else if (file.getName().toLowerCase().endsWith(".json")) {
            JsonParser parser = new JsonParser();

            try (FileReader reader = new FileReader(file)) {
                JsonObject json = parser.parse(reader).getAsJsonObject();
                RPGWarp warp = new RPGWarp(json);
                this.mWarps.add(warp);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public void saveWarps() {
        // The async task works on this copy, so later changes to the live list do not affect a
        // save already queued.
        List<RPGWarp> tasks = new ArrayList(this.mWarps);
        Bukkit.getScheduler().runTaskAsynchronously(this.mPlugin, () -> {
            for (RPGWarp warp : tasks) {
                Gson gson = (new GsonBuilder()).setPrettyPrinting().create();

                // Every warp is rewritten each time into the top-level warps folder under its
                // name, whatever subfolder it was loaded from; an existing file with that name is
                // overwritten.
                try (FileWriter writer = new FileWriter(new File(this.mPlugin.getDataFolder() + File.separator + "warps", warp.mName + ".json"))) {
                    gson.toJson(warp.serialize(), writer);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    public boolean deleteWarp(RPGWarp warp) throws Exception {
        // The warp is removed from memory even when the file deletion below fails.
        this.mWarps.remove(warp);
        File file = new File(this.mPlugin.getDataFolder() + File.separator + "warps", warp.mName + ".json");
        // File.delete returns false when the file is missing or cannot be removed, and that case
        // is reported to the caller by throwing.
        if (file.delete()) {
            return true;
        } else {
            throw new Exception("Fail to delete RPGWarp " + warp.mName);
        }
    }
}
