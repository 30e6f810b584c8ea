/*
 * Applies -30 to the entity's multiplicative movement-speed stat while active and reverses it on
 * expire. Both calls pass the same negative value, so the add and the remove cancel out.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.weapons.bows;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.Stat;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;

public class ChargedShotSpeed extends TemporaryStatus {

    public ChargedShotSpeed(Core plugin) {
        super(plugin, "Focused Charging");
        this.mLinkedStatus = TemporaryStatuses.CHARGED_SHOT_SPEED;
    }

    @Override
    public void onApply() {
        EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
        data.addExtraStat(Stat.MOVEMENT_SPEED_MULTIPLICATIVE, -30);
    }

    @Override
    public void onExpire() {
        EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
        // Passing -30 again, not 30, is what undoes the add from onApply.
        data.removeExtraStat(Stat.MOVEMENT_SPEED_MULTIPLICATIVE, -30);
    }

}
