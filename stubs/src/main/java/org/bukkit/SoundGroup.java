// Stand-in for the Paper 1.19.2 API: only what the plug-in calls.
package org.bukkit;

/** The sounds a kind of block makes, with their volume and pitch. */
public interface SoundGroup {
	float getVolume();

	float getPitch();

	Sound getStepSound();
}
