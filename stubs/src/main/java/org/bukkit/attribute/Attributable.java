// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.attribute;

/** Something that has attributes. */
public interface Attributable {
	/** The entity's instance of the attribute, or null if it has none. */
	AttributeInstance getAttribute(Attribute attribute);
}
