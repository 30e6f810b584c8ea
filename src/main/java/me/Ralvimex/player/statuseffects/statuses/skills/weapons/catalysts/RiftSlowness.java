/*
 * Slows any entity by lowering its MOVEMENT_SPEED extra stat by 10 on apply and restoring it on
 * expire. Each tick it draws a blue dust particle at body height. The stat returns to its earlier
 * value only if both amounts match.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.weapons.catalysts;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.Stat;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.Color;
import org.bukkit.Particle;

public class RiftSlowness extends TemporaryStatus {

    public RiftSlowness(Core plugin) {
        super(plugin, "Weighted Rift");
    }

    @Override
    public void onApply() {
        EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
        data.addExtraStat(Stat.MOVEMENT_SPEED, -10);
    }

    @Override
    public void onTick(int tick) {
        ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Color.fromRGB(68, 132, 166), 0.8f), 0.4f, 0.4f, 0.4f, 0, 1, mEntity.getLocation().add(0, 1, 0), 40);
    }

    @Override
    public void onExpire() {
        EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
        // Passing -10 here cancels the -10 added in onApply.
        data.removeExtraStat(Stat.MOVEMENT_SPEED, -10);
    }

}
