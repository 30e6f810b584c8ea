/*
 * Weakens any entity by lowering its RESISTANCE extra stat by 20 on apply and restoring it on
 * expire. Each tick it draws a purple dust particle one block above the feet. The stat returns to
 * its earlier value only if the apply and expire amounts match.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.weapons.catalysts;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.Stat;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.Color;
import org.bukkit.Particle;

public class RippleResistanceDebuff extends TemporaryStatus {

    public RippleResistanceDebuff(Core plugin) {
        super(plugin, "Rippled Resistance");
    }

    @Override
    public void onApply() {
        EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
        data.addExtraStat(Stat.RESISTANCE, -20);
    }

    @Override
    public void onTick(int tick) {
        ParticleEffect.DUST_COLOR_TRANSITION.display(mEntity, new Particle.DustOptions(Color.fromRGB(119, 96, 148), 0.8f), 0.4f, 0.4f, 0.4f, 0, 1, mEntity.getLocation().add(0, 1, 0), 40);
    }

    @Override
    public void onExpire() {
        EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
        // Passing -20 here cancels the -20 added in onApply.
        data.removeExtraStat(Stat.RESISTANCE, -20);
    }

}
