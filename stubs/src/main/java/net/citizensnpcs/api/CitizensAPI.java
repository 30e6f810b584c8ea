// Stand-in for the Citizens plug-in: only what the plug-in calls.
package net.citizensnpcs.api;

import net.citizensnpcs.api.npc.NPCRegistry;
import net.citizensnpcs.npc.CitizensNPCRegistry;

/**
 * Static entry point: the registry all NPCs are created in.
 */
public final class CitizensAPI {
	private static NPCRegistry sRegistry;

	private CitizensAPI() {
	}

	public static NPCRegistry getNPCRegistry() {
		if (sRegistry == null) {
			sRegistry = new CitizensNPCRegistry();
		}
		return sRegistry;
	}
}
