/*
 * Pairs a decoded note-block Song with an id, a display name that starts as the id, and an author.
 */
package me.Ralvimex.player.music;

import com.xxmicloxx.NoteBlockAPI.model.Song;

public class RPGSong
{
	public final String mId;
	public String mName;
	public String mAuthor = "Spellforged RPG";
	public final Song mSong;
	
	public RPGSong(String id, Song song)
	{
		mId = id;
		mSong = song;
		mName = mId;
	}
}
