/*
 * Applies a buff through the entity's EntityData: onApply adds stat bonuses, onTick draws crit and
 * magic crit particles one block above the entity, and onExpire removes the same bonuses. While it
 * lasts, movement speed drops and crit chance and physical damage rise.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.weapons.bows;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.Stat;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;

public class FocusIII extends TemporaryStatus {

    public FocusIII(Core plugin) {
        super(plugin, "Focus III");

        mLinkedStatus = TemporaryStatuses.FOCUS_III;
    }

    @Override
    public void onApply() {
        EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);

        // Each add here is paired with a removeExtraStat in onExpire that uses the same stat and
        // value, so any change must be made in both places.
        data.addExtraStat(Stat.MOVEMENT_SPEED_MULTIPLICATIVE, -30.0);
        data.addExtraStat(Stat.CRIT_CHANCE, 20.0);
        data.addExtraStat(Stat.PHYSICAL_DAMAGE, 15.0);
        // Crit chance is added as two separate entries, 20 and then 25, and onExpire removes them
        // as the same two entries.
        data.addExtraStat(Stat.CRIT_CHANCE, 25.0);
    }

    @Override
    public void onTick(int tick) {
        ParticleEffect.CRIT.display(mEntity, 0.4f, 0.4f, 0.4f, 0.1f, 2,
                mEntity.getLocation().add(0, 1, 0), 40.0);

        ParticleEffect.CRIT_MAGIC.display(mEntity, 0.4f, 0.4f, 0.4f, 0.1f, 2,
                mEntity.getLocation().add(0, 1, 0), 40.0);
    }

    @Override
    public void onExpire() {
        EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);

        data.removeExtraStat(Stat.MOVEMENT_SPEED_MULTIPLICATIVE, -30.0);
        data.removeExtraStat(Stat.CRIT_CHANCE, 20.0);
        data.removeExtraStat(Stat.PHYSICAL_DAMAGE, 15.0);
        data.removeExtraStat(Stat.CRIT_CHANCE, 25.0);
    }
}
