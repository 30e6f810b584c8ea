/*
 * Records and stores one scene performer as a map from frame number to ActorFrame, with a cached
 * first frame used as the playback start. Frames come either from live recording, where addFrame
 * samples the assigned player's location relative to a scene origin, or from a JSON object whose
 * "frames" member is parsed back into ActorFrame instances; getAsJsonObject writes that same
 * shape. Constructing an Actor registers it in the scene's actor list. getFrame lets playback ask
 * for any frame number and fall back to the nearest earlier recorded frame.
 */
package me.Ralvimex.actorsystem.actors;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import me.Ralvimex.actorsystem.Scene;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

public class Actor
{
	public final String mId;
	public final Scene mScene;
	public ActorFrame mFirstFrame = null;
	public Map<Integer, ActorFrame> mFrames = new HashMap<>();
	public Player mRecorder;
	public boolean mStartPrevious = true;
	public boolean mCopyViewer = false;
	public EntityType mEntityType = EntityType.PLAYER;
	public String mSkinData;
	public String mSkinSignature;

	public boolean mStepSound;
	public double mStepDist = 0.75;
	public boolean mHandSwung = false;
	public ActorVelocity[] mVelocity = new ActorVelocity[9];

	public Actor(String id, Scene scene)
	{
		mId = id;
		mScene = scene;
		// Both constructors pass through here, so every Actor built, even a temporary one, is
		// added to mScene.mActors.
		mScene.mActors.add(this);
	}

	public Actor(Scene scene, JsonObject json)
	{
		this(json.get("id").getAsString(),
			scene);

		mCopyViewer = json.get("copyViewer").getAsBoolean();
		if (json.has("skinData"))
		{
			mSkinData = json.get("skinData").getAsString();
			// skinSignature is read only when skinData exists, so the JSON must carry both
			// together or neither.
			mSkinSignature = json.get("skinSignature").getAsString();
		}

		JsonObject frames = json.get("frames").getAsJsonObject();
		// Boxed so that null means no key seen yet; with an empty "frames" object it stays null,
		// mFrames.get(null) returns null and mFirstFrame stays null.
		Integer first = null;
		for (Map.Entry<String, JsonElement> entry : frames.entrySet())
		{
			// Keys are decimal strings as written by getAsJsonObject; a non-numeric key throws
			// NumberFormatException.
			int frameNumber = Integer.parseInt(entry.getKey());
			if (first == null || frameNumber < first)
				first = frameNumber;
			mFrames.put(frameNumber, new ActorFrame(frameNumber, this, entry.getValue().getAsJsonObject()));
		}

		mFirstFrame = mFrames.get(first);
	}

	public void assignPlayer(Player whom)
	{
		mRecorder = whom;
		FormattedMessage.sendMessage(whom, MessageFormat.SCENE, ChatColor.DARK_GREEN + "You have been assigned to the " + ChatColor.GREEN + mId + ChatColor.DARK_GREEN + " Actor.");
	}

	public void removePlayer()
	{
		if (mRecorder != null)
		{
			FormattedMessage.sendMessage(mRecorder, MessageFormat.SCENE, ChatColor.DARK_RED + "Deassigned from the " + ChatColor.RED + mId + ChatColor.DARK_RED + " Actor.");
			mRecorder = null;
		}
	}

	public void addFrame(Location origin, int frameNumber)
	{
		if (mRecorder != null)
		{
			ActorFrame frame = new ActorFrame(frameNumber, this);
			// Stored as an offset from the origin with the player's own yaw and pitch, e.g. player
			// at (105, 64, 98) and origin (100, 60, 100) gives (5, 4, -2).
			frame.mPosition = mRecorder.getLocation().subtract(origin);
			frame.mHandSwing = mHandSwung;
			// Cleared after use so one flagged swing lands in exactly one frame.
			mHandSwung = false;
			mFrames.put(frameNumber, frame);

			// Set only once, so it is the first frame recorded, which is the lowest number only
			// when frames are added in rising order.
			if (mFirstFrame == null)
				mFirstFrame = frame;
		}
	}

	// Returns the given frame, or the nearest earlier recorded frame if there is none
	public ActorFrame getFrame(int frame)
	{
		ActorFrame actorFrame = mFrames.get(frame);
		if (actorFrame == null)
		{
			// Walks down to 0, e.g. frames at 0 and 10 and a request for 7 checks 6 through 0 and
			// returns frame 0; a negative request or no earlier frame gives null.
			for (int i = frame - 1; i >= 0; i--)
			{
				actorFrame = mFrames.get(i);
				if (actorFrame != null)
					return actorFrame;
			}
		}
		else
			return actorFrame;

		return actorFrame;
	}

	public Location getLocation(Location origin, Location position)
	{
		Location loc = origin.clone().add(position);
		// Location.add copies only x, y and z, so yaw and pitch are taken from the stored position
		// explicitly.
		loc.setYaw(position.getYaw());
		loc.setPitch(position.getPitch());
		return loc;
	}

	public JsonObject getAsJsonObject()
	{
		JsonObject json = new JsonObject();

		json.addProperty("id", mId);
		json.addProperty("copyViewer", mCopyViewer);

		if (mSkinData != null && mSkinSignature != null)
		{
			json.addProperty("skinData", mSkinData);
			json.addProperty("skinSignature", mSkinSignature);
		}

		JsonObject frames = new JsonObject();

		// HashMap order is unspecified, so key order in the JSON varies; loading does not depend
		// on it because it computes the minimum itself.
		for (Integer frameNumber : mFrames.keySet())
		{
			ActorFrame frame = mFrames.get(frameNumber);
			frames.add(Integer.toString(frameNumber), frame.getAsJsonObject());
		}

		json.add("frames", frames);

		return json;
	}
}
