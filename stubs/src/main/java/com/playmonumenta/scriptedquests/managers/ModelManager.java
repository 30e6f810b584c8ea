// Stand-in for the ScriptedQuests plug-in: only what the plug-in calls.
package com.playmonumenta.scriptedquests.managers;

import com.playmonumenta.scriptedquests.models.Model;
import com.playmonumenta.scriptedquests.models.ModelInstance;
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

	public void addModel(Model model) {
		mModels.put(model.getId().toLowerCase(), model);
	}

	/**
	 * The model with this id, or null.
	 */
	public Model getModel(String id) {
		return id == null ? null : mModels.get(id.toLowerCase());
	}

	/**
	 * Adds a placed model to its world's tree, making the tree on first use.
	 */
	public ModelTreeNode addInstance(ModelInstance instance, boolean questMarkers) {
		ModelTreeNode node = new ModelTreeNode(instance, questMarkers);
		QuadTree<ModelTreeNode> tree = mQuadTrees.computeIfAbsent(instance.mLoc.getWorld().getUID(), uuid -> new QuadTree<>());
		tree.add(node);
		tree.getValues().add(node);
		return node;
	}
}
