// Stand-in for the LibsDisguises plug-in: only what the plug-in calls.
package me.libraryaddict.disguise.disguisetypes;

import me.libraryaddict.disguise.DisguiseAPI;

import org.bukkit.entity.Entity;

/**
 * Makes an entity look like another type to players. Started, it is recorded in DisguiseAPI
 * for its entity until stopped.
 */
public abstract class Disguise {
	private final DisguiseType mType;
	private final FlagWatcher mWatcher = new FlagWatcher();
	private Entity mEntity;
	private boolean mReplaceSounds = true;
	private boolean mInUse = false;

	protected Disguise(DisguiseType type) {
		mType = type;
	}

	public Disguise setEntity(Entity entity) {
		if (mInUse) {
			throw new IllegalStateException("The disguise is in use");
		}
		mEntity = entity;
		return this;
	}

	public FlagWatcher getWatcher() {
		return mWatcher;
	}

	public Disguise setReplaceSounds(boolean replaceSounds) {
		mReplaceSounds = replaceSounds;
		return this;
	}

	/**
	 * Puts the disguise on its entity, replacing any other; false without an entity.
	 */
	public boolean startDisguise() {
		if (mEntity == null || mInUse) {
			return false;
		}
		Disguise old = DisguiseAPI.getDisguise(mEntity);
		if (old != null) {
			old.stopDisguise();
		}
		mInUse = true;
		DisguiseAPI.record(mEntity, this, true);
		return true;
	}

	public boolean stopDisguise() {
		if (!mInUse) {
			return false;
		}
		mInUse = false;
		DisguiseAPI.record(mEntity, this, false);
		return true;
	}
}
