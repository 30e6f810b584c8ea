/*
 * Ties a dungeon, its instance world and a player UUID together, and serializes them as JSON with
 * the keys dungeon (the dungeon id), worldname and playeruuid.
 */
package me.Ralvimex.dungeons.rework;

import com.google.gson.JsonObject;

import java.util.UUID;

import org.bukkit.World;

public class DungeonInstance {

	public final Dungeon mDungeon;
	public final World mWorld;
	public final UUID mUUID;

	public DungeonInstance(Dungeon dungeon, World world, UUID playerUUID) {
		mDungeon = dungeon;
		mWorld = world;
		mUUID = playerUUID;
	}

	public JsonObject getAsJsonObject() {
		JsonObject json = new JsonObject();
		json.addProperty("dungeon", mDungeon.mId);
		json.addProperty("worldname", mWorld.getName());
		json.addProperty("playeruuid", mUUID.toString());
		return json;
	}

}
