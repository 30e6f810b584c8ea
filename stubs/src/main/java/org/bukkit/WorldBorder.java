// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit;

/** The square border of a world. */
public interface WorldBorder {
	void setCenter(Location location);

	void setCenter(double x, double z);

	void setSize(double newSize);

	void setWarningDistance(int distance);

	boolean isInside(Location location);
}
