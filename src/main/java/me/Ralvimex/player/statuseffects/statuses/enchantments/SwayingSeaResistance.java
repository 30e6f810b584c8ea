/*
 * Debuff status that lowers the target's raw resistance by 20 while it lasts and sprays water
 * splash particles one block above the entity each tick. onApply and onExpire both look up the
 * entity's data through the entity manager and change the stat only when a record exists, so the
 * two calls form a matched pair.
 */
package me.Ralvimex.player.statuseffects.statuses.enchantments;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.Stat;
import me.Ralvimex.player.statuseffects.StatusType;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;

public class SwayingSeaResistance extends TemporaryStatus {

    public SwayingSeaResistance(Core plugin) {
        super(plugin, "Sea Erosion");
        mLinkedStatus = TemporaryStatuses.SWAYING_SEA_RESISTANCE;
        mType = StatusType.DEBUFF;
    }

    @Override
    public void onApply() {
        EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
        if (data != null)
            data.addExtraStat(Stat.RESISTANCE_RAW, -20);
    }

    @Override
    public void onTick(int tick) {
        ParticleEffect.WATER_SPLASH.display(
                mEntity,
                0.4F, 0.4F, 0.4F,
                0.075F,
                3,
                mEntity.getLocation().add(0, 1.0, 0),
                40);
    }

    @Override
    public void onExpire() {
        EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
        if (data != null)
            data.removeExtraStat(Stat.RESISTANCE_RAW, -20);
    }
}
