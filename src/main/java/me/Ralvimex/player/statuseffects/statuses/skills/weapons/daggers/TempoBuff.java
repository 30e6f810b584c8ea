/*
 * Defines a one-shot dagger buff. While it is active, the next melee dagger ability hit gets a
 * higher damage multiplier, and at level 3 or higher a higher crit chance too. The buff then
 * cancels itself one tick later. Applying it plays sounds and a particle burst, and each tick
 * shows light smoke.
 */
package me.Ralvimex.player.statuseffects.statuses.skills.weapons.daggers;

import me.Ralvimex.Core;
import me.Ralvimex.events.PlayerAbilityDamageEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class TempoBuff extends TemporaryStatus {

	public TempoBuff(Core plugin) {
		super(plugin, "Tempo");

		mLinkedStatus = TemporaryStatuses.TEMPO_BUFF;
	}
	
	@Override
	public boolean onPlayerAbilityDamage(PlayerAbilityDamageEvent event) {
		RPGWeapon weapon = event.getWeapon();
		
		// Hits with no weapon, with a non-dagger weapon, or not in melee pass through unchanged
		// and leave the buff active for a later hit.
		if (weapon != null && weapon.mWeapon == WeaponType.DAGGER && event.isMelee()) {
			// Level 0 adds 0.15 and any level of 1 or more adds 0.25, so a hit at multiplier 1.0
			// with level 2 becomes 1.25.
			double damage = mLevel >= 1 ? 0.25 : 0.15;
			
			event.setDamageMultiplier(event.getDamageMultiplier() + damage);
			
			// The crit bonus stacks on top of the damage bonus and is added to whatever crit
			// chance the event already carries.
			if (mLevel >= 3) {
				event.setCritChance(event.getCritChance() + 0.1);
			}
			
			// This is captured because inside the anonymous runnable, this would refer to the
			// runnable and not to the status.
			TemporaryStatus status = this;
			
			// Consumed by a single melee hit; cancel on the next tick
			new BukkitRunnable() {
				@Override
				public void run() {
					status.cancel();
				}
			}.runTaskLater(mPlugin, 1L);
		}
		return true;
	}

	@Override
	public void onApply() {
		
		if (mEntity instanceof Player) {
			
			Player player = (Player) mEntity;
			Core.getInstance().mPlayerManager.getPlayerData(player.getUniqueId());
			Location loc = player.getLocation().add(0, 1, 0);
			World world = player.getWorld();

			world.playSound(loc, Sound.ITEM_TRIDENT_RETURN, 1, 1.25f);
			world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1, 1.40f);
			ParticleEffect.CRIT_MAGIC.display(mEntity, 0.0F, 0.0F, 0.0F, 0.45F, 40, loc, 40.0);
			ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4F, 0.4F, 0.4F, 0.15F, 50, loc, 40.0);
		}
		
	}

	@Override
	public void onTick(int tick) {
		ParticleEffect.SMOKE_NORMAL.display(mEntity, 0.4F, 0.4F, 0.4F, 0.05F, 2,
				mEntity.getLocation().add(0, 1, 0), 40.0);
	}
	
	@Override
	public void onExpire() {
	
	}
	
}
