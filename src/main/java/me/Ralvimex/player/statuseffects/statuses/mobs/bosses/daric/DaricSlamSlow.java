/*
 * Crowd control status that slows the target, taking 30 from movement speed and 20 from attack
 * speed while active, and shows a single crit particle above it each tick. Both stats are changed
 * together under one check for entity data on apply, and reverted together the same way on expire.
 */
package me.Ralvimex.player.statuseffects.statuses.mobs.bosses.daric;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.Stat;
import me.Ralvimex.player.statuseffects.StatusType;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;

public class DaricSlamSlow extends TemporaryStatus {

    public DaricSlamSlow(Core plugin) {
        super(plugin, "Crippled");
        mLinkedStatus = TemporaryStatuses.DARIC_SLAM_SLOW;
        mType = StatusType.CC;
    }

    @Override
    public void onApply() {
        EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
        if (data != null) {
            data.addExtraStat(Stat.MOVEMENT_SPEED, -30);
            data.addExtraStat(Stat.ATTACK_SPEED, -20);
        }
    }

    @Override
    public void onTick(int tick) {
        ParticleEffect.CRIT.display(
                mEntity,
                0.4F, 0.4F, 0.4F,
                0.05F,
                1,
                mEntity.getLocation().add(0, 1.0, 0),
                40);
    }

    @Override
    public void onExpire() {
        EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
        if (data != null) {
            data.removeExtraStat(Stat.MOVEMENT_SPEED, -30);
            data.removeExtraStat(Stat.ATTACK_SPEED, -20);
        }
    }
}
