/*
 * Holds one shard definition read from a JSON object: its master world, spawn and exit points,
 * flags, level, description, quest component lists for enter, exit, abandon, complete, death and
 * field-change triggers, prerequisites, and raw JSON for objectives, spawners and boss regions.
 * The constructor reads the required keys first and then the optional ones inside one try block,
 * so an exception there is printed and every later optional key keeps its default. createNewShard
 * builds a ShardInstance for a player and records it in mShardInstances, which the manager scans
 * for idle instances. Description, quest regions, events and border center are handed out as
 * copies, while the JSON arrays and public lists are returned directly.
 */
package me.Ralvimex.shards;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.playmonumenta.scriptedquests.quests.components.QuestComponent;
import com.playmonumenta.scriptedquests.quests.components.QuestPrerequisites;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.Ralvimex.Core;
import me.Ralvimex.shards.events.ShardEvent;
import me.Ralvimex.shards.regions.QuestRegion;
import me.Ralvimex.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class Shard {
	public final Core mPlugin;
	public final String mId;
	public final String mName;
	public final World mMasterWorld;
	/**
	 * Key for mOnFieldChange that pairs a shard field name with one exact integer value.
	 */
	class CheckShardField {
		public final String mShardField;
		public final int mFieldCheck;
		public CheckShardField(String ShardField, int FieldCheck) {
			mShardField = ShardField;
			mFieldCheck = FieldCheck;
		}
		
		/**
		 * Matches only when both parts are equal, e.g. an entry built as ("boss", 3) gives true
		 * for checkField("boss", 3) and false for ("boss", 2) or ("gate", 3).
		 */
		public boolean checkField(String ShardField, int FieldData) {
			//Check to see if names and data match, if so, return true, if not, then return false.
			if(ShardField.equals(mShardField)) {
				if(FieldData == mFieldCheck) return true;
				else return false;
			} else return false;
		}
	}
	/**
	 * Stays -1 when the JSON has no "level" key.
	 */
	private int mLevel = -1;
	private final List<String> mDescription = new ArrayList<String>();
	public Location mSpawnpoint;
	public Location mExitpoint = null;
	public boolean mSolo = false; // If true, party members cannot join this Shard instance.
	public List<QuestComponent> mOnEnter = new ArrayList<QuestComponent>();
	public List<QuestComponent> mOnExit = new ArrayList<QuestComponent>();
	public List<QuestComponent> mOnAbandon = new ArrayList<QuestComponent>();
	public List<QuestComponent> mOnComplete = new ArrayList<QuestComponent>();
	public List<QuestComponent> mOnDeath = new ArrayList<QuestComponent>();
	/**
	 * Each entry comes from one element of "onFieldChange", holding the components parsed from its
	 * "quest_components" array.
	 */
	public Map<CheckShardField, List<QuestComponent>> mOnFieldChange = new HashMap<>();
	public QuestPrerequisites mPrerequisites = null;
	public List<ShardInstance> mShardInstances = new ArrayList<ShardInstance>();
	
	private boolean mCopyNPCs = true;
	private boolean mCopySpawners = true; 	// If false, this Shard does not copy over spawners.
	private boolean mNoSpawnerRespawn = true;
	/**
	 * The three arrays below are kept as unparsed JSON and stay null when their key is absent, so
	 * callers of the getters must handle null.
	 */
	private JsonArray mShardObjectives = null;
	private JsonArray mShardSpawners = null;
	private JsonArray mShardBossRegions = null;

	private final List<QuestRegion> mQuestRegions = new ArrayList<QuestRegion>();
	private final List<ShardEvent> mEvents = new ArrayList<ShardEvent>();
	protected ShardType mType = ShardType.SHARD;
	/**
	 * Zero center and zero radius remain when the JSON has no "worldborder" object.
	 */
	private Vector mBorderCenter = new Vector(0, 0, 0);
	private int mBorderRadius = 0;
	
	public Shard(Core plugin, JsonObject shard) {
		mPlugin = plugin;
		
		// "id", "world" and "spawnpoint" are read outside the try block, so a missing one throws
		// out of the constructor and no Shard is built.
		mId = shard.get("id").getAsString();
		// The display name falls back to the id when "name" is absent.
		mName = shard.has("name") ? shard.get("name").getAsString() : mId;
		// Bukkit.getWorld returns null when no loaded world has this name, and that null is then
		// passed on to the spawnpoint lookup.
		mMasterWorld = Bukkit.getWorld(shard.get("world").getAsString());
		mSpawnpoint = Utils.getLocation(shard.get("spawnpoint").getAsString(), true, mMasterWorld);
		
		if(shard.has("solo")) mSolo = shard.get("solo").getAsBoolean();
		if(shard.has("level")) mLevel = shard.get("level").getAsInt();
		if(shard.has("description")) {
			JsonArray descArray = shard.getAsJsonArray("description");
			for(JsonElement obj : descArray) {
				mDescription.add(obj.getAsString());
			}
		}
		if(shard.has("copySpawners")) mCopySpawners = shard.get("copySpawners").getAsBoolean();
		if(shard.has("copyNPCs")) mCopyNPCs = shard.get("copyNPCs").getAsBoolean();
		if(shard.has("no_spawner_respawn")) mNoSpawnerRespawn = shard.get("no_spawner_respawn").getAsBoolean(); // This component is not required.
		if(shard.has("exitpoint")) {
			String exitpoint = shard.get("exitpoint").getAsString();
			// An empty exitpoint string leaves mExitpoint null; unlike the spawnpoint, it is
			// resolved without passing the master world.
			if(exitpoint != null && !exitpoint.isEmpty()) mExitpoint = Utils.getLocation(exitpoint, true);
		}
		
		// Everything below is optional config; a missing onEnter, onExit or onAbandon list is
		// treated as empty.
		try {

			// A missing list becomes an empty JsonArray, so the loop adds nothing and the list
			// stays empty.
			JsonArray onEnterComps = shard.has("onEnter") ? shard.get("onEnter").getAsJsonArray() : new JsonArray();
			for(JsonElement obj : onEnterComps) {	
				QuestComponent comp = new QuestComponent("", "", EntityType.VILLAGER, obj);
				mOnEnter.add(comp);
			}
			
			JsonArray onExitComps = shard.has("onExit") ? shard.get("onExit").getAsJsonArray() : new JsonArray();
			for(JsonElement obj : onExitComps) {	
				QuestComponent comp = new QuestComponent("", "", EntityType.VILLAGER, obj);
				mOnExit.add(comp);
			}
			
			JsonArray onAbandonComps = shard.has("onAbandon") ? shard.get("onAbandon").getAsJsonArray() : new JsonArray();
			for(JsonElement obj : onAbandonComps) {	
				QuestComponent comp = new QuestComponent("", "", EntityType.VILLAGER, obj);
				mOnAbandon.add(comp);
			}
			
			if(shard.has("onFieldChange")) {
				JsonArray onFieldChangeComps = shard.get("onFieldChange").getAsJsonArray();
				for(JsonElement obj : onFieldChangeComps) {
					JsonObject fieldChangeObject = obj.getAsJsonObject();
					List<QuestComponent> compList = new ArrayList<QuestComponent>();
					JsonArray associatedComponents = fieldChangeObject.get("quest_components").getAsJsonArray();
					for(JsonElement localComponentJSONObject : associatedComponents) {	
						QuestComponent comp = new QuestComponent("", "", EntityType.VILLAGER, localComponentJSONObject);
						compList.add(comp);
					}
					// Each field-change entry needs "shard_field_id" and "shard_field_data"; if
					// either is missing the exception ends parsing of all remaining optional keys.
					CheckShardField shardField = new CheckShardField(fieldChangeObject.get("shard_field_id").getAsString(), fieldChangeObject.get("shard_field_data").getAsInt());
					mOnFieldChange.put(shardField, compList);
				}
			}
			
			if(shard.has("onComplete")) {
				JsonArray Comps = shard.get("onComplete").getAsJsonArray();
				for(JsonElement obj : Comps) {
					QuestComponent comp = new QuestComponent("", "", EntityType.VILLAGER, obj);
					mOnComplete.add(comp);
				}
			}
			
			if(shard.has("onDeath")) {
				JsonArray Comps = shard.get("onDeath").getAsJsonArray();
				for(JsonElement obj : Comps) {
					QuestComponent comp = new QuestComponent("", "", EntityType.VILLAGER, obj);
					mOnDeath.add(comp);
				}
			}
			
			if(shard.has("prerequisites")) {
				mPrerequisites = new QuestPrerequisites(shard.get("prerequisites"));
			}
			
			//If the JSON has a "shard_objectives" key, then store the objectives.
			if(shard.has("shard_objectives")) {
				mShardObjectives = shard.getAsJsonArray("shard_objectives");
			}
			
			//If the JSON has a "spawners" key, then load them
			if(shard.has("spawners")) {
				mShardSpawners = shard.getAsJsonArray("spawners");
			}
			
			//If the JSON has a "worldborder" key, then read the border center and radius.
			if(shard.has("worldborder")) {
				JsonObject worldborder = shard.getAsJsonObject("worldborder");
				mBorderCenter = Utils.getVector(worldborder.get("center").getAsString());
				mBorderRadius = worldborder.get("radius").getAsInt();
			}
			
			//If the JSON has a "bossRegions" key, then store them
			if(shard.has("bossRegions")) {
				mShardBossRegions = shard.getAsJsonArray("bossRegions");
			}
			
			//If the JSON has a "questRegions" key, then create them
			if(shard.has("questRegions")) {
				JsonArray questRegions = shard.getAsJsonArray("questRegions");
				for(JsonElement questRegion : questRegions) {
					QuestRegion region = new QuestRegion(questRegion.getAsJsonObject());
					mQuestRegions.add(region);
				}
			}
			
			//If the JSON has an "events" key, then create them
			if(shard.has("events")) {
				JsonArray events = shard.getAsJsonArray("events");
				for(JsonElement event : events) {
					ShardEvent shardEvent = new ShardEvent(plugin, event);
					mEvents.add(shardEvent);
				}
			}
			


		} catch (Exception e) {
			// Whatever was parsed before the failure stays set, and the shard is still
			// constructed.
			e.printStackTrace();
		}
	}
	
	/**
	 * The instance is added to mShardInstances before it is returned, so the manager's idle scan
	 * and clearAllShards can reach it.
	 */
	public ShardInstance createNewShard(Player owner) {
		ShardInstance newShard = new ShardInstance(owner, this);
		mShardInstances.add(newShard);
		return newShard;
	}
	
	public JsonArray getShardObjectives() {
		return mShardObjectives;
	}
	
	public JsonArray getShardSpawners() {
		return mShardSpawners;
	}
	
	public ShardType getShardType() {
		return mType;
	}
	
	public boolean shouldCopySpawners() {
		return mCopySpawners;
	}
	
	public boolean shouldCopyNPCs() {
		return mCopyNPCs;
	}
	
	public boolean shouldNotRespawnSpawners() {
		return mNoSpawnerRespawn;
	}
	
	public int getBorderRadius() {
		return mBorderRadius;
	}
	
	public Vector getBorderCenter() {
		// A clone is returned so callers cannot shift the stored border center.
		return mBorderCenter.clone();
	}

	public int getLevel() {
		return mLevel;
	}

	public List<String> getDescription() {
		return new ArrayList<String>(mDescription);
	}
	
	public JsonArray getBossRegions() {
		return mShardBossRegions;
	}
	
	public List<QuestRegion> getQuestRegions() {
		return new ArrayList<QuestRegion>(mQuestRegions);
	}
	
	public List<ShardEvent> getEvents() {
		return new ArrayList<ShardEvent>(mEvents);
	}

}
