// Stand-in for the Citizens plug-in: only what the plug-in calls.
package net.citizensnpcs.trait;

import net.citizensnpcs.api.trait.Trait;

/**
 * Whether gravity acts on the NPC's entity (on by default).
 */
public class Gravity extends Trait {
	private boolean mEnabled = true;

	public Gravity() {
		super("gravity");
	}

	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
		if (npc != null && npc.isSpawned()) {
			npc.getEntity().setGravity(enabled);
		}
	}

	@Override
	public void onSpawn() {
		npc.getEntity().setGravity(mEnabled);
	}
}
