/*
 * Sprint boost status that adds 80 walk speed on apply, with a burst of cloud and smoke particles
 * and a dragon flap sound, then bleeds the bonus off by 3 each tick while trailing ash and smoke.
 * The amount field is shared by onApply, onTick and onExpire to track how much bonus is still on
 * the entity, so expiry removes only the remainder.
 */
package me.Ralvimex.player.statuseffects.statuses.misc;

import me.Ralvimex.Core;
import me.Ralvimex.entities.EntityData;
import me.Ralvimex.items.Stat;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.Sound;
import org.bukkit.entity.Player;

public class SprintDash extends TemporaryStatus {

    public SprintDash(Core plugin) {
        super(plugin, "Sprint");
        mLinkedStatus = TemporaryStatuses.SPRINT_DASH;
    }

    /**
     * Part of the walk speed bonus still applied; starts at the full 80 and shrinks only on ticks
     * that find entity data.
     */
    double amount = 80;

    @Override
    public void onApply() {
        EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
        if (data != null) {
            data.addExtraStat(Stat.WALK_SPEED, amount);
            ParticleEffect.CLOUD.display(
                    mEntity,
                    0.4F, 0.4F, 0.4F,
                    0.15F,
                    18,
                    mEntity.getLocation().add(0, 1.0, 0),
                    40);
            ParticleEffect.SMOKE_NORMAL.display(
                    mEntity,
                    0.4F, 0.4F, 0.4F,
                    0.15F,
                    30,
                    mEntity.getLocation().add(0, 1.0, 0),
                    40);
            mEntity.getWorld().playSound(mEntity.getLocation(), Sound.ENTITY_ENDER_DRAGON_FLAP, 1.25f, 1.5f);
        }
    }

    @Override
    public void onTick(int tick) {
        ParticleEffect.WHITE_ASH.display(
                mEntity,
                0.4F, 0.4F, 0.4F,
                0,
                15,
                mEntity.getLocation().add(0, 1.0, 0),
                40);
        ParticleEffect.SMOKE_NORMAL.display(
                mEntity,
                0.4F, 0.4F, 0.4F,
                0.1F,
                5,
                mEntity.getLocation().add(0, 1.0, 0),
                40);

        EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
        double loss = 3.0;
        // The stat and the tracker drop together: after 10 ticks 30 has been removed and amount is
        // 50, so onExpire removing 50 brings the net bonus back to zero.
        if (data != null) {
            data.removeExtraStat(Stat.WALK_SPEED, loss);
            amount -= loss;
        }

        // Only players are checked; a player who stops sprinting triggers cancel(), while other
        // entity types keep the status for its full run.
        if (mEntity instanceof Player) {
            Player player = (Player)mEntity;
            if (!player.isSprinting()) {
                this.cancel();
            }
        }
    }

    @Override
    public void onExpire() {
        EntityData data = mPlugin.mEntityManager.getEntityData(mEntity);
        if (data != null)
            data.removeExtraStat(Stat.WALK_SPEED, this.amount);
    }

}
