// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.scoreboard;

/** A team of entries that share a prefix. */
public interface Team {
	String getPrefix();

	void setPrefix(String prefix);

	void addEntry(String entry);

	boolean hasEntry(String entry);

	void unregister();
}
