// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.inventory.meta;

import org.bukkit.map.MapView;

/** The meta of a filled map. */
public interface MapMeta extends ItemMeta {
	boolean hasMapView();

	MapView getMapView();

	@Override
	MapMeta clone();
}
