// Stand-in for the LibsDisguises plug-in: only what the plug-in calls.
package me.libraryaddict.disguise.disguisetypes;

/**
 * A disguise as a mob type.
 */
public class MobDisguise extends Disguise {
	private final boolean mAdult;

	public MobDisguise(DisguiseType type) {
		this(type, true);
	}

	public MobDisguise(DisguiseType type, boolean adult) {
		super(type);
		mAdult = adult;
	}
}
