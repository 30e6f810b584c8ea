// Stand-in for the Citizens plug-in: only what the plug-in calls.
package net.citizensnpcs.util;

import org.bukkit.entity.Entity;

/**
 * Direct entity helpers.
 */
public final class NMS {
	private NMS() {
	}

	/**
	 * Turns the entity (body and head) to the yaw and pitch.
	 */
	public static void look(Entity entity, float yaw, float pitch) {
		entity.setRotation(yaw, pitch);
	}
}
