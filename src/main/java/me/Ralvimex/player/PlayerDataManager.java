/*
 * Keeps one PlayerData per player UUID. initializePlayerData creates and starts a record only when
 * none exists, so repeated calls return the same object. removePlayerData despawns any attached
 * body before dropping the entry.
 */
package me.Ralvimex.player;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.Ralvimex.Core;

import org.bukkit.entity.Player;

public class PlayerDataManager
{
	private Map<UUID, PlayerData> mData;
	private Core mPlugin;
	
	
	public PlayerDataManager(Core plugin)
	{
		mPlugin = plugin;
		mData = new HashMap<>();
	}
	
	
	public PlayerData initializePlayerData(Player player)
	{
		PlayerData data = getPlayerData(player.getUniqueId());
		if (data == null)
		{
			data = new PlayerData(mPlugin, player);
			data.initiateRunnable();
			mData.put(player.getUniqueId(), data);
		}
		return data;
	}
	
	
	public Collection<PlayerData> getAllData()
	{
		// This is the map's live values view, so later puts and removals show through it.
		return mData.values();
	}
	
	
	public PlayerData getPlayerData(UUID uuid)
	{
		PlayerData pd = mData.get(uuid);
		return pd;
	}
	
	
	public void removePlayerData(UUID uuid)
	{
		PlayerData data = getPlayerData(uuid);
		if (data != null)
		{
			if (data.mBody != null)
			{
				data.mBody.despawn();
				data.mBody = null;
			}
			mData.remove(uuid);
		}
	}
}
