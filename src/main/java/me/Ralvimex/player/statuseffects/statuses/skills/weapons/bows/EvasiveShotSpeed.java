/*
 * Adds 12 to a player's movement-speed extra stat and removes the same 12 on expire. The bonus is
 * announced with a cloud and smoke burst and two sounds one block above the player's feet. Each
 * tick it draws magic-crit and white ash particles around the entity. The stat bonus and the apply
 * effects are limited to players, whose PlayerData is found by UUID, while the tick particles run
 * for any entity.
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

public class EvasiveShotSpeed extends TemporaryStatus {

    public EvasiveShotSpeed(Core plugin) {
        super(plugin, "Evasive Maneuvers");
        this.mLinkedStatus = TemporaryStatuses.EVASIVE_SHOT_SPEED;
    }

    @Override
    public void onApply() {
        // Only a Player gets the burst, the sounds and the speed bonus.
        if (mEntity instanceof Player) {
            Player player = (Player) mEntity;
            PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());

            Location loc = player.getLocation().add(0, 1, 0);
            World world = player.getWorld();
            ParticleEffect.CLOUD.display(mEntity, 0f, 0f, 0f, 0.75f, 15, loc, 40);
            ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4f, 0.4f, 0.4f, 0.15f, 45, loc, 40);
            world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1, 1.35f);
            world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1, 1.65f);
            data.addExtraStat(Stat.MOVEMENT_SPEED, 12);
        }
    }

    @Override
    public void onTick(int tick) {
        ParticleEffect.CRIT_MAGIC.display(mEntity, 0.4f, 0.4f, 0.4f, 0.2f, 3, mEntity.getLocation().add(0, 1, 0), 40);
        ParticleEffect.WHITE_ASH.display(mEntity, 0.4f, 0.4f, 0.4f, 0f, 8, mEntity.getLocation().add(0, 1, 0), 40);
    }

    @Override
    public void onExpire() {
        if (mEntity instanceof Player) {
            Player player = (Player) mEntity;
            PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());

            // Must match the 12 added in onApply, or the stat drifts each time the status runs.
            data.removeExtraStat(Stat.MOVEMENT_SPEED, 12);
        }

    }

}
