// Stand-in for the ModelEngine plug-in API: only what the plug-in calls.
package com.ticxo.modelengine.api.model;

import java.util.List;

/**
 * An entity that carries models.
 */
public interface ModeledEntity {
	void addActiveModel(ActiveModel model);

	List<ActiveModel> getAllActiveModel();

	boolean isInvisible();

	/**
	 * Hides the entity itself, leaving only its models to be seen.
	 */
	void setInvisible(boolean invisible);

	/**
	 * Adds the players now in the entity's world as viewers of its models.
	 */
	void detectPlayers();
}
