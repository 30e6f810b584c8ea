/*
 * Timed status that slows a player by adding -50 to the additive MOVEMENT_SPEED stat on apply and
 * removing that same entry on expire. Crit particles surround whoever carries it on each tick.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.weapons.spears;

import me.Ralvimex.Core;
import me.Ralvimex.items.Stat;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.entity.Player;

public class TenaciousBarrageAttackSpeed extends TemporaryStatus {

    public TenaciousBarrageAttackSpeed(Core plugin) {
        super(plugin, "Tenacious Barrage");
        mLinkedStatus = TemporaryStatuses.TENACIOUS_BARRAGE_ATTACK_SPEED;
    }

    @Override
    public void onApply() {
        if (mEntity instanceof Player) {
            Player player = (Player)mEntity;

            PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());
            // The amount is negative, so this entry lowers movement speed and touches no attack
            // stat. onExpire passes the identical -50.0 to cancel it.
            data.addExtraStat(Stat.MOVEMENT_SPEED, -50.0);
        }
    }

    @Override
    public void onTick(int tick) {
    	// Runs for any entity, player or not, because it has no instanceof check.
    	ParticleEffect.CRIT.display(mEntity, 0.4f, 0.4f, 0.4f, 0.2f, 3, mEntity.getLocation().add(0, 1, 0), 40);
    }

    @Override
    public void onExpire() {
        if (mEntity instanceof Player) {
            Player player = (Player)mEntity;

            PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());
            data.removeExtraStat(Stat.MOVEMENT_SPEED, -50.0);
        }

    }
}
