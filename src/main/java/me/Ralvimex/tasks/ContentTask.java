/*
 * Holds one content task (its id, text, type, status flags, location, difficulty, priority,
 * creator, bump time and signed-up players) and converts it to and from a JsonObject. The JSON
 * constructor reads the keys that getAsJsonObject writes. It treats priority, bumpTime, archived
 * and sprint as optional, so files without them load with the field defaults. The action methods
 * change fields and send sounds and chat to the acting player and to every online operator. None
 * of them writes to disk, so a change lasts only once the manager saves.
 */
package me.Ralvimex.tasks;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.Ralvimex.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.entity.Player;

public class ContentTask {

	public final int mId;
	public final String mDescription;
	public ContentTaskType mTaskType = ContentTaskType.BUILDER;
	public boolean mDone = false;
	public boolean mVerifiedClosed = false;
	public boolean mArchived = false;
	public Location mLocation;
	public int mDifficulty = 1;
	/**
	 * Stays 3 unless set or loaded; the manager's priority filter treats values below 1 as "any
	 * priority".
	 */
	public int mPriority = 3;
	public UUID mCreator;
	/**
	 * Milliseconds since the epoch, stamped at construction and again by bump.
	 */
	public long mBumpTime = System.currentTimeMillis();
	/**
	 * Volunteer UUIDs. signup only adds a UUID that is absent, but the JSON constructor adds
	 * entries exactly as read, duplicates included.
	 */
	private final List<UUID> mPlayers = new ArrayList<>();
	/**
	 * Unlike the other flags this is private, so it changes only through toggleSprint or loading.
	 */
	private boolean mSprint;
	
	public ContentTask(int id, String description, Location loc, UUID creator) {
		mId = id;
		mDescription = description;
		mLocation = loc;
		mCreator = creator;
	}
	
	/**
	 * Keys id, description, taskType, done, closed, location, difficulty, creator and players are
	 * required. A missing one makes json.get return null, and the chained call then throws.
	 */
	public ContentTask(JsonElement value) throws Exception {
		JsonObject json = value.getAsJsonObject();
		
		if (json == null)
			throw new Exception("ContentTask value is not a JsonObject!");

		mId = json.get("id").getAsInt();
		mDescription = json.get("description").getAsString();
		// valueOf needs the exact constant name, such as "BUILDER", not the display name "Build".
		// This matches the toString() written by getAsJsonObject.
		mTaskType = ContentTaskType.valueOf(json.get("taskType").getAsString());
		mDone = json.get("done").getAsBoolean();
		mVerifiedClosed = json.get("closed").getAsBoolean();
		// Expects the "world,x,y,z,yaw,pitch" string built in getAsJsonObject.
		mLocation = Utils.getLocation(json.get("location").getAsString(), true);
		mDifficulty = json.get("difficulty").getAsInt();
		if (json.has("priority"))
			mPriority = json.get("priority").getAsInt();
		mCreator = UUID.fromString(json.get("creator").getAsString());
		if (json.has("bumpTime"))
			mBumpTime = json.get("bumpTime").getAsLong();
		JsonArray players = json.get("players").getAsJsonArray();
		for (JsonElement entry : players) {
			UUID uuid = UUID.fromString(entry.getAsString());
			mPlayers.add(uuid);
		}
		if (json.has("archived"))
			mArchived = json.get("archived").getAsBoolean();
		if (json.has("sprint"))
			mSprint = json.get("sprint").getAsBoolean();
	}
	
	/**
	 * The sound goes only to the bumping player. The chat notice goes to every online op, so an op
	 * who bumps gets both messages.
	 */
	public void bump(Player player) {
		mBumpTime = System.currentTimeMillis();
		player.playSound(player.getLocation(), Sound.BLOCK_BELL_USE, 1.0f, 2.0f);
		player.sendMessage(ChatColor.GREEN + "Bumped Task #" + mId);

		for (Player p : Bukkit.getOnlinePlayers()) {
			if (p.isOp())
				p.sendMessage(ChatColor.GREEN + player.getName() + ChatColor.DARK_GREEN + " has bumped Task #" + mId + " to the front.");
		}
	}
	
	public void teleport(Player player) {
		player.teleport(mLocation, true);
		player.getWorld().playSound(player.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 1.0f, 0.75f);
		player.getWorld().playSound(mLocation, Sound.ENTITY_ENDERMAN_TELEPORT, 1.0f, 0.75f);

		player.sendMessage(ChatColor.GREEN + "Teleported to Task #" + mId);
	}
	
	/**
	 * Works as a toggle, so calling it twice for the same player assigns and then unassigns. The
	 * player may be offline: the personal message and sound are skipped, but ops are still told.
	 */
	public void signup(OfflinePlayer player) {
		if (mPlayers.contains(player.getUniqueId())) {
			mPlayers.remove(player.getUniqueId());
			if (player.isOnline()) {
				Player p = player.getPlayer();
				// The unassign sound plays in the world at the player's spot, so others nearby
				// hear it. The assign sound below goes only to the player.
				p.getWorld().playSound(p.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 1.0f, 0.75f);
				p.sendMessage(ChatColor.DARK_RED + "Unassigned from " + ChatColor.RED + "Task #" + mId);
			}

			for (Player p : Bukkit.getOnlinePlayers()) {
				if (p.isOp())
					p.sendMessage(ChatColor.DARK_RED + player.getName() + " has been unassigned from " + ChatColor.RED + "Task #" + mId);
			}
		}
		else {
			mPlayers.add(player.getUniqueId());
			if (player.isOnline()) {
				Player p = player.getPlayer();
				p.playSound(p.getLocation(), Sound.ITEM_BOOK_PAGE_TURN, 1.0f, 1.3f);
				p.sendMessage(ChatColor.DARK_GREEN + "Assigned to " + ChatColor.GREEN + "Task #" + mId);
			}

			for (Player p : Bukkit.getOnlinePlayers()) {
				if (p.isOp())
					p.sendMessage(ChatColor.DARK_GREEN + player.getName() + " has been signed up for " + ChatColor.GREEN + "Task #" + mId);
			}
		}
	}

	/**
	 * Any flip clears the verified-closed flag, so a task marked done again must be verified
	 * again.
	 */
	public void toggleDone(Player player) {
		mDone = !mDone;
		mVerifiedClosed = false;

		for (Player p : Bukkit.getOnlinePlayers()) {
			if (p.isOp()) {
				if (mDone)
					p.sendMessage(ChatColor.GREEN + player.getName() + ChatColor.DARK_GREEN + " has marked Task #" + mId + " as done.");
				else
					p.sendMessage(ChatColor.RED + player.getName() + ChatColor.DARK_RED + " has marked Task #" + mId + " as un-done.");
			}
		}
	}
	
	public void toggleSprint(Player player) {
		mSprint = !mSprint;
		
		for (Player p : Bukkit.getOnlinePlayers()) {
			if (p.isOp()) {
				if (mSprint)
					p.sendMessage(ChatColor.GREEN + player.getName() + ChatColor.DARK_GREEN + " has marked Task #" + mId + " as a Sprint Task!");
				else
					p.sendMessage(ChatColor.RED + player.getName() + ChatColor.DARK_RED + " has unmarked Task #" + mId + " as a Sprint Task.");
			}
		}
	}
	
	/**
	 * Returns a copy, so callers can't change the volunteer list through it.
	 */
	public List<UUID> getVolunteers() {
		return new ArrayList<>(mPlayers);
	}
	
	public boolean isSprint() {
		return mSprint;
	}
	
	/**
	 * Writes every field the JSON constructor reads, so a saved task loads back with the same
	 * values.
	 */
	public JsonObject getAsJsonObject() {
		JsonObject json = new JsonObject();
		
		json.addProperty("id", mId);
		json.addProperty("creator", mCreator.toString());
		json.addProperty("description", mDescription);
		json.addProperty("taskType", mTaskType.toString());
		json.addProperty("done", mDone);
		json.addProperty("closed", mVerifiedClosed);
		json.addProperty("difficulty", mDifficulty);
		json.addProperty("priority", mPriority);
		json.addProperty("bumpTime", mBumpTime);
		json.addProperty("archived", mArchived);
		json.addProperty("sprint", mSprint);
		// mLocation and its world must be non-null here. The coordinates are written as decimal
		// strings and the world is stored only by name.
		json.addProperty("location", mLocation.getWorld().getName() + "," + mLocation.getX() + "," + mLocation.getY() + "," + mLocation.getZ() + "," + mLocation.getYaw() + "," + mLocation.getPitch());
		
		JsonArray players = new JsonArray();
		for (UUID uuid : mPlayers)
			players.add(uuid.toString());
		json.add("players", players);
		
		return json;
	}
}
