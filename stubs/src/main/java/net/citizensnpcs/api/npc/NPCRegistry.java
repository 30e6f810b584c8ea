// Stand-in for the Citizens plug-in: only what the plug-in calls.
package net.citizensnpcs.api.npc;

import org.bukkit.entity.EntityType;

/**
 * Creates NPCs and finds them again.
 */
public interface NPCRegistry extends Iterable<NPC> {
	NPC createNPC(EntityType type, String name);

	void deregister(NPC npc);
}
