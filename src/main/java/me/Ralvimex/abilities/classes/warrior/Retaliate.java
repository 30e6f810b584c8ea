/*
 * Front-facing sweep for the warrior whose strength depends on a recent shield block.
 * onShieldBlock opens a window by setting mTime to 20 and, if none is running, starts a per-tick
 * task that counts it down to zero. cast reads mTime and mSuccessful to pick damage, threat, bonus
 * crit and a mana refund, then hits each damageable entity in a cone in front of the player and
 * draws a three-tick arc.
 */
package me.Ralvimex.abilities.classes.warrior;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.classes.ClassType;
import me.Ralvimex.events.ShieldBlockEvent;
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

public class Retaliate extends Ability {
	/*
	 * If you use "Retaliate" immediately after successful shield block, your weapon hits give 100% (rather than 80%) damage and generates 125% (rather than 75%) threat.
	 */
	private int mTime = 0;
	/**
	 * Result of the latest block as reported by the event, read by cast only while mTime is above
	 * zero.
	 */
	public boolean mSuccessful = false;
	/**
	 * Non-null only while the countdown task is running, which stops a second block from starting
	 * another task; the task clears this field when it stops.
	 */
	private BukkitRunnable mRunnable = null;

	public Retaliate(Core plugin, Player player) {
		super(plugin, player);

		mId = "Retaliate";
		mName = "Retaliate";
		mShortName = "RETAL";
		mClass = ClassType.WARRIOR;
		mManaCost = 6;
		mCooldown = 100;
		mCastable = true;
		mDescription = "Swing your weapon in an upward arc dealing 80% physical damage and generating an additional 75% threat. " +
				"If you use Retaliate within 1 second of a successful shield block, the damage is increased to 100% and the additional threat to 125%.";
	}

	@Override
	public boolean onShieldBlock(ShieldBlockEvent event) {
		// A new block restarts the window at 20 ticks even if one is already open, and overwrites
		// mSuccessful with this block's result.
		mTime = 20;
		mSuccessful = event.successfullyBlocked();

		if (mRunnable == null) {
			mRunnable = new BukkitRunnable() {
				@Override
				public void run()
				{
					mTime--;
					if (mTime <= 0) {
						this.cancel();
						mRunnable = null;
					}
				}
			};
			mRunnable.runTaskTimer(mPlugin, 0, 1);
		}
		return true;
	}

	@Override
	public String cast(RPGWeapon weapon) {
		final Player player = mPlayer;
		PlayerData data = mPlugin.mPlayerManager.getPlayerData(player.getUniqueId());
		final Location loc = player.getLocation().add(new Vector(0, 1.15, 0));
		World world = loc.getWorld();
		ParticleEffect.EXPLOSION_NORMAL.display(player, 0.0f, 0.0f, 0.0f, 0.15f, 18, player.getLocation(), 40.0);
		ParticleEffect.CRIT.display(player, 0.0f, 0.0f, 0.0f, 0.75f, 70, player.getLocation(), 40.0);
		world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1.0f, 0.75f);
		world.playSound(loc, Sound.ENTITY_ENDER_DRAGON_FLAP, 1.0f, 0.85f);

		final Vector dir = player.getEyeLocation().getDirection().normalize();
		final double range = weapon.mAttackRange + 0.5;
		double damage = 0.8;
		double threat = 1.75;
		double crit = 0;
		// Outside the window the multipliers are 0.8 damage and 1.75 threat. Inside it they are
		// 1.0 and 2.25, or 1.15 and 2.65 when the upgrade level is at least 1 and the last block
		// did not succeed.
		if (mTime > 0) {
			damage = (mUpgradeLevel >= 1 && !mSuccessful) ? 1.15 : 1.0;
			threat = (mUpgradeLevel >= 1 && !mSuccessful) ? 2.65 : 2.25;
		}
		// The crit bonus needs the first half of the window (mTime from 10 to 20) and an upgrade
		// level of at least 2.
		if (mTime >= 10 && mUpgradeLevel >= 2) {
			crit = 0.25;
		}
		boolean hit = false;

		DamageParameters info = new DamageParameters();
		info.weapon(weapon).damageMultiplier(damage);

		info.critChance += crit;
		info.threatMultiplier = threat;
		// The search box is centred on the player's feet with half-size range. The dot test then
		// keeps only targets whose direction from the chest point is within about 71 degrees of
		// the look direction, since cos 71° ≈ 0.33.
		for (Entity e : loc.getWorld().getNearbyEntities(player.getLocation(), range, range, range)) {
			if (Utils.canBeDamaged(player, e)) {
				Vector toMobVector = e.getLocation().toVector().subtract(loc.toVector()).normalize();
				if (dir.dot(toMobVector) > 0.33) {
					LivingEntity le = (LivingEntity)e;
					// One DamageParameters object is shared across targets, and only its target
					// changes, so every target gets the same multipliers.
					info.entity = le;
					data.skillDamage(info);
					hit = true;

					Location l = e.getLocation().add(0, e.getHeight() / 2, 0);
					ParticleEffect.EXPLOSION_NORMAL.display(player, 0.0f, 0.0f, 0.0f, 0.125f, 12, l, 40.0);
					ParticleEffect.CRIT.display(player, 0.0f, 0.0f, 0.0f, 0.75f, 20, l, 40.0);
				}
			}
		}

		if (hit) {
			world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, 1.25f, 1.15f);
			world.playSound(loc, Sound.ENTITY_PLAYER_ATTACK_KNOCKBACK, 1.25f, 0.9f);
			if (mTime > 0) {
				world.playSound(loc, Sound.ITEM_TRIDENT_RETURN, 1.25f, 1.0f);
				world.playSound(loc, Sound.ITEM_TRIDENT_RETURN, 1.25f, 1.15f);
				world.playSound(loc, Sound.ENTITY_PLAYER_HURT_SWEET_BERRY_BUSH, 1.25f, 1.45f);
				if (mUpgradeLevel >= 3) {
					// At upgrade level 3, a hit inside the window passes 3.0 to updateMana once
					// per cast, however many targets were struck.
					data.updateMana(3.0);
				}
			}
		}

		// The arc starts at 30 degrees and moves 45 degrees per tick, drawn in 5-degree steps. It
		// draws at 30, 75 and 120, then cancels once d reaches 165. Each point is tilted 37
		// degrees on Z, then turned by the cast pitch and yaw, so the arc follows where the player
		// looked when casting.
		new BukkitRunnable() {
			double d = 30;
			@Override
			public void run() {
				for (double r = 1; r < range; r += 0.5) {
					for (double degree = d; degree < d + 45; degree += 5) {
						double radian1 = Math.toRadians(degree);
						Vector vec = new Vector(Math.cos(radian1) * r, 0, Math.sin(radian1) * r);
						vec = VectorUtils.rotateZAxis(vec, 37);
						vec = VectorUtils.rotateXAxis(vec, -loc.getPitch());
						vec = VectorUtils.rotateYAxis(vec, loc.getYaw());
						Location l = loc.clone().add(vec);
						ParticleEffect.CRIT_MAGIC.display(player, 0.0f, 0.0f, 0.0f, 0.1f, 1, l, 40.0);
						ParticleEffect.SMOKE_NORMAL.display(player, 0.0f, 0.0f, 0.0f, 0.025f, 1, l, 40.0);
						// Points within 1 block of the arc's outer edge also get an explosion
						// puff.
						if (r >= range - 1) {
							ParticleEffect.EXPLOSION_NORMAL.display(player, 0.0f, 0.0f, 0.0f, 0.015f, 1, l, 40.0);
						}
					}
				}
				d += 45;
				if (d >= 150) {
					cancel();
				}
			}
		}.runTaskTimer(mPlugin, 0, 1);
		putOnCooldown();
		return null;
	}
}
