/*
 * Names the Barrier Exhaustion status and links it to its status entry; it adds no tick, apply or
 * expire behaviour of its own.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.classes.cleric;

import me.Ralvimex.Core;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;

public class BarrierPrevent extends TemporaryStatus {

    public BarrierPrevent(Core plugin) {
        super(plugin, "Barrier Exhaustion");
        mLinkedStatus = TemporaryStatuses.BARRIER_PREVENT;
    }

}
