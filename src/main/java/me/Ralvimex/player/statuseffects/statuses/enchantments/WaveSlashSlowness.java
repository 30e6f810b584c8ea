/*
 * Debuff status that cuts the target's movement speed by 15 while active and trails water wake
 * particles one block above it each tick. The stat is touched only when the entity manager holds
 * data for the entity, and onExpire reverts exactly what onApply added.
 */
package me.Ralvimex.player.statuseffects.statuses.enchantments;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.Stat;
import me.Ralvimex.player.statuseffects.StatusType;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;

public class WaveSlashSlowness extends TemporaryStatus {

    public WaveSlashSlowness(Core plugin) {
        super(plugin, "Wave Slash");
        mLinkedStatus = TemporaryStatuses.WAVE_SLASH_SLOWNESS;
        mType = StatusType.DEBUFF;
    }

    @Override
    public void onApply() {
        EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
        if (data != null)
            data.addExtraStat(Stat.MOVEMENT_SPEED, -15);
    }

    @Override
    public void onTick(int tick) {
        ParticleEffect.WATER_WAKE.display(
                mEntity,
                0.4F, 0.4F, 0.4F,
                0.075F,
                4,
                mEntity.getLocation().add(0, 1.0, 0),
                40);
    }

    @Override
    public void onExpire() {
        EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
        if (data != null)
            data.removeExtraStat(Stat.MOVEMENT_SPEED, -15);
    }
}
