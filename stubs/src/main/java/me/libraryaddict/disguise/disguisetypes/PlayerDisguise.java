// Stand-in for the LibsDisguises plug-in: only what the plug-in calls.
package me.libraryaddict.disguise.disguisetypes;

import com.comphenix.protocol.wrappers.WrappedGameProfile;

/**
 * A disguise as a player of the given name, optionally with a skin from a game profile.
 */
public class PlayerDisguise extends Disguise {
	private final String mName;
	private WrappedGameProfile mSkin;
	private boolean mNameVisible = true;

	public PlayerDisguise(String name) {
		super(DisguiseType.PLAYER);
		mName = name;
	}

	public PlayerDisguise setSkin(WrappedGameProfile profile) {
		mSkin = profile;
		return this;
	}

	public PlayerDisguise setNameVisible(boolean nameVisible) {
		mNameVisible = nameVisible;
		return this;
	}
}
