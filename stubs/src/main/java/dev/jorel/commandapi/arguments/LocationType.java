// Stand-in for CommandAPI: only what the plug-in calls.
package dev.jorel.commandapi.arguments;

/** How a LocationArgument reads its coordinates. */
public enum LocationType {
	/** Decimal coordinates; whole x and z are moved to the block centre. */
	PRECISE_POSITION
}
