package me.Ralvimex.player.statuseffects.statuses.skills.classes.cleric;

import me.Ralvimex.Core;
import me.Ralvimex.player.statuseffects.TemporaryStatus;

/**
 * Names the Savior's Exhaustion status and adds no behaviour or linked status of its own.
 */
public class SaviorWeakness extends TemporaryStatus {

    public SaviorWeakness(Core plugin) {
        super(plugin, "Savior's Exhaustion");
    }
}
