// Stand-in for the Paper 1.19.2 API: only what the plug-in and the stand-in server call.
package org.bukkit.configuration;

/** The text given is not a valid configuration. */
public class InvalidConfigurationException extends Exception {
	public InvalidConfigurationException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
