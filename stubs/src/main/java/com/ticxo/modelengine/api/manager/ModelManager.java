// Stand-in for the ModelEngine plug-in API: only what the plug-in calls.
package com.ticxo.modelengine.api.manager;

import com.ticxo.modelengine.api.model.BasicModeledEntity;
import com.ticxo.modelengine.api.model.ModeledEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Entity;

/**
 * Which entities carry models.
 */
public class ModelManager {
	private final Map<UUID, ModeledEntity> mModeledEntities = new HashMap<>();

	/**
	 * The entity's record, made when it has none.
	 */
	public ModeledEntity createModeledEntity(Entity entity) {
		return mModeledEntities.computeIfAbsent(entity.getUniqueId(), uuid -> new BasicModeledEntity(entity));
	}

	public ModeledEntity getModeledEntity(UUID uuid) {
		return mModeledEntities.get(uuid);
	}
}
