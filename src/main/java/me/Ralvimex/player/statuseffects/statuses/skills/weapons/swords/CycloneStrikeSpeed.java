/*
 * Timed status that adds 25 to a player's MOVEMENT_SPEED while it lasts and removes 25 when it
 * expires, with white ash drifting around the carrier each tick. onApply and onExpire each
 * hard-code the amount, so both must change together.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.weapons.swords;

import me.Ralvimex.Core;
import me.Ralvimex.items.Stat;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.entity.Player;

public class CycloneStrikeSpeed extends TemporaryStatus {
    public CycloneStrikeSpeed(Core plugin) {
        super(plugin, "Cyclonic Strike: Cyclonic Speed");
        mLinkedStatus = TemporaryStatuses.CYCLONE_STRIKE_SPEED;
    }

    @Override
    public void onApply() {
        // Other entities get only the particles; no stat is touched.
        if (mEntity instanceof Player) {
            Player player = (Player)mEntity;

            PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());
            data.addExtraStat(Stat.MOVEMENT_SPEED, 25.0);
        }
    }

    @Override
    public void onTick(int tick) {
    	ParticleEffect.WHITE_ASH.display(mEntity, 0.4f, 0.4f, 0.4f, 0, 8, mEntity.getLocation().add(0, 1, 0), 40);
    }

    @Override
    public void onExpire() {
        if (mEntity instanceof Player) {
            Player player = (Player)mEntity;

            PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());
            // Same stat and amount as in onApply, so the whole bonus is withdrawn.
            data.removeExtraStat(Stat.MOVEMENT_SPEED, 25);
        }

    }
}
