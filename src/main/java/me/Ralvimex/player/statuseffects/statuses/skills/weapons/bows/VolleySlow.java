/*
 * Sets up the Volley Beatdown status with its display name and linked status. It overrides no
 * hooks, so all of its behaviour comes from TemporaryStatus.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.weapons.bows;

import me.Ralvimex.Core;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;

public class VolleySlow extends TemporaryStatus {

    public VolleySlow(Core plugin) {
        super(plugin, "Volley Beatdown");

        mLinkedStatus = TemporaryStatuses.VOLLEY_SLOW;
    }
}
