/*
 * Keeps the loaded class login definitions and sends login events to them. loadClassLogins empties
 * the list and then walks the plugin's "logins" data folder, including subfolders, building one
 * ClassLogin from each .json file. classLogin later passes an event to every stored definition in
 * load order. Definitions marked for new classes are skipped when the event is not for a new
 * class.
 */
package me.Ralvimex.classes.logins;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.events.ClassLoginEvent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;

public class ClassLoginManager {
	private Core mPlugin;
	private List<ClassLogin> mLogins = new ArrayList<>();

	public ClassLoginManager(Core plugin) {
		mPlugin = plugin;
	}

	public void loadClassLogins() {
		// Clearing first lets a reload replace the definitions instead of adding duplicates.
		mLogins.clear();
		Bukkit.getConsoleSender().sendMessage(ChatColor.GOLD + "Loading Class Logins...");

		JsonParser parser = new JsonParser();

		File folder = new File(mPlugin.getDataFolder() + File.separator + "logins");
		// Creating the folder first means listFiles scans an existing directory, so a fresh setup
		// loads nothing instead of failing.
		if (!folder.exists()) {
			folder.mkdirs();
		}

		int loaded = 0;
		/* Scan folders */
		for (File file : folder.listFiles()) {
			loaded += loadClassLoginFiles(parser, file);
		}
	}

	private int loadClassLoginFiles(JsonParser parser, File file) {
		int loaded = 0;
		/*
		 * If folder, scan this file again. Otherwise, try to load it like normal.
		 */
		if (file.isDirectory()) {
			for (File f : file.listFiles()) {
				loaded += loadClassLoginFiles(parser, f);
			}
		} else if (file.getName().endsWith(".json")) {
			// A failure while reading, parsing or constructing prints a stack trace and skips only
			// this file. The scan goes on with the remaining files.
			try (FileReader reader = new FileReader(file)) {
				JsonObject json = parser.parse(reader).getAsJsonObject();

				ClassLogin classLogin = new ClassLogin(json);
				mLogins.add(classLogin);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return loaded;
	}

	public void classLogin(ClassLoginEvent event) {
		for (ClassLogin classLogin : mLogins) {
			// Example: a definition with new_classes true runs only when event.isNewClass() is
			// true, while one without the flag runs on every class login.
			if (classLogin.isNewClassLogin() && !event.isNewClass()) {
				continue;
			}
			classLogin.loginEvent(event);
		}
	}
}
