// Stand-in for the Citizens plug-in: only what the plug-in calls.
package net.citizensnpcs.api.npc;

/**
 * Named values kept on an NPC; persistent ones would be saved with it.
 */
public interface MetadataStore {
	<T> T get(String key);

	void set(String key, Object value);

	void setPersistent(String key, Object value);
}
