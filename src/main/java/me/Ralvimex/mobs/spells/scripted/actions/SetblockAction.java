/*
 * Sets one block at the configured coordinates to the configured material. The world comes from
 * the entity when one is given and otherwise from the location.
 */
package me.Ralvimex.mobs.spells.scripted.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

// Changes the material of the block at fixed coordinates
public class SetblockAction implements SpellActionBase {
	private int mX;
	private int mY;
	private int mZ;
	private Material mType;

	public SetblockAction(JsonElement value) throws Exception {
		JsonObject object = value.getAsJsonObject();
		if (object == null) {
			throw new Exception("setblock_action value is not an object!");
		}
		mX = object.get("x").getAsInt();
		mY = object.get("y").getAsInt();
		mZ = object.get("z").getAsInt();
		// Material.matchMaterial returns null for a name it does not recognize.
		mType = Material.matchMaterial(object.get("material").getAsString());
	}

	@Override
	public void doAction(Location loc, Entity entity) {
		// Only the world is taken from the entity or location; its position is not used.
		if (entity != null) {
			setBlock(entity.getWorld());
		} else {
			setBlock(loc.getWorld());
		}
	}

	@Override
	public void doActionClientside(Location loc, Entity entity, Player player) {
		doAction(loc, entity);
	}

	private void setBlock(World world) {
		// The coordinates are absolute block coordinates in that world.
		world.getBlockAt(mX, mY, mZ).setType(mType);
	}

	@Override
	public String getString() {
		return "Setblock," + mX + "," + mY + "," + mZ + "," + mType.toString();
	}
}
