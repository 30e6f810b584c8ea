// Stand-in for the Paper 1.19.2 API: what the stand-in scheduler throws for a disabled plug-in.
package org.bukkit.plugin;

/** Thrown when a disabled plug-in asks the server for something only an enabled one may have. */
public class IllegalPluginAccessException extends RuntimeException {
	public IllegalPluginAccessException(String msg) {
		super(msg);
	}
}
