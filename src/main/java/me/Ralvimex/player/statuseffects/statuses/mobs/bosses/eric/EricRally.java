/*
 * Buff status that raises seven stats at once while active: 50 armor and resistance, 15 movement
 * speed, and 25 each to physical damage, magical damage, spirit points and endurance points, with
 * instant spell particles above the entity each tick. onApply and onExpire walk the same stat list
 * under a check for entity data.
 */
package me.Ralvimex.player.statuseffects.statuses.mobs.bosses.eric;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.Stat;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;

public class EricRally extends TemporaryStatus {

    public EricRally(Core plugin) {
        super(plugin, "Rallied Defender");
        mLinkedStatus = TemporaryStatuses.ERIC_RALLY;
    }

    @Override
    public void onApply() {
        EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
        if (data != null) {
            data.addExtraStat(Stat.ARMOR, 50);
            data.addExtraStat(Stat.RESISTANCE, 50);
            data.addExtraStat(Stat.MOVEMENT_SPEED, 15);
            data.addExtraStat(Stat.PHYSICAL_DAMAGE, 25);
            data.addExtraStat(Stat.MAGICAL_DAMAGE, 25);
            data.addExtraStat(Stat.SPIRIT_POINTS, 25);
            data.addExtraStat(Stat.ENDURANCE_POINTS, 25);
        }
    }

    @Override
    public void onTick(int tick) {
        ParticleEffect.SPELL_INSTANT.display(
                mEntity,
                0.4F, 0.4F, 0.4F,
                0.0F,
                2,
                mEntity.getLocation().add(0, 1.0, 0),
                40);
    }

    @Override
    public void onExpire() {
        EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
        if (data != null) {
            data.removeExtraStat(Stat.ARMOR, 50);
            data.removeExtraStat(Stat.RESISTANCE, 50);
            data.removeExtraStat(Stat.MOVEMENT_SPEED, 15);
            data.removeExtraStat(Stat.PHYSICAL_DAMAGE, 25);
            data.removeExtraStat(Stat.MAGICAL_DAMAGE, 25);
            data.removeExtraStat(Stat.SPIRIT_POINTS, 25);
            data.removeExtraStat(Stat.ENDURANCE_POINTS, 25);
        }
    }
}
