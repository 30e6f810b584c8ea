/*
 * The highest Strafe tier, giving players 30 movement speed. On application it plays the same two
 * sounds and shows the same cloud and smoke burst as the lower tiers, then adds the bonus to
 * PlayerData. Each tick shows a white ash trail, and expiry removes the 30.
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

public class StrafeIII extends TemporaryStatus {

    public StrafeIII(Core plugin) {
        super(plugin, "Strafe III");
        mLinkedStatus = TemporaryStatuses.STRAFE_III;
    }

    @Override
    public void onApply() {
        // The player check covers the effects and the stat together, so entities that are not
        // players get neither.
        if (mEntity instanceof Player) {
            Player player = (Player) mEntity;
            PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());

            Location loc = player.getLocation().add(0, 1, 0);
            World world = player.getWorld();

            world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.0f, 1.35f);
            world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1.0f, 1.50f);

            ParticleEffect.CLOUD.display(mEntity, 0.0f, 0.0f, 0.0f, 0.2f, 25, loc, 40.0);
            ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4f, 0.4f, 0.4f, 0.15f, 45, loc, 40.0);

            // The amount is 30 here, against 15 and 20 in the lower tiers. onExpire must remove
            // the same 30.
            data.addExtraStat(Stat.MOVEMENT_SPEED, 30);
        }
    }

    @Override
    public void onTick(int tick) {
        // Unlike the two lower tiers, this ash display passes mEntity as its first argument.
        ParticleEffect.WHITE_ASH.display(mEntity, 0.4f, 0.4f, 0.4f, 0.05f, 4,
                mEntity.getLocation().add(0, 1, 0), 40.0);
    }

    @Override
    public void onExpire() {
        if (mEntity instanceof Player) {
            Player player = (Player) mEntity;
            PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());

            data.removeExtraStat(Stat.MOVEMENT_SPEED, 30.0);
        }
    }
}
