// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

/** A value a plug-in has attached to a metadatable object. */
public interface MetadataValue {
	Object value();

	Plugin getOwningPlugin();
}
