/*
 * Makes an entity more vulnerable while it is airborne: magical ability damage it takes is raised
 * by 20%. The status cancels itself once the entity is on the ground at tick 5 or later. onApply
 * and onExpire change no state.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.weapons.catalysts;

import me.Ralvimex.Core;
import me.Ralvimex.events.AbilityDamageEvent;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;

public class RiseDamage extends TemporaryStatus {

    public RiseDamage(Core plugin) {
        super(plugin, "Rise Vulnerability");
        mLinkedStatus = TemporaryStatuses.RISE_DAMAGE;
    }

    @Override
    public boolean onAbilityDamaged(AbilityDamageEvent event) {
        if (event.isMagical()) {
            // For example, 50 magical damage becomes 60. Non-magical damage passes through
            // unchanged, and returning true keeps the event.
            event.setDamage(event.getDamage() * 1.2);
        }
        return true;
    }

    @Override
    public void onApply() {

    }

    @Override
    public void onTick(int tick) {
        Location loc = mEntity.getLocation().add(0, 1, 0);
        ParticleEffect.REDSTONE.display(mEntity, new Particle.DustOptions(Color.fromRGB(106, 203, 255), 1.1f), 0.4f, 0.4f, 0.4f, 1f, 1, loc, 40);
        ParticleEffect.REDSTONE.display(mEntity, new Particle.DustOptions(Color.fromRGB(168, 226, 255), 1.1f), 0.4f, 0.4f, 0.4f, 1f, 1, loc, 40);
        // The tick >= 5 guard stops the status from being cancelled before tick 5, even if the
        // entity is standing when the status starts.
        if (mEntity.isOnGround() && tick >= 5) cancel();
    }

    @Override
    public void onExpire() {

    }

}
