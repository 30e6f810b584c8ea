/*
 * Adds 15 movement speed through the entity manager's EntityData, so it works for any entity and
 * not only players. Applying it plays two sounds and a burst of smoke and cloud particles. Each
 * tick leaves a magic crit trail, and expiry removes the bonus.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.weapons.bows;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.Stat;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.Location;
import org.bukkit.Sound;

public class QuickshotSpeed extends TemporaryStatus {

    public QuickshotSpeed(Core plugin) {
        super(plugin, "On The Move");

        mLinkedStatus = TemporaryStatuses.QUICKSHOT_SPEED;
    }

    @Override
    public void onApply() {
        EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);

        data.addExtraStat(Stat.MOVEMENT_SPEED, 15.0);

        Location loc = mEntity.getLocation().add(0, 1, 0);
        mEntity.getWorld().playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.0f, 1.15f);
        mEntity.getWorld().playSound(loc, Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1.0f, 1.25f);

        // Both bursts come from the same location one block above the entity as the sounds: 30
        // smoke particles and 10 cloud particles.
        ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4f, 0.4f, 0.4f, 0.1f, 30, loc, 40.0);
        ParticleEffect.CLOUD.display(mEntity, 0.4f, 0.4f, 0.4f, 0.1f, 10, loc, 40.0);
    }

    @Override
    public void onTick(int tick) {
        ParticleEffect.CRIT_MAGIC.display(mEntity, 0.4f, 0.4f, 0.4f, 0f, 2,
                mEntity.getLocation().add(0, 1, 0), 40.0);
    }

    @Override
    public void onExpire() {
        EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);

        // This uses the same 15.0 that onApply adds, so the two values must stay equal.
        data.removeExtraStat(Stat.MOVEMENT_SPEED, 15.0);
    }
}
