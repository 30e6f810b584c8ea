/*
 * Heals an entity once every 20 ticks while Restore is active, and shows an instant-spell particle
 * on every tick. The heal amount comes from the status level, and mApplier is credited as the
 * healer.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.classes.cleric;

import me.Ralvimex.Core;
import me.Ralvimex.events.HealType;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

public class RestoreHealing extends TemporaryStatus {

    public RestoreHealing(Core plugin) {
        super(plugin, "Restore");
        mLinkedStatus = TemporaryStatuses.RESTORE_HEALING;
    }

    @Override
    public void onTick(int tick) {
        ParticleEffect.SPELL_INSTANT.display(mEntity, 0.4f, 0.4f, 0.4f, 0, 1, mEntity.getLocation().add(0, 1, 0), 40);
        // Heal once per second
        if (tick % 20 == 0) {
            // Integer division gives level / 10 rounded down. For example, level 25 heals 2 per
            // pulse and levels below 10 heal nothing.
            int heal = mLevel / 10;
            Utils.healEntity(mEntity, mApplier, heal, HealType.SPELL, true);
        }
    }
}
