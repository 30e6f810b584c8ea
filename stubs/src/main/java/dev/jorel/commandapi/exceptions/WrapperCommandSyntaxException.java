// Stand-in for CommandAPI: only what the plug-in calls.
package dev.jorel.commandapi.exceptions;

/**
 * A command failure whose message is shown to the sender of the command.
 */
public class WrapperCommandSyntaxException extends Exception {
	public WrapperCommandSyntaxException(String message) {
		super(message);
	}
}
