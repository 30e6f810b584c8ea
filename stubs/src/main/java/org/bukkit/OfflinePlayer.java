// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit;

import java.util.UUID;
import org.bukkit.entity.Player;

/** A player who may or may not be online. */
public interface OfflinePlayer {
	String getName();

	UUID getUniqueId();

	boolean isOnline();

	Player getPlayer();

	boolean isOp();

	void setOp(boolean op);
}
