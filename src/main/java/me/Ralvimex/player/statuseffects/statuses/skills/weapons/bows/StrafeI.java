/*
 * A movement buff for players only. On application it plays two sounds and a burst of cloud and
 * smoke particles one block above the player, then adds 15 movement speed to PlayerData. Each tick
 * shows white ash particles, and on expiry the 15 is removed again.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.weapons.bows;

import me.Ralvimex.Core;
import me.Ralvimex.items.Stat;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;

public class StrafeI extends TemporaryStatus {

    public StrafeI(Core plugin) {
        super(plugin, "Strafe I");
        mLinkedStatus = TemporaryStatuses.STRAFE_I;
    }

    @Override
    public void onApply() {
        // Entities that are not players skip both the burst and the stat. For them the status only
        // produces the ash trail in onTick.
        if (mEntity instanceof Player) {
            Player player = (Player) mEntity;
            PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());

            Location loc = player.getLocation().add(0, 1, 0);
            World world = player.getWorld();

            world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.0f, 1.35f);
            world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1.0f, 1.50f);

            ParticleEffect.CLOUD.display(mEntity, 0.0f, 0.0f, 0.0f, 0.2f, 25, loc, 40.0);
            ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4f, 0.4f, 0.4f, 0.15f, 45, loc, 40.0);

            // The bonus is added as the int 15, and onExpire removes it as 15.0; both are the same
            // amount.
            data.addExtraStat(Stat.MOVEMENT_SPEED, 15);
        }
    }

    @Override
    public void onTick(int tick) {
        // This display call has no entity as its first argument, unlike the other particle calls
        // in this class.
        ParticleEffect.WHITE_ASH.display(0.4f, 0.4f, 0.4f, 0.05f, 4,
                mEntity.getLocation().add(0, 1, 0), 40.0);
    }

    @Override
    public void onExpire() {
        if (mEntity instanceof Player) {
            Player player = (Player) mEntity;
            PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());

            data.removeExtraStat(Stat.MOVEMENT_SPEED, 15.0);
        }
    }
}
