// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.entity;

import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.EulerAngle;

/** An armor stand. */
public interface ArmorStand extends LivingEntity {
	boolean isVisible();

	void setVisible(boolean visible);

	void setMarker(boolean marker);

	boolean isSmall();

	void setSmall(boolean small);

	boolean hasArms();

	void setArms(boolean arms);

	boolean hasBasePlate();

	void setBasePlate(boolean basePlate);

	EulerAngle getHeadPose();

	void setHeadPose(EulerAngle pose);

	EulerAngle getBodyPose();

	void setBodyPose(EulerAngle pose);

	EulerAngle getRightArmPose();

	void setRightArmPose(EulerAngle pose);

	EulerAngle getLeftArmPose();

	void setLeftArmPose(EulerAngle pose);

	EulerAngle getRightLegPose();

	void setRightLegPose(EulerAngle pose);

	EulerAngle getLeftLegPose();

	void setLeftLegPose(EulerAngle pose);

	void addEquipmentLock(EquipmentSlot slot, LockType lock);

	ItemStack getItem(EquipmentSlot slot);

	void setItem(EquipmentSlot slot, ItemStack item);

	/** What a lock on a slot forbids. */
	enum LockType {
		ADDING_OR_CHANGING, REMOVING_OR_CHANGING, ADDING
	}
}
