/*
 * Runs a leap-and-slam spear skill. cast launches the player upward and starts a per-tick watcher.
 * While that watcher is stored in mRunnable, onAutoAttack can turn the next auto attack into a
 * single downward dive. On landing the watcher clears itself, plays impact effects, starts an
 * expanding ground ring and deals area damage.
 */
package me.Ralvimex.abilities.weapons.spears;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.events.AutoAttackStringEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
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

public class Collapse extends Ability {
	/**
	 * Holds the landing watcher while a leap is airborne; it is set back to null on landing or
	 * replaced by the next cast.
	 */
	private BukkitRunnable mRunnable = null;

	public Collapse(Core plugin, Player player) {
		super(plugin, player);
		mId = "Collapse";
		mName = "Collapse";
		mShortName = "COLL";
		mCooldown = 200;
		mManaCost = 10;
		mWeaponType = WeaponType.SPEAR;
		mCastable = true;
		mDescription = "Leap into the air and slam your spear on the ground when you land, dealing 375% Physical Damage to all nearby enemies. You may Normal Attack while mid-air to accelerate downward.";
		mNote = "Landing in water or lava will also result in Collapse triggering.";
	}

	/**
	 * Set once the dive is used, so each leap can dive at most once; only cast clears it.
	 */
	private boolean mForceFall = false;

	/**
	 * During a leap, the first auto attack is cancelled and becomes a dive: velocity is set
	 * straight down at 0.75, with sounds and particles. Otherwise it does nothing, and it returns
	 * true in every case.
	 */
	@Override
	public boolean onAutoAttack(AutoAttackStringEvent event) {
		if (mRunnable != null && !mForceFall) {
			event.setCancelled(true);
			mForceFall = true;
			mPlayer.setVelocity(new Vector(0, -0.75, 0));
			World world = mPlayer.getWorld();
			Location l = mPlayer.getLocation().add(0, 0.15, 0);
			world.playSound(l, Sound.ITEM_TRIDENT_THROW, 1.25f, 0.85f);
			world.playSound(l, Sound.ITEM_TRIDENT_RIPTIDE_2, 1.25f, 0.85f);
			world.playSound(l, Sound.BLOCK_BUBBLE_COLUMN_WHIRLPOOL_INSIDE, 1.25f, 0.85f);
			l.setPitch(0);
			l.setYaw(0);
			Utils.drawParticleCircleExplosion(mPlayer, l, 0, 0.5d, 0, 0, 1, 0, 0, 65, 1.8f, false, ParticleEffect.CRIT);
			Utils.drawParticleCircleExplosion(mPlayer, l, 0, 0.5d, 0, 0, 1, 0, 0, 65, 1.5f, false, ParticleEffect.SMOKE_NORMAL);
		}
		return true;
	}

	@Override
	public String cast(RPGWeapon weapon) {
		if (mRunnable != null) {
			mRunnable.cancel();
			mRunnable = null;
		}
		mForceFall = false;
		World world = mPlayer.getWorld();
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId());
		double range = weapon.mAttackRange;
		Ability ability = this;
		Location loc = mPlayer.getLocation();
		world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1.25f, 1.65f);
		world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1.25f, 1.10f);
		ParticleEffect.EXPLOSION_NORMAL.display(mPlayer, 0, 0, 0, 0.15f, 20, loc, 40);
		Location l = mPlayer.getLocation().add(0, 0.15, 0);
		l.setPitch(0);
		l.setYaw(0);
		Utils.drawParticleCircleExplosion(mPlayer, l, 0, 0.5d, 0, 0, 0, 0, 0, 65, 1.8f, false, ParticleEffect.CRIT);
		Utils.drawParticleCircleExplosion(mPlayer, l, 0, 0.5d, 0, 0, 0, 0, 0, 65, 0.4f, false, ParticleEffect.SMOKE_NORMAL);
		mPlayer.setVelocity(new Vector(0, 0.9, 0));
		mRunnable = new BukkitRunnable() {
			int t = 0;
			@Override
			public void run() {
				t++;
				double yVel = mPlayer.getVelocity().getY();
				// The fall trail shows only past 0.15 downward speed; faster than 0.5, as after a
				// dive at -0.75, it draws crits instead of smoke.
				if (yVel < -0.15) {
					Location l = mPlayer.getLocation().add(0, 0.15, 0);
					l.setPitch(0);
					l.setYaw(0);
					if (yVel < -0.5) {
						Utils.drawParticleCircleExplosion(mPlayer, l, 0, 0.5d, 0, 0, 1, 0, 0, 30, 1.7f, false, ParticleEffect.CRIT);
					} else {
						Utils.drawParticleCircleExplosion(mPlayer, l, 0, 0.5d, 0, 0, 1, 0, 0, 30, 1.3f, false, ParticleEffect.SMOKE_NORMAL);
					}
				}
				// The five-tick minimum matters because the first run happens on the cast tick,
				// while the player may still be standing on the ground. Standing in a liquid block
				// also counts as landing.
				if (t >= 5 && (mPlayer.isOnGround() || mPlayer.getLocation().getBlock().isLiquid())) {
					cancel();
					// Clearing the field closes the dive window in onAutoAttack.
					mRunnable = null;
					Location loc = mPlayer.getLocation();
					world.playSound(loc, Sound.ENTITY_GENERIC_EXPLODE, 1.25f, 2.0f);
					world.playSound(loc, Sound.ENTITY_FIREWORK_ROCKET_BLAST, 1.25f, 0.75f);
					world.playSound(loc, Sound.ENTITY_ZOMBIE_BREAK_WOODEN_DOOR, 1.25f, 0.90f);
					world.playSound(loc, Sound.ITEM_TRIDENT_HIT_GROUND, 1.25f, 0.85f);
					world.playSound(loc, Sound.ITEM_TRIDENT_RETURN, 1.25f, 0.85f);
					ParticleEffect.EXPLOSION_NORMAL.display(mPlayer, 0, 0, 0, 0.175f, 40, loc, 40);
					ParticleEffect.FLAME.display(mPlayer, 0, 0, 0, 0.175f, 75, loc, 40);
					Location l = mPlayer.getLocation().add(0, 0.15, 0);
					l.setPitch(0);
					l.setYaw(0);
					Utils.drawParticleCircleExplosion(mPlayer, l, 0, 0.5d, 0, 0, 0.5, 0, 0, 75, 0.5f, false, ParticleEffect.EXPLOSION_NORMAL);
					Utils.drawParticleCircleExplosion(mPlayer, l, 0, 0.5d, 0, 0, 0, 0, 0, 65, 0.4f, false, ParticleEffect.SMOKE_NORMAL);
					new BukkitRunnable() {
						// Each tick the radius grows by 1 twice, drawing 36 points per ring. With
						// range 3 the ticks draw radii 1 and 2, then 3 and 4, and the task then
						// stops.
						double radius = 0;
						final Location loc = mPlayer.getLocation();
						@Override
						public void run() {
							for (int j = 0; j < 2; j++) {
								radius += 1;
								for (double i = 0; i < 360; i += 10) {
									double radian1 = Math.toRadians(i);
									// The shared location is moved out to the ring point and back
									// by the same offset, so it returns to the centre.
									loc.add(Math.cos(radian1) * radius, 0.1, Math.sin(radian1) * radius);
									ParticleEffect.ITEM_CRACK.display(mPlayer, new ParticleEffect.ItemData(Material.COARSE_DIRT, (byte) 0), 0.1f, 0.1f, 0.1f, 0.15f, 2, loc, 40);
									ParticleEffect.SMOKE_NORMAL.display(mPlayer, 0.05f, 0.05f, 0.05f, 0.1f, 3, loc, 40);
									ParticleEffect.FLAME.display(mPlayer, 0.05f, 0.05f, 0.05f, 0.065f, 1, loc, 40);
									loc.subtract(Math.cos(radian1) * radius, 0.1, Math.sin(radian1) * radius);
								}
							}
							if (radius >= range) {
								cancel();
							}
						}
					}.runTaskTimer(Core.getInstance(), 0, 1);
					// Damages entities passing canBeDamaged inside a box reaching range sideways
					// and 4 blocks vertically, each at a 3.75 multiplier.
					for (Entity near : loc.getWorld().getNearbyEntities(mPlayer.getLocation(), range, 4, range)) {
						if (Utils.canBeDamaged(mPlayer, near)) {
							data.skillDamage(new DamageParameters().weapon(weapon).target((LivingEntity) near).damageMultiplier(3.75d).ability(ability));
						}
					}
				}
			}
		};
		mRunnable.runTaskTimer(mPlugin, 0, 1);
		putOnCooldown();
		return null;
	}
}
