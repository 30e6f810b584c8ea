/*
 * Status that lowers both armor and resistance by 35 on the target while active and shows crit
 * particles above it each tick. Both stats change together only when entity data exists, and
 * onExpire reverts each with the same signed value, so the pair of calls leaves the entity as it
 * was.
 */
package me.Ralvimex.player.statuseffects.statuses.mobs.bosses.eric;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.Stat;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;

public class EricGroundStomp extends TemporaryStatus {

    public EricGroundStomp(Core plugin) {
        super(plugin, "Eric Sundered Defense");
        mLinkedStatus = TemporaryStatuses.ERIC_GROUND_STOMP;
    }

    @Override
    public void onApply() {
        EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
        if (data != null) {
            data.addExtraStat(Stat.ARMOR, -35);
            data.addExtraStat(Stat.RESISTANCE, -35);
        }
    }

    @Override
    public void onTick(int tick) {
        ParticleEffect.CRIT.display(
                mEntity,
                0.4F, 0.4F, 0.4F,
                0.05F,
                5,
                mEntity.getLocation().add(0, 1.0, 0),
                40);
    }

    @Override
    public void onExpire() {
        EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
        if (data != null) {
            data.removeExtraStat(Stat.ARMOR, -35);
            data.removeExtraStat(Stat.RESISTANCE, -35);
        }
    }
}
