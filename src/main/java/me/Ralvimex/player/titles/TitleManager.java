/*
 * Loads title definitions from JSON files under the plugin's player_titles folder into an
 * in-memory list, looks titles up by id, and grants them to players. loadFiles clears the list and
 * rebuilds it by walking the folder tree, so getTitle and grantTitle see only titles added by the
 * latest load.
 */
package me.Ralvimex.player.titles;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Constants;
import me.Ralvimex.Core;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;
import me.Ralvimex.utils.SFManager;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class TitleManager extends SFManager
{
	private final List<PlayerTitle> mTitles = new ArrayList<>();
	
	public TitleManager(Core plugin)
	{
		super(plugin, new File(plugin.getDataFolder() + File.separator + "player_titles"));
	}
	
	public PlayerTitle getTitle(String id)
	{
		// Linear search; if two files share an id, the one loaded first is returned.
		for (PlayerTitle title : mTitles)
		{
			if (title.getId().equals(id))
			{
				return title;
			}
		}
		return null;
	}

	@Override
	public void loadFiles()
	{
		mTitles.clear();
		loadTitleFiles(new JsonParser(), mFolder);
	}
	
	public void grantTitle(Player player, String titleId)
	{
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		
		// The result of addTitle picks between the success and warning messages, and the title is
		// looked up only after it was added.
		if (data.addTitle(titleId))
		{
			PlayerTitle title = getTitle(titleId);
			FormattedMessage.sendMessage(player, MessageFormat.TITLES, ChatColor.WHITE + "New Title acquired: " + Constants.TITLE_SUB_COLOR + title.getTitleMenuDisplay());
		}
		else
		{
			FormattedMessage.sendMessage(player, MessageFormat.WARNING, ChatColor.RED + "Failed to give you a Title! (Title ID: " + titleId + ")");
		}
	}
	
	/**
	 * Recurses into directories and turns each .json file into one title, returning how many were
	 * added; a file that fails to read or parse prints its stack trace and is skipped while the
	 * walk goes on.
	 */
	private int loadTitleFiles(JsonParser parser, File file)
	{
		int loaded = 0;
		
		if (file.isDirectory())
		{
			for (File f : file.listFiles())
			{
				loaded += loadTitleFiles(parser, f);
			}
		}
		else
		{
			if (file.getName().endsWith(".json"))
			{
				try
				(
					FileReader reader = new FileReader(file);
				)
				{
					JsonObject json = parser.parse(reader).getAsJsonObject();
					
					PlayerTitle title = new PlayerTitle(json);
					
					mTitles.add(title);
					
					++loaded;
				}
				catch (FileNotFoundException e1)
				{
					e1.printStackTrace();
				}
				catch (IOException e1)
				{
					e1.printStackTrace();
				}
				catch (JsonParseException e1)
				{
					e1.printStackTrace();
				}
			}
		}
		
		return loaded;
	}
	
}
