// Stand-in for the ScriptedQuests plug-in: only what the plug-in calls.
package com.playmonumenta.scriptedquests.models;

import me.Ralvimex.utils.quadtree.reworked.QuadTreeValue;

/**
 * A placed model in a world's quadtree, and whether it shows quest markers.
 */
public class ModelTreeNode extends QuadTreeValue {
	public ModelInstance mModel;
	public boolean mQuestMarkers;

	public ModelTreeNode(ModelInstance model, boolean questMarkers) {
		super(model.mLoc.clone());
		mModel = model;
		mQuestMarkers = questMarkers;
	}

	/**
	 * A node for a copy of the model (see ModelInstance.clone).
	 */
	@Override
	public ModelTreeNode clone() {
		return new ModelTreeNode(mModel.clone(), mQuestMarkers);
	}
}
