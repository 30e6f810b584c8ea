// Stand-in for the NoteBlockAPI plug-in: only what the plug-in calls.
package com.xxmicloxx.NoteBlockAPI.utils;

import com.xxmicloxx.NoteBlockAPI.model.CustomInstrument;
import com.xxmicloxx.NoteBlockAPI.model.Layer;
import com.xxmicloxx.NoteBlockAPI.model.Note;
import com.xxmicloxx.NoteBlockAPI.model.Song;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * Reads Note Block Studio (.nbs) files, the old layout and the versioned one. All numbers in the
 * file are little-endian.
 */
public final class NBSDecoder {
	private NBSDecoder() {
	}

	/**
	 * The decoded song, or null when the file is missing or cannot be read.
	 */
	public static Song parse(File songFile) {
		try (InputStream in = new FileInputStream(songFile)) {
			return parse(in, songFile);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static Song parse(InputStream inputStream, File songFile) throws IOException {
		DataInputStream in = new DataInputStream(new BufferedInputStream(inputStream));
		HashMap<Integer, Layer> layers = new HashMap<>();

		// Header. The old layout starts with the song length, which is never 0; the versioned
		// layout starts with 0, then the version and the number of built-in instruments.
		short length = readShort(in);
		int version = 0;
		int vanillaInstruments = 10;
		if (length == 0) {
			version = in.readUnsignedByte();
			vanillaInstruments = in.readUnsignedByte();
			if (version >= 3) {
				length = readShort(in);
			}
		}
		short songHeight = readShort(in);
		String title = readString(in);
		String author = readString(in);
		String originalAuthor = readString(in);
		String description = readString(in);
		float speed = readShort(in) / 100f;
		in.readByte(); // auto-save
		in.readByte(); // auto-save minutes
		in.readByte(); // time signature
		readInt(in); // minutes spent
		readInt(in); // left clicks
		readInt(in); // right clicks
		readInt(in); // note blocks added
		readInt(in); // note blocks removed
		readString(in); // imported file name
		if (version >= 4) {
			in.readByte(); // loop on/off
			in.readByte(); // loop count
			readShort(in); // loop start tick
		}

		// Note blocks: a jump to the next tick, then jumps to the next layer, each followed by one
		// note, until a jump of 0 ends the layer list; a tick jump of 0 ends the notes.
		int tick = -1;
		int lastTick = 0;
		while (true) {
			short jumpTicks = readShort(in);
			if (jumpTicks == 0) {
				break;
			}
			tick += jumpTicks;
			int layer = -1;
			while (true) {
				short jumpLayers = readShort(in);
				if (jumpLayers == 0) {
					break;
				}
				layer += jumpLayers;
				byte instrument = in.readByte();
				byte key = in.readByte();
				byte velocity = 100;
				int panning = 100;
				short pitch = 0;
				if (version >= 4) {
					velocity = in.readByte();
					panning = in.readUnsignedByte();
					pitch = readShort(in);
				}
				// Custom instruments follow the built-in ones; they are renumbered so that they
				// always start at InstrumentUtils.getCustomInstrumentFirstIndex().
				if (instrument >= vanillaInstruments) {
					instrument = (byte) (instrument - vanillaInstruments + InstrumentUtils.getCustomInstrumentFirstIndex());
				}
				layers.computeIfAbsent(layer, k -> new Layer()).setNote(tick, new Note(instrument, key, velocity, panning, pitch));
				lastTick = Math.max(lastTick, tick);
			}
		}
		if (lastTick > length) {
			length = (short) lastTick;
		}

		// Layer details, for as many layers as the header names; older files may stop early.
		CustomInstrument[] customInstruments = new CustomInstrument[0];
		try {
			for (int i = 0; i < songHeight; i++) {
				String name = readString(in);
				if (version >= 4) {
					in.readByte(); // locked
				}
				byte volume = in.readByte();
				int panning = 100;
				if (version >= 2) {
					panning = in.readUnsignedByte();
				}
				Layer layer = layers.computeIfAbsent(i, k -> new Layer());
				layer.setName(name);
				layer.setVolume(volume);
				layer.setPanning(panning);
			}

			int count = in.readUnsignedByte();
			customInstruments = new CustomInstrument[count];
			for (int i = 0; i < count; i++) {
				String name = readString(in);
				String file = readString(in);
				byte key = in.readByte();
				in.readByte(); // press key
				customInstruments[i] = new CustomInstrument((byte) i, name, file, key);
			}
		} catch (EOFException e) {
			// The file ends before its optional parts; what was read is kept.
		}

		return new Song(speed, layers, songHeight, length, title, author, originalAuthor, description, songFile,
				InstrumentUtils.getCustomInstrumentFirstIndex(), customInstruments);
	}

	private static short readShort(DataInputStream in) throws IOException {
		int low = in.readUnsignedByte();
		int high = in.readUnsignedByte();
		return (short) (low | (high << 8));
	}

	private static int readInt(DataInputStream in) throws IOException {
		int b0 = in.readUnsignedByte();
		int b1 = in.readUnsignedByte();
		int b2 = in.readUnsignedByte();
		int b3 = in.readUnsignedByte();
		return b0 | (b1 << 8) | (b2 << 16) | (b3 << 24);
	}

	private static String readString(DataInputStream in) throws IOException {
		int length = readInt(in);
		if (length < 0) {
			throw new IOException("Bad string length " + length);
		}
		byte[] bytes = new byte[length];
		in.readFully(bytes);
		return new String(bytes, StandardCharsets.UTF_8);
	}
}
