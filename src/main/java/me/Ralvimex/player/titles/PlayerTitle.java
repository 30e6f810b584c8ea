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
			// An affix_type naming no enum constant falls back to SUFFIX; a missing key is not
			// caught here.
			mAffixType = AffixType.valueOf(json.get("affix_type").getAsString());
		}
		catch (IllegalArgumentException e)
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
