/*
 * The strongest Venom Fang wound. It draws green dust every tick, and on ticks divisible by 10 the
 * applying player deals ability magical damage with a value of 0.55. It also cuts every heal the
 * afflicted entity receives to 60 percent.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.weapons.daggers;

import me.Ralvimex.Core;
import me.Ralvimex.events.EntityHealEvent;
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

public class VenomFangPoisonIII extends TemporaryStatus {

	
	public VenomFangPoisonIII(Core plugin) {
		super(plugin, "Venom Fang III");
		
		mLinkedStatus = TemporaryStatuses.VENOM_FANG_POISON_III;
		mType = StatusType.WOUND;
	}
	

	@Override
	public boolean onHeal(EntityHealEvent event) {
		
		// The int cast truncates, so a heal of 7 becomes 4 (from 4.2) and a heal of 1 becomes 0.
		event.setAmount((int)(event.getAmount() * 0.6));
		
		return true;
	}

	@Override
	public void onTick(int tick) {
		LivingEntity entity = mEntity;
		Location loc = entity.getLocation().add(0, entity.getHeight() / 2, 0);
		Particle.DustOptions dust = new Particle.DustOptions(Color.fromRGB(0, 160, 0), 1.1f);
		
		// Mob-Particle
		ParticleEffect.REDSTONE.display(mEntity, dust, 0.4F, 0.4F, 0.4F, 0.1F, 2, loc, 40.0);
		
		// Both the player check and the player-data check must pass for damage. Otherwise the tick
		// only draws particles, while the heal reduction still applies.
		if (tick % 10 == 0 && mApplier != null && mApplier instanceof Player) {
			Player player = (Player) mApplier;
			PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
			
			if (data != null) data.abilityMagicalDamage(0.55, entity);	
			
		}
	}
	
}
