/*
 * Charges the next full-force bow auto attack into an instant line shot. cast resets the
 * multiplier to 1.2, applies the speed status and starts a per-tick task that grows the multiplier
 * until the window ends. While that task exists, onBowAutoShoot cancels a full-force arrow cast
 * and walks a line from the player, dealing skill damage to entities along it. Any bow auto-shot
 * event during the charge ends it, and cancelling the task also ends the status.
 */
package me.Ralvimex.abilities.weapons.bows;

import java.util.ArrayList;
import java.util.List;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.events.ArrowAutoAttackCastEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.player.statuseffects.TemporaryStatus;
import me.Ralvimex.player.statuseffects.TemporaryStatuses;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class ChargedShot extends Ability {

	/**
	 * Non-null only while charging; onBowAutoShoot uses it as the active flag.
	 */
	private BukkitRunnable mRunnable = null;
	/**
	 * Current shot multiplier: reset by cast, grown each tick while charging and lowered for each
	 * target hit.
	 */
	private double mDamage = 1.2;
	
	public ChargedShot(Core plugin, Player player) {
		super(plugin, player);
		mId = "Phasing Shot";
		mName = "Charged Shot";
		mShortName = "ChS";
		mCooldown = 220;
		mWeaponType = WeaponType.BOW;
		mCastable = true;
		mManaCost = 6;
		mDescription = "Loses 30% of your total movement speed for 6 seconds." + 
				" Your next charged basic attack will fire off an arrow that travels instantaneously, dealing " +
				"120% damage. The shot gains 20% more damage for every second it's charged. Using another ability during " +
				"this period will cancel this.";
	}

	@Override
	public boolean onBowAutoShoot(ArrowAutoAttackCastEvent event) {
		if (mRunnable != null) {
			// Only full-force auto attacks become the charged shot; cancelling the event makes
			// fireAutoAttack remove the arrow it launched.
			if (event.isAutoAttack() && event.getNewForce() >= 1.0) {
				event.setCancelled(true);
				Player player = mPlayer;
				PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
				RPGWeapon weapon = data.getMainWeapon();
				World world = player.getWorld();
				Location loc = player.getLocation();
				world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1.5f, 0.85f);
				world.playSound(loc, Sound.ENTITY_ARROW_SHOOT, 1.5f, 0.85f);
				world.playSound(loc, Sound.ENTITY_ARROW_SHOOT, 1.5f, 1.1f);
				world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1.5f, 0.85f);

				Vector dir = loc.getDirection();
				// The line starts 1.25 above the feet and advances one block per step, since
				// getDirection is a unit vector, for twice the attack range. Example: range 20
				// gives up to 40 steps.
				loc.add(0, 1.25, 0);
				List<LivingEntity> hit = new ArrayList<LivingEntity>();

				for (int i = 0; i < weapon.mAttackRange * 2; i++) {
					loc.add(dir);
					ParticleEffect.CRIT.display(player, 0, 0, 0, 0.3f, 15, loc, 40);
					ParticleEffect.FLAME.display(player, 0.15f, 0.15f, 0.15f, 0.05f, 3, loc, 40);
					ParticleEffect.CRIT.display(player, 0.05f, 0.05f, 0.05f, 0.05f, 8, loc, 40);
					ParticleEffect.SMOKE_NORMAL.display(player, 0.05f, 0.05f, 0.05f, 0.05f, 5, loc, 40);
					for (Entity e : loc.getWorld().getNearbyEntities(loc, 1, 1, 1)) {
						if (!hit.contains(e) && Utils.canBeDamaged(player, e)) {
							LivingEntity le = (LivingEntity) e;
							ParticleEffect.ITEM_CRACK.display(player, new ParticleEffect.ItemData(Material.REDSTONE_BLOCK, (byte) 0), 0, 0, 0, 0.15f, 25, loc, 40);
							ParticleEffect.ITEM_CRACK.display(player, new ParticleEffect.ItemData(Material.REDSTONE, (byte) 0), 0, 0, 0, 0.15f, 40, loc, 40);
							data.skillDamage(new DamageParameters(le).weapon(weapon).ability(this).damageMultiplier(mDamage));
							hit.add(le);
							// Each target lowers the multiplier by 0.15, down to a floor of 0.5.
							// Example: starting from 2.4, later targets take 2.25, then 2.1.
							mDamage -= 0.15; 
							if (mDamage < 0.5) {
								mDamage = 0.5;
							}
							// Below level 1 the shot stops at its first target, here and in the
							// outer check; from level 1 it pierces until a solid block or the end
							// of range.
							if (mUpgradeLevel < 1) {
								break;
							}
						}
					}
					if (loc.getBlock().getType().isSolid() || (hit.size() > 0 && mUpgradeLevel < 1)) {
						break;
					}
				}
			}
			
			// Reached for any auto-shot event while charging, so even a weak shot ends the charge;
			// the overridden cancel also ends the speed status.
			mRunnable.cancel();
			mRunnable = null;
		}
		return true;
	}
	
	@Override
	public String cast(RPGWeapon weapon) {
		mDamage = 1.2;
		Player player = mPlayer;
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		World world = player.getWorld();
		world.playSound(player.getLocation(), Sound.BLOCK_IRON_DOOR_OPEN, 1f, 1.45f);
		world.playSound(player.getLocation(), Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1f, 1.1f);
		// Level 2 shortens the window to 80 ticks but charges 0.3 per second instead of 0.2 over
		// 120 ticks; both reach 1.2 + 1.2 = 2.4 at the end.
		int time = mUpgradeLevel >= 2 ? 80 : 120;
		double damageCharge = mUpgradeLevel >= 2 ? 0.3 : 0.2;

		TemporaryStatus status = data.addTemporaryStatus(TemporaryStatuses.CHARGED_SHOT_SPEED);
		status.mEntity = mPlayer;
		status.mTime = time;
		status.run();
		mRunnable = new BukkitRunnable() {
			int t = 0;
			@Override
			public void cancel() {
				super.cancel();
				status.cancel();
				mRunnable = null;
			}
			@Override
			public void run() {
				t++;
				// damageCharge is per second; dividing by 20 spreads it over the 20 ticks of a
				// second.
				mDamage += damageCharge / 20.0;
		        Location loc = player.getLocation();
		        ParticleEffect.CLOUD.display(player, 0, 0, 0, 0.125f, 2, loc, 40);
		        ParticleEffect.CRIT.display(player, 0.4f, 0.4f, 0.4f, 0.05f, 2, loc.clone().add(0, 1, 0), 40);
				
				// Once per second, plays the charge sounds and a larger particle burst.
				if (t % 20 == 0) {
					world.playSound(player.getLocation(), Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1f, 1.15f);
					world.playSound(player.getLocation(), Sound.BLOCK_ENDER_CHEST_OPEN, 1f, 1.5f);

					ParticleEffect.FLAME.display(player, 0.4f, 0.4f, 0.4f, 0.05f, 15, player.getLocation().add(0, 1, 0), 40);
					ParticleEffect.CRIT.display(player, 0.4f, 0.4f, 0.4f, 0.3f, 45, player.getLocation().add(0, 1, 0), 40);
				}
				
				// At the end of the window the charge lapses without firing.
				if (t >= time) {
					cancel();
				}
			}
			
		};
		mRunnable.runTaskTimer(mPlugin, 0, 1);
		
		// The cooldown starts when the ability is cast, not when the shot fires.
		putOnCooldown();
		return null;
	}
}
