// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.metadata;

import java.util.List;
import org.bukkit.plugin.Plugin;

/** An object plug-ins can attach named values to, one per plug-in and key. */
public interface Metadatable {
	void setMetadata(String metadataKey, MetadataValue newMetadataValue);

	List<MetadataValue> getMetadata(String metadataKey);

	boolean hasMetadata(String metadataKey);

	void removeMetadata(String metadataKey, Plugin owningPlugin);
}
