/*
 * Shows instant-spell particles one block above the entity on each tick of Savior's Protection.
 * Unlike the Barrier statuses, it sets no linked status.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.classes.cleric;

import me.Ralvimex.Core;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.Location;

public class SaviorAbsorption extends TemporaryStatus {
    public SaviorAbsorption(Core plugin) {
        super(plugin, "Savior's Protection");
    }

    @Override
    public void onTick(int tick) {
        Location loc = mEntity.getLocation().add(0, 1, 0);
        ParticleEffect.SPELL_INSTANT.display(mEntity, 0.4f, 0.4f, 0.4f, 0, 2, loc, 40);
    }
}
