/*
 * Adds 10 movement speed and 10 attack speed to the entity's EntityData when applied, with a
 * firework sound and a burst of smoke and cloud particles. It leaves a small smoke trail every
 * tick and removes both bonuses on expiry.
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

public class ShaftSmackSpeed extends TemporaryStatus {

    public ShaftSmackSpeed(Core plugin) {
        super(plugin, "Shaft Redraw");

        mLinkedStatus = TemporaryStatuses.SHAFT_SMACK_SPEED;
    }

    @Override
    public void onApply() {
        EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);

        // Both stats have matching removals in onExpire with the same values, so keep the two
        // sides equal when tuning.
        data.addExtraStat(Stat.MOVEMENT_SPEED, 10.0);
        data.addExtraStat(Stat.ATTACK_SPEED, 10.0);

        Location loc = mEntity.getLocation().add(0, 1, 0);
        mEntity.getWorld().playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.0f, 1.15f);

        ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4f, 0.4f, 0.4f, 0.1f, 30, loc, 40.0);
        ParticleEffect.CLOUD.display(mEntity, 0.4f, 0.4f, 0.4f, 0.1f, 10, loc, 40.0);
    }

    @Override
    public void onTick(int tick) {
        // The per-tick trail shows 2 smoke particles, much fewer than the 30 in the burst on
        // application.
        ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4f, 0.4f, 0.4f, 0.1f, 2,
                mEntity.getLocation().add(0, 1, 0), 40.0);
    }

    @Override
    public void onExpire() {
        EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);

        data.removeExtraStat(Stat.MOVEMENT_SPEED, 10.0);
        data.removeExtraStat(Stat.ATTACK_SPEED, 10.0);
    }
}
