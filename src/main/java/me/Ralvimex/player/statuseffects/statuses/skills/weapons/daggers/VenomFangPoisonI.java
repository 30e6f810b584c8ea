/*
 * A poison status typed as a wound. Every tick it draws green dust around the target's middle. On
 * ticks divisible by 10, it makes the player who applied it deal ability magical damage to the
 * target with a value of 0.45.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.weapons.daggers;

import me.Ralvimex.Core;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.StatusType;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public class VenomFangPoisonI extends TemporaryStatus {

	public VenomFangPoisonI(Core plugin) {
		super(plugin, "Venom Fang I");
		
		mLinkedStatus = TemporaryStatuses.VENOM_FANG_POISON_I;
		mType = StatusType.WOUND;
	}

	@Override
	public void onTick(int tick) {
		LivingEntity entity = mEntity;
		// Using half the entity's height centres the particles on the body, whatever the mob's
		// size.
		Location loc = entity.getLocation().add(0, entity.getHeight() / 2, 0);
		Particle.DustOptions dust = new Particle.DustOptions(Color.fromRGB(0, 160, 0), 1.1f);
		
		// Mob-Particle
		ParticleEffect.REDSTONE.display(mEntity, dust,0.4F, 0.4F, 0.4F, 0.1F, 2, loc, 40.0);
		
		// This is skipped when the applier is not a player or has no player data, so the status
		// then only shows particles.
		if (tick % 10 == 0 && mApplier != null && mApplier instanceof Player) {
			Player player = (Player) mApplier;
			PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
			
			if (data != null) data.abilityMagicalDamage(0.45, entity);
			
		}
	}
	
}
