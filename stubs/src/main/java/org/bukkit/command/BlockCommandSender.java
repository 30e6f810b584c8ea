// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit.command;

import org.bukkit.block.Block;

/** A command block as a command sender. */
public interface BlockCommandSender extends CommandSender {
	Block getBlock();
}
