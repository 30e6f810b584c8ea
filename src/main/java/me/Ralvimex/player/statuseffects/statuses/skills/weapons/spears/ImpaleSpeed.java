/*
 * Timed status that slows a player while it lasts, by adding a -50 entry to the multiplicative
 * movement speed stat, and marks them with smoke and magic crit particles each tick. onApply adds
 * the entry and onExpire removes the same stat and amount. The two calls must stay matched, or the
 * slowdown outlives the status.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.weapons.spears;

import me.Ralvimex.Core;
import me.Ralvimex.items.Stat;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.entity.Player;

public class ImpaleSpeed extends TemporaryStatus {
    public ImpaleSpeed(Core plugin) {
        super(plugin, "Impaling Stance");
        mLinkedStatus = TemporaryStatuses.IMPALE_SPEED;
    }

    @Override
    public void onApply() {
        // Only players get a stat change. For any other entity onApply does nothing, yet onTick
        // still draws particles around it.
        if (mEntity instanceof Player) {
            Player player = (Player)mEntity;

            PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());
            data.addExtraStat(Stat.MOVEMENT_SPEED_MULTIPLICATIVE, -50);
        }
    }

    @Override
    public void onTick(int tick) {
    	ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4f, 0.4f, 0.4f, 0.05f, 2, mEntity.getLocation().add(0, 1, 0), 40);
    	ParticleEffect.CRIT_MAGIC.display(mEntity, 0.4f, 0.4f, 0.4f, 0.05f, 3, mEntity.getLocation().add(0, 1, 0), 40);
    }

    @Override
    public void onExpire() {
        if (mEntity instanceof Player) {
            Player player = (Player)mEntity;

            PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());
            data.removeExtraStat(Stat.MOVEMENT_SPEED_MULTIPLICATIVE, -50);
        }

    }
}
