// Stand-in for the NoteBlockAPI plug-in: only what the plug-in calls.
package com.xxmicloxx.NoteBlockAPI.songplayer;

import com.xxmicloxx.NoteBlockAPI.model.CustomInstrument;
import com.xxmicloxx.NoteBlockAPI.model.Layer;
import com.xxmicloxx.NoteBlockAPI.model.Note;
import com.xxmicloxx.NoteBlockAPI.model.Song;
import com.xxmicloxx.NoteBlockAPI.utils.InstrumentUtils;
import com.xxmicloxx.NoteBlockAPI.utils.NoteUtils;

import org.bukkit.entity.Player;

/**
 * Plays the song at each listener's own position, as a radio would.
 */
public class RadioSongPlayer extends SongPlayer {
	public RadioSongPlayer(Song song) {
		super(song);
	}

	@Override
	public void playTick(Player player, int tick) {
		for (Layer layer : mSong.getLayerHashMap().values()) {
			Note note = layer.getNote(tick);
			if (note == null) {
				continue;
			}
			// Layer volume, player volume and velocity are each in percent.
			float volume = layer.getVolume() * mVolume * note.getVelocity() / 1_000_000F;
			float pitch = mEnable10Octave ? NoteUtils.getPitchInOctave(note) : NoteUtils.getPitchTransposed(note);
			String sound;
			if (InstrumentUtils.isCustomInstrument(note.getInstrument())) {
				int index = note.getInstrument() - InstrumentUtils.getCustomInstrumentFirstIndex();
				CustomInstrument[] instruments = mSong.getCustomInstruments();
				if (index >= instruments.length) {
					continue;
				}
				sound = instruments[index].getSoundFileName();
			} else {
				sound = InstrumentUtils.getInstrument(note.getInstrument());
			}
			if (mEnable10Octave) {
				sound = InstrumentUtils.warpNameOutOfRange(sound, note.getKey(), note.getPitch());
			}
			player.playSound(player.getLocation(), sound, mCategory.toBukkit(), volume, pitch);
		}
	}
}
