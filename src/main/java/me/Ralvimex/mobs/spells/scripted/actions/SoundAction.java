/*
 * Builds a sound effect from a JSON object holding "sound", "volume" and "pitch", and plays it
 * either through the world at a location or, via Utils.playCutsceneSound, for one given player.
 * When no location is passed, both entry points fall back to a point halfway up the entity's
 * height.
 */
package me.Ralvimex.mobs.spells.scripted.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class SoundAction implements SpellActionBase
{
	protected final String mSound;
	protected final Float mVolume;
	protected final Float mPitch;

	public SoundAction(JsonElement value) throws Exception
	{
		JsonObject object = value.getAsJsonObject();
		if (object == null)
			throw new Exception("sound_action value is not an object!");

		mSound = object.get("sound").getAsString();
		if (mSound == null)
			throw new Exception("sound value is not a string!");

		mVolume = object.get("volume").getAsFloat();
		if (mVolume == null)
			throw new Exception("volume value is not a string!");

		mPitch = object.get("pitch").getAsFloat();
		if (mPitch == null)
			throw new Exception("pitch value is not a string!");
	}

	@Override
	public void doAction(Location loc, Entity entity)
	{
		// A null loc centers the sound on the entity's body, e.g. an entity 2 blocks tall plays at
		// its feet plus 1.
		if (loc != null)
			playSound(loc, null);
		else
			playSound(entity.getLocation().add(0d, entity.getHeight() / 2, 0), null);
	}

	@Override
	public void doActionClientside(Location loc, Entity entity, Player player)
	{
		if (loc != null)
			playSound(loc, player);
		else
			playSound(entity.getLocation().add(0d, entity.getHeight() / 2, 0), player);
	}

	public void playSound(Location loc, Player player)
	{
		// A non-null player goes through the per-player helper; null plays through the world at
		// loc.
		if (player != null)
			Utils.playCutsceneSound(player, loc, mSound, mVolume, mPitch);
		else
			loc.getWorld().playSound(loc, mSound, mVolume, mPitch);
	}

	@Override
	public String getString()
	{
		// Joins the fields with commas, e.g. "Sound,<sound>,1.0,2.0" for volume 1 and pitch 2.
		return "Sound," + mSound + "," + mVolume + "," + mPitch;
	}

}
