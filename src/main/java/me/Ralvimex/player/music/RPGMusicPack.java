/*
 * Holds an id and a list of songs, and draws songs at random while avoiding an immediate repeat of
 * a given song.
 */
package me.Ralvimex.player.music;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class RPGMusicPack {

    private static final Random RANDOM = new Random();

    public final String mId;
    public List<RPGSong> mSongs = new ArrayList<>();

    public RPGMusicPack(String id) {
        mId = id;
    }

    public RPGSong getRandomSong(RPGSong exclude) {
        // An empty pack returns null, which callers pass on to playSong.
        if (mSongs.isEmpty()) {
            return null;
        } else {
            RPGSong toReturn = mSongs.get(RANDOM.nextInt(mSongs.size()));
            // With no exclusion, or at most one song, the first draw is accepted.
            if (exclude == null || mSongs.size() <= 1) {
                return toReturn;
            } else {
                // Redraws until the id differs, compared case-sensitively; with songs A, B and C
                // and B excluded, any draw of B is retried.
                while (toReturn.mId.equals(exclude.mId)) {
                    toReturn = mSongs.get(RANDOM.nextInt(mSongs.size()));
                }
                return toReturn;
            }
        }
    }

    public RPGSong getRandomSong() {
        return getRandomSong(null);
    }

    @Override
    public RPGMusicPack clone() {
        RPGMusicPack musicPack = new RPGMusicPack(mId);
        // The copy gets its own list holding the same song objects.
        musicPack.mSongs.addAll(mSongs);
        return musicPack;
    }

}
