/*
 * Holds one recorded moment of an actor: its position relative to the scene origin, one-shot
 * action flags, optional six-slot equipment and effects to play. The JSON form stores each flag
 * only when true and each equipment slot as an NBT string under the key "item".
 */
package me.Ralvimex.actorsystem.actors;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.tr7zw.nbtapi.NBTContainer;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class ActorFrame
{
	public final Actor mActor;
	public int mFrameNumber;
	public Location mPosition;
	public boolean mHandSwing = false;
	public boolean mHurtEffect = false;
	public boolean mDied = false;
	public boolean mSneaking = false;
	public boolean mSleep = false;
	public boolean mSitting = false;
	public List<ActorEffects> mEffects = new ArrayList<>();
	public ItemStack[] mEquipment = null;

	public ActorFrame(int frameNumber, Actor actor)
	{
		mFrameNumber = frameNumber;
		mActor = actor;
	}

	public ActorFrame(int frameNumber, Actor actor, JsonObject json)
	{
		this(frameNumber,
			actor);

		// Parsed from the comma-joined string that getAsJsonObject writes, in the world of the
		// scene origin.
		mPosition = Utils.getLocation(json.get("position").getAsString(), true, actor.mScene.mOrigin.getWorld());

		// Only the key's presence counts, so "handSwing": false would still set the flag.
		if (json.has("handSwing"))
			mHandSwing = true;
		if (json.has("hurtEffect"))
			mHurtEffect = true;
		if (json.has("died"))
			mDied = true;
		if (json.has("sneaking"))
			mSneaking = true;
		if (json.has("sleep"))
			mSleep = true;
		if (json.has("sitting"))
			mSitting = true;

		if (json.has("equipment"))
		{
			// Slots start as air so missing or item-less entries stay empty; the order is boots,
			// leggings, chestplate, helmet, main hand, off hand, as ActorInstance applies them,
			// and a JSON array longer than six overflows this array.
			mEquipment = new ItemStack[]{
				new ItemStack(Material.AIR),
				new ItemStack(Material.AIR),
				new ItemStack(Material.AIR),
				new ItemStack(Material.AIR),
				new ItemStack(Material.AIR),
				new ItemStack(Material.AIR)
			};
			JsonArray equipment = json.get("equipment").getAsJsonArray();
			for (int i = 0; i < equipment.size(); i++)
			{
				JsonElement element = equipment.get(i);

				NBTContainer container = new NBTContainer(element.getAsString());
				// An entry without an "item" key leaves that slot as air.
				if (container.hasKey("item"))
				{
					ItemStack item = container.getItemStack("item");
					mEquipment[i] = item;
				}

			}
		}
		if (json.has("effects"))
		{
			JsonArray effects = json.get("effects").getAsJsonArray();
			for (JsonElement element : effects)
				mEffects.add(new ActorEffects(element.getAsJsonObject()));
		}
	}

	public JsonObject getAsJsonObject()
	{
		JsonObject json = new JsonObject();

		// Written as x,y,z,yaw,pitch, e.g. "5.0,4.0,-2.0,90.0,0.0" for the offset (5, 4, -2)
		// facing yaw 90.
		json.addProperty("position", mPosition.getX() + "," + mPosition.getY() + "," + mPosition.getZ() + "," + mPosition.getYaw() + "," + mPosition.getPitch());
		if (mHandSwing)
			json.addProperty("handSwing", true);
		if (mHurtEffect)
			json.addProperty("hurtEffect", true);
		if (mDied)
			json.addProperty("died", true);
		if (mSneaking)
			json.addProperty("sneaking", true);
		if (mSleep)
			json.addProperty("sleep", true);
		if (mSitting)
			json.addProperty("sitting", true);

		if (mEquipment != null)
		{
			JsonArray equipment = new JsonArray();
			// Every slot is written, air included, so reloading keeps the same slot indices.
			for (ItemStack equip : mEquipment)
			{
				NBTContainer container = new NBTContainer();
				container.setItemStack("item", equip);
				equipment.add(container.toString());
			}
			json.add("equipment", equipment);
		}

		// Omitted when empty, matching the loader, which only reads "effects" when present.
		if (mEffects.size() > 0)
		{
			JsonArray effects = new JsonArray();
			for (ActorEffects effect : mEffects)
				effects.add(effect.getAsJsonObject());
			json.add("effects", effects);
		}

		return json;
	}
}
