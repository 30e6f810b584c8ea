// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.util;

import java.util.Collection;

/** A block's shape as boxes relative to the block's corner (0 to 1 on each axis for a full cube). */
public interface VoxelShape {
	Collection<BoundingBox> getBoundingBoxes();

	boolean overlaps(BoundingBox other);
}
