// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package io.papermc.paper.entity;

/** The part of an entity that looks at a point. */
public enum LookAnchor {
	FEET, EYES
}
