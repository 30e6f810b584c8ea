/*
 * Lowers an entity's physical and magical damage stats for the life of the Holy Thrust Weakness
 * status and draws a dark-gold dust particle each tick. onApply adds a −10 extra stat to each
 * damage type in the entity's EntityData, and onExpire removes those same entries. The two hooks
 * must stay in step so the stats return to their earlier values.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.classes.cleric;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.Stat;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.Color;
import org.bukkit.Particle;

public class HolyThrustWeakness extends TemporaryStatus {

    public HolyThrustWeakness(Core plugin) {
        super(plugin, "Holy Thrust Weakness");
        mLinkedStatus = TemporaryStatuses.HOLY_THRUST_WEAKNESS;
    }

    @Override
    public void onApply() {
        EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
        // Adds −10 here, and onExpire removes −10. If only one of the two values changes, the
        // entity keeps a lasting leftover, such as −5 when 10 is removed after 15 was added.
        data.addExtraStat(Stat.PHYSICAL_DAMAGE, -10);
        data.addExtraStat(Stat.MAGICAL_DAMAGE, -10);
    }

    @Override
    public void onTick(int tick) {
        ParticleEffect.REDSTONE.display(mEntity, new Particle.DustOptions(Color.fromRGB(204, 179, 0), 1.4f), 0.4f, 0.4f, 0.4f, 1, 1, mEntity.getLocation().add(0, 1, 0), 40);
    }

    @Override
    public void onExpire() {
        EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
        // Uses the same stat and value as onApply so that exactly the entry added there is taken
        // away.
        data.removeExtraStat(Stat.PHYSICAL_DAMAGE, -10);
        data.removeExtraStat(Stat.MAGICAL_DAMAGE, -10);
    }
}
