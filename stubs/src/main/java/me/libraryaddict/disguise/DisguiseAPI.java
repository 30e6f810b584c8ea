// Stand-in for the LibsDisguises plug-in: only what the plug-in calls.
package me.libraryaddict.disguise;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.libraryaddict.disguise.disguisetypes.Disguise;

import org.bukkit.entity.Entity;

/**
 * The record of which entity wears which disguise.
 */
public final class DisguiseAPI {
	private static final Map<UUID, Disguise> DISGUISES = new HashMap<>();

	private DisguiseAPI() {
	}

	public static Disguise getDisguise(Entity entity) {
		return entity == null ? null : DISGUISES.get(entity.getUniqueId());
	}

	public static boolean isDisguised(Entity entity) {
		return getDisguise(entity) != null;
	}

	/**
	 * Used by Disguise to record itself; not part of the plug-in's API.
	 */
	public static void record(Entity entity, Disguise disguise, boolean active) {
		if (active) {
			DISGUISES.put(entity.getUniqueId(), disguise);
		} else {
			DISGUISES.remove(entity.getUniqueId(), disguise);
		}
	}
}
