// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.attribute;

/** One attribute of one entity: a base value and modifiers. */
public interface AttributeInstance {
	void setBaseValue(double value);

	double getValue();
}
