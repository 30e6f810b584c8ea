// Stand-in for CraftBukkit v1_19_R1: a plain implementation kept in fields.
package org.bukkit.craftbukkit.v1_19_R1.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;

/** One attribute of one entity: a base value and modifiers, combined the way Minecraft does. */
public class CraftAttributeInstance implements AttributeInstance {
	private final Attribute mAttribute;
	private double mBase;
	private final Map<UUID, AttributeModifier> mModifiers = new LinkedHashMap<>();

	public CraftAttributeInstance(Attribute attribute, double defaultValue) {
		mAttribute = attribute;
		mBase = defaultValue;
	}

	@Override
	public void setBaseValue(double value) {
		mBase = value;
	}

	/** Base plus ADD_NUMBER; then times one plus the ADD_SCALAR sum; then times each one plus MULTIPLY_SCALAR_1. */
	@Override
	public double getValue() {
		double value = mBase;
		for (AttributeModifier modifier : mModifiers.values()) {
			if (modifier.getOperation() == AttributeModifier.Operation.ADD_NUMBER) {
				value += modifier.getAmount();
			}
		}
		double result = value;
		for (AttributeModifier modifier : mModifiers.values()) {
			if (modifier.getOperation() == AttributeModifier.Operation.ADD_SCALAR) {
				result += value * modifier.getAmount();
			}
		}
		for (AttributeModifier modifier : mModifiers.values()) {
			if (modifier.getOperation() == AttributeModifier.Operation.MULTIPLY_SCALAR_1) {
				result *= 1.0 + modifier.getAmount();
			}
		}
		return Math.max(min(mAttribute), Math.min(max(mAttribute), result));
	}

	private static double min(Attribute attribute) {
		switch (attribute) {
			case GENERIC_MAX_HEALTH: return 1.0;
			case GENERIC_LUCK: return -1024.0;
			default: return 0.0;
		}
	}

	private static double max(Attribute attribute) {
		switch (attribute) {
			case GENERIC_KNOCKBACK_RESISTANCE: return 1.0;
			case GENERIC_ARMOR: return 30.0;
			case GENERIC_ARMOR_TOUGHNESS: return 20.0;
			case GENERIC_ATTACK_KNOCKBACK: return 5.0;
			// Spigot's default spigot.yml raises max health to 2048.
			case GENERIC_FOLLOW_RANGE: case GENERIC_ATTACK_DAMAGE: case GENERIC_MAX_HEALTH: return 2048.0;
			// Horse jump strength and zombie reinforcements fall here at 1024; the server caps
			// them at 2 and 1.
			default: return 1024.0;
		}
	}
}
