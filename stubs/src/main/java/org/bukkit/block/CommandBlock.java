// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.block;

/** A command block. */
public interface CommandBlock extends TileState {
	String getCommand();

	void setCommand(String command);
}
