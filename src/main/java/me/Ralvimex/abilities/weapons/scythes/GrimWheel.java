/*
 * Drives a two-stage scythe spin. cast launches the player upward and, seven ticks later, runs
 * wheel, which damages every damageable entity in a cube around the player and animates a tilted
 * ring of particles over nine ticks. With mUpgradeLevel at least 1, that upright wheel opens a
 * 60-tick window held in mRunnable. While the window is open, onAbilityCast turns the next scythe
 * auto attack into a second, nearly flat wheel and closes the window. The sideways wheel never
 * opens a new window.
 */
package me.Ralvimex.abilities.weapons.scythes;

import java.util.Random;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.dependency.org.apache.commons.math3.util.FastMath;
import me.Ralvimex.events.AbilityCastEvent;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;
import me.Ralvimex.utils.VectorUtils;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class GrimWheel extends Ability {
	private boolean isOnGround(Entity entity) {
		return entity.getLocation().subtract(0, 0.1, 0).getBlock().getType().isSolid();
	}

	/**
	 * Shared across instances; used here only to vary sound pitch.
	 */
	private static final Random RANDOM = new Random();

	/**
	 * Non-null only while the follow-up window is open; both the window task and onAbilityCast
	 * reset it to null when the window ends.
	 */
	private BukkitRunnable mRunnable = null;

	public GrimWheel(Core plugin, Player player) {
		super(plugin, player);

		mId = "Grim Wheel";
		mName = "Grim Wheel";
		mShortName = "WHL";
		mCooldown = 200;
		mWeaponType = WeaponType.SCYTHE;
		mCastable = true;
		mManaCost = 10;
		mDescription = "Leap upward and swing your scythe in a wide vertical arc, dealing 350% Physical Damage to all nearby enemies.";
	}

	@Override
	public boolean onAbilityCast(AbilityCastEvent event) {
		if (mRunnable != null) {
			PlayerData data = mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId());
			// Only an auto attack with a scythe as main weapon is consumed; other casts pass
			// through and the method still returns true.
			if (event.isAutoAttack() && data.getMainWeapon().mWeapon == WeaponType.SCYTHE) {
				event.setCancelled(true);
				// The window is cancelled and cleared before the sideways wheel runs, so a second
				// auto attack in the same window cannot trigger another wheel.
				mRunnable.cancel();
				mRunnable = null;
				wheel(mPlayer, data, mPlayer.getWorld(), true, data.getMainWeapon());
			}
		}
		return true;
	}

	private void wheel(Player player, PlayerData data, World world, boolean sideways, RPGWeapon weapon) {
		// getNearbyEntities takes half-extents, so with range 3.5 the hit check covers a 7-block
		// cube centred on the player, with no facing test.
		double range = weapon.mAttackRange + 0.5;
		for (Entity e : player.getNearbyEntities(range, range, range)) {
			if (Utils.canBeDamaged(player, e)) {
				LivingEntity entity = (LivingEntity)e;
				data.skillDamage(new DamageParameters(entity).weapon(weapon).ability(this).damageMultiplier(3.5));
				Location loc = entity.getLocation().add(0, 1, 0);
				ParticleEffect.EXPLOSION_NORMAL.display(player, 0, 0, 0, 0.15f, 15, loc, 40.0f);
				ParticleEffect.SMOKE_NORMAL.display(player, 0, 0, 0, 0.2f, 30, loc, 40.0f);
			}
		}

		new BukkitRunnable() {
			// Captured once when the wheel starts, so the ring stays where the player was and
			// keeps that moment's yaw and pitch even if the player moves.
			Location loc = player.getLocation().add(0, 1, 0);
			double d = 360;
			@Override
			public void run() {
				// Each tick draws a 40-degree slice at radii 0.5, 1.0, ... below range, with eight
				// points per radius at 5-degree steps.
				for (double r = 0.5; r < range; r += 0.5) {
					for (double degree = d; degree < d + 40; degree += 5) {
						double radian1 = Math.toRadians(degree);
						Vector vec = new Vector(FastMath.cos(radian1) * r, 0, Math.sin(radian1) * r);
						// The flat ring is tilted 75 degrees about Z for the upright wheel or 15
						// for the sideways one, then pitched and yawed to the captured facing.
						vec = VectorUtils.rotateZAxis(vec, sideways ? 15 : 75);

						vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
						vec = VectorUtils.rotateYAxis(vec, loc.getYaw());
						Location l = loc.clone().add(vec);
						ParticleEffect.SMOKE_NORMAL.display(player, 0, 0, 0, 0.035f, 1, l, 40.0f);
						ParticleEffect.CRIT_MAGIC.display(player, 0, 0, 0, 0.01f, 1, l, 40.0f);

						// Marks the outermost radius: with range 3.5 the radii end at 3.0, which
						// meets 3.5 - 0.5.
						if (r >= range - 0.5) {
							ParticleEffect.SWEEP_ATTACK.display(player, 0, 0, 0, 0, 1, l, 40.0f);
						}
					}
				}

				// Pitches vary randomly per tick, from 0.8 up to just under 1.3 for the first
				// sound.
				world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1, 0.8f + RANDOM.nextFloat() * 0.5f);
				world.playSound(loc, Sound.ENTITY_ARROW_SHOOT, 1, 0.75f + RANDOM.nextFloat() * 0.5f);

				// d runs 360, 320, ... 40, so the task draws nine slices covering a full turn and
				// cancels after the slice at 40.
				d -= 40;
				if (d <= 0) {
					cancel();
				}
			}

		}.runTaskTimer(mPlugin, 0, 1);

		// Opens the follow-up window only after an upright wheel.
		if (mUpgradeLevel >= 1 && !sideways) {
			mRunnable = new BukkitRunnable() {
				int t = 0;
				@Override
				public void run() {
					t++;
					ParticleEffect.SMOKE_NORMAL.display(player, 0.4f, 0.4f, 0.4f, 0.05f, 2, player.getLocation().add(0, 1, 0), 40.0f);

					// After 60 runs at one per tick, the window closes by itself.
					if (t >= 60) {
						cancel();
						mRunnable = null;
					}
				}
			};
			mRunnable.runTaskTimer(mPlugin, 0, 1);
		}
	}

	@Override
	public String cast(RPGWeapon weapon) {
		Player player = mPlayer;
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		World world = player.getWorld();

		// The look direction is normalized and scaled to 0.25, then Y is replaced by 0.75. Because
		// pitch is part of the direction before Y is overwritten, looking up or down shrinks the
		// forward push; looking level gives 0.25 forward and 0.75 up.
		Vector vel = player.getLocation().getDirection().normalize().multiply(0.25).setY(0.75);
		Utils.setVelocity(player, vel);

		Location loc = player.getLocation();
		world.playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1, 1.4f);
		world.playSound(loc, Sound.ENTITY_ILLUSIONER_PREPARE_BLINDNESS, 1, 1.15f);
		world.playSound(loc, Sound.ITEM_TRIDENT_THROW, 1, 0.75f);
		ParticleEffect.SMOKE_NORMAL.display(player, 0, 0, 0, 0.15f, 40, loc, 40.0f);
		ParticleEffect.CRIT_MAGIC.display(player, 0, 0, 0, 0.65f, 60, loc, 40.0f);
		ParticleEffect.CLOUD.display(player, 0, 0, 0, 0.15f, 20, loc, 40.0f);

		// The wheel fires 7 ticks after the leap, reusing the player, data, world and weapon
		// captured here.
		new BukkitRunnable() {
			@Override
			public void run() {
				wheel(player, data, world, false, weapon);
			}
		}.runTaskLater(mPlugin, 7);

		// Runs right after scheduling, so the cooldown starts before the delayed wheel lands.
		putOnCooldown();

		return null;
	}
}
