// Stand-in for CraftBukkit v1_19_R1: a plain implementation kept in fields.
package org.bukkit.craftbukkit.v1_19_R1.entity;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_19_R1.CraftWorld;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ArmorStand;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.EulerAngle;

/** An armor stand: visibility, size, marker, arms, base plate, poses and equipment locks. */
public class CraftArmorStand extends CraftLivingEntity implements ArmorStand {
	private boolean mVisible = true;
	private boolean mMarker;
	private boolean mSmall;
	private boolean mArms;
	private boolean mBasePlate = true;
	private EulerAngle mHead = new EulerAngle(0, 0, 0);
	private EulerAngle mBody = new EulerAngle(0, 0, 0);
	private EulerAngle mLeftArm = new EulerAngle(Math.toRadians(-10), 0, Math.toRadians(-10));
	private EulerAngle mRightArm = new EulerAngle(Math.toRadians(-15), 0, Math.toRadians(10));
	private EulerAngle mLeftLeg = new EulerAngle(Math.toRadians(-1), 0, Math.toRadians(-1));
	private EulerAngle mRightLeg = new EulerAngle(Math.toRadians(1), 0, Math.toRadians(1));
	private final Map<EquipmentSlot, Set<LockType>> mLocks = new EnumMap<>(EquipmentSlot.class);

	public CraftArmorStand(CraftWorld world, Location location, EntityType type) {
		super(world, location, type);
	}

	@Override
	public double getHeight() {
		return mMarker ? 0.0 : mSmall ? super.getHeight() / 2 : super.getHeight();
	}

	@Override
	public double getWidth() {
		return mMarker ? 0.0 : mSmall ? super.getWidth() / 2 : super.getWidth();
	}

	@Override
	public double getEyeHeight() {
		return mSmall ? 0.5 : 1.7;
	}

	@Override
	public boolean isVisible() {
		return mVisible;
	}

	@Override
	public void setVisible(boolean visible) {
		mVisible = visible;
	}

	@Override
	public void setMarker(boolean marker) {
		mMarker = marker;
	}

	@Override
	public boolean isSmall() {
		return mSmall;
	}

	@Override
	public void setSmall(boolean small) {
		mSmall = small;
	}

	@Override
	public boolean hasArms() {
		return mArms;
	}

	@Override
	public void setArms(boolean arms) {
		mArms = arms;
	}

	@Override
	public boolean hasBasePlate() {
		return mBasePlate;
	}

	@Override
	public void setBasePlate(boolean basePlate) {
		mBasePlate = basePlate;
	}

	@Override
	public EulerAngle getHeadPose() {
		return mHead;
	}

	@Override
	public void setHeadPose(EulerAngle pose) {
		mHead = pose;
	}

	@Override
	public EulerAngle getBodyPose() {
		return mBody;
	}

	@Override
	public void setBodyPose(EulerAngle pose) {
		mBody = pose;
	}

	@Override
	public EulerAngle getRightArmPose() {
		return mRightArm;
	}

	@Override
	public void setRightArmPose(EulerAngle pose) {
		mRightArm = pose;
	}

	@Override
	public EulerAngle getLeftArmPose() {
		return mLeftArm;
	}

	@Override
	public void setLeftArmPose(EulerAngle pose) {
		mLeftArm = pose;
	}

	@Override
	public EulerAngle getRightLegPose() {
		return mRightLeg;
	}

	@Override
	public void setRightLegPose(EulerAngle pose) {
		mRightLeg = pose;
	}

	@Override
	public EulerAngle getLeftLegPose() {
		return mLeftLeg;
	}

	@Override
	public void setLeftLegPose(EulerAngle pose) {
		mLeftLeg = pose;
	}

	@Override
	public void addEquipmentLock(EquipmentSlot slot, LockType lock) {
		// A lock is only recorded here, and nothing in this stub reads it back, unlike the server,
		// where a lock stops players from adding, changing or removing the item in that slot.
		mLocks.computeIfAbsent(slot, s -> EnumSet.noneOf(LockType.class)).add(lock);
	}

	@Override
	public ItemStack getItem(EquipmentSlot slot) {
		return getEquipment().getItem(slot);
	}

	@Override
	public void setItem(EquipmentSlot slot, ItemStack item) {
		getEquipment().setItem(slot, item);
	}
}
