/*
 * Cuts a target's MOVEMENT_SPEED extra stat by 40 for the length of the status and restores it on
 * expire. Each tick it draws dark red dust around the feet. The apply and expire amounts must
 * match for the speed to come back.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.weapons.daggers;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.Stat;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.Color;
import org.bukkit.Particle;

public class AnkleSplitterSlow extends TemporaryStatus {

    public AnkleSplitterSlow(Core plugin) {
        super(plugin, "Ankle Splitted");
        mLinkedStatus = TemporaryStatuses.ANKLE_SPLITTER_SLOW;
    }

    @Override
    public void onApply() {
        EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
        data.addExtraStat(Stat.MOVEMENT_SPEED, -40);
    }

    @Override
    public void onTick(int tick) {
        // Spawned at the feet location itself, with a flatter vertical spread (0.2) than
        // horizontal spread (0.4).
        ParticleEffect.REDSTONE.display(mEntity, new Particle.DustOptions(Color.fromRGB(180, 0, 0), 1.25f), 0.4f, 0.2f, 0.4f, 0, 1, mEntity.getLocation(), 40);
    }

    @Override
    public void onExpire() {
        EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
        // Must stay equal to the -40 in onApply, or the speed change will not net out.
        data.removeExtraStat(Stat.MOVEMENT_SPEED, -40);
    }

}
