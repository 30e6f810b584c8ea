// Stand-in for the ModelEngine plug-in API: only what the plug-in calls.
package com.ticxo.modelengine.api.model;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

/**
 * The plain record of an entity's models and viewers.
 */
public class BasicModeledEntity implements ModeledEntity {
	private final Entity mEntity;
	private final List<ActiveModel> mModels = new ArrayList<>();
	private final List<Player> mViewers = new ArrayList<>();
	private boolean mInvisible = false;

	public BasicModeledEntity(Entity entity) {
		mEntity = entity;
	}

	@Override
	public void addActiveModel(ActiveModel model) {
		mModels.add(model);
		model.setModeledEntity(this);
	}

	@Override
	public List<ActiveModel> getAllActiveModel() {
		return mModels;
	}

	@Override
	public boolean isInvisible() {
		return mInvisible;
	}

	@Override
	public void setInvisible(boolean invisible) {
		// This stub only stores the flag and leaves the entity visible, unlike ModelEngine, which
		// hides the entity.
		mInvisible = invisible;
	}

	@Override
	public void detectPlayers() {
		for (Player player : Bukkit.getOnlinePlayers()) {
			if (!mViewers.contains(player) && player.getWorld().equals(mEntity.getWorld())) {
				mViewers.add(player);
			}
		}
	}
}
