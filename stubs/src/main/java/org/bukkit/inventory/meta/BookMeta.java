// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.inventory.meta;

import java.util.List;

/** The meta of a written or writable book. */
public interface BookMeta extends ItemMeta {
	boolean setTitle(String title);

	void setAuthor(String author);

	void setPages(List<String> pages);

	void setPages(String... pages);

	void addPage(String... pages);

	@Override
	BookMeta clone();
}
