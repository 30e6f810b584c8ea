// Stand-in for the NoteBlockAPI plug-in: only what the plug-in calls.
package com.xxmicloxx.NoteBlockAPI.model;

/**
 * The sound channel a song player plays on.
 */
public enum SoundCategory {
	MASTER,
	RECORDS;

	/**
	 * The server's category of the same name; RECORDS when the server lacks it.
	 */
	public org.bukkit.SoundCategory toBukkit() {
		for (org.bukkit.SoundCategory category : org.bukkit.SoundCategory.values()) {
			if (category.name().equals(name())) {
				return category;
			}
		}
		return org.bukkit.SoundCategory.RECORDS;
	}
}
