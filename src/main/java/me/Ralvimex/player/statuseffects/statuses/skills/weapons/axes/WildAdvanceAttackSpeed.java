/*
 * Gives a player 100 extra attack speed while the status lasts. On apply it plays three sounds and
 * a crit and smoke burst one block above the player's feet, then adds the bonus to their
 * PlayerData. On expire it removes the same 100. Each tick it shows three crit particles around
 * the entity; this display call is the only one in the file that passes no entity as its first
 * argument.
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

public class WildAdvanceAttackSpeed extends TemporaryStatus {

    public WildAdvanceAttackSpeed(Core plugin) {
        super(plugin, "Wild Advance");
        this.mLinkedStatus = TemporaryStatuses.WILD_ADVANCE_ATTACK_SPEED;
    }

    @Override
    public void onApply() {
        // Only a Player gets the sounds, the burst and the bonus; other entities see just the tick
        // particles.
        if (mEntity instanceof Player) {
            Player player = (Player) mEntity;
            PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());

            Location loc = player.getLocation().add(0, 1, 0);
            World world = player.getWorld();
            world.playSound(loc, Sound.ENTITY_VINDICATOR_AMBIENT, 1, 0.9f);
            world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 0.75f);
            world.playSound(loc, Sound.ENTITY_EVOKER_PREPARE_SUMMON, 1, 1.25f);
            ParticleEffect.CRIT.display(mEntity, 0f, 0f, 0f, 0.75f, 25, loc, 40);
            ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4f, 0.4f, 0.4f, 0.15f, 45, loc, 40);
            data.addExtraStat(Stat.ATTACK_SPEED, 100);
        }
    }

    @Override
    public void onTick(int tick) {
        ParticleEffect.CRIT.display(0.4f, 0.4f, 0.4f, 0.2f, 3, mEntity.getLocation().add(0, 1, 0), 40);
    }

    @Override
    public void onExpire() {
        if (mEntity instanceof Player) {
            Player player = (Player) mEntity;
            PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());

            // Must equal the 100 added in onApply.
            data.removeExtraStat(Stat.ATTACK_SPEED, 100);
        }

    }

}
