// Stand-in for CraftBukkit 1.19.2: a player known to the stand-in server who is not online.
package org.bukkit.craftbukkit.v1_19_R1;

import java.util.UUID;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/** A player by id; the name is known only if the player was online once since the server started. */
public class CraftOfflinePlayer implements OfflinePlayer {
	private final CraftServer mServer;
	private final UUID mId;

	CraftOfflinePlayer(CraftServer server, UUID id) {
		mServer = server;
		mId = id;
	}

	@Override
	public String getName() {
		Player player = getPlayer();
		return player != null ? player.getName() : mServer.getKnownName(mId);
	}

	@Override
	public UUID getUniqueId() {
		return mId;
	}

	@Override
	public boolean isOnline() {
		return getPlayer() != null;
	}

	@Override
	public Player getPlayer() {
		return mServer.getPlayer(mId);
	}

	@Override
	public boolean isOp() {
		return mServer.isOp(mId);
	}

	@Override
	public void setOp(boolean op) {
		mServer.setOp(mId, op);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof OfflinePlayer && mId.equals(((OfflinePlayer) obj).getUniqueId());
	}

	@Override
	public int hashCode() {
		return mId.hashCode();
	}

	@Override
	public String toString() {
		return "CraftOfflinePlayer[UUID=" + mId + "]";
	}
}
