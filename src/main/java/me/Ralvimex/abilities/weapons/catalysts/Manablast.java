/*
 * Implements a channelled catalyst ability whose blast grows in damage multiplier and radius while
 * the player channels. onChannelStart resets the shared fields, and onChannelTick adds to mDamage
 * and mRadius each tick while drawing a spinning ring and rising sounds. onChannelFinish, which a
 * recast can reach early through finishChannel, calls blast. blast damages entities in the area
 * with those grown values and starts a particle shockwave whose growth stops at mRadius. cast
 * returns null, so all the effect runs through the channel hooks.
 */
package me.Ralvimex.abilities.weapons.catalysts;

import me.Ralvimex.Core;
import me.Ralvimex.abilities.core.Ability;
import me.Ralvimex.abilities.core.DamageParameters;
import me.Ralvimex.abilities.core.DamageType;
import me.Ralvimex.dependency.org.apache.commons.math3.util.FastMath;
import me.Ralvimex.items.WeaponType;
import me.Ralvimex.items.types.RPGWeapon;
import me.Ralvimex.player.PlayerData;
import me.Ralvimex.utils.ParticleEffect;
import me.Ralvimex.utils.Utils;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class Manablast extends Ability {
	public Manablast(Core plugin, Player player) {
		super(plugin, player);
		mId = "Manablast";
		mName = "Manablast";
		mShortName = "MABL";
		mCooldown = 300;
		mWeaponType = WeaponType.CATALYST;
		mCastable = true;
		mManaCost = 15;
		mChannelTime = 80;
		mDescription = "Release a large amount of mana from your body, dealing 560% Magical Damage to all nearby enemies." + 
			" Deal 40% bonus Magical Damage and gain 1.5 range per second of channel time." + 
			" You may recast Manablast to skip the channel time.";
	}

	@Override
	public boolean onAbilityRecast() {
		// Recasting only acts during a channel: it finishes it at once with the current damage and
		// radius and reports true; otherwise it returns false.
		if (isChanneling()) {
			finishChannel(getChannelWeapon());
			return true;
		}
		return false;
	}
	
	// Actual casting (post channel)
	private void blast(Player player, PlayerData data, RPGWeapon weapon) {
		Location loc = player.getLocation();
		World world = loc.getWorld();
		ParticleEffect.SOUL_FIRE_FLAME.display(player, 0f, 0f, 0f, 0.225f, 175, loc, 40);
		ParticleEffect.EXPLOSION_LARGE.display(player, 0f, 0f, 0f, 0f, 1, loc, 40);
		ParticleEffect.EXPLOSION_NORMAL.display(player, 0f, 0f, 0f, 0.15f, 60, loc, 40);
		world.playSound(loc, Sound.ENTITY_GENERIC_EXPLODE, 1.5f, 1.55f);
		world.playSound(loc, Sound.ITEM_TOTEM_USE, 1.5f, 1.5f);
		world.playSound(loc, Sound.ITEM_TRIDENT_RETURN, 1.5f, 0.9f);
		world.playSound(loc, Sound.ITEM_TRIDENT_RETURN, 1.5f, 1.2f);
		
		// Blast entities in a radius
		for (Entity e : loc.getWorld().getNearbyEntities(loc, mRadius, 4, mRadius)) {
			if (Utils.canBeDamaged(player, e)) {
				// The cast to LivingEntity happens only after canBeDamaged accepts the entity; the
				// multiplier is whatever mDamage grew to during the channel.
				data.skillDamage(new DamageParameters((LivingEntity) e).weapon(weapon).damageType(DamageType.MAGICAL)
						.ability(this).damageMultiplier(mDamage));
				
				// Upgrade level 2 lowers the cooldown of this ability per enemy hit
				if (mUpgradeLevel >= 2) {
					// This runs once per damaged entity with no cap, so three enemies take 30 off
					// the cooldown.
					mPlugin.mCooldowns.updateCooldown(player, this, -10);
				}
			}
		}
		
		// Visual blast
		new BukkitRunnable() {
			double radius = 0;
			// The centre is captured once, so the ring stays where the blast went off even if the
			// player moves.
			Location loc = player.getLocation();
			double rotation = 0;

			@Override
			public void run() {
				// Each tick draws three rings 0.66 apart, each shifted 3 degrees; with mRadius 6
				// the rings reach 1.98, 3.96, 5.94, then 6.6 on the fourth tick, which cancels.
				for (int j = 0; j < 3; j++) {
					radius += 0.66;
					rotation += 3;
					for (int i = 0; i < 360; i += 10) {
						double radian = Math.toRadians(i + rotation);
						// The offset is added then subtracted below so the same Location object
						// returns to the centre for the next of the 36 points.
						this.loc.add(FastMath.cos(radian) * radius, 0.1, FastMath.sin(radian) * radius);
						ParticleEffect.SOUL_FIRE_FLAME.display(player, 0.15f, 0.1f, 0.15f, 0.15f, 2, loc, 40);
						ParticleEffect.EXPLOSION_NORMAL.display(player, 0f, 0f, 0f, 0.03f, 1, loc, 40);
						ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(106, 203, 255), 1.3F), 0.175f, 0.175f, 0.175f, 1f, 1, loc, 40);
						ParticleEffect.REDSTONE.display(player, new Particle.DustOptions(Color.fromRGB(168, 226, 255), 1.3F), 0.175f, 0.175f, 0.175f, 1f, 1, loc, 40);
						this.loc.subtract(FastMath.cos(radian) * radius, 0.1, FastMath.sin(radian) * radius);
					}
					if (radius >= mRadius) {
						this.cancel();
						break;
					}
				}
			}
		}.runTaskTimer(mPlugin, 0, 1);
	}
	
	@Override
	public String cast(RPGWeapon weapon) {
		return null;
	}
	
	/**
	 * These fields persist between casts on the same instance, which is why onChannelStart resets
	 * each one.
	 */
	private double mRadius = BASE_RANGE;
	private double mDamage = BASE_DAMAGE;
	private float mPitch = 0.5f;
	private int mRotation = 0;
	private static final double BASE_DAMAGE = 5.6;
	private static final double BASE_RANGE = 6;
	private static final double DAMAGE_PER_SECOND = 0.4;
	private static final double RANGE_PER_SECOND = 1.5;

	@Override
	protected void onChannelStart(RPGWeapon weapon) {
		// Without this reset a second cast would start from the previous channel's enlarged
		// damage, radius, pitch and spin.
		mDamage = BASE_DAMAGE;
		mRadius = BASE_RANGE;
		mPitch = 0.5f;
		mRotation = 0;
	}
	
	@Override
	protected void onChannelTick(RPGWeapon weapon, int time) {
		// Increase size and power over time
		mDamage += DAMAGE_PER_SECOND / 20;
		mRadius += RANGE_PER_SECOND / 20;
		mRotation += 5;
		
		Location loc = mPlayer.getLocation();
		// Sounds play on even ticks only, and each raises the pitch by 0.04, so forty plays take
		// it from 0.5 to 2.1.
		if (time % 2 == 0) {
			loc.getWorld().playSound(loc, Sound.UI_TOAST_IN, 1.5f, mPitch);
			loc.getWorld().playSound(loc, Sound.ENTITY_EVOKER_CAST_SPELL, 1.5f, mPitch);
			mPitch += 0.04f;
		}
		
		// Visuals
		Utils.playColorEffect(mPlayer, ParticleEffect.SPELL_MOB, 106, 203, 255, 0.8, 0.8, 0.8, loc.clone().add(0, 1, 0), 2);
		Utils.playColorEffect(mPlayer, ParticleEffect.SPELL_MOB, 168, 226, 255, 0.8, 0.8, 0.8, loc.clone().add(0, 1, 0), 2);
		for (int i = 0; i < 5; i++) {
			// Markers sit at multiples of 60 degrees plus mRotation, which gains 5 degrees per
			// tick so the pattern spins while tracing the current mRadius.
			double radian = FastMath.toRadians((i * 60) + mRotation);
			loc.add(FastMath.cos(radian) * mRadius, 0.1, FastMath.sin(radian) * mRadius);
			
			Utils.playColorEffect(mPlayer, ParticleEffect.SPELL_MOB, 106, 203, 255, 0.3, 0.5, 0.3, loc, 3);
			Utils.playColorEffect(mPlayer, ParticleEffect.SPELL_MOB, 168, 226, 255, 0.3, 0.5, 0.3, loc, 3);
			ParticleEffect.REDSTONE.display(mPlayer, new Particle.DustOptions(Color.fromRGB(106, 203, 255), 1.1F), 0.2f, 0.175f, 0.2f, 1f, 6, loc, 40);
			ParticleEffect.REDSTONE.display(mPlayer, new Particle.DustOptions(Color.fromRGB(168, 226, 255), 1.1F), 0.2f, 0.175f, 0.2f, 1f, 6, loc, 40);
			
			loc.subtract(FastMath.cos(radian) * mRadius, 0.1, FastMath.sin(radian) * mRadius);
		}
	}

	@Override
	protected void onChannelFinish(RPGWeapon weapon) {
		// PlayerData is looked up by UUID at finish time and passed to blast for damage and
		// cooldown handling.
		blast(mPlayer, mPlugin.mPlayerManager.getPlayerData(mPlayer.getUniqueId()), weapon);
	}
}
