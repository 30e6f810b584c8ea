/*
 * Implements a debuff that takes 25 off an entity's movement-speed extra stat for its duration and
 * draws white ash particles one block above the entity each tick. The entity's EntityData is found
 * through the plugin's entity manager.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.weapons.bows;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.Stat;
import me.Ralvimex.player.statuseffects.StatusType;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.utils.ParticleEffect;

public class ChilledArrowSlow extends TemporaryStatus {

    public ChilledArrowSlow(Core plugin) {
        super(plugin, "Chilled");
        this.mType = StatusType.DEBUFF;
    }

    @Override
    public void onApply() {
        EntityData data = Core.getInstance().mEntityManager.getEntityData(mEntity);
        // Entities with no EntityData are skipped here, and again in onExpire, instead of failing
        // on a null.
        if (data != null) {
            data.addExtraStat(Stat.MOVEMENT_SPEED, -25);
        }
    }

    @Override
    public void onTick(int tick) {
        ParticleEffect.WHITE_ASH.display(0.4f, 0.4f, 0.4f, 0.05f, 2, mEntity.getLocation().add(0, 1, 0), 40);
    }

    @Override
    public void onExpire() {
        EntityData data = Core.getInstance().mEntityManager.getEntityData(mEntity);
        // Removes the same -25 that onApply added, restoring the stat.
        if (data != null)
            data.removeExtraStat(Stat.MOVEMENT_SPEED, -25);
    }

}
