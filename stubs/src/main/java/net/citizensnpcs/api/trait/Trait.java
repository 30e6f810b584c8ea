// Stand-in for the Citizens plug-in: only what the plug-in calls.
package net.citizensnpcs.api.trait;

import net.citizensnpcs.api.npc.NPC;

/**
 * A piece of NPC state or behaviour; it is told when its NPC spawns and despawns.
 */
public abstract class Trait {
	private final String mName;
	protected NPC npc = null;

	protected Trait(String name) {
		mName = name;
	}

	public void linkToNPC(NPC npc) {
		this.npc = npc;
	}

	public void onSpawn() {
	}

	public void onDespawn() {
	}
}
