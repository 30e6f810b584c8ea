/*
 * Draws a ring of two particle effects around an entity on every tick while the Barrier absorption
 * status is active. The particles are raised one block above the entity's location. No stats are
 * changed here, so the absorption itself is applied outside this class.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.classes.cleric;

import me.Ralvimex.Core;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;

public class BarrierAbsorption extends TemporaryStatus {

    public BarrierAbsorption(Core plugin) {
        super(plugin, "Barrier");
        mLinkedStatus = TemporaryStatuses.BARRIER_ABSORPTION;
    }

    @Override
    public void onTick(int tick) {
        // getLocation is raised by one block, so both particle bursts below share one anchor point
        // at body height.
        Location loc = mEntity.getLocation().add(0, 1, 0);
        ParticleEffect.REDSTONE.display(mEntity, new Particle.DustOptions(Color.fromRGB(255, 254, 181), 1), 0.4f, 0.4f, 0.4f, 1, 3, loc, 40);
        ParticleEffect.SPELL_INSTANT.display(mEntity, 0.4f, 0.4f, 0.4f, 0, 2, loc, 40);
    }

}
