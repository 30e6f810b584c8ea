/*
 * Reassembles a UTF-8 JSON payload that arrives as a known number of byte chunks. Each appendData
 * call adds the bytes to one growing buffer and decodes the whole buffer again, so a character
 * split across two chunks reads correctly once its remaining bytes arrive. getAsJsonObject parses
 * only after the expected count is reached.
 */
package me.Ralvimex.player;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class PlayerDataBuilder
{
	private final StringBuilder mDataString;
	private final ByteArrayOutputStream mDataBytes = new ByteArrayOutputStream();
	private final int mExpectedChunks;
	private int mChunks;
	private boolean mCompleted;
	
	
	public PlayerDataBuilder(int chunks)
	{
		mDataString = new StringBuilder();
		mExpectedChunks = chunks;
	}
	
	
	public boolean appendData(byte[] bytes)
	{
		mDataBytes.write(bytes, 0, bytes.length);
		String dataString = new String(mDataBytes.toByteArray(), StandardCharsets.UTF_8);
		mDataString.setLength(0);
		mDataString.append(dataString);
		mChunks++;
		
		// Returns true only once, on the call that reaches the expected count; earlier and later
		// calls return false.
		if (mChunks >= mExpectedChunks)
		{
			if (!mCompleted)
			{
				mCompleted = true;
				return true;
			}
		}

		return false;
	}
	
	
	public JsonObject getAsJsonObject()
	{
		if (mCompleted)
		{
			return new JsonParser().parse(mDataString.toString()).getAsJsonObject();
		}
		
		return null;
	}
}
