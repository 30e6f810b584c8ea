/*
 * Tracks one objective's progress inside a shard instance: a counter capped at the required value,
 * actions tied to particular counter values, and components for completion. Progress changes
 * through increment or set, and each runs the stage actions for every value passed for every
 * listed player. All parsing happens in one try block, so a missing key stops loading and leaves
 * the later fields at their defaults.
 */
package me.Ralvimex.shards;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.playmonumenta.scriptedquests.Plugin;
import com.playmonumenta.scriptedquests.quests.components.QuestActions;
import com.playmonumenta.scriptedquests.quests.components.QuestComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

public class ShardObjective {
	
	private String mId;
	private String mDescription;
	private int mRequiredData;
	private boolean mShowNumber;
	private boolean mOptional;
	private boolean mHidden;
	private final Map<Integer, QuestActions> mStages = new HashMap<Integer, QuestActions>();
	private final List<QuestComponent> mOnObjectiveComplete = new ArrayList<QuestComponent>();
	private int mData;
	
	public ShardObjective(JsonObject Objective) {
		try {
			mId = Objective.get("objective_id").getAsString();
			mDescription = Objective.get("objective_description").getAsString();
			mRequiredData = Objective.get("objective_data").getAsInt();
			// "show_data_number" defaults to true when absent.
			mShowNumber = !Objective.has("show_data_number") || Objective.get("show_data_number").getAsBoolean();
			mOptional = Objective.get("optional").getAsBoolean();
			mHidden = Objective.get("hidden").getAsBoolean();
			
			// Load the components run on completion of the objective
			JsonArray onObjectiveCompletes = Objective.get("onObjectiveComplete").getAsJsonArray();
			for(JsonElement comp : onObjectiveCompletes) {
				QuestComponent component = new QuestComponent("", "", EntityType.VILLAGER, comp);
				mOnObjectiveComplete.add(component);
			}
			
			// Load the actions for each objective stage value
			JsonArray onObjectiveStages = Objective.getAsJsonArray("onObjectiveStage");
			for(JsonElement stage : onObjectiveStages) {
				JsonObject stageObject = stage.getAsJsonObject();
				int value = stageObject.get("value").getAsInt();
				QuestActions actions = new QuestActions("", "", EntityType.VILLAGER, 0, stageObject.get("actions"));
				mStages.put(value, actions);
			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public String getId() {
		return mId;
	}
	
	public String getDescription() {
		return mDescription;
	}
	
	public boolean isComplete() {
		// Optional objectives count as complete whatever their data.
		return mOptional || mData >= mRequiredData;
	}
	
	public boolean showNumber() {
		return mShowNumber;
	}
	
	public int getData() {
		return mData;
	}
	
	public int getRequiredData() {
		return mRequiredData;
	}
	
	
	public boolean isHidden() {
		return mHidden;
	}
	
	
	public void increment(int the_data, List<Player> players) {
		int prev = mData;
		// The counter is capped at the required value, e.g. data 3, required 5, adding 4 gives
		// min(7, 5) = 5, so stages 4 and 5 run.
		mData = Math.min(mData + the_data, mRequiredData);
		for(Player player : players) runStages(Plugin.getInstance(), player, prev, mData);
	}
	
	public void set(int the_data, List<Player> players) {
		int prev = mData;
		// Set can lower the counter, and runStages then walks down through the values.
		mData = Math.min(the_data, mRequiredData);
		for(Player player : players) runStages(Plugin.getInstance(), player, prev, mData);
	}
	
	public List<QuestComponent> getObjectiveCompletes() {
		return mOnObjectiveComplete;
	}
	
	public QuestActions getStageActions(int the_data) {
		return mStages.get(the_data);
	}
	
	
	private void runStages(Plugin plugin, Player player, int start, int end) {
		// Run stages (between old data and new data)
		for(int i = Math.min(start, end); i <= Math.max(start, end); i++) {
			if(i == start) continue; // Don't run stages for old value
			// Run stage i
			QuestActions actions = getStageActions(i);
			if(actions != null) actions.doActions(plugin, player, player, null);
		}
	}
}
