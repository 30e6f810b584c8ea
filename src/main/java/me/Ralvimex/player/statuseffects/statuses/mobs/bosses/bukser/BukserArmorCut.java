/*
 * Debuff status that lowers the target's armor by 35 for its duration and shows crit particles one
 * block above the entity each tick. The change is made only when the entity manager has data for
 * the entity, and onExpire undoes it with the same stat and signed value that onApply used.
 */
package me.Ralvimex.player.statuseffects.statuses.mobs.bosses.bukser;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.Stat;
import me.Ralvimex.player.statuseffects.StatusType;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;

public class BukserArmorCut extends TemporaryStatus {

    public BukserArmorCut(Core plugin) {
        super(plugin, "Cleaved Defenses");
        mLinkedStatus = TemporaryStatuses.BUKSER_ARMOR_CUT;
        mType = StatusType.DEBUFF;
    }

    @Override
    public void onApply() {
        EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
        if (data != null)
            data.addExtraStat(Stat.ARMOR, -35);
    }

    @Override
    public void onTick(int tick) {
        ParticleEffect.CRIT.display(
                mEntity,
                0.4F, 0.4F, 0.4F,
                0.05F,
                4,
                mEntity.getLocation().add(0, 1.0, 0),
                40);
    }

    @Override
    public void onExpire() {
        EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
        if (data != null)
            data.removeExtraStat(Stat.ARMOR, -35);
    }

}
