// Stand-in for the ModelEngine plug-in API: only what the plug-in calls.
package com.ticxo.modelengine.api.model;

/**
 * One instance of a model, with the animation states it is playing.
 */
public interface ActiveModel {
	String getModelId();

	/**
	 * Starts an animation state, blending in and out over the given ticks; false when it already
	 * plays.
	 */
	boolean addState(String state, int lerpIn, int lerpOut, double speed);

	void setModeledEntity(ModeledEntity entity);
}
