/*
 * Reads song and music-pack definitions from JSON files under the plugin's data folder and keeps
 * them in two in-memory lists for lookup by id. Each song JSON names an NBS file, which is decoded
 * into a Song and wrapped in an RPGSong. Pack JSON files list song ids that are resolved through
 * getSong, so loadMusic must run before loadMusicPacks or pack entries find nothing and are
 * dropped. Both loaders walk folders recursively, print a count to the console, and treat a
 * missing folder as empty after creating it.
 */
package me.Ralvimex.player.music;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.xxmicloxx.NoteBlockAPI.model.Song;
import com.xxmicloxx.NoteBlockAPI.utils.NBSDecoder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Core;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;

public class MusicManager
{
	/**
	 * Appended straight to the data folder path, so its leading slash supplies the separator; each
	 * JSON "file" value is appended after it.
	 */
	public static final String NBS_PATH = "/music/nbs/";
	
	private final Core           mPlugin;
	/**
	 * Duplicate ids are both kept, and lookups return whichever was added first.
	 */
	private final List<RPGSong>  mSongs      = new ArrayList<>();
	private final List<RPGMusicPack> mMusicPacks = new ArrayList<>();
	
	public MusicManager(Core plugin)
	{
		mPlugin = plugin;
	}
	
	/**
	 * Linear scan ignoring case; returns null when no song has that id.
	 */
	public RPGSong getSong(String id)
	{
		for (RPGSong song : mSongs)
		{
			if (song.mId.equalsIgnoreCase(id))
				return song;
		}
		
		return null;
	}
	
	public RPGMusicPack getMusicPack(String id)
	{
		for (RPGMusicPack musicPack : mMusicPacks)
		{
			if (musicPack.mId.equalsIgnoreCase(id))
				return musicPack;
		}
		
		return null;
	}
	
	public void loadMusic()
	{
		// Cleared first so a reload replaces the list rather than appending to it.
		mSongs.clear();
		Bukkit.getConsoleSender().sendMessage(ChatColor.GOLD + "Loading Music...");
		JsonParser parser = new JsonParser();
		File folder = new File(mPlugin.getDataFolder() + File.separator + "music");
		if (!folder.exists())
			folder.mkdirs();
		int loaded = 0;
		// Each top-level entry goes to the recursive loader, which returns how many songs it
		// registered.
		for (File file : folder.listFiles())
			loaded += loadMusicFiles(parser, file);
		
		Bukkit.getConsoleSender().sendMessage(ChatColor.GREEN + "Loaded " + loaded + " Music Files!");
	}
	
	private int loadMusicFiles(JsonParser parser, File file)
	{
		int loaded = 0;
		// Directories are walked recursively, and files without a .json extension count as zero.
		if (file.isDirectory())
			for (File f : file.listFiles())
				loaded += loadMusicFiles(parser, f);
		else if (file.getName().endsWith(".json"))
		{
			//Parse JSON file
			try (FileReader reader = new FileReader(file))
			{
				JsonObject json = parser.parse(reader).getAsJsonObject();
				
				//Get RPGSong NBS File
				String id = json.get("id").getAsString();
				Song song = NBSDecoder.parse(new File(Core.getInstance().getDataFolder() + NBS_PATH + json.get("file").getAsString()));
				// A failed decode skips the entry: the warning goes to every online player and the
				// file adds nothing to the count.
				if (song == null)
				{
					Bukkit.broadcastMessage("RPGSong " + id + " did not have a valid song file! Skipping...");
					return loaded;
				}
				
				RPGSong rpgSong = new RPGSong(id, song);
				
				//Name is required, author only if present.
				rpgSong.mName = json.get("name").getAsString();
				if (json.has("author"))
					rpgSong.mAuthor = json.get("author").getAsString();
				
				//Add song to loaded songs list.
				mSongs.add(rpgSong);
				loaded++;
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		
		return loaded;
	}
	
	public void loadMusicPacks()
	{
		// Cleared first so a reload replaces the packs rather than appending to them.
		mMusicPacks.clear();
		Bukkit.getConsoleSender().sendMessage(ChatColor.GOLD + "Loading Music Packs...");
		JsonParser parser = new JsonParser();
		File folder = new File(mPlugin.getDataFolder() + File.separator + "music_packs");
		if (!folder.exists())
			folder.mkdirs();
		int loaded = 0;
		for (File file : folder.listFiles())
			loaded += loadMusicPacksFiles(parser, file);
		
		Bukkit.getConsoleSender().sendMessage(ChatColor.GREEN + "Loaded " + loaded + " Music Pack Files!");
	}
	
	private int loadMusicPacksFiles(JsonParser parser, File file)
	{
		int loaded = 0;
		if (file.isDirectory())
			for (File f : file.listFiles())
				loaded += loadMusicPacksFiles(parser, f);
		else if (file.getName().endsWith(".json"))
		{
			//Parse JSON file
			try (FileReader reader = new FileReader(file))
			{
				JsonObject json = parser.parse(reader).getAsJsonObject();
				
				String id = json.get("id").getAsString();
				
				RPGMusicPack musicPack = new RPGMusicPack(id);
				
				//Add every listed song that has been loaded; unknown ids are skipped.
				for (JsonElement element : json.get("music").getAsJsonArray())
				{
					String musicId = element.getAsString();
					// Resolved against mSongs, so songs must already be loaded; a pack whose ids
					// all miss is still registered with an empty list.
					RPGSong song = getSong(musicId);
					if (song != null)
						musicPack.mSongs.add(song);
				}
				
				mMusicPacks.add(musicPack);
				loaded++;
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		
		return loaded;
	}
}
