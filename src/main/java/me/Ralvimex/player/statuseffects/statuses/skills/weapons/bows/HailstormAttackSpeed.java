/*
 * Gives a player 200 attack speed while the status runs, shows a small crit particle trail each
 * tick, and removes the bonus on expiry.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.weapons.bows;

import me.Ralvimex.Core;
import me.Ralvimex.items.Stat;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.entity.Player;

public class HailstormAttackSpeed extends TemporaryStatus {

    public HailstormAttackSpeed(Core plugin) {
        super(plugin, "Rapidity");
        mLinkedStatus = TemporaryStatuses.HAILSTORM_ATTACK_SPEED;
    }

    @Override
    public void onApply() {
        // Only players get the stat, because the bonus goes into PlayerData looked up by UUID.
        // Other entities with this status only show the particles.
        if (mEntity instanceof Player player) {
            PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());

            data.addExtraStat(Stat.ATTACK_SPEED, 200);
        }
    }

    @Override
    public void onTick(int tick) {
        ParticleEffect.CRIT.display(mEntity, 0.4f, 0.4f, 0.4f, 0.2f, 1,
                mEntity.getLocation().add(0, 1, 0), 40.0);
    }

    @Override
    public void onExpire() {
        // This uses the same type check as onApply, so the bonus is removed only where it could
        // have been added.
        if (mEntity instanceof Player player) {
            PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());

            data.removeExtraStat(Stat.ATTACK_SPEED, 200);
        }
    }
}
