/*
 * Heals an entity once every 20 ticks for as long as the Barrier Healing status lasts, and draws a
 * spell particle on every tick. The heal amount depends only on the status level, and the status's
 * applier is passed along as the source of the heal.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.classes.cleric;

import me.Ralvimex.Core;
import me.Ralvimex.events.HealType;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

public class BarrierHealing extends TemporaryStatus {

    public BarrierHealing(Core plugin) {
        super(plugin, "Barrier Healing");
        mLinkedStatus = TemporaryStatuses.BARRIER_HEALING;
    }

    @Override
    public void onTick(int tick) {
        ParticleEffect.SPELL.display(mEntity, 0.4f, 0.4f, 0.4f, 0, 1, mEntity.getLocation().add(0, 1, 0), 40);
        // Heal once per second
        if (tick % 20 == 0) {
            // Integer division drops the remainder. For example, level 12 heals 2 and levels 0 to
            // 4 heal 0.
            int heal = mLevel / 5;
            Utils.healEntity(mEntity, mApplier, heal, HealType.SPELL, true);
        }
    }
}
