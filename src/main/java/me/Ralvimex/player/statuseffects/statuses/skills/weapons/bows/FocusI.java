/*
 * Applies three stat changes together through the entity's EntityData: -30 multiplicative movement
 * speed, +10 crit chance and +15 physical damage. onExpire removes the same three values. Each
 * tick shows crit and magic-crit particles one block above the entity's feet.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.weapons.bows;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.Stat;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;

public class FocusI extends TemporaryStatus {

    public FocusI(Core plugin) {
        super(plugin, "Focus I");
        this.mLinkedStatus = TemporaryStatuses.FOCUS_I;
    }

    @Override
    public void onApply() {
        // No Player check is made here, so any entity with EntityData receives the same three
        // changes.
        EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
        data.addExtraStat(Stat.MOVEMENT_SPEED_MULTIPLICATIVE, -30);
        data.addExtraStat(Stat.CRIT_CHANCE, 10);
        data.addExtraStat(Stat.PHYSICAL_DAMAGE, 15);
    }

    @Override
    public void onTick(int tick) {
        ParticleEffect.CRIT.display(mEntity, 0.4f, 0.4f, 0.4f, 0.1f, 2, mEntity.getLocation().add(0, 1, 0), 40);
        ParticleEffect.CRIT_MAGIC.display(mEntity, 0.4f, 0.4f, 0.4f, 0.1f, 2, mEntity.getLocation().add(0, 1, 0), 40);
    }

    @Override
    public void onExpire() {
        EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
        // Each remove repeats its add's exact value, including the negative sign on movement
        // speed, so all three stats return to their earlier values.
        data.removeExtraStat(Stat.MOVEMENT_SPEED_MULTIPLICATIVE, -30);
        data.removeExtraStat(Stat.CRIT_CHANCE, 10);
        data.removeExtraStat(Stat.PHYSICAL_DAMAGE, 15);
    }

}
