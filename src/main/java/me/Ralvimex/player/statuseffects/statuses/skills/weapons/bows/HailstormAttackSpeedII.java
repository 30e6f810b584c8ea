/*
 * Gives a player 110 attack speed for as long as the status lasts. Applying it plays two sounds
 * and a burst of crit and smoke particles, each tick adds a lighter crit trail, and expiry takes
 * the bonus away.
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

public class HailstormAttackSpeedII extends TemporaryStatus {

    public HailstormAttackSpeedII(Core plugin) {
        super(plugin, "Hailstorm II");
        mLinkedStatus = TemporaryStatuses.SALVO_ATTACK_SPEED_II;
    }

    @Override
    public void onApply() {
        if (mEntity instanceof Player) {
            Player player = (Player) mEntity;
            PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());

            // Sounds and particles are centred one block above the player's feet. They sit inside
            // the player check, so entities that are not players get no burst and no stat.
            Location loc = player.getLocation().add(0, 1, 0);
            World world = player.getWorld();

            world.playSound(loc, Sound.BLOCK_ENDER_CHEST_OPEN, 1.0f, 1.25f);
            world.playSound(loc, Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1.0f, 1.25f);

            // The burst uses 25 crit and 45 smoke particles. The per-tick trail in onTick uses
            // only 3 crit particles.
            ParticleEffect.CRIT.display(mEntity, 0.0f, 0.0f, 0.0f, 0.75f, 25, loc, 40.0);
            ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4f, 0.4f, 0.4f, 0.15f, 45, loc, 40.0);

            data.addExtraStat(Stat.ATTACK_SPEED, 110);
        }
    }

    @Override
    public void onTick(int tick) {
        ParticleEffect.CRIT.display(mEntity, 0.4f, 0.4f, 0.4f, 0.2f, 3,
                mEntity.getLocation().add(0, 1, 0), 40.0);
    }

    @Override
    public void onExpire() {
        if (mEntity instanceof Player) {
            Player player = (Player) mEntity;
            PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());

            // This must match the 110 added in onApply so the player's attack speed returns to its
            // previous total.
            data.removeExtraStat(Stat.ATTACK_SPEED, 110);
        }
    }
}
