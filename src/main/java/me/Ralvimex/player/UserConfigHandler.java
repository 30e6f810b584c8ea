/*
 * Reads and writes one player's JSON record, stored under the plugin data folder in
 * players/<uuid>.json. createData writes a starting record only when no file exists. update
 * rewrites the file when the player's current name has not been seen before. getClasses turns the
 * classes array into ClassData objects. Every read parses the whole file again and every write
 * replaces all of it; I/O errors are printed and not rethrown.
 */
package me.Ralvimex.player;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.Ralvimex.Core;

import org.bukkit.entity.Player;

public class UserConfigHandler
{
	private File mFile;
	
	private Core mPlugin;
	private UUID mUUID;
	
	
	public UserConfigHandler(Core plugin, UUID uuid)
	{
		mPlugin = plugin;
		mUUID = uuid;
		
		mFile = new File(mPlugin.getDataFolder() + File.separator + "players", uuid + ".json");
	}
	
	
	public boolean createData(Player player, PlayerData data)
	{
		if (!mFile.exists())
		{
			JsonObject playerObject = new JsonObject();
			
			playerObject.addProperty("uuid", mUUID.toString());
			
			playerObject.addProperty("name", player.getName());
			
			JsonArray previousNames = new JsonArray();
			previousNames.add(player.getName());
			playerObject.add("previousNames", previousNames);
			
			// Options come from the PlayerData's own serializer, so the stored format follows that
			// class.
			JsonObject options = data.mOptions.serialize();
			playerObject.add("options", options);
			
			
			// A new record always starts with an empty classes array.
			JsonArray classes = new JsonArray();
			playerObject.add("classes", classes);

			writeJson(playerObject);
			
			return true;
		}
		
		return false;
	}
	
	
	public void writeJson(JsonObject playerObject)
	{
		// Pretty printing keeps the saved file readable with indentation.
		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		
		try(FileWriter writer = new FileWriter(mFile))
		{
			gson.toJson(playerObject, writer);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	
	public JsonObject getJsonObject()
	{
		JsonParser jsonParser = new JsonParser();
		try (FileReader reader = new FileReader(mFile))
		{
			JsonObject playerObject = jsonParser.parse(reader).getAsJsonObject();
			
			return playerObject;
		}
		catch (FileNotFoundException e1)
		{
			e1.printStackTrace();
		}

		catch (IOException e2)
		{
			e2.printStackTrace();
		}

		// Reached only when reading or parsing the file threw an I/O error.
		return null;
	}
	
	
	public void update(Player player)
	{
		JsonObject playerObject = getJsonObject();
		JsonArray previousNames = playerObject.get("previousNames").getAsJsonArray();
		List<String> uniqueNames = new ArrayList<>();
		
		for (JsonElement e : previousNames)
		{
			String name = e.getAsString();
			
			uniqueNames.add(name);
		}
		
		// A name already in the history skips the write entirely, so "name" changes only when a
		// name never stored before appears.
		if (!uniqueNames.contains(player.getName()))
		{
			previousNames.add(player.getName());
			
			playerObject.addProperty("name", player.getName());
			
			//update
			playerObject.add("previousNames", previousNames);
			
			writeJson(playerObject);
		}
	}
	

	public List<ClassData> getClasses()
	{
		List<ClassData> classes = new ArrayList<>();
		
		JsonParser jsonParser = new JsonParser();
		try (FileReader reader = new FileReader(mFile))
		{
			JsonObject playerObject = jsonParser.parse(reader).getAsJsonObject();
			JsonArray classesArray = playerObject.get("classes").getAsJsonArray();
			for (JsonElement e : classesArray)
			{
				JsonObject cla = e.getAsJsonObject();
				classes.add(new ClassData(cla));
			}
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		// On a read error this is whatever was collected before the failure, possibly empty.
		return classes;
	}
}
