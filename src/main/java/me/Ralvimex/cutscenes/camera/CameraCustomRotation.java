/*
 * Records a player's look direction once per tick, plays such a list back on a player, and
 * converts it to and from JSON. A call to record resets the player to yaw 0 and pitch 0, then
 * after a 60-tick delay starts a per-tick sampler. When the sampler is cancelled, by
 * cancelRecording or by a new record call, its overridden cancel moves the samples into
 * mDirections and asks the plugin's cutscene manager to save this object.
 */
package me.Ralvimex.cutscenes.camera;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.Ralvimex.Core;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Vector;

/**
 * Allows the storing and playing of custom camera rotations.
 * Remember to save edited ones in plugin
 */
public class CameraCustomRotation
{
	private final Core               mPlugin;
	private final String             mId;
	/**
	 * Look vectors, one per recorded tick; when recording stops, the whole list is replaced by the
	 * sampler's list.
	 */
	private       List<Vector>       mDirections    = new ArrayList<>();
	/**
	 * UUID of the player recording; record sets it and the sampler's cancel sets it back to null.
	 */
	private       UUID               mRecorder      = null;
	private       BukkitRunnable     mRecordRunnable = null;
	private       BukkitTask         mStartTask      = null;

	public CameraCustomRotation(Core plugin, String id)
	{
		mId = id;
		mPlugin = plugin;
	}

	public CameraCustomRotation(Core plugin, JsonObject object)
	{
		mId = object.get("id").getAsString();
		mPlugin = plugin;
		JsonArray array = object.getAsJsonArray("rotations");
		for (JsonElement element : array)
		{
			// Each entry is "x,y,z", so "0.0,0.0,1.0" becomes the vector (0, 0, 1).
			String[] vecElements = element.getAsString().split(",");
			mDirections.add(new Vector(Double.parseDouble(vecElements[0]), Double.parseDouble(vecElements[1]), Double.parseDouble(vecElements[2])));
		}
	}

	public void testCamera(Player player)
	{
		List<Vector> directions = getDirections();
		if (directions.size() > 0)
		{
			// The first direction is applied at once, and the timer applies index 1 onward, one
			// per tick. The timer stops on the run after the last direction, so 3 directions take
			// two applying runs and then a cancelling one.
			Location loc = player.getLocation().setDirection(directions.get(0));
			player.setRotation(loc.getYaw(), loc.getPitch());
			new BukkitRunnable()
			{
				int index = 1;
				@Override
				public void run()
				{
					if (index >= directions.size())
					{
						cancel();
						return;
					}

					Location loc = player.getLocation().setDirection(directions.get(index));
					player.setRotation(loc.getYaw(), loc.getPitch());
					index++;
				}
			}.runTaskTimer(mPlugin, 0, 1);
		}
	}

	/**
	 * Recording begins in 3 seconds.
	 */
	public void record(Player player)
	{
		// Cancelling an active sampler runs its overridden cancel, which saves what it captured
		// before the list is cleared below.
		if (mRecordRunnable != null)
		{
			mRecordRunnable.cancel();
			mRecordRunnable = null;
		}
		if (mStartTask != null)
		{
			mStartTask.cancel();
			mStartTask = null;
		}
		mDirections.clear();
		mRecorder = player.getUniqueId();
		player.sendMessage(ChatColor.YELLOW + "Beginning recording in 3 seconds...");
		player.sendMessage(ChatColor.YELLOW + "Your rotation will be set to yaw = 0, pitch = 0 for relativity purposes");
		player.sendMessage(ChatColor.YELLOW + "Turn your head in the pattern that you want to be an animation.");
		player.sendMessage(ChatColor.YELLOW + "Swap hand slots to stop recording.");

		Location loc = player.getLocation();
		loc.setYaw(0);
		loc.setPitch(0);
		player.teleport(loc, true);

		// 3 * 20 ticks is the three-second delay, at 20 ticks per second.
		mStartTask = Bukkit.getScheduler().runTaskLater(Core.getInstance(), () -> {
			player.sendMessage(ChatColor.GREEN + "Starting recording.");
			mRecordRunnable = new BukkitRunnable()
			{
				List<Vector> directions = new ArrayList<>();

				@Override
				public void cancel()
				{
					super.cancel();
					mRecorder = null;
					mRecordRunnable = null;
					mDirections = directions;
					mPlugin.mCutsceneManager.saveCameraRotation(CameraCustomRotation.this);
					player.sendMessage(ChatColor.YELLOW + "Recording stopped and saved as " + mId);
				}

				@Override
				public void run()
				{
					directions.add(player.getLocation().getDirection());
				}
			};
			mRecordRunnable.runTaskTimer(mPlugin, 0, 1);
		}, 3 * 20);
	}

	/**
	 * Cancels recording.
	 */
	public void cancelRecording()
	{
		if (mRecordRunnable != null)
			mRecordRunnable.cancel();
	}

	public String getId()
	{
		return mId;
	}
	public UUID getRecorder()
	{
		return mRecorder;
	}
	public List<Vector> getDirections()
	{
		return new ArrayList<>(mDirections);
	}

	public JsonObject getAsJsonObject()
	{
		JsonObject  object = new JsonObject();
		JsonArray array  = new JsonArray();
		object.addProperty("id", mId);
		for (Vector vec : mDirections)
		{
			array.add("" + vec.getX() + "," + vec.getY() + "," + vec.getZ());
		}
		object.add("rotations", array);
		return object;
	}
}
