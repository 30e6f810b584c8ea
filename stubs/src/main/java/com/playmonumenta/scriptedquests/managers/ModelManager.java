// Stand-in for the ScriptedQuests plug-in: only what the plug-in calls.
package com.playmonumenta.scriptedquests.managers;

import com.playmonumenta.scriptedquests.models.Model;
import com.playmonumenta.scriptedquests.models.ModelTreeNode;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.Ralvimex.utils.quadtree.reworked.QuadTree;

/**
 * The models by id (ignoring case) and one quadtree per world of the placed model instances.
 */
public class ModelManager {
	public final Map<UUID, QuadTree<ModelTreeNode>> mQuadTrees = new HashMap<>();
	private final Map<String, Model> mModels = new HashMap<>();

	/**
	 * The model with this id, or null.
	 */
	public Model getModel(String id) {
		return id == null ? null : mModels.get(id.toLowerCase());
	}
}
