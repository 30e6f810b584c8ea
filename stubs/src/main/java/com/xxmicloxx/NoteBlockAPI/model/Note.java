// Stand-in for the NoteBlockAPI plug-in: only what the plug-in calls.
package com.xxmicloxx.NoteBlockAPI.model;

/**
 * One note block of a song: instrument, key (0 to 87, 45 is the note block's F#4), velocity in
 * percent, panning (100 is centre) and fine pitch in cents.
 */
public class Note {
	private byte mInstrument;
	private byte mKey;
	private byte mVelocity;
	private int mPanning;
	private short mPitch;

	public Note(byte instrument, byte key, byte velocity, int panning, short pitch) {
		mInstrument = instrument;
		mKey = key;
		mVelocity = velocity;
		mPanning = panning;
		mPitch = pitch;
	}

	public byte getInstrument() {
		return mInstrument;
	}

	public byte getKey() {
		return mKey;
	}

	public byte getVelocity() {
		return mVelocity;
	}

	public short getPitch() {
		return mPitch;
	}
}
