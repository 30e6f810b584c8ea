// Stand-in for the NoteBlockAPI plug-in: only what the plug-in calls.
package com.xxmicloxx.NoteBlockAPI.model;

import java.util.HashMap;

/**
 * One layer of a song: its notes by tick, a name and a volume in percent.
 */
public class Layer {
	private final HashMap<Integer, Note> mNotes = new HashMap<>();
	private String mName = "";
	private byte mVolume = 100;
	private int mPanning = 100;

	public Note getNote(int tick) {
		return mNotes.get(tick);
	}

	public void setNote(int tick, Note note) {
		mNotes.put(tick, note);
	}

	public void setName(String name) {
		mName = name;
	}

	public byte getVolume() {
		return mVolume;
	}

	public void setVolume(byte volume) {
		mVolume = volume;
	}

	public void setPanning(int panning) {
		mPanning = panning;
	}
}
