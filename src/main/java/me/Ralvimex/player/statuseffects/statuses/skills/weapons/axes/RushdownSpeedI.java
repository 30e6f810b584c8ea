/*
 * Applies a temporary status that, when it lands on a player, plays four sounds and a burst of
 * crit and smoke particles one block above their feet, then adds 40 to their movement-speed extra
 * stat. When the status expires, the same 40 is removed. On every tick in between, a small crit
 * and smoke trail is drawn around the entity. Stat changes go through the player's PlayerData,
 * looked up by UUID, so the add and the remove must use equal amounts.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.weapons.axes;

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

public class RushdownSpeedI extends TemporaryStatus {

    public RushdownSpeedI(Core plugin) {
        super(plugin, "Rushdown I");
        this.mLinkedStatus = TemporaryStatuses.RUSHDOWN_SPEED_I;
    }

    @Override
    public void onApply() {
        // Sounds, the burst and the stat bonus apply only when the entity is a Player. Any other
        // entity still gets the tick particles but no stat change.
        if (mEntity instanceof Player) {
            Player player = (Player) mEntity;
            PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());

            Location loc = player.getLocation().add(0, 1, 0);
            World world = player.getWorld();
            world.playSound(loc, Sound.ENTITY_VINDICATOR_AMBIENT, 1, 0.9f);
            world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 0.75f);
            world.playSound(loc, Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1, 1.15f);
            world.playSound(loc, Sound.ENTITY_EVOKER_PREPARE_ATTACK, 1, 1.25f);
            ParticleEffect.CRIT.display(mEntity, 0f, 0f, 0f, 0.75f, 25, loc, 40);
            ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4f, 0.4f, 0.4f, 0.15f, 45, loc, 40);
            data.addExtraStat(Stat.MOVEMENT_SPEED, 40);
        }
    }

    @Override
    public void onTick(int tick) {
        ParticleEffect.CRIT.display(mEntity, 0.4f, 0.4f, 0.4f, 0.2f, 3, mEntity.getLocation().add(0, 1, 0), 40);
        ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4f, 0.4f, 0.4f, 0.2f, 3, mEntity.getLocation().add(0, 1, 0), 40);
    }

    @Override
    public void onExpire() {
        if (mEntity instanceof Player) {
            Player player = (Player) mEntity;
            PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());

            // Must equal the 40 added in onApply, or each use of the status leaves the stat
            // shifted.
            data.removeExtraStat(Stat.MOVEMENT_SPEED, 40);
        }

    }

}
