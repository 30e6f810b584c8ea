// Stand-in for the ModelEngine plug-in API: only what the plug-in calls.
package com.ticxo.modelengine.api;

import com.ticxo.modelengine.api.manager.ModelManager;
import com.ticxo.modelengine.api.model.ActiveModel;
import com.ticxo.modelengine.api.model.BasicActiveModel;

/**
 * Entry point: makes model instances and keeps the record of modeled entities.
 */
public class ModelEngineAPI {
	public static ModelEngineAPI api = new ModelEngineAPI();

	private final ModelManager mModelManager = new ModelManager();

	public ModelManager getModelManager() {
		return mModelManager;
	}

	/**
	 * A new instance of the model with this id.
	 */
	public static ActiveModel createActiveModel(String modelId) {
		return new BasicActiveModel(modelId);
	}
}
