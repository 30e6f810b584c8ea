/*
 * Gives subclasses the plugin, a folder and a Gson JsonParser; the constructor creates the folder
 * with any missing parents, and loadFiles does nothing here.
 */
package me.Ralvimex.utils;

import com.google.gson.JsonParser;

import java.io.File;

import me.Ralvimex.Core;

public class SFManager {

    protected Core mPlugin;
    protected File mFolder;
    protected JsonParser mParser = new JsonParser();

    public SFManager(Core plugin, File folder) {
        mPlugin = plugin;
        mFolder = folder;
        if (!mFolder.exists())
            folder.mkdirs();
    }

    public void loadFiles() {

    }

}
