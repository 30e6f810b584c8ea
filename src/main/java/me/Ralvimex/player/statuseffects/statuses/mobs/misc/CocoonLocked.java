/*
 * Crowd-control status with no overrides: it sets only its display name, its linked entry and its
 * CC type, and adds no stat change, particles or message of its own.
 */
package me.Ralvimex.player.statuseffects.statuses.mobs.misc;

import me.Ralvimex.Core;
import me.Ralvimex.player.statuseffects.StatusType;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;

public class CocoonLocked extends TemporaryStatus {
	public CocoonLocked(Core plugin) {
		super(plugin, "Cocooned");
		mLinkedStatus = TemporaryStatuses.COCOON_LOCKED;

		mType = StatusType.CC;
	}
}
