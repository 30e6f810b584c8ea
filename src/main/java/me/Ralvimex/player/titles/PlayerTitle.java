/*
 * Holds one player title read from a JSON object: its id, its text and whether it is shown before
 * or after the name, plus a menu label built from these.
 */
package me.Ralvimex.player.titles;

import com.google.gson.JsonObject;

public class PlayerTitle
{
	public enum AffixType
	{
		PREFIX,
		SUFFIX;
	}
	
	private final String mId;
	private final String mTitle;
	private AffixType mAffixType;
	
	public PlayerTitle(JsonObject json)
	{
		mId = json.get("id").getAsString();
		mTitle = json.get("title").getAsString();
		
		try
		{
			// A missing affix_type, or one naming no enum constant, falls back to SUFFIX.
			mAffixType = AffixType.valueOf(json.get("affix_type").getAsString());
		}
		catch (IllegalArgumentException | NullPointerException e)
		{
			mAffixType = AffixType.SUFFIX;
		}
	}
	
	public String getId()
	{
		return mId;
	}
	
	public String getTitle()
	{
		return mTitle;
	}
	
	public AffixType getAffixType()
	{
		return mAffixType;
	}
	
	/**
	 * Puts an ellipsis for the player's name on the side opposite the title, e.g. PREFIX "Hero"
	 * gives "Hero ...".
	 */
	public String getTitleMenuDisplay()
	{
		switch (mAffixType)
		{
		case PREFIX: return mTitle + " ...";
		case SUFFIX: return "... " + mTitle;
		default: return mTitle;
		}
	}
}
