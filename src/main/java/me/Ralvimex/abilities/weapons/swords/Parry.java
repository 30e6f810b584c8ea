/*
 * Reduces the damage of one frontal hit taken shortly after a sword basic attack. onAbilityCast
 * opens a window by scheduling mParryRunnable to clear itself after 6 ticks (0.3 seconds at the
 * server's 20 ticks per second), and stores the weapon used in mParryWeapon. onAbilityDamaged
 * treats a non-null mParryRunnable as an open window. A hit from in front is then reduced, the
 * window is closed early and the ability goes on cooldown. The two handlers share mParryRunnable
 * and mParryWeapon, so the cast must come before the damage it parries.
 */
package me.Ralvimex.abilities.weapons.swords;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.events.AbilityCastEvent;
import me.Ralvimex.events.AbilityDamageEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.WeaponSlot;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.utils.ParticleEffect;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class Parry extends Ability {

	private BukkitRunnable mParryRunnable = null;
	private RPGWeapon mParryWeapon;
	private TemporaryStatus mStatus = null;
	
	public Parry(Core plugin, Player player) {
		super(plugin, player);
		mId = "Parry";
		mName = "Parry";
		mShortName = "PRY";
		mCooldown = 60;
		mWeaponType = WeaponType.SWORD;
		mDescription = "After using a normal attack, the next incoming frontal attack within 0.3 seconds will have its damage reduced " +
				"by 20%. The reduction increases by 0.25% per 1 Weapon Weight of the weapon used. Enhanced basic attacks extend " +
				"the parry window to 0.4 seconds.";
	}

	@Override
	public boolean onAbilityDamage(AbilityDamageEvent event) {
		// Only a status that is still running is cancelled, and only on non-melee ability damage.
		// The cancel runs one tick later, and the task keeps its own reference because mStatus is
		// cleared right away.
		if (mStatus != null && mStatus.mTime > 0 && !event.isMelee()) {
			new BukkitRunnable() {
				TemporaryStatus status = mStatus;
				public void run() {
					status.cancel();
				}
			}.runTaskLater(mPlugin, 1);
			mStatus = null;
		}
		return true;
	}
	
	@Override
	public boolean onAbilityCast(AbilityCastEvent event) {
		Player player = mPlayer;
		WeaponSlot slot = event.getSlot();
		RPGWeapon weapon = slot != null ? slot.mWeapon : null;
		
		// The window opens only off cooldown and only for auto attacks with a sword; any other
		// cast leaves an existing window as it is.
		if (!isOnCooldown() && event.getSlot() != null && event.isAutoAttack() && weapon.mWeapon == WeaponType.SWORD) {
			
			// Cancelling the previous task first makes a new basic attack restart the full 6
			// ticks; otherwise the old task could null the field before the new window ends.
			if (mParryRunnable != null) {
				mParryRunnable.cancel();
				mParryRunnable = null;
			}
			
			mParryWeapon = weapon;
			mParryRunnable = new BukkitRunnable() {
				public void run() {
					mParryRunnable = null;
				}
			};
			mParryRunnable.runTaskLater(mPlugin, 6);
			
		}
		
		return true;
	}
	
	@Override
	public boolean onAbilityDamaged(AbilityDamageEvent event) {
		if (mParryRunnable != null) {
			Player player = mPlayer;
			// Compares where the player looks with the direction from the player's feet to the
			// damager. A dot product above 0.45 means the damager lies within roughly 63 degrees
			// of the line of sight.
			final Vector dir = player.getEyeLocation().getDirection().normalize();
			final Vector toMobVector = event.getDamager().getLocation().toVector().subtract(player.getLocation().toVector()).normalize();
			
			// We are looking right at the attacking mob
			if (dir.dot(toMobVector) > 0.45) {
				// For example, a weapon weight of 40 gives 0.20 + 0.10 = 0.30, so a 100-damage hit
				// becomes 70.
				double reduction = 0.20 + 0.0025 * mParryWeapon.mWeight;
				event.setDamage(event.getDamage() * (1 - reduction));
				
				Location loc = player.getLocation();
				World world = loc.getWorld();
				// Moves the effect point to about chest height and one block ahead along the
				// player's facing.
				loc.add(0, 1.25, 0);
				loc.add(loc.getDirection());
				
				// Visuals
				ParticleEffect.SWEEP_ATTACK.display(player, 0.5f, 0.5f, 0.5f, 1, 8, loc, 40);
				ParticleEffect.CRIT_MAGIC.display(player, 0, 0, 0, 0.75f, 40, loc, 40);
				ParticleEffect.END_ROD.display(player, 0, 0, 0, 0.25f, 15, loc, 40);
				
				world.playSound(loc, Sound.BLOCK_ANVIL_PLACE, 1, 1.75f);
				world.playSound(loc, Sound.ITEM_TRIDENT_HIT_GROUND, 1, 1.55f);
				world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1, 0.9f);
				world.playSound(loc, Sound.ITEM_TRIDENT_RETURN, 1, 1.6f);
				
				// Closing the window here means at most one hit per basic attack is parried. A hit
				// from behind leaves the window open and sets no cooldown.
				mParryRunnable.cancel();
				mParryRunnable = null;
				
				putOnCooldown();
			}
		}
		
		return true;
	}
	
}
