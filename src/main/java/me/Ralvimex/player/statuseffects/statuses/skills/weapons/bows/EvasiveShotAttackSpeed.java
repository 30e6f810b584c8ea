/*
 * Gives a player 200 extra attack speed while the status lasts. On apply it shows a crit and smoke
 * burst one block above the player's feet and adds the bonus to their PlayerData. On expire it
 * removes the same 200. It plays no sounds and its tick hook is empty, so nothing visible happens
 * between apply and expire.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.weapons.bows;

import me.Ralvimex.Core;
import me.Ralvimex.items.Stat;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class EvasiveShotAttackSpeed extends TemporaryStatus {

    public EvasiveShotAttackSpeed(Core plugin) {
        super(plugin, "Evasive Action");
        this.mLinkedStatus = TemporaryStatuses.EVASIVE_SHOT_ATTACK_SPEED;
    }

    @Override
    public void onApply() {
        // A non-player entity gets no effect at all from this status.
        if (mEntity instanceof Player player) {
            PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());

            Location loc = player.getLocation().add(0, 1, 0);
            ParticleEffect.CRIT.display(mEntity, 0f, 0f, 0f, 0.75f, 25, loc, 40);
            ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4f, 0.4f, 0.4f, 0.15f, 45, loc, 40);
            data.addExtraStat(Stat.ATTACK_SPEED, 200);
        }
    }

    @Override
    public void onTick(int tick) {
    }

    @Override
    public void onExpire() {
        if (mEntity instanceof Player player) {
            PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());

            // Must equal the 200 added in onApply.
            data.removeExtraStat(Stat.ATTACK_SPEED, 200);
        }

    }

}
