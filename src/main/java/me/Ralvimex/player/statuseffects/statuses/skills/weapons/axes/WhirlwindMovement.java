/*
 * Adds 20 to the entity's movement-speed extra stat through its EntityData on apply and removes
 * the same 20 on expire, for players and non-players alike, with no sounds or particles.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.weapons.axes;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.Stat;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;

public class WhirlwindMovement extends TemporaryStatus {

    public WhirlwindMovement(Core plugin) {
        super(plugin, "Whirlwinding");
        this.mLinkedStatus = TemporaryStatuses.WHIRLWIND_MOVEMENT;
    }
    @Override
    public void onApply() {
        EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
        data.addExtraStat(Stat.MOVEMENT_SPEED, 20);
    }

    @Override
    public void onExpire() {
        EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
        // Uses the same amount as onApply, so the stat returns to where it was before the status.
        data.removeExtraStat(Stat.MOVEMENT_SPEED, 20);
    }

}
