// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.attribute;

import java.util.Objects;
import java.util.UUID;
import org.bukkit.inventory.EquipmentSlot;

/** A change to an attribute's value, identified by its UUID. */
public class AttributeModifier {
	private final UUID mUuid;
	private final String mName;
	private final double mAmount;
	private final Operation mOperation;
	private final EquipmentSlot mSlot;

	public AttributeModifier(String name, double amount, Operation operation) {
		this(UUID.randomUUID(), name, amount, operation);
	}

	public AttributeModifier(UUID uuid, String name, double amount, Operation operation) {
		this(uuid, name, amount, operation, null);
	}

	public AttributeModifier(UUID uuid, String name, double amount, Operation operation, EquipmentSlot slot) {
		// No argument is checked here; Bukkit rejects a null UUID or operation.
		mUuid = uuid;
		mName = name;
		mAmount = amount;
		mOperation = operation;
		mSlot = slot;
	}

	public double getAmount() {
		return mAmount;
	}

	public Operation getOperation() {
		return mOperation;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof AttributeModifier other)) {
			return false;
		}
		return mUuid.equals(other.mUuid) && Objects.equals(mName, other.mName) && mAmount == other.mAmount
			&& mOperation == other.mOperation && mSlot == other.mSlot;
	}

	@Override
	public int hashCode() {
		return Objects.hash(mUuid, mName, mAmount, mOperation, mSlot);
	}

	@Override
	public String toString() {
		return "AttributeModifier{uuid=" + mUuid + ", name=" + mName + ", operation=" + mOperation + ", amount="
			+ mAmount + ", slot=" + mSlot + "}";
	}

	/** How a modifier's amount is applied. */
	public enum Operation {
		/** Added to the base value. */
		ADD_NUMBER,
		/** Summed with the others of its kind; the sum times the value so far is added. */
		ADD_SCALAR,
		/** The value so far is multiplied by one plus the amount. */
		MULTIPLY_SCALAR_1
	}
}
