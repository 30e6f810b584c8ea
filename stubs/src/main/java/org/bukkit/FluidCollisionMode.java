// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit;

/** Whether a ray trace stops at fluids (the stand-in world has none). */
public enum FluidCollisionMode {
	NEVER
}
