// Stand-in for the NoteBlockAPI plug-in: only what the plug-in calls.
package com.xxmicloxx.NoteBlockAPI.model;

import org.bukkit.Sound;

/**
 * An instrument a song brings along: a name and the sound file it plays.
 */
public class CustomInstrument {
	private final byte mIndex;
	private final String mName;
	private final String mSoundFileName;
	private final byte mKey;

	public CustomInstrument(byte index, String name, String soundFileName, byte key) {
		mIndex = index;
		mName = name;
		// The sound name is the file name without its .ogg ending.
		mSoundFileName = soundFileName.toLowerCase().endsWith(".ogg") ? soundFileName.substring(0, soundFileName.length() - 4) : soundFileName;
		mKey = key;
	}

	public String getSoundFileName() {
		return mSoundFileName;
	}

	/**
	 * The server sound whose key is the sound file name (for example "block.note_block.pling"),
	 * or null when the file names no known sound.
	 */
	public Sound getSound() {
		String name = mSoundFileName.replace('/', '_').replace('.', '_').toUpperCase();
		for (Sound sound : Sound.values()) {
			if (sound.name().equals(name)) {
				return sound;
			}
		}
		return null;
	}
}
