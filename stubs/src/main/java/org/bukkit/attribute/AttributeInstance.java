// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.attribute;

import java.util.Collection;

/** One attribute of one entity: a base value and modifiers. */
public interface AttributeInstance {
	Attribute getAttribute();

	void setBaseValue(double value);

	Collection<AttributeModifier> getModifiers();

	double getValue();

	double getDefaultValue();
}
