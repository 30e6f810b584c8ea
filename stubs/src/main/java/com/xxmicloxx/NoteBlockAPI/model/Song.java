// Stand-in for the NoteBlockAPI plug-in: only what the plug-in calls.
package com.xxmicloxx.NoteBlockAPI.model;

import java.io.File;
import java.util.HashMap;

/**
 * A decoded Note Block Studio song: layers by index, length in ticks and speed in ticks per
 * second.
 */
public class Song {
	private final HashMap<Integer, Layer> mLayers;
	private final short mSongHeight;
	private final short mLength;
	private final String mTitle;
	private final String mAuthor;
	private final String mOriginalAuthor;
	private final String mDescription;
	private final float mSpeed;
	private final File mPath;
	private final CustomInstrument[] mCustomInstruments;
	private final int mFirstCustomInstrumentIndex;

	public Song(float speed, HashMap<Integer, Layer> layers, short songHeight, short length, String title, String author,
			String originalAuthor, String description, File path, int firstCustomInstrumentIndex, CustomInstrument[] customInstruments) {
		mSpeed = speed;
		mLayers = layers;
		mSongHeight = songHeight;
		mLength = length;
		mTitle = title;
		mAuthor = author;
		mOriginalAuthor = originalAuthor;
		mDescription = description;
		mPath = path;
		mFirstCustomInstrumentIndex = firstCustomInstrumentIndex;
		mCustomInstruments = customInstruments;
	}

	public HashMap<Integer, Layer> getLayerHashMap() {
		return mLayers;
	}

	/**
	 * The last tick that holds a note.
	 */
	public short getLength() {
		return mLength;
	}

	/**
	 * Song ticks per second.
	 */
	public float getSpeed() {
		return mSpeed;
	}

	public CustomInstrument[] getCustomInstruments() {
		return mCustomInstruments;
	}
}
