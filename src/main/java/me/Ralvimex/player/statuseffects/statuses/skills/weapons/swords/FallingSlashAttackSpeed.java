/*
 * Timed status that raises a player's ATTACK_SPEED stat by 30 while it lasts. onApply plays three
 * sounds and a cloud and smoke burst at chest height before adding the bonus, onTick keeps magic
 * crit particles on the carrier, and onExpire removes the same 30. No record is kept of what was
 * applied, so the added and removed amounts must stay equal.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.weapons.swords;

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

public class FallingSlashAttackSpeed extends TemporaryStatus {
    public FallingSlashAttackSpeed(Core plugin) {
        super(plugin, "Falling Slash: Crashing Fury");
        mLinkedStatus = TemporaryStatuses.FALLING_SLASH_ATTACK_SPEED;
    }

    @Override
    public void onApply() {
        // Non-players get no sounds, burst or bonus from onApply, though onTick still draws
        // particles on them.
        if (mEntity instanceof Player) {
            Player player = (Player)mEntity;
            PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
            // One block above the feet, so the sounds and particles come from the body's centre
            // rather than the ground.
            Location loc = player.getLocation().add(0, 1, 0);
            World world = player.getWorld();
            world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1, 1.4f);
            world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1, 1.1f);
            world.playSound(loc, Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1, 1.25f);
            ParticleEffect.CLOUD.display(mEntity, 0, 0, 0, 0.2f, 25, loc, 40);
            ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4f, 0.4f, 0.4f, 0.15f, 45, loc, 40);


            data.addExtraStat(Stat.ATTACK_SPEED, 30.0);
        }
    }

    @Override
    public void onTick(int tick) {
        ParticleEffect.CRIT_MAGIC.display(mEntity, 0.4f, 0.4f, 0.4f, 0.05f, 2, mEntity.getLocation().add(0, 1, 0), 40);
    }

    @Override
    public void onExpire() {
        if (mEntity instanceof Player) {
            Player player = (Player)mEntity;

            PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
            // Removes the exact stat and amount added in onApply, so attack speed returns to its
            // earlier value.
            data.removeExtraStat(Stat.ATTACK_SPEED, 30.0);
        }

    }
}
