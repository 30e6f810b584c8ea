// Stand-in for CraftBukkit 1.19.2: the plain metadata store the stand-in server's objects keep.
package org.bukkit.craftbukkit.v1_19_R1.metadata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.metadata.Metadatable;
import org.bukkit.plugin.Plugin;

/** Keeps the metadata of one object: per key, at most one value per owning plug-in. */
public class CraftMetadataStore implements Metadatable {
	private final Map<String, List<MetadataValue>> mValues = new HashMap<>();

	@Override
	public void setMetadata(String metadataKey, MetadataValue newMetadataValue) {
		if (newMetadataValue == null) {
			throw new IllegalArgumentException("Value cannot be null");
		}
		List<MetadataValue> values = mValues.computeIfAbsent(metadataKey, k -> new ArrayList<>());
		// A value whose owning plug-in is null is kept here, where Bukkit's metadata store throws
		// IllegalArgumentException; removeMetadata likewise accepts a null plug-in.
		values.removeIf(v -> v.getOwningPlugin() == newMetadataValue.getOwningPlugin());
		values.add(newMetadataValue);
	}

	@Override
	public List<MetadataValue> getMetadata(String metadataKey) {
		List<MetadataValue> values = mValues.get(metadataKey);
		return values == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(values));
	}

	@Override
	public boolean hasMetadata(String metadataKey) {
		List<MetadataValue> values = mValues.get(metadataKey);
		return values != null && !values.isEmpty();
	}

	@Override
	public void removeMetadata(String metadataKey, Plugin owningPlugin) {
		List<MetadataValue> values = mValues.get(metadataKey);
		if (values == null) {
			return;
		}
		values.removeIf(v -> v.getOwningPlugin() == owningPlugin);
		if (values.isEmpty()) {
			mValues.remove(metadataKey);
		}
	}
}
