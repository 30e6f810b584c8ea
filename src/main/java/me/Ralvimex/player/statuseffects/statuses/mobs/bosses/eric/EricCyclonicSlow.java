/*
 * Slowing status that takes 35 from the target's movement speed and drops gray falling dust above
 * it each tick. It sets no status type, so it keeps whatever the base class assigns. The stat
 * change is applied and removed only when the entity manager has data for the entity.
 */
package me.Ralvimex.player.statuseffects.statuses.mobs.bosses.eric;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.Stat;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.Material;

public class EricCyclonicSlow extends TemporaryStatus {

    public EricCyclonicSlow(Core plugin) {
        super(plugin, "Cyclonic Slow");
        mLinkedStatus = TemporaryStatuses.ERIC_CYCLONIC_SLOW;
    }

    @Override
    public void onApply() {
        EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
        if (data != null)
            data.addExtraStat(Stat.MOVEMENT_SPEED, -35);
    }

    @Override
    public void onTick(int tick) {
        // The gray wool block data sets the colour of the falling dust.
        ParticleEffect.FALLING_DUST.display(
                mEntity,
                new ParticleEffect.ItemData(Material.GRAY_WOOL, (byte) 0),
                0.4F, 0.4F, 0.4F,
                0.05F,
                3,
                mEntity.getLocation().add(0, 1.0, 0),
                40);

    }

    @Override
    public void onExpire() {
        EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
        if (data != null)
            data.removeExtraStat(Stat.MOVEMENT_SPEED, -35);
    }
}
