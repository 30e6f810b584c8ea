// Stand-in for the Citizens plug-in: only what the plug-in calls.
package net.citizensnpcs.npc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.citizensnpcs.api.npc.NPC;
import net.citizensnpcs.api.npc.NPCRegistry;

import org.bukkit.entity.EntityType;

/**
 * The registry: NPCs by id, numbered from 0 in creation order.
 */
public class CitizensNPCRegistry implements NPCRegistry {
	private final Map<Integer, NPC> mNPCs = new LinkedHashMap<>();
	private int mNextId = 0;

	@Override
	public NPC createNPC(EntityType type, String name) {
		NPC npc = new CitizensNPC(this, mNextId++, type, name);
		mNPCs.put(npc.getId(), npc);
		return npc;
	}

	@Override
	public void deregister(NPC npc) {
		// Unlike Citizens, this does not despawn the NPC.
		mNPCs.remove(npc.getId());
	}

	@Override
	public Iterator<NPC> iterator() {
		return new ArrayList<>(mNPCs.values()).iterator();
	}
}
