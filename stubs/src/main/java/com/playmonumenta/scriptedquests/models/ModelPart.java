// Stand-in for the ScriptedQuests plug-in: only what the plug-in calls.
package com.playmonumenta.scriptedquests.models;

import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.inventory.EquipmentSlot;

/**
 * One armor stand of a model: the stand it was taken from and where it stood relative to the
 * model's centre.
 */
public class ModelPart {
	private static final EquipmentSlot[] SLOTS = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS,
		EquipmentSlot.FEET, EquipmentSlot.HAND, EquipmentSlot.OFF_HAND};

	public final ArmorStand mStand;
	private final Location mCenterOffset;

	public ModelPart(ArmorStand stand, Location center) {
		mStand = stand;
		Location loc = stand.getLocation();
		mCenterOffset = new Location(null, loc.getX() - center.getX(), loc.getY() - center.getY(), loc.getZ() - center.getZ());
	}

	/**
	 * The offset from the model's centre, as a location without a world.
	 */
	public Location getCenterOffset() {
		return mCenterOffset.clone();
	}

	/**
	 * Makes the stand look like this part, facing the yaw plus the part's own facing.
	 */
	public void cloneIntoStand(ArmorStand stand, float yaw) {
		stand.setVisible(mStand.isVisible());
		stand.setSmall(mStand.isSmall());
		stand.setArms(mStand.hasArms());
		stand.setBasePlate(mStand.hasBasePlate());
		stand.setGravity(false);
		stand.setHeadPose(mStand.getHeadPose());
		stand.setBodyPose(mStand.getBodyPose());
		stand.setRightArmPose(mStand.getRightArmPose());
		stand.setLeftArmPose(mStand.getLeftArmPose());
		stand.setRightLegPose(mStand.getRightLegPose());
		stand.setLeftLegPose(mStand.getLeftLegPose());
		for (EquipmentSlot slot : SLOTS) {
			stand.setItem(slot, mStand.getItem(slot));
		}
		stand.setRotation(mStand.getLocation().getYaw() + yaw, 0);
	}
}
