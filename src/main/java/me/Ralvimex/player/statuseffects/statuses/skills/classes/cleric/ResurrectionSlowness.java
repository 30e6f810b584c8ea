/*
 * Halves nothing directly. Instead, it adds a −50 multiplicative movement-speed extra stat when
 * the Resurrection Concentration status starts and removes it when the status expires. There is no
 * tick behaviour. The apply and expire values must match, or the entity keeps a leftover speed
 * change.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.classes.cleric;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.Stat;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;

public class ResurrectionSlowness extends TemporaryStatus {

    public ResurrectionSlowness(Core plugin) {
        super(plugin, "Resurrection Concentration");
        mLinkedStatus = TemporaryStatuses.RESURRECTION_SLOWNESS;
    }

    @Override
    public void onApply() {
        EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
        // The same stat and value are removed in onExpire. Those two lines must change together.
        data.addExtraStat(Stat.MOVEMENT_SPEED_MULTIPLICATIVE, -50);
    }

    @Override
    public void onExpire() {
        EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
        data.removeExtraStat(Stat.MOVEMENT_SPEED_MULTIPLICATIVE, -50);
    }
}
