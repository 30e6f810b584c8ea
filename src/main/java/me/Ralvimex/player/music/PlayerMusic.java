/*
 * Plays note-block music to one player: a RadioSongPlayer holds the current song, volume and tick,
 * while a ThreadRunnable steps through the notes and plays each one to the player directly.
 * Requests go through playSong, which either swaps at once or starts a per-tick fade task that
 * lowers the volume and then calls prepareSong. Ambient packs chain songs: when a song ends, a
 * delayed task picks another from the pack. Forced music sets a flag that blocks ambient, combat
 * and clear requests until stopForcedMusic, and destroy cancels every task and releases the song
 * player.
 */
package me.Ralvimex.player.music;

import com.comphenix.protocol.wrappers.EnumWrappers;
import com.xxmicloxx.NoteBlockAPI.model.CustomInstrument;
import com.xxmicloxx.NoteBlockAPI.model.Layer;
import com.xxmicloxx.NoteBlockAPI.model.Note;
import com.xxmicloxx.NoteBlockAPI.model.Song;
import com.xxmicloxx.NoteBlockAPI.model.SoundCategory;
import com.xxmicloxx.NoteBlockAPI.songplayer.RadioSongPlayer;
import com.xxmicloxx.NoteBlockAPI.utils.InstrumentUtils;
import com.xxmicloxx.NoteBlockAPI.utils.NoteUtils;

import java.util.Random;

import me.Ralvimex.Core;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.options.RPGOption;
import me.Ralvimex.threads.ThreadRunnable;
import me.Ralvimex.utils.FormattedMessage;
import me.Ralvimex.utils.MessageFormat;
import me.Ralvimex.utils.Utils;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class PlayerMusic
{
	private static final Random RANDOM = new Random();
	
	private final Core mPlugin;
	private RadioSongPlayer mSongPlayer;
	public final Player      mPlayer;

	/**
	 * Song now playing, or null; during a fade-out it still holds the outgoing song until
	 * prepareSong replaces it.
	 */
	public RPGSong     mSong           = null;
	public RPGMusicPack mAmbientMusicPack = null;
	
	/**
	 * While true, ambient, combat and clear requests are ignored.
	 */
	private boolean          mForced         = false;
	
	private BukkitRunnable mFadeOutRunnable = null;
	private BukkitRunnable mFadeInRunnable  = null;
	/**
	 * Steps through the notes; replaced for each new song and cancelled before a faded-out song is
	 * swapped.
	 */
	private ThreadRunnable mThreadRunnable = null;
	/**
	 * Pending delayed start of the next ambient song; at most one exists at a time.
	 */
	private BukkitRunnable mQueueRunnable   = null;
	private BukkitRunnable mCombatRunnable = null;
	
	public RPGMusicPack mCombatMusicPack = null;
	public RPGSong mCombatSong = null;
	/**
	 * Tick saved by saveCombatMusic; -1 means nothing is saved.
	 */
	public short mCombatTick = -1;
	/**
	 * Last song drawn from each pack, passed back as the exclusion so the same song is not drawn
	 * twice in a row.
	 */
	public RPGSong mPreviousAmbience = null;
	public RPGSong mPreviousCombat = null;
	
	public PlayerMusic(Core inst, Player player)
	{
		mPlugin = inst;
		mPlayer = player;
	}
	
	public void playForcedMusic(RPGSong song, byte fadeTick)
	{
		// Drops queued ambience and pack state so nothing replaces the forced song, which starts
		// from tick -1 passed through unchanged.
		if (mQueueRunnable != null)
		{
			mQueueRunnable.cancel();
			mQueueRunnable = null;
		}
		mAmbientMusicPack = null;
		mCombatMusicPack = null;
		mPreviousCombat = null;
		mForced = true;
		playSong(song, fadeTick, (short) -1);
	}
	
	public void playForcedMusic(RPGSong song)
	{
		playForcedMusic(song, (byte) 3);
	}
	
	public void stopForcedMusic()
	{
		if (mForced)
		{
			// The flag is cleared before clearMusic, which would otherwise return at once.
			mForced = false;
			clearMusic();
		}
	}
	
	public void saveCombatMusic()
	{
		mCombatSong = mSong;
		// Reads from mSongPlayer, so a song must have been prepared first.
		mCombatTick = mSongPlayer.getTick();
		
		if (mCombatRunnable != null)
		{
			mCombatRunnable.cancel();
			mCombatRunnable = null;
		}
		
		mCombatRunnable = new BukkitRunnable()
		{
			@Override
			public void run()
			{
				mCombatSong = null;
				mCombatTick = -1;
				mCombatMusicPack = null;
				mCombatRunnable = null;
			}
		};
		// 300 server ticks, 15 seconds at 20 ticks per second; each call cancels the previous
		// timer, so the saved state is cleared 300 ticks after the last call.
		mCombatRunnable.runTaskLater(mPlugin, 300);
	}
	
	public void playAmbientMusicPack(RPGMusicPack musicPack)
	{
		// Requesting the pack already playing, with ids compared ignoring case, does nothing, so
		// its song is not restarted.
		if (!mForced && (mAmbientMusicPack == null || !musicPack.mId.equalsIgnoreCase(mAmbientMusicPack.mId)))
		{
			if (mQueueRunnable != null)
			{
				mQueueRunnable.cancel();
				mQueueRunnable = null;
			}
			mAmbientMusicPack = musicPack;
			mPreviousAmbience = musicPack.getRandomSong(mPreviousAmbience);
			playSong(mPreviousAmbience, false);
		}
	}
	
	public void playCombatMusicPack(RPGMusicPack musicPack)
	{
		if (!mForced && (mCombatMusicPack == null || !musicPack.mId.equalsIgnoreCase(mCombatMusicPack.mId)))
		{
			if (mQueueRunnable != null)
			{
				mQueueRunnable.cancel();
				mQueueRunnable = null;
			}
			// Without an ambient pack, runSong queues no ambience when the combat song ends, so
			// the combat song loops.
			mAmbientMusicPack = null;
			mCombatMusicPack = musicPack;
			mPreviousCombat = musicPack.getRandomSong(mPreviousCombat);
			playSong(mPreviousCombat, false);
		}
	}
	
	public void clearMusic(boolean noFade)
	{
		// Forced music cannot be cleared here; stopForcedMusic clears the flag first.
		if (mForced)
			return;
		
		mAmbientMusicPack = null;
		mPreviousAmbience = null;
		if (mQueueRunnable != null)
		{
			mQueueRunnable.cancel();
			mQueueRunnable = null;
		}
		playSong(null, noFade);
	}
	
	public void clearMusic()
	{
		clearMusic(false);
	}
	
	public void playSong(RPGSong rpgSong, boolean noFade)
	{
		// noFade gives a fade step of 0, which swaps at once; otherwise the volume falls by 3 each
		// tick.
		playSong(rpgSong, noFade ? (byte) 0 : 3, (short) -1);
	}
	
	public void playSong(RPGSong rpgSong, int fadePerTick, short tick)
	{
		// With nothing playing there is nothing to fade, so the new song starts at once.
		if (mSongPlayer == null || mSong == null)
			prepareSong(rpgSong, tick);
		else
		{
			// A running fade is replaced so two tasks never change the volume together.
			if (mFadeOutRunnable != null)
			{
				mFadeOutRunnable.cancel();
				mFadeOutRunnable = null;
			}
			
			if (fadePerTick > 0)
			{
				mFadeOutRunnable = new BukkitRunnable() {
					@Override
					public void run()
					{
						//If the fade is still in the process of fading in if the rpgSong changes, we want to fade back out.
						if (rpgSong == null || !mSong.mId.equalsIgnoreCase(rpgSong.mId))
						{
							// Example with a step of 3 from volume 100: it reaches 1 after 33
							// ticks and -2 on the 34th, which ends the fade and starts the new
							// song.
							mSongPlayer.setVolume((byte) (mSongPlayer.getVolume() - fadePerTick));
							if (mSongPlayer.getVolume() <= 0)
							{
								cancel();
								// The note thread is stopped here, so a null target leaves
								// silence: prepareSong then only clears mSong.
								if (mThreadRunnable != null)
								{
									mThreadRunnable.cancel();
									mThreadRunnable = null;
								}
								prepareSong(rpgSong, tick);
								mFadeOutRunnable = null;
							}
						}
						else
						{
							// The target matches the playing song again, so the volume climbs back
							// by 2 each tick; from 40 it takes 30 ticks to reach 100.
							mSongPlayer.setVolume((byte) (mSongPlayer.getVolume() + 2));
							if (mSongPlayer.getVolume() >= 100)
							{
								cancel();
								mFadeOutRunnable = null;
							}
						}
					}
				};
				// Runs every server tick, starting immediately.
				mFadeOutRunnable.runTaskTimer(mPlugin, 0, 1);
			}
			else
				prepareSong(rpgSong, tick);
		}
	}
	
	private void prepareSong(RPGSong rpgSong, short tick)
	{
		// Set even for null, so a null request marks the player as silent while keeping the old
		// song player until the next song.
		mSong = rpgSong;
		if (rpgSong != null)
		{
			if (mSongPlayer != null)
				mSongPlayer.destroy();
			
			// A fresh RadioSongPlayer for each song; it tracks volume and tick while runSong plays
			// the notes itself.
			mSongPlayer = new RadioSongPlayer(rpgSong.mSong);
			mSongPlayer.setCategory(SoundCategory.RECORDS);
			mSongPlayer.addPlayer(mPlayer);
			mSongPlayer.setVolume((byte) 100);
			mSongPlayer.playNextSong();
			runSong(tick, rpgSong.mSong);
			PlayerData data = mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId());
			// When add returns true the id was newly recorded and the discovery message is shown;
			// otherwise the plain notice appears only if the player's option is on.
			if (data.getMusicDiscoveries().add(rpgSong.mId))
				tellNowPlaying();
			else if ((boolean) data.mOptions.getOptionValue(RPGOption.MUSIC_NOW_PLAYING))
				FormattedMessage.sendMessage(mPlayer, MessageFormat.MUSIC, ChatColor.GRAY + "Now playing: " + Utils.getColor("#8cdcff") + mSong.mName + " - [By " + mSong.mAuthor + "]");
		}
	}
	
	private void runSong(short startingTick, Song song)
	{
		if (mThreadRunnable != null)
		{
			mThreadRunnable.cancel();
			mThreadRunnable = null;
		}
		
		// The inverse of the speed gives seconds per tick, converted to milliseconds for
		// runThread: a speed of 20 gives 0.05 s, so 50 ms.
		double seconds = 1.0 / mSongPlayer.getSong().getSpeed();
		mThreadRunnable = new ThreadRunnable(mPlugin) {
			int   tick   = startingTick;
			short length = song.getLength();
			
			@Override
			public void runTask()
			{
				playTick(song, mPlayer.getLocation(), tick, mSongPlayer.getVolume(), mSongPlayer.isEnable10Octave());
				tick++;
				// Keeps the song player's tick in step so saveCombatMusic can read the position.
				mSongPlayer.setTick((short) tick);
				// tick runs up to and including the length before wrapping to 0, so the song loops
				// unless an ambient pack moves on.
				if (tick > length)
				{
					tick = 0;
					// Only a pack with more than one song moves on; a single-song pack, or no
					// pack, keeps looping.
					if (mAmbientMusicPack != null && mAmbientMusicPack.mSongs.size() > 1)
					{
						cancel();
						mThreadRunnable = null;
						// The next song is queued on the main server thread through the Bukkit
						// scheduler, and the pack is checked again there because it may have been
						// cleared in the meantime.
						Bukkit.getScheduler().runTask(mPlugin, () -> {
							if (mAmbientMusicPack != null)
								queueNextAmbience();
						});
					}
				}
			}
		};
		mThreadRunnable.runThread((long) (seconds * 1000));
	}
	
	private void queueNextAmbience()
	{
		if (mQueueRunnable == null)
		{
			mQueueRunnable = new BukkitRunnable()
			{
				@Override
				public void run()
				{
					if (mAmbientMusicPack != null)
					{
						mPreviousAmbience = mAmbientMusicPack.getRandomSong(mPreviousAmbience);
						// Clearing mSong sends playSong down the immediate path, so the next song
						// starts without a fade.
						mSong = null;
						playSong(mPreviousAmbience, false);
						mQueueRunnable = null;
					}
				}
			};
			// nextInt(200) yields 0 to 199, so the gap between songs is 101 to 300 ticks.
			mQueueRunnable.runTaskLater(mPlugin, 300 - RANDOM.nextInt(200));
		}
	}
	
	public void tellNowPlaying()
	{
		FormattedMessage.sendMessage(mPlayer, MessageFormat.MUSIC, ChatColor.WHITE + "New Music Discovered: " + Utils.getColor("#8cdcff") + mSong.mName + " - [By " + mSong.mAuthor + "]");
	}
	
	public void destroy()
	{
		// Releases the song player and cancels every pending task so none of them touches this
		// object afterwards.
		if (mSongPlayer != null)
		{
			mSongPlayer.destroy();
			mSongPlayer = null;
		}
		
		if (mQueueRunnable != null)
		{
			mQueueRunnable.cancel();
			mQueueRunnable = null;
		}
		
		if (mThreadRunnable != null)
		{
			mThreadRunnable.cancel();
			mThreadRunnable = null;
		}
		
		if (mFadeOutRunnable != null)
		{
			mFadeOutRunnable.cancel();
			mFadeOutRunnable = null;
		}
		
		if (mFadeInRunnable != null)
		{
			mFadeInRunnable.cancel();
			mFadeInRunnable = null;
		}
	}
	
	private void playTick(Song song, Location loc, int tick, byte spVolume, boolean enable10Octave)
	{
		// Fixed at 100, so it leaves the product unchanged.
		byte playerVolume = 100;
		for (Layer layer : song.getLayerHashMap().values())
		{
			Note note = layer.getNote(tick);
			if (note == null) continue;
			// The divisor is 100 to the fourth power, so layer volume, song-player volume and
			// velocity all at 100 give 1.0, and a song-player volume of 50 gives 0.5.
			float volume = layer.getVolume() * spVolume * playerVolume * note.getVelocity() / 100_000_000F;
			// Notes are transposed unless the song player enables the 10-octave range.
			play(loc, song, note, volume, !enable10Octave);
		}
	}
	
	private void play(final Location location, Song song, Note note, float volume, boolean doTranspose)
	{
		float pitch;
		if (doTranspose)
			pitch = NoteUtils.getPitchTransposed(note);
		else
			pitch = NoteUtils.getPitchInOctave(note);
		// Inside an active scene, the untransposed custom sound goes through
		// Utils.playCutsceneSound instead of the player's own sound call.
		boolean inCutscene = mPlugin.mSceneManager.isInActiveScene(mPlayer);
		if (InstrumentUtils.isCustomInstrument(note.getInstrument()))
		{
			// Custom instrument numbers start after the built-in ones, so the first custom index
			// is subtracted to index the song's array.
			CustomInstrument instrument = song.getCustomInstruments()[note.getInstrument() - InstrumentUtils.getCustomInstrumentFirstIndex()];
			if (!doTranspose)
			{
				if (inCutscene)
					Utils.playCutsceneSound(mPlayer, location, InstrumentUtils.warpNameOutOfRange(instrument.getSoundFileName(), note.getKey(), note.getPitch()), EnumWrappers.SoundCategory.RECORDS, volume, pitch);
				else
					mPlayer.playSound(location, InstrumentUtils.warpNameOutOfRange(instrument.getSoundFileName(), note.getKey(), note.getPitch()), org.bukkit.SoundCategory.RECORDS, volume, pitch);
			}
			else
			{
				if (instrument.getSound() != null)
				{
					if (!inCutscene)
						mPlayer.playSound(location, instrument.getSound(), org.bukkit.SoundCategory.RECORDS, volume, pitch);
				}
				else mPlayer.playSound(location, instrument.getSoundFileName(), org.bukkit.SoundCategory.RECORDS, volume, pitch);
			}
		}
		else
		{
			// Untransposed notes outside the normal key range use a warped sound name; all others
			// use the built-in instrument sound.
			if (NoteUtils.isOutOfRange(note.getKey(), note.getPitch()) && !doTranspose)
				mPlayer.playSound(location, InstrumentUtils.warpNameOutOfRange(note.getInstrument(), note.getKey(), note.getPitch()), org.bukkit.SoundCategory.RECORDS, volume, pitch);
			else mPlayer.playSound(location, InstrumentUtils.getInstrument(note.getInstrument()), org.bukkit.SoundCategory.RECORDS, volume, pitch);
		}
	}
}
