/*
 * Timed status that gives a player a burst of speed. onApply plays three sounds and a cloud and
 * smoke burst at chest height, then adds 15 to MOVEMENT_SPEED. onTick trails white ash and
 * onExpire takes the same 15 back off. onExpire does not read what onApply added, so the two
 * amounts must be kept equal by hand.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.weapons.spears;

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

public class PlungingStrikeSpeed extends TemporaryStatus {
    public PlungingStrikeSpeed(Core plugin) {
        super(plugin, "Plunging Rushdown");
        mLinkedStatus = TemporaryStatuses.PLUNGING_STRIKE_SPEED;
    }

    @Override
    public void onApply() {
        // Non-player entities get neither the sounds and burst nor the speed bonus.
        if (mEntity instanceof Player) {
            Player player = (Player)mEntity;
            PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());
            // One block above the feet, so the sounds and the particle burst come from the body
            // rather than the ground.
            Location loc = player.getLocation().add(0, 1, 0);
            World world = player.getWorld();
            world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1, 1.4f);
            world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 1.1f);
            world.playSound(loc, Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1, 1.25f);
            ParticleEffect.CLOUD.display(mEntity, 0, 0, 0, 0.2f, 25, loc, 40);
            ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4f, 0.4f, 0.4f, 0.15f, 45, loc, 40);


            data.addExtraStat(Stat.MOVEMENT_SPEED, 15.0);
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
            // Same stat and amount as the bonus added in onApply, so the speed boost is fully
            // withdrawn.
            data.removeExtraStat(Stat.MOVEMENT_SPEED, 15);
        }

    }
}
