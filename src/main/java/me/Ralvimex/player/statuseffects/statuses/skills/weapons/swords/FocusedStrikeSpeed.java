/*
 * Timed status that slows a player while it lasts. It adds -60 to the multiplicative movement
 * speed stat on apply and removes the same entry on expire, with smoke and magic crit particles
 * each tick.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.weapons.swords;

import me.Ralvimex.Core;
import me.Ralvimex.items.Stat;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.entity.Player;

public class FocusedStrikeSpeed extends TemporaryStatus {
    public FocusedStrikeSpeed(Core plugin) {
        super(plugin, "Focused Strike");
        mLinkedStatus = TemporaryStatuses.FOCUSED_STRIKE_SPEED;
    }

    @Override
    public void onApply() {
        if (mEntity instanceof Player) {
            Player player = (Player)mEntity;

            PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());
            // The amount is negative, so it lowers speed. onExpire passes -60 to cancel exactly
            // this entry.
            data.addExtraStat(Stat.MOVEMENT_SPEED_MULTIPLICATIVE, -60.0);
        }
    }

    @Override
    public void onTick(int tick) {
    	// Both particle bursts sit one block above the feet and run for any entity carrying the
    	// status, player or not.
    	ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4f, 0.4f, 0.4f, 0.05f, 2, mEntity.getLocation().add(0, 1, 0), 40);
    	ParticleEffect.CRIT_MAGIC.display(mEntity, 0.4f, 0.4f, 0.4f, 0.05f, 3, mEntity.getLocation().add(0, 1, 0), 40);
    }

    @Override
    public void onExpire() {
        // Only players had the stat entry added, so only players have it removed.
        if (mEntity instanceof Player) {
            Player player = (Player)mEntity;

            PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());
            data.removeExtraStat(Stat.MOVEMENT_SPEED_MULTIPLICATIVE, -60);
        }
    }
}
