// Stand-in for the ScriptedQuests plug-in: only what the plug-in calls.
package com.playmonumenta.scriptedquests.models;

import com.playmonumenta.scriptedquests.Plugin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.metadata.FixedMetadataValue;

/**
 * A model placed in a world. Toggling spawns its stands (each tagged with
 * "ScriptedQuestsPartModelMetakey" metadata naming this instance) or removes them.
 */
public class ModelInstance implements Cloneable {
	public static final String PART_METAKEY = "ScriptedQuestsPartModelMetakey";

	private final Model mModel;
	public Location mLoc;
	public final List<ArmorStand> mStands = new ArrayList<>();
	/** Ticks left before the model may be used again. */
	public double mCDTicks = 0;
	public ArmorStand mQuestAcceptStand = null;
	public ArmorStand mQuestTurninStand = null;

	public ModelInstance(Model model, Location loc) {
		mModel = model;
		mLoc = loc;
	}

	public Model getModel() {
		return mModel;
	}

	public boolean isVisible(Player player) {
		return mModel.mVisibilityPrerequisites == null
			|| mModel.mVisibilityPrerequisites.prerequisiteMet(player, mStands.isEmpty() ? null : mStands.get(0));
	}

	/**
	 * Spawns the stands when there are none, removes them otherwise.
	 */
	public void toggle() {
		if (mStands.isEmpty()) {
			spawn();
		} else {
			remove();
		}
	}

	private void spawn() {
		double yaw = mLoc.getYaw() + mModel.mRotation;
		double radians = Math.toRadians(yaw);
		double cos = Math.cos(radians);
		double sin = Math.sin(radians);
		for (ModelPart part : mModel.getModelParts()) {
			Location offset = part.getCenterOffset();
			double x = offset.getX() * cos - offset.getZ() * sin;
			double z = offset.getX() * sin + offset.getZ() * cos;
			ArmorStand stand = mLoc.getWorld().spawn(mLoc.clone().add(x, offset.getY(), z), ArmorStand.class);
			part.cloneIntoStand(stand, (float) yaw);
			stand.setMetadata(PART_METAKEY, new FixedMetadataValue(Plugin.getInstance(), this));
			mStands.add(stand);
		}
		Location top = mLoc.clone().add(0, mModel.getHeight() + 0.5, 0);
		mQuestAcceptStand = spawnMarker(top, "!");
		mQuestTurninStand = spawnMarker(top, "?");
	}

	private ArmorStand spawnMarker(Location loc, String name) {
		ArmorStand stand = loc.getWorld().spawn(loc, ArmorStand.class);
		stand.setMarker(true);
		stand.setVisible(false);
		stand.setGravity(false);
		stand.setCustomName(name);
		stand.setCustomNameVisible(true);
		stand.setMetadata(PART_METAKEY, new FixedMetadataValue(Plugin.getInstance(), this));
		return stand;
	}

	/**
	 * Removes every stand of the model.
	 */
	public void remove() {
		for (ArmorStand stand : mStands) {
			stand.remove();
		}
		mStands.clear();
		if (mQuestAcceptStand != null) {
			mQuestAcceptStand.remove();
			mQuestAcceptStand = null;
		}
		if (mQuestTurninStand != null) {
			mQuestTurninStand.remove();
			mQuestTurninStand = null;
		}
	}

	/**
	 * A copy at a copy of the location, with no stands spawned.
	 */
	@Override
	public ModelInstance clone() {
		ModelInstance copy = new ModelInstance(mModel, mLoc.clone());
		copy.mCDTicks = mCDTicks;
		return copy;
	}
}
