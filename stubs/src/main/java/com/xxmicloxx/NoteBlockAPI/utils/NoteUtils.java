// Stand-in for the NoteBlockAPI plug-in: only what the plug-in calls.
package com.xxmicloxx.NoteBlockAPI.utils;

import com.xxmicloxx.NoteBlockAPI.model.Note;

/**
 * Pitch arithmetic. A note block plays keys 33 to 57 (F#3 to F#5); key 45 is played at pitch 1,
 * and every 12 keys double or halve it. The note's pitch field adds cents.
 */
public final class NoteUtils {
	private static final int LOWEST_KEY = 33;
	private static final int HIGHEST_KEY = 57;
	private static final int MIDDLE_KEY = 45;

	private NoteUtils() {
	}

	private static double semitone(byte key, short pitch) {
		return key + pitch / 100.0;
	}

	private static float pitchOf(double semitone) {
		return (float) Math.pow(2.0, (semitone - MIDDLE_KEY) / 12.0);
	}

	public static boolean isOutOfRange(byte key, short pitch) {
		double s = semitone(key, pitch);
		return s < LOWEST_KEY || s > HIGHEST_KEY;
	}

	/**
	 * Which two-octave range the note lies in: 0 for the note block's own, 1 for the one above,
	 * -1 for the one below, and so on.
	 */
	public static int getRange(byte key, short pitch) {
		if (!isOutOfRange(key, pitch)) {
			return 0;
		}
		return (int) Math.floor((semitone(key, pitch) - LOWEST_KEY) / 24.0);
	}

	/**
	 * The pitch with the note moved by whole octaves into the note block's range.
	 */
	public static float getPitchTransposed(Note note) {
		double s = semitone(note.getKey(), note.getPitch());
		while (s < LOWEST_KEY) {
			s += 12;
		}
		while (s > HIGHEST_KEY) {
			s -= 12;
		}
		return pitchOf(s);
	}

	/**
	 * The pitch within the note's own two-octave range (see getRange), for the range's sound.
	 */
	public static float getPitchInOctave(Note note) {
		double s = semitone(note.getKey(), note.getPitch()) - 24.0 * getRange(note.getKey(), note.getPitch());
		return pitchOf(s);
	}
}
