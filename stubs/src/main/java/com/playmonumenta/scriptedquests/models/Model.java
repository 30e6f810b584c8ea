// Stand-in for the ScriptedQuests plug-in: only what the plug-in calls.
package com.playmonumenta.scriptedquests.models;

import com.playmonumenta.scriptedquests.quests.components.QuestActions;
import com.playmonumenta.scriptedquests.quests.components.QuestComponent;
import com.playmonumenta.scriptedquests.quests.components.QuestPrerequisites;

import java.util.ArrayList;
import java.util.List;

/**
 * A model built from armor stands: its parts, its height, a turn added to the facing of where it
 * is placed, the quest components run when it is used, and what it does while idle.
 */
public class Model {
	private final String mId;
	private final double mHeight;
	private final List<ModelPart> mParts = new ArrayList<>();
	private final List<QuestComponent> mComponents = new ArrayList<>();
	/** Degrees added to the yaw of the place the model stands. */
	public double mRotation = 0;
	/** The quest marker shown without any dialog: 1 accept, 2 turn in, 0 none. */
	public int mMarkerPriority = 0;
	/** Actions shown to nearby players while idle, or null. */
	public QuestActions mOnIdle = null;
	/** Ticks between idle actions. */
	public int mOnUseIdleRate = 10;
	/** Who may see the model, or null for everyone. */
	public QuestPrerequisites mVisibilityPrerequisites = null;

	public Model(String id, double height) {
		mId = id;
		mHeight = height;
	}

	public double getHeight() {
		return mHeight;
	}

	public List<ModelPart> getModelParts() {
		return mParts;
	}

	public List<QuestComponent> getComponents() {
		return mComponents;
	}
}
