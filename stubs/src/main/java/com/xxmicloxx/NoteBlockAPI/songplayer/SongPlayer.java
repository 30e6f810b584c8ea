// Stand-in for the NoteBlockAPI plug-in: only what the plug-in calls.
package com.xxmicloxx.NoteBlockAPI.songplayer;

import com.xxmicloxx.NoteBlockAPI.NoteBlockAPI;
import com.xxmicloxx.NoteBlockAPI.model.Song;
import com.xxmicloxx.NoteBlockAPI.model.SoundCategory;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

/**
 * Plays one song to a set of players. While playing, each server tick advances the song by its
 * speed (song ticks per second over 20 server ticks per second) and plays every tick reached;
 * at the end of the song playing stops.
 */
public abstract class SongPlayer {
	protected Song mSong;
	protected final Set<UUID> mPlayers = new LinkedHashSet<>();
	/**
	 * Nothing here sets this true, so nothing plays; NoteBlockAPI starts with setPlaying(true).
	 */
	protected boolean mPlaying = false;
	protected short mTick = -1;
	protected byte mVolume = 100;
	protected SoundCategory mCategory = SoundCategory.MASTER;
	protected boolean mEnable10Octave = false;
	private boolean mDestroyed = false;
	private float mPending = 0;
	private BukkitTask mTask;

	public SongPlayer(Song song) {
		mSong = song;
		mTask = Bukkit.getScheduler().runTaskTimer(NoteBlockAPI.getAPI(), this::serverTick, 1, 1);
	}

	private void serverTick() {
		if (!mPlaying || mDestroyed || mSong == null) {
			return;
		}
		mPending += mSong.getSpeed() / 20f;
		while (mPending >= 1 && mPlaying) {
			mPending -= 1;
			mTick++;
			if (mTick > mSong.getLength()) {
				// The song just stops; NoteBlockAPI also fires SongEndEvent.
				mPlaying = false;
				mTick = -1;
				mPending = 0;
				return;
			}
			for (Player player : getOnlinePlayers()) {
				playTick(player, mTick);
			}
		}
	}

	/**
	 * Plays the notes of one song tick to one player.
	 */
	public abstract void playTick(Player player, int tick);

	private List<Player> getOnlinePlayers() {
		List<Player> players = new ArrayList<>();
		for (UUID uuid : mPlayers) {
			Player player = Bukkit.getPlayer(uuid);
			if (player != null) {
				players.add(player);
			}
		}
		return players;
	}

	public Song getSong() {
		return mSong;
	}

	public void addPlayer(Player player) {
		mPlayers.add(player.getUniqueId());
	}

	/**
	 * Goes back to the start of the song; it plays from there while playing is on.
	 */
	public void playNextSong() {
		mTick = -1;
		mPending = 0;
	}

	public short getTick() {
		return mTick;
	}

	public void setTick(short tick) {
		mTick = tick;
	}

	public byte getVolume() {
		return mVolume;
	}

	public void setVolume(byte volume) {
		mVolume = (byte) Math.max(0, Math.min(100, volume));
	}

	public void setCategory(SoundCategory category) {
		mCategory = category;
	}

	public boolean isEnable10Octave() {
		return mEnable10Octave;
	}

	/**
	 * Stops for good: the player plays nothing more and its tick task ends.
	 */
	public void destroy() {
		mDestroyed = true;
		mPlaying = false;
		if (mTask != null) {
			mTask.cancel();
			mTask = null;
		}
	}
}
