// Stand-in for CraftBukkit v1_19_R1: a plain implementation kept in fields.
package org.bukkit.craftbukkit.v1_19_R1.inventory;

import java.util.Objects;
import org.bukkit.inventory.meta.MapMeta;
import org.bukkit.map.MapView;

/** The meta of a filled map: its view. */
public class CraftMetaMap extends CraftMetaItem implements MapMeta {
	private MapView mMapView;

	public CraftMetaMap(CraftMetaItem other) {
		super(other);
		if (other instanceof CraftMetaMap map) {
			mMapView = map.mMapView;
		}
	}

	@Override
	public boolean hasMapView() {
		return mMapView != null;
	}

	@Override
	public MapView getMapView() {
		return mMapView;
	}

	@Override
	public boolean isEmpty() {
		return super.isEmpty() && mMapView == null;
	}

	@Override
	public CraftMetaMap clone() {
		return new CraftMetaMap(this);
	}

	@Override
	public boolean equals(Object obj) {
		return super.equals(obj) && Objects.equals(mMapView, ((CraftMetaMap) obj).mMapView);
	}

	@Override
	public int hashCode() {
		return 31 * super.hashCode() + Objects.hashCode(mMapView);
	}
}
