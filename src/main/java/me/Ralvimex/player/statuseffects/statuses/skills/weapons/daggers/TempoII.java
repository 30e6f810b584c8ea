/*
 * Grants a player 30 extra attack speed while Tempo II lasts, adding the stat in onApply and
 * taking the same amount back in onExpire. Applying it plays sounds and a particle burst, and
 * every tick shows light smoke. A non-player entity gets only the tick smoke, because both stat
 * changes sit behind the Player check.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.weapons.daggers;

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

public class TempoII extends TemporaryStatus {

	public TempoII(Core plugin) {
		super(plugin, "Tempo II");
		
		mLinkedStatus = TemporaryStatuses.TEMPO_II;
	}

	@Override
	public void onApply() {
		
		if (mEntity instanceof Player) {
			
			Player player = (Player) mEntity;

			PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());
			
			Location loc = player.getLocation().add(0, 1, 0);
			World world = player.getWorld();

			world.playSound(loc, Sound.ITEM_TRIDENT_RETURN, 1, 1.25f);
			world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1, 1.40f);
			ParticleEffect.CRIT_MAGIC.display(mEntity, 0.0F, 0.0F, 0.0F, 0.45F, 40, loc, 40.0);
			ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4F, 0.4F, 0.4F, 0.15F, 50, loc, 40.0);
			
			// Add attack speed!
			data.addExtraStat(Stat.ATTACK_SPEED, 30.0);
		}
	}

	@Override
	public void onTick(int tick) {
		// Two smoke particles spawn one block above the entity on every tick, whether or not it is
		// a player.
		ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4F, 0.4F, 0.4F, 0.05F, 2,
				mEntity.getLocation().add(0, 1, 0), 40.0);
	}
	
	@Override
	public void onExpire() {
		
		// The 30 removed here has to match the 30 added in onApply, or repeated applications would
		// drift the attack speed stat.
		if (mEntity instanceof Player) {
			
			Player player = (Player) mEntity;

			PlayerData data = Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());
			
			// Remove attack speed!
			data.removeExtraStat(Stat.ATTACK_SPEED, 30.0);
		}
		
	}
	
}
