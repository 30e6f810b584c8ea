// Stand-in for the ModelEngine plug-in API: only what the plug-in calls.
package com.ticxo.modelengine.api.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The plain record of a model instance.
 */
public class BasicActiveModel implements ActiveModel {
	private final String mModelId;
	private final List<String> mStates = new ArrayList<>();
	private ModeledEntity mEntity;

	public BasicActiveModel(String modelId) {
		mModelId = modelId;
	}

	@Override
	public String getModelId() {
		return mModelId;
	}

	@Override
	public boolean addState(String state, int lerpIn, int lerpOut, double speed) {
		if (mStates.contains(state)) {
			return false;
		}
		mStates.add(state);
		return true;
	}

	@Override
	public void setModeledEntity(ModeledEntity entity) {
		mEntity = entity;
	}
}
