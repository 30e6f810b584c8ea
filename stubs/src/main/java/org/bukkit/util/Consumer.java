// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.util;

/** Bukkit's own one-argument callback. */
@FunctionalInterface
public interface Consumer<T> {
	void accept(T t);
}
