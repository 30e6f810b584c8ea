// Stand-in for the ScriptedQuests plug-in: only what the plug-in calls.
package com.playmonumenta.scriptedquests.quests.components;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.playmonumenta.scriptedquests.Plugin;
import com.playmonumenta.scriptedquests.quests.QuestData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scoreboard.Objective;

/**
 * Conditions read from JSON, all of which must hold. An object holds one condition per key; an
 * array holds several such objects. Keys:
 * "and" (object or array), "or" (array of objects; any one), "not" (object; fails when it holds),
 * "check_tags" (tags the player has, "!tag" for one it lacks),
 * "check_scores" (objective to a value or {"min": .., "max": ..}),
 * "check_permissions" (permissions, "!perm" for one it lacks), "is_sneaking" (boolean),
 * "gamemode" (name), "location" ({"world", "x1", "y1", "z1", "x2", "y2", "z2"}),
 * "items_in_inventory" (array of {"material", "count"}),
 * "quest" ({"quest_id", and any of "accepted", "completed", "min_stage", "max_stage",
 * "entries": {name: value}}), answered from the player's quest data.
 * Any other key is an error.
 */
public class QuestPrerequisites {
	private interface Check {
		boolean met(Player player, Entity npcEntity);
	}

	private final List<Check> mChecks = new ArrayList<>();
	private final boolean mAny;

	public QuestPrerequisites(JsonElement element) throws Exception {
		this(element, false);
	}

	private QuestPrerequisites(JsonElement element, boolean any) throws Exception {
		mAny = any;
		if (element == null || element.isJsonNull()) {
			return;
		}
		if (element.isJsonArray()) {
			for (JsonElement entry : element.getAsJsonArray()) {
				QuestPrerequisites nested = new QuestPrerequisites(entry, false);
				mChecks.add(nested::prerequisiteMet);
			}
		} else if (element.isJsonObject()) {
			for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
				mChecks.add(parse(entry.getKey(), entry.getValue()));
			}
		} else {
			throw new Exception("Prerequisites must be an object or an array: " + element);
		}
	}

	private static Check parse(String key, JsonElement value) throws Exception {
		switch (key) {
			case "and": {
				QuestPrerequisites nested = new QuestPrerequisites(value, false);
				return nested::prerequisiteMet;
			}
			case "or": {
				QuestPrerequisites nested = new QuestPrerequisites(value.isJsonArray() ? value : toArray(value), true);
				return nested::prerequisiteMet;
			}
			case "not": {
				QuestPrerequisites nested = new QuestPrerequisites(value, false);
				return (player, npc) -> !nested.prerequisiteMet(player, npc);
			}
			case "check_tags":
				return checkStrings(value, (player, tag) -> player.getScoreboardTags().contains(tag));
			case "check_permissions":
				return checkStrings(value, Player::hasPermission);
			case "check_scores":
				return checkScores(value.getAsJsonObject());
			case "is_sneaking": {
				boolean sneaking = value.getAsBoolean();
				return (player, npc) -> player.isSneaking() == sneaking;
			}
			case "gamemode": {
				GameMode mode = GameMode.valueOf(value.getAsString().toUpperCase());
				return (player, npc) -> player.getGameMode() == mode;
			}
			case "location":
				return checkLocation(value.getAsJsonObject());
			case "items_in_inventory":
				return checkItems(value.getAsJsonArray());
			case "quest":
				return checkQuest(value.getAsJsonObject());
			default:
				throw new Exception("Unknown prerequisites key: " + key);
		}
	}

	private static JsonArray toArray(JsonElement value) {
		// An "or" object lists its alternatives as its keys.
		JsonArray array = new JsonArray();
		for (Map.Entry<String, JsonElement> entry : value.getAsJsonObject().entrySet()) {
			JsonObject single = new JsonObject();
			single.add(entry.getKey(), entry.getValue());
			array.add(single);
		}
		return array;
	}

	private interface StringTest {
		boolean has(Player player, String value);
	}

	private static Check checkStrings(JsonElement value, StringTest test) {
		List<String> wanted = new ArrayList<>();
		for (JsonElement element : value.getAsJsonArray()) {
			wanted.add(element.getAsString());
		}
		return (player, npc) -> {
			for (String entry : wanted) {
				boolean negate = entry.startsWith("!");
				if (test.has(player, negate ? entry.substring(1) : entry) == negate) {
					return false;
				}
			}
			return true;
		};
	}

	private static Check checkScores(JsonObject scores) {
		List<Check> checks = new ArrayList<>();
		for (Map.Entry<String, JsonElement> entry : scores.entrySet()) {
			String name = entry.getKey();
			int min;
			int max;
			if (entry.getValue().isJsonObject()) {
				JsonObject range = entry.getValue().getAsJsonObject();
				min = range.has("min") ? range.get("min").getAsInt() : Integer.MIN_VALUE;
				max = range.has("max") ? range.get("max").getAsInt() : Integer.MAX_VALUE;
			} else {
				min = entry.getValue().getAsInt();
				max = min;
			}
			checks.add((player, npc) -> {
				Objective objective = Bukkit.getScoreboardManager().getMainScoreboard().getObjective(name);
				// A missing objective or score counts as 0.
				int score = objective == null ? 0 : objective.getScore(player.getName()).getScore();
				return score >= min && score <= max;
			});
		}
		return (player, npc) -> checks.stream().allMatch(check -> check.met(player, npc));
	}

	private static Check checkLocation(JsonObject box) {
		String world = box.has("world") ? box.get("world").getAsString() : null;
		double x1 = Math.min(box.get("x1").getAsDouble(), box.get("x2").getAsDouble());
		double x2 = Math.max(box.get("x1").getAsDouble(), box.get("x2").getAsDouble());
		double y1 = Math.min(box.get("y1").getAsDouble(), box.get("y2").getAsDouble());
		double y2 = Math.max(box.get("y1").getAsDouble(), box.get("y2").getAsDouble());
		double z1 = Math.min(box.get("z1").getAsDouble(), box.get("z2").getAsDouble());
		double z2 = Math.max(box.get("z1").getAsDouble(), box.get("z2").getAsDouble());
		return (player, npc) -> {
			Location loc = player.getLocation();
			if (world != null && !loc.getWorld().getName().equals(world)) {
				return false;
			}
			return loc.getX() >= x1 && loc.getX() <= x2 && loc.getY() >= y1 && loc.getY() <= y2 && loc.getZ() >= z1 && loc.getZ() <= z2;
		};
	}

	private static Check checkItems(JsonArray items) {
		List<Check> checks = new ArrayList<>();
		for (JsonElement element : items) {
			JsonObject item = element.getAsJsonObject();
			Material material = Material.valueOf(item.get("material").getAsString().toUpperCase());
			int count = item.has("count") ? item.get("count").getAsInt() : 1;
			checks.add((player, npc) -> {
				int found = 0;
				for (ItemStack stack : player.getInventory().getContents()) {
					if (stack != null && stack.getType() == material) {
						found += stack.getAmount();
					}
				}
				// A count of 0 asks for none at all.
				return count == 0 ? found == 0 : found >= count;
			});
		}
		return (player, npc) -> checks.stream().allMatch(check -> check.met(player, npc));
	}

	private static Check checkQuest(JsonObject quest) {
		String id = quest.get("quest_id").getAsString();
		Boolean accepted = quest.has("accepted") ? quest.get("accepted").getAsBoolean() : null;
		Boolean completed = quest.has("completed") ? quest.get("completed").getAsBoolean() : null;
		int minStage = quest.has("min_stage") ? quest.get("min_stage").getAsInt() : Integer.MIN_VALUE;
		int maxStage = quest.has("max_stage") ? quest.get("max_stage").getAsInt() : Integer.MAX_VALUE;
		JsonObject entries = quest.has("entries") ? quest.getAsJsonObject("entries") : new JsonObject();
		return (player, npc) -> {
			QuestData data = Plugin.getInstance().mQuestManager.getQuestData(player, id);
			if (data == null) {
				// Without the quest only "accepted": false can hold.
				return accepted != null && !accepted;
			}
			if (accepted != null && !accepted) {
				return false;
			}
			if (completed != null && completed != data.mCompleted) {
				return false;
			}
			if (data.getStage() < minStage || data.getStage() > maxStage) {
				return false;
			}
			for (Map.Entry<String, JsonElement> entry : entries.entrySet()) {
				if (data.getEntry(entry.getKey()) != entry.getValue().getAsInt()) {
					return false;
				}
			}
			return true;
		};
	}

	/**
	 * Whether the conditions hold for the player; npcEntity is the NPC spoken to, or null.
	 */
	public boolean prerequisiteMet(Player player, Entity npcEntity) {
		if (mChecks.isEmpty()) {
			return true;
		}
		for (Check check : mChecks) {
			boolean met = check.met(player, npcEntity);
			if (mAny && met) {
				return true;
			}
			if (!mAny && !met) {
				return false;
			}
		}
		return !mAny;
	}

	/**
	 * Conditions that hold when both of these hold (either may be null).
	 */
	public static QuestPrerequisites merge(QuestPrerequisites first, QuestPrerequisites second) {
		if (first == null) {
			return second;
		}
		if (second == null) {
			return first;
		}
		QuestPrerequisites merged = new QuestPrerequisites();
		merged.mChecks.add(first::prerequisiteMet);
		merged.mChecks.add(second::prerequisiteMet);
		return merged;
	}

	private QuestPrerequisites() {
		mAny = false;
	}
}
