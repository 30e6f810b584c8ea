// Stand-in for the Citizens plug-in: only what the plug-in calls.
package net.citizensnpcs.npc;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.citizensnpcs.api.npc.MetadataStore;

/**
 * NPC data in a map; the persistent keys are remembered as such.
 */
public class SimpleMetadataStore implements MetadataStore {
	private final Map<String, Object> mValues = new HashMap<>();
	private final Set<String> mPersistent = new HashSet<>();

	@SuppressWarnings("unchecked")
	@Override
	public <T> T get(String key) {
		return (T) mValues.get(key);
	}

	@Override
	public void set(String key, Object value) {
		mValues.put(key, value);
	}

	@Override
	public void setPersistent(String key, Object value) {
		mValues.put(key, value);
		mPersistent.add(key);
	}
}
