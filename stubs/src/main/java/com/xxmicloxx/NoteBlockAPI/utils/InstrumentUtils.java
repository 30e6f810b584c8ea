// Stand-in for the NoteBlockAPI plug-in: only what the plug-in calls.
package com.xxmicloxx.NoteBlockAPI.utils;

/**
 * Maps Note Block Studio instrument numbers to the server's note block sounds.
 */
public final class InstrumentUtils {
	/** The built-in instruments, in Note Block Studio's order. */
	private static final String[] INSTRUMENTS = {
		"harp", "bass", "basedrum", "snare", "hat", "guitar", "flute", "bell",
		"chime", "xylophone", "iron_xylophone", "cow_bell", "didgeridoo", "bit", "banjo", "pling"
	};

	private InstrumentUtils() {
	}

	/**
	 * The sound name of a built-in instrument, for example "block.note_block.harp"; unknown
	 * numbers give the harp.
	 */
	public static String getInstrument(byte instrument) {
		String name = instrument >= 0 && instrument < INSTRUMENTS.length ? INSTRUMENTS[instrument] : INSTRUMENTS[0];
		return "block.note_block." + name;
	}

	public static boolean isCustomInstrument(byte instrument) {
		return instrument >= getCustomInstrumentFirstIndex();
	}

	/**
	 * Always 16 here; NoteBlockAPI gives fewer on older servers.
	 */
	public static int getCustomInstrumentFirstIndex() {
		return INSTRUMENTS.length;
	}

	/**
	 * The sound to play for a note outside the note block's two octaves: the name gets the octave
	 * pair as a suffix (for example "_1" one pair above, "_-1" one below), as a resource pack
	 * provides them. Notes in range keep the plain name.
	 */
	public static String warpNameOutOfRange(String name, byte key, short pitch) {
		int range = NoteUtils.getRange(key, pitch);
		return range == 0 ? name : name + "_" + range;
	}

	public static String warpNameOutOfRange(byte instrument, byte key, short pitch) {
		return warpNameOutOfRange(getInstrument(instrument), key, pitch);
	}
}
