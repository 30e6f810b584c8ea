// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.map;

import org.bukkit.World;

/** A map's view of a world. */
public interface MapView {
	void setScale(Scale scale);

	void setCenterX(int x);

	void setCenterZ(int z);

	void setWorld(World world);

	void setTrackingPosition(boolean tracking);

	void setUnlimitedTracking(boolean unlimited);

	/** How much of the world a map shows. */
	enum Scale {
		CLOSEST, CLOSE, NORMAL, FAR, FARTHEST
	}
}
